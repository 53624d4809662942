/*
 * Stores a boolean array per position in the "word" preferences as comma-joined text under the key
 * "pos:" plus the position, and parses it back.
 */
package com.cylalix.word.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingMgr {
	
	public static void storeSetting(Context context, int pos, boolean[] checkedItems){
		SharedPreferences sp = context.getSharedPreferences("word", Context.MODE_PRIVATE);
		SharedPreferences.Editor dEditor = sp.edit();
		
		StringBuilder tmp = new StringBuilder();
		for(int i = 0; i < checkedItems.length; i++ ){
			tmp.append(checkedItems[i]);
			if(i != checkedItems.length - 1){
				tmp.append(",");
			}
		}
		dEditor.putString("pos:" + pos,	tmp.toString());
		dEditor.commit();
	}
	
	public static boolean[] getSetting(Context context, int pos){
		SharedPreferences f = context.getSharedPreferences("word", Context.MODE_PRIVATE);
		String tmp = f.getString("pos:" + pos, null);
		boolean[] ret;
		if(tmp != null){
			String[] s = tmp.split(",");
			ret = new boolean[s.length];
			for(int i = 0; i < s.length; i++){
				// Each token reads true only if it equals "true" ignoring case; the array length
				// follows the stored text, so a saved {true,false} comes back with length 2.
				ret[i] = "true".equalsIgnoreCase(s[i]);
			}
			return ret;
		}
		// A position never stored gets six true values.
		ret = new boolean[6];
		for(int i = 0; i < ret.length; i++){
			ret[i] = true;
		}
		return ret;
	}
}
