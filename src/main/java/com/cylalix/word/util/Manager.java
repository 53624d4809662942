/*
 * Groups singleton and static helpers: copying a bundled asset database to a path, random indexes,
 * queueing a level's audio archives for download, highlighting a word in example text and
 * unzipping an archive flat into one folder. downloadMp3 takes the archive list for a level from
 * urls and targets the wordpro folder on external storage.
 */
package com.cylalix.word.util;

import android.content.Context;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.widget.TextView;

import com.cylalix.kdm.DownloadManager;
import com.cylalix.word.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Manager{
	private static Manager instance;
	/**
	 * Indexed by level; one entry can hold several archives joined by commas, which downloadMp3
	 * splits, so index 4 queues three archives.
	 */
	static String[] urls = new String[]{
		"http://downloads.example/uploads/2012/09/2.zip",
		"http://downloads.example/uploads/2012/09/3.zip,http://downloads.example/uploads/2012/09/3_1.zip", 
		"http://downloads.example/uploads/2012/09/4.zip",
		"http://downloads.example/uploads/2012/09/5.zip,http://downloads.example/uploads/2012/09/5_1.zip", 
		"http://downloads.example/uploads/2012/09/6.zip,http://downloads.example/uploads/2012/09/6_1.zip" +
				",http://downloads.example/uploads/2012/09/6_2.zip",
		"http://downloads.example/uploads/2012/09/7.zip,http://downloads.example/uploads/2012/09/7_1.zip"
	};
	
	public static Manager getInstance(){
		if(instance == null){
			instance = new Manager();
		}
		return instance;
	}
	
	/**
	 * Copies the asset in 1024-byte chunks, replacing any file at newDbFullName; both streams are
	 * closed in finally and any IOException reaches the caller.
	 */
	public void copyDataBase(Context context, String copyDbName, String newDbFullName) throws IOException {
        InputStream myInput = context.getAssets().open(copyDbName);
        OutputStream myOutput = null;
        try {
        myOutput = new FileOutputStream(newDbFullName);
        byte[] buffer = new byte[1024];
        int length;
        while ((length = myInput.read(buffer))>0)
          {
            myOutput.write(buffer, 0, length);
          }
        myOutput.flush();
        } finally {
        if (myOutput != null)
            myOutput.close();
        myInput.close();
        }
	}
	
	public boolean isCheck(){
		return false;
	}
	
	/**
	 * Returns a value from 0 to count - 1; Random.nextInt throws IllegalArgumentException when
	 * count is 0 or less.
	 */
	public static int getRadom(int count){
		Random random = new Random();
		return random.nextInt(count);
	}
	
	public static void downloadMp3(Context context, int level){
		Log.e("Manager", "downloadMp3");
		// urls has six entries, so only levels 0 to 5 queue anything.
		if(level == -1 || level >= urls.length){
			return;
		}
		String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/wordpro";
		File file = new File(dir);
		if(!file.exists()){
			try{
				file.mkdirs();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		String[] tmps = urls[level].split(",");
		for(int i = 0; i < tmps.length; i++){
			// Keeps the text after the last slash, so an address ending in 3_1.zip gives the name
			// 3_1.zip.
			String name = tmps[i].substring(tmps[i].lastIndexOf("/") + 1);
			File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
					+ "/wordpro/" + name);
			// An existing file of that name is deleted so the download starts from nothing.
			if(f.exists()){
				f.delete();
			}
			DownloadManager.instance().addTask(tmps[i], "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)",
					Environment.getExternalStorageDirectory().getAbsolutePath()
					+ "/wordpro/" + name, name, "", 3);
		}		
	}
	
	/**
	 * Same highlighting as ReadWord's adapter, taking the colour from the given context; a null or
	 * empty example leaves the view untouched.
	 */
	public static void hightlightKeyWord(Context context, TextView tv, String word, String example){
		if (example != null && example.length() > 0) {
			SpannableString s = new SpannableString(example);
			Pattern p = Pattern.compile(word, Pattern.CASE_INSENSITIVE);
			Matcher m = p.matcher(s);
			while (m.find()) {
				int start = m.start();
				int end = m.end();
				s.setSpan(new ForegroundColorSpan(
			context.getResources().getColor(R.color.word_hight_light)), start,
						end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			tv.setText(s);
		}
	}
	
	/**
	 * Writes each entry to folderPath plus the entry's last name segment, dropping its
	 * directories, so folderPath needs a trailing separator: entry "a/b/c.mp3" with "/x/" becomes
	 * "/x/c.mp3". Entries sharing a name overwrite each other. A failing entry is logged and
	 * skipped; a failure opening or stepping through the archive ends the unpacking.
	 */
	public static void unPackage(String folderPath, String filePath){
		ZipInputStream zis = null;
		try { 
			int BUFFER = 4096;

			BufferedOutputStream dest = null; //缓冲输出流 
			FileInputStream fis = new FileInputStream(filePath); 
			zis = new ZipInputStream(new BufferedInputStream(fis)); 
			ZipEntry entry; //每个zip条目的实例 

			while ((entry = zis.getNextEntry()) != null) { 
			try {         
			Log.i("Unzip: ", "="+ entry); 
			int count; 
			byte data[] = new byte[BUFFER]; 
			//写入文件 
			String strEntry = entry.getName();
			int index = strEntry.lastIndexOf("/");
			if(index != -1){
				strEntry = strEntry.substring(index + 1);
			}
			File entryFile = new File(folderPath + strEntry);
			File entryDir = new File(entryFile.getParent()); 
			Log.d("Unzip: ",entryFile.getAbsolutePath()); 
			Log.e("Unzip: ",entryDir.getAbsolutePath()); 
			if(!entryDir.exists()){ 
				entryDir.mkdirs(); 
			} 
			if(!entryFile.exists()){
				entryFile.createNewFile();
			}

			FileOutputStream fos = new FileOutputStream(entryFile); 
			dest = new BufferedOutputStream(fos, BUFFER); 
			// read returns -1 at the end of the current entry, not of the archive.
			while ((count = zis.read(data, 0, BUFFER)) != -1) { 
			dest.write(data, 0, count); 
			} 
			dest.flush(); 
			dest.close(); 
			} catch (Exception ex) { 
			ex.printStackTrace(); 
			try {
				if (dest != null) dest.close();
			} catch (IOException e) {
			}
			} 
			} 
			} catch (Exception e) { 
			e.printStackTrace(); 
			} finally {
				try {
					if (zis != null) zis.close();
				} catch (IOException e) {
				}
			}
		
	}
}
