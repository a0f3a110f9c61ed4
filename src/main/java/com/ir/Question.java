package com.ir;

/**
 * One quiz entry in the form "question||answer||details||image". guessedLetters is indexed in step
 * with the normalized answer.
 */
final class Question {
	public final String question;
	public String answer_as_string;
    public char[] answer_as_char;

	public char[] answerLowerCasedNoDiacritics;

	public boolean[] guessedLetters;
	
	public final String details;
	public String imageName;
	
	public Question(String questionStr){
		// Needs at least four parts. With fewer, indexing the parts throws
		// ArrayIndexOutOfBoundsException.
		String[] parts = questionStr.split("\\|\\|"); 
		
		this.question = parts[0].trim();
		this.answer_as_string = parts[1].trim();		
		this.details = parts[2].trim();
		this.imageName = parts[3].trim();

        reInitAnswerArrays(answer_as_string);
	}

    /**
     * Keeps the raw, normalized and guessed arrays the same length. Spaces start out guessed
     * because there is nothing to reveal.
     */
    private void reInitAnswerArrays(String answer) {
        this.answer_as_string = answer;
        this.answer_as_char = this.answer_as_string.toCharArray();

        this.answerLowerCasedNoDiacritics =  removeDia(this.answer_as_string);
        this.guessedLetters = new boolean[this.answerLowerCasedNoDiacritics.length];

        for(int i = 0; i < this.answerLowerCasedNoDiacritics.length; i++)
        {
            if(this.answerLowerCasedNoDiacritics[i] == ' ')
                this.guessedLetters[i] = true;
        }
    }

    /**
     * Lowercases first, then maps breve, circumflex, comma and cedilla letters to plain ones, so
     * both s and t forms match. Example: "Ştefan" becomes "stefan".
     */
    public static char[] removeDia(String answer) {
        char[] c = answer.toLowerCase().toCharArray();

        // remove/change diacritics
        for(int i = 0; i < c.length; i++)
        {
            switch(c[i]){
                case 'ă': c[i] = 'a'; break;
                case 'â': c[i] = 'a'; break;
                case 'î': c[i] = 'i'; break;
                case 'ş': c[i] = 's'; break;
                case 'ș': c[i] = 's'; break;
                case 'ţ': c[i] = 't'; break;
                case 'ț': c[i] = 't'; break;

                case 'Î': c[i] = 'i'; break;
            }
        }

        return c;
    }

	/**
	 * Compares against the normalized answer, so callers must pass a lowercase letter without
	 * diacritics.
	 */
	public boolean answerContains(char character)
	{
		for(int i = 0; i < answerLowerCasedNoDiacritics.length; i++)
		{
			if(character == answerLowerCasedNoDiacritics[i])
				return true;
		}
		
		return false;
	}

	/**
	 * Marks every position whose letter the user has already guessed. A guessed "a" in "ana" marks
	 * positions 0 and 2.
	 */
	public void copyGuessedFromUser(User user) {
        // indicate already guessed characters
        for(int i = 0; i < user.guessedLetters.length(); i++)
		{
			final char g = user.guessedLetters.charAt(i);

			for(int ii = 0; ii < answerLowerCasedNoDiacritics.length; ii++)
			{
				if(g == answerLowerCasedNoDiacritics[ii])
				{
					guessedLetters[ii] = true;
				}
			}
		}
		
	}

	public int getCountOfGuessedLetters() {
		int total = 0;
		
		for(int i = 0; i < guessedLetters.length; i++)
		{
            // Spaces are pre-marked, so they are left out of the count.
            if(guessedLetters[i] && answerLowerCasedNoDiacritics[i] != ' ') total++;
		}
		
		return total;
	}
	
	public int getCountOfWhiteSpaces() {
		int total = 0;
		
		for(int i = 0; i < answerLowerCasedNoDiacritics.length; i++)
		{
			if(answerLowerCasedNoDiacritics[i] == ' ') total++;
		}
		
		return total;
	}

	/**
	 * True only when every position, spaces included, is marked. An empty answer counts as
	 * guessed.
	 */
	public boolean hasGuessedAnswer() {
        for(int i = 0; i < guessedLetters.length; i++)
        {
            if(!guessedLetters[i])
                return false;
        }

        return true;
	}

	/**
	 * The position must lie within the answer. Returns whether this mark completes the answer.
	 */
	public boolean setGuessedPosition(final int position) {
		guessedLetters[position] = true;
		return hasGuessedAnswer();
	}

	/**
	 * Every non-space char must occur in msg. A repeated letter needs only one occurrence.
	 */
	public static boolean isGuessed(char[] chars, String msg) {
        for(int i = 0; i < chars.length; i++)
        {
            final char c = chars[i];

            if(c == ' ') continue;

            if(msg.indexOf(c) < 0)
                return false;
        }

        return true;
	}

    /*
        According to the given column count, words need to be split across rows.

        The logic:
        - for each row the position (index of the character that we need to move to next row if needed)- starts with index = 0
        - check if we need to move word to next row,
            - find rowLength (from position since we already consider the previous modification of the string
            - find the substring of it
            - find last index of space in this substring
            - find the lenght of the next word, not containing spaces
            - check if these 2 combined are shorted than rowLength
            - if they are not, we will add columnCount - indexOfSpace - 1 spaces in the string in answer at the space position
    */
    public void addSpacesToAnswerAccordingToGridColumnCount(final int columnCount) {
        // Example with columnCount 4: "ab cd" becomes "ab  cd". The grid then shows "ab  " on the
        // first row and "cd" on the second, so the word is not split.
        String ans = this.answer_as_string;
        StringBuilder sb = new StringBuilder(ans);

        for(int i = 0; i < sb.length(); i++)
        {
            char c = sb.charAt(i);
            // Remove spaces
            if(c == ' ')
            {
                sb.deleteCharAt(i);
                i--;
            }

            // add as many spaces as needed at each space character.
            int rowIndex = (i/columnCount) * columnCount;

            final int rowLength = columnCount;

            int index2 = rowIndex + rowLength;

            String sub = sb.substring(rowIndex, Math.min(index2, sb.length()));

            int indexOfLastSpaceInSub = sub.lastIndexOf(' ');
            if(indexOfLastSpaceInSub > 0) {

                indexOfLastSpaceInSub += rowIndex;

                int restIndex = indexOfLastSpaceInSub + 1;

                int indexOfRestSpace = sb.substring(restIndex).lastIndexOf(' ');
                if(indexOfRestSpace < 0) indexOfRestSpace = sb.length() - restIndex;

                int lengthOfNextWord = 1 + indexOfRestSpace;
                final int lengthOfCurentWord = (indexOfLastSpaceInSub - rowIndex);

                int sumOfWordLength = lengthOfCurentWord + lengthOfNextWord;

                if(sumOfWordLength >= columnCount)
                {
                    char[] chars = new char[columnCount - lengthOfCurentWord - 1];
                    String s = new String(chars);
                    String spacesToAdd = s.replace("\0", " ");

                    sb.insert(indexOfLastSpaceInSub, spacesToAdd);
                }

                // Jumps to the last index of the current row. The loop increment then starts the
                // next row.
                i = index2 - 1;
            } else {
                i = i + (columnCount - 1);
            }
        }

        // Rebuilds every answer array so guessedLetters matches the padded answer. Padding spaces
        // start out guessed.
        reInitAnswerArrays(sb.toString());
    }
}
