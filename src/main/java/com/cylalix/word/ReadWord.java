/*
 * Shows the word rows picked by an SQL selection from the intent as cards in a CustomGallery.
 * onCreate opens the database and a cursor over table word, both held in fields for the activity's
 * life, and hands the cursor to GalleryCursorAdapter. Each bindView fills one card, highlights the
 * word in its example and tags the sound button with the word and pron pair that onClick passes to
 * SpeechMgr. onDestroy closes the cursor, then the database.
 */
package com.cylalix.word;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.cylalix.word.db.DbMgr;
import com.cylalix.word.util.SpeechMgr;
import com.umeng.analytics.MobclickAgent;
import com.waps.AdView;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * 这个类采用CustomGallery                 
 */
public class ReadWord extends Activity implements Handler.Callback, OnClickListener, OnItemSelectedListener{

	public Button soundBtn;
	private SQLiteDatabase db;
	private int count;
	String word = null;
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		new Handler(this);
		setContentView(R.layout.read);
		// level defaults to 4 when the intent has no such extra and names the analytics event, for
		// example "learn level4".
		int level = getIntent().getIntExtra("level", 4);
		MobclickAgent.onEvent(this, "learn level"+level);
		// selection is a WHERE clause passed unchanged to the query; a null extra selects every
		// row.
		String selection = getIntent().getStringExtra("selection");
		initData(level, selection);
		initAD();
	}
	
	private void initAD(){
		LinearLayout layout=(LinearLayout)findViewById(R.id.AdLinearLayout);
	    AdView adView = new AdView(this,layout);
        adView.DisplayAd();
	}
	
	private void initData(int level, String selection){
		// db stays open for the activity's life because bindView passes it to DbMgr on every bind;
		// onDestroy closes it.
		db = SQLiteDatabase.openOrCreateDatabase(new File(App.DATAPATH), "com.cylalix.word", null);
		// The adapter reads this cursor lazily as cards are bound, so it must stay open until
		// onDestroy.
		cursor = db.query("word", null, selection, null, null, null, null);
		
		CustomGallery g = (CustomGallery) findViewById(R.id.gallery);
		String[] from = new String[] { "word", "symbol", "meaning"};
		// from and the id array pair by position, for example symbol to R.id.symbol; the query's
		// null column list also brings in example, level and pron for bindView.
		GalleryCursorAdapter adapter = new GalleryCursorAdapter(this, R.layout.gallery_item, cursor, from, new int[] {R.id.word, R.id.symbol, R.id.meaning });
		g.setAdapter(adapter);
		g.setOnItemSelectedListener(this);
		count = 0;
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 301:
			Toast.makeText(this, "初始化发音引擎成功", Toast.LENGTH_LONG).show();
			break;
		case 302:
			findViewById(R.id.sound).setEnabled(false);
			Toast.makeText(this, "初始化发音引擎失败", Toast.LENGTH_LONG).show();
			break;
		}
		return false;
	}

	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	}

	Cursor cursor;

	String url;
	
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * Speaks the word and url that bindView gave the tapped card's button.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sound:
			// The tag is the two-element array set in bindView: index 0 is the word, index 1 the
			// pron value.
			String[] sound = (String[]) v.getTag();
			SpeechMgr.getInstance().speech(this, sound[0], sound[1]);
			break;
		}
	}

	class GalleryCursorAdapter extends SimpleCursorAdapter {
		private static final String TAG = "GalleryCursorAdapter";
		
		public GalleryCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
			super(context, layout, c, from, to);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			super.bindView(view, context, cursor);
			// word and url are activity fields that every bind overwrites, so the card's sound
			// button keeps its own pair in its tag.
			soundBtn = (Button)view.findViewById(R.id.sound);
			// When the cursor is not on a row, word keeps the value from the previous bind.
			if(!cursor.isBeforeFirst()){
				word = cursor.getString(cursor.getColumnIndex("word"));
				String example = cursor.getString(cursor.getColumnIndex("example"));
				String level = cursor.getString(cursor.getColumnIndex("level"));
				// level holds digits; each digit from 2 to 7 found turns one tag red, so "24"
				// lights senorTag and sixTag.
				if(level != null){
					if(level.indexOf('2') != -1)
						view.findViewById(R.id.senorTag).setBackgroundResource(R.drawable.senor_red);
					
					if(level.indexOf('3') != -1)
						view.findViewById(R.id.fourTag).setBackgroundResource(R.drawable.four_red);
					
					if(level.indexOf('4') != -1)
						view.findViewById(R.id.sixTag).setBackgroundResource(R.drawable.six_red);
					
					if(level.indexOf('5') != -1)
						view.findViewById(R.id.yanTag).setBackgroundResource(R.drawable.yan_red);
					
					if(level.indexOf('6') != -1)
						view.findViewById(R.id.tTag).setBackgroundResource(R.drawable.t_red);
					
					if(level.indexOf('7') != -1)
						view.findViewById(R.id.yasiTag).setBackgroundResource(R.drawable.yasi_red);
					}
				hightlightKeyWord((TextView)view.findViewById(R.id.example), word, example);
			}
			// Every bind, not only a tap, stamps the date column for this word, so bringing a card
			// into view records it.
			DbMgr.getInstance().readWord(db, word);
			url = cursor.getString(cursor.getColumnIndex("pron"));
			soundBtn.setTag(new String[] { word, url });
			soundBtn.setOnClickListener(ReadWord.this);
			count ++;
			((TextView)view.findViewById(R.id.count)).setText("");
		}
		
		/**
		 * Treats word as a case-insensitive regular expression and colours each match in example,
		 * so word "run" marks "Run" and "running"; a null or empty example leaves the view
		 * untouched.
		 */
		private void hightlightKeyWord(TextView tv, String word, String example){
			if (example != null && example.length() > 0) {
				SpannableString s = new SpannableString(example);
				Pattern p = Pattern.compile(word, Pattern.CASE_INSENSITIVE);
				Matcher m = p.matcher(s);
				while (m.find()) {
					int start = m.start();
					int end = m.end();
					s.setSpan(new ForegroundColorSpan(
							getApplicationContext().getResources().getColor(
									R.color.word_hight_light)), start, end,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				tv.setText(s);
			}
		}
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(cursor != null)
			cursor.close();
		if(db != null)
			db.close();
	}
	
}
