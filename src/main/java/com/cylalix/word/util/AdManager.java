/*
 * Gates features on a point balance kept by the ad SDK's AppConnect. init reads a remote config
 * value keyed by channel and version code; only "true" turns showAd on and requests the balance,
 * which MUpdatePointsNotifier writes into the static mPoint. checkPoint then either opens a dialog
 * offering the offer list or spends the points. Boolean flags live separately in the "user"
 * preferences.
 */
package com.cylalix.word.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;

import com.cylalix.word.App;
import com.waps.AppConnect;
import com.waps.UpdatePointsNotifier;

public class AdManager{
	private static final String TAG="AdManager";
	private static AdManager instance;
	private static boolean showAd = false;
	
	/**
	 * Static and updated asynchronously by the notifier, so it reads 0 until the first balance
	 * callback arrives.
	 */
	private static int mPoint;
	
	public static AdManager getInstance(){
		if(instance == null){
			instance = new AdManager();
		}
		return instance;
	}
	
	/**
	 * 初始化是否显示广告
	 */
	public void init(Context context){
		// For channel "abc" and version code 12 the key is "abc_12".
		String key = App.getChannel(context) + "_" + App.getVersionCode(context);
		String ret = AppConnect.getInstance(context).getConfig(key);
		Log.e(TAG, "key:"+key + " ret:" + ret);
		// A null result or any value other than "true", in any case, leaves ads off.
		showAd = "true".equalsIgnoreCase(ret);
		if(showAd){
			MUpdatePointsNotifier updatePointsNotifier = new MUpdatePointsNotifier();
			AppConnect.getInstance(context).getPoints(updatePointsNotifier);
		}
	}
	
	public boolean isShowAd(){
		return showAd;
	}
	
	public static void unInit(){
		instance = null;
	}
	
	public void showAdList(Activity activity){
		AppConnect.getInstance(activity).showOffers(activity);
	}
	
	public void spendPoint(Activity activity, int point){
		AppConnect.getInstance(activity).spendPoints(point, new MUpdatePointsNotifier());
	}
	
	private void showDialog(final Activity activity, int point){
		AlertDialog.Builder builder = new AlertDialog.Builder(activity); 
		builder.setTitle("该功能需要"+point+"积分，您当前积分为："+mPoint+"，是否下载软件赚积分");
		builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				showAdList(activity);
			}
		});
		
		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		
		builder.create().show();
	}
	
	/**
	 * 检查积分是否足够，如果不够询问是否下载软件
	 * @param activity
	 * @param point
	 * @return (积分足够/不需要积分返回true)
	 */
	public boolean checkPoint(Activity activity, int point){
		// When showAd is false this always returns true, yet it still calls spendPoint.
		if(point > mPoint && showAd){
			// With point 50, mPoint 30 and showAd on, the dialog opens, nothing is spent and false
			// is returned; equal values pass.
			showDialog(activity, point);
			return false;
		}
		spendPoint(activity, point);
		return true;
	}
	
	public static class MUpdatePointsNotifier implements UpdatePointsNotifier {

		/** 获取虚拟货币余额时调用的回调方法 **/
		public void getUpdatePoints(String currencyName, int pointTotal) {
			mPoint = pointTotal;
		}

		/** 更新虚拟货币余额失败时调用的回调方法 **/
		public void getUpdatePointsFailed(String error) {
		}
	}
	
	
	/**
	 * Keys never stored read false; storeAdSetting only writes true, so a flag once set stays set.
	 */
	public boolean readAdSetting(Activity activity, String key){
		SharedPreferences f = activity.getSharedPreferences("user", Context.MODE_PRIVATE);
		return f.getBoolean(key, false); 
	}
	
	public void storeAdSetting(Activity activity, String key){
		SharedPreferences f = activity.getSharedPreferences("user", Context.MODE_PRIVATE);
		SharedPreferences.Editor dEditor = f.edit();
		dEditor.putBoolean(key, true);
		dEditor.commit();
	}

}
