/*
 * Opens QuestionDetailsFullscreen for the current question, passing its details text as TEXT and
 * the user's level as USER_LEVEL extras.
 */
package com.ir;

import android.content.Intent;
import android.view.View;

class ShowDetailsClickListener implements View.OnClickListener {

	final private Test test;

	ShowDetailsClickListener(final Test newTest) {
		test = newTest;
	}

	@Override
	public void onClick(View view) {
		Intent i = new Intent(test, QuestionDetailsFullscreen.class);
		i.putExtra("TEXT", test.currentQuestion.details);
		i.putExtra("USER_LEVEL", test.user.level);
		test.startActivity(i);
	}
}
