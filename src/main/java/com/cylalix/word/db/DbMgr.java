package com.cylalix.word.db;

import android.content.ContentValues;
import android.os.AsyncTask;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.sqlcipher.database.SQLiteDatabase;

public class DbMgr{
	
	private static DbMgr instance;
	
	/**
	 * Created lazily on first call. After unInit, the next call makes a new instance.
	 */
	public static DbMgr getInstance(){
		if(instance == null){
			instance = new DbMgr();
		}
		return instance;
	}
	
	private void updateDb(SQLiteDatabase db, ContentValues values, String word){
		String whereClause = "word= ?";
		// Skips the write when the database was closed before or while the background task ran,
		// for example by the activity's onDestroy.
		if (db != null && db.isOpen()) {
			try {
				db.update("word", values, whereClause, new String[]{word});
			} catch (IllegalStateException e) {
				// closed between the check and the update
			}
		}
	}
	
	/**
	 * Writes the current time, formatted as "yyyy-MM-dd HH:mm" (24-hour clock), to the date column
	 * of rows matching word, off the UI thread. A null word writes nothing.
	 */
	public void readWord(SQLiteDatabase db, String word){
		if (word != null) {
			ContentValues values = new ContentValues();
			Date date = new Date();
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			String time = df.format(date);
			values.put("date", time);
			new UpdateAsyncTask(db, values, word).execute((Object[]) null);
		}
	}
	
	public static void unInit(){
		instance = null;
	}
	
	class UpdateAsyncTask extends AsyncTask{

		private SQLiteDatabase db;
		private ContentValues values;
		private String word;
		
		UpdateAsyncTask(SQLiteDatabase db, ContentValues values, String word){
			this.db = db;
			this.values = values;
			this.word = word;
		}
		
		@Override
		protected Object doInBackground(Object... params) {
			updateDb(db, values, word);
			return null;
		}
		
	}
}
