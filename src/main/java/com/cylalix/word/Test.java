/*
 * Runs a four-option quiz over every row of table word. buildTest jumps the cursor to a random
 * row, shows its word, puts its meaning on a random one of four radio buttons and fills the rest
 * with other distinct meanings from getFalseAnswer. The Next button's onClick grades the checked
 * button against right and uses check to allow one reveal before moving on with moveToNext. The
 * database and cursor stay in fields until onDestroy closes them.
 */
package com.cylalix.word;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.cylalix.word.util.Manager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class Test extends Activity implements OnClickListener {
	private TextView wordtv;
	int currentCount;
	SQLiteDatabase db;
	String word;
	private RadioGroup radioGroup1;
	/**
	 * right holds the view id of the correct button, not its index; count is the row count.
	 */
	private int right, count;
	/**
	 * check is -1 while the right answer is hidden and 1 after a wrong answer revealed it.
	 */
	private int check = -1;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test);
		findView();
		db = SQLiteDatabase.openOrCreateDatabase(getDatabasePath(App.DATAPATH), "com.cylalix.word", null);
		cursor = db.query("word", null, null, null, null, null, null);
		count = cursor.getCount();
		if(count == 0){
			Toast.makeText(this, "没有测试内容", Toast.LENGTH_LONG).show();
		}
		buildTest(cursor);
		MobclickAgent.onEvent(this, "test");
	}

	private void buildTest(Cursor cursor){
		radioGroup1.clearCheck();
		if(cursor.moveToPosition(Manager.getRadom(count))){
			String word = cursor.getString(cursor.getColumnIndex("word"));
			String meaning = cursor.getString(cursor.getColumnIndex("meaning"));
			int[] ids = {R.id.radioa, R.id.radiob, R.id.radioc, R.id.radiod};
			// r, from 0 to 3, picks the slot that gets the correct meaning.
			int r = Manager.getRadom(4);
			right = ids[r];
			((RadioButton)findViewById(ids[r])).setTextColor(Color.BLACK);
			((RadioButton)findViewById(ids[r])).setText(meaning);
			// Meanings already shown, so that no two options read the same.
			List<String> shown = new ArrayList<String>();
			shown.add(meaning);
			for(int i =0; i < 4; i++){
				if(i != r){
					String falseAnswer = getFalseAnswer(cursor);
					// Draws again until the meaning is new, so the table needs at least four
					// distinct non-empty meanings for this loop to finish.
					while(shown.contains(falseAnswer)){
						falseAnswer = getFalseAnswer(cursor);
					}
					shown.add(falseAnswer);
					((RadioButton)findViewById(ids[i])).setTextColor(Color.BLACK);
					((RadioButton)findViewById(ids[i])).setText(falseAnswer);
				}
			}
			
			wordtv.setTextColor(Color.BLACK);
			wordtv.setText(word);
		}
	}
	
	/**
	 * Moves the cursor to a random row and returns its meaning, retrying on an empty one.
	 * getRadom(count - 1) yields 0 to count - 2, so with 5 rows pos is 0 to 3 and the last row
	 * never supplies a wrong answer. The cursor is left on that row, so onClick's moveToNext
	 * continues from the last wrong answer drawn, not from the question row.
	 */
	String getFalseAnswer(Cursor cursor){
		try {
			int pos = Manager.getRadom(cursor.getCount() -1);
			if (pos >= cursor.getCount()) {
				pos = cursor.getCount() - 1;
			}
			cursor.moveToPosition(pos);
		} catch (Exception e) {
			return getFalseAnswer(cursor);
		}
		String string = cursor.getString(cursor.getColumnIndex("meaning"));
		if (string == null || string.length() == 0) {
			string = getFalseAnswer(cursor);
		}
		return string;
	}
	

	
	private void findView() {
		wordtv = (TextView) findViewById(R.id.word);
		radioGroup1 = (RadioGroup)findViewById(R.id.radioGroup1);
		Button next = (Button)findViewById(R.id.next);
		next.setOnClickListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	

	@Override
	protected void onDestroy() {
		if (cursor != null) {
			cursor.close();
			cursor = null;
		}
		if (db.isOpen()) {
			db.close();
		}
		if(db != null){
			db = null;
		}
		super.onDestroy();
	}
	
	Cursor cursor;
	@Override
	public void onClick(View v) {
		// No selection counts as wrong. A first wrong answer marks the right option red and flips
		// check from -1 to 1, and the next click then advances. Moving on, right or wrong, resets
		// check. When moveToNext fails at the last row, the current question stays.
		int i = radioGroup1.getCheckedRadioButtonId();
		if(right == i){
			Toast.makeText(this, "正确", Toast.LENGTH_LONG).show();
			if(cursor.moveToNext())
				buildTest(cursor);
			check = -1;
		}else{
			if(check == 1){
				if(cursor.moveToNext())
					buildTest(cursor);
				check = -1;
			}else{
				((RadioButton)findViewById(right)).setTextColor(Color.RED);
				check *= -1;
			}
		}
	}

}
