/*
 * Mutable record of one player's saved progress, filled from database rows or built for a new
 * player.
 */
package com.ir;

final class User {
	/**
	 * -1 until the row is stored.
	 */
	int rowId;
	String userName;
	/**
	 * 1-based question index.
	 */
	int level;
	int score;
	String guessedLetters;
	int difficulty;
	int starCount;
	int app_version;

	User(int rowId, String name, int level, int score,
         String guessedLetters, 
         int difficulty, int starCount, int app_version) {
		this.rowId = rowId;
		this.userName = name;
		this.level = level;
		this.score = score;
		this.guessedLetters = guessedLetters;
		this.difficulty = difficulty;
		this.starCount = starCount;
		this.app_version = app_version;
	}
}
