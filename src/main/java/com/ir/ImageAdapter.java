package com.ir;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The answer grid: one cell a position of the answer, with id 1000 + position, showing the
 * answer's character once that position is guessed. Spaces get no background, so the words stand
 * apart.
 */
final class ImageAdapter extends BaseAdapter {
	private final Context context;
	private Question question;

	ImageAdapter(Context context) {
		this.context = context;
	}

	/**
	 * The question already carries the user's guessed positions (Question.copyGuessedFromUser).
	 */
	void setData(User user, Question question) {
		this.question = question;
	}

	@Override
	public int getCount() {
		return question.answer_as_char.length;
	}

	@Override
	public Object getItem(int position) {
		return question.answer_as_char[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, context.getResources().getDisplayMetrics());
		tv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
		tv.setId(1000 + position);
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(20);
		tv.setTextColor(Color.BLACK);
		FontUtil.setPrettyFont(context, tv);

		char c = question.answer_as_char[position];
		tv.setText(question.guessedLetters[position] ? c + "" : "");
		tv.setBackgroundResource(c == ' ' ? 0 : R.drawable.cell_letter);
		return tv;
	}
}
