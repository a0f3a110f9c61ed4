/*
 * Click handler that calls Test.raiseOnClickNextLevel with the text view it was built with, which
 * moves the game to the next question.
 */
package com.ir;

import android.view.View;
import android.widget.TextView;

class NextLevelClickListener implements View.OnClickListener {

	final private Test test;
	final private TextView textView;

	NextLevelClickListener(final Test newTest, final TextView newTextView) {
		test = newTest;
		textView = newTextView;
	}

	@Override
	public void onClick(View view) {
		test.raiseOnClickNextLevel(textView);
	}
}
