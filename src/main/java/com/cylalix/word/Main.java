/*
 * Runs the home screen: a twelve-tile grid for the word levels, a personal word list, a test,
 * feedback, featured apps and a pronunciation download. onCreate hides the grid and starts
 * LoadTask, which on a background thread loads app data, the encrypted database library, analytics
 * and ads, and counts read words per level. onPostExecute then shows the grid, installs its
 * adapter and reads the screen density. Clicks turn a tile and its stored level filter into a SQL
 * selection for ReadWord, and long presses open the filter or download dialogs. The static handler
 * brings download and speech-engine results to handleMessage.
 */
package com.cylalix.word;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.cylalix.word.db.DbMgr;
import com.cylalix.word.util.AdManager;
import com.cylalix.word.util.Manager;
import com.cylalix.word.util.NetWorkMusicPlay;
import com.cylalix.word.util.SettingMgr;
import com.cylalix.word.util.SharePreMgr;
import com.cylalix.word.util.SpeechMgr;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.UMFeedbackService;
import com.umeng.update.UmengUpdateAgent;
import com.waps.AppConnect;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

public class Main extends Activity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, android.os.Handler.Callback, DialogInterface.OnMultiChoiceClickListener {
	private static final String TAG = "Main";
	/**
	 * Filter array of the setting dialog now open: showSettingDialog loads it, each toggle is
	 * written into it by onClick(dialog, which, isChecked), and the positive button stores it.
	 */
	private boolean[] checkedItems;
	private SQLiteDatabase db;
	private float density;
	/**
	 * Filled by getCount on the background thread: slots 0–5 hold the read-word counts of levels
	 * 2–7, and slot 6 holds the count of all words with a date.
	 */
	int[] hasReadCounts = new int[8];
	/**
	 * Total word counts shown on tiles 0–5, in the same order as hasReadCounts.
	 */
	int[] size = new int[] { 2436, 4325, 2005, 5320, 7280, 3848 };
	public static final int DOWNLOAD_DATA_FINISH = 0;
	/**
	 * Confirmed filter arrays keyed as "pos:" plus the tile index, e.g. "pos:3".
	 */
	protected HashMap<String, boolean[]> mMap = new HashMap<String, boolean[]>();
	public static final int UNZIP_DATA_FINISH = 1;
	
	/**
	 * Static so that code holding no reference to this activity can post results; onCreate creates
	 * it with this activity as its callback.
	 */
	public static Handler handler;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// The handler has to exist before SpeechMgr.init below is handed it.
		handler = new Handler(this);
		AppConnect.getInstance("YOUR_WAPS_APP_ID", App.getChannel(this),this);
        AppConnect.getInstance(this).setAdViewClassName("com.cylalix.word.MyView");
        // The grid stays hidden until LoadTask.onPostExecute shows it.
        findViewById(R.id.main).setVisibility(View.GONE);
		SpeechMgr.getInstance().init(this, handler);
		new LoadTask().execute((Void)null);
	}

	private void initView() {
		CustomGallery gallery = (CustomGallery) findViewById(R.id.gallery);
		gallery.setAdapter(new MainAdapter(this, null, R.id.main, null, null));
		inflater = LayoutInflater.from(this);
	}

	void initDensity() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		density = dm.density;
	}

	private void initGridView() {
		GridView gridView = (GridView) findViewById(R.id.main);
		gridView.setAdapter(new GridViewAdapter());
		gridView.setOnItemClickListener(this);
		gridView.setOnItemLongClickListener(this);
	}
	
	@Override
	protected void onResume() {
		 MobclickAgent.onResume(this);  
		 AppConnect.getInstance(this).getPoints(new AdManager.MUpdatePointsNotifier());
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
 
	private void getCount() {
		// Needs SQLiteDatabase.loadLibs, which doInBackground calls before getCount; the handle is
		// kept in db so onDestroy can close it.
		db = SQLiteDatabase.openOrCreateDatabase(new File(App.DATAPATH), "com.cylalix.word", null);
		try {
			// For i below 6 the level column is matched by substring, e.g. i = 1 gives "level like
			// '%3%' and date not null", so words of level 3 that have a date; i = 6 counts every
			// dated word. An exception ends the loop silently and leaves unfilled slots at 0.
			for (int i = 0; i < 7; i++) {
				if (i == 6) {
					String selection = " date not null";
					Cursor cursor = db.query("word", null, selection, null, null, null, null);
					hasReadCounts[i] = cursor.getCount();
					cursor.close();
				} else {
					String selection = "level like '%" + (i + 2)
							+ "%' and date not null";
					Cursor cursor = db.query("word", null, selection, null,
							null, null, null);
					hasReadCounts[i] = cursor.getCount();
					cursor.close();
				}
			}
		} catch (Exception e) {
		}
		Log.e(TAG, size.toString());
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
		// Tiles 0–6 open ReadWord, with the level extra set to pos + 2, e.g. tile 0 passes 2.
		if (pos < 7) {
			boolean[] check = SettingMgr.getSetting(getApplicationContext(),
					pos);
			Intent intent = new Intent();
			intent.setClass(this, ReadWord.class);
			intent.putExtra("level", pos + 2);
			StringBuilder buffer = new StringBuilder();
			// Level tiles list words without a date, while tile 6 lists words that already have
			// one.
			if (pos < 6) {
				buffer.append("date is null");
			} else {
				buffer.append("date not null ");
			}
			// Each other level whose filter flag is false is excluded; e.g. pos 0 with only
			// check[2] false gives "date is null and level not like '%4%' ". The tile's own index
			// is skipped, so its level is never excluded.
			for (int i = 0; i < check.length; i++) {
				if (i != pos && !check[i]) {
					buffer.append(" and level not like '%" + (i + 2) + "%' ");
				}
			}
			// The ordering is appended to the selection string itself, newest date first.
			if (pos >= 6) {
				buffer.append(" order by date desc");
			}
			String selection = buffer.toString();
			intent.putExtra("selection", selection);
			startActivity(intent);
		} else {
			switch (pos) {
			case 7:
				// With ads on, the test tile is unlocked once by a 60-point check and the unlock
				// is stored under "test", so later clicks skip the check; a failed check breaks
				// out without opening Test.
				if (AdManager.getInstance().isShowAd() && !AdManager.getInstance().readAdSetting(this, "test")) {
					if (AdManager.getInstance().checkPoint(this, 60)) {
					AdManager.getInstance().storeAdSetting(this, "test");
				} else {
					break;
				}
				}
				Intent i = new Intent();
				i.setClass(this, Test.class);
				// Here the level extra is a String ("9" for this tile), not an int as for
				// ReadWord.
				i.putExtra("level", pos + 2 + "");
				startActivity(i);
				break;
			case 8:
				UMFeedbackService.openUmengFeedbackSDK(this);
				break;
			case 9:
				if (AdManager.getInstance().isShowAd()) {
					AdManager.getInstance().showAdList(this);
				}
				break;
			case 10:
				showDownDialog();
				break;
			}
		
		}
	}

	/**
	 * Level picked in the download dialog. Each dialog starts it at -1, and a dialog confirmed
	 * without a pick downloads nothing.
	 */
	int index = -1;

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int pos,
			long arg3) {
		// Same one-time unlock as the test tile, stored under "filter" and costing 40 points;
		// every long-pressed tile passes through it first.
		if (AdManager.getInstance().isShowAd() && !AdManager.getInstance().readAdSetting(this, "filter")) {
				if (AdManager.getInstance().checkPoint(this, 40)) {
				AdManager.getInstance().storeAdSetting(this, "filter");
			} else {
				// checkPoint has opened the points dialog.
				return true;
			}
		}
		switch (pos) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
			showSettingDialog(pos);
			return true;
		case 10:
			showDownDialog();
			return true;
		}
		// A tile that opened no dialog leaves the long press unconsumed.
		return false;
	}

	private void showListerenDialog() {
		MobclickAgent.onEvent(this, "show level");
		 AlertDialog.Builder builder = new AlertDialog.Builder(this);
		 builder.setTitle("设置需要检查的词汇范围");
		 CharSequence[] items = new CharSequence[]{"今天学习词汇", "三天内学习词汇", "一周内学习词汇", "半个月学习词汇", "本月学习词汇", "三个月学习词汇"};
		 
		 final boolean[] cItems = SettingMgr.getSetting(getApplication(), 11);
		 builder.setMultiChoiceItems(items, checkedItems, this);
		 builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				for(int i = 0; i < cItems.length; i++) {
					if (i == which) {
						cItems[i] = !cItems[i];
					} else {
						continue;
					}
				}
				
			}
		});
		 builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					MobclickAgent.onEvent(Main.this, "want down level" + index);
					SettingMgr.storeSetting(getApplicationContext(), 11, cItems);
					MobclickAgent.onEvent(Main.this, "start down level" + index);
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
		builder.create().show();
	}
	
	private void showSettingDialog(final int pos) {
		MobclickAgent.onEvent(this, "show Setting Filter" + pos);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("设置过滤词汇");
		CharSequence[] items = new CharSequence[] { "高中词汇", "四级", "六级", "研究生考试",
				"托福考试", "雅思考试" };
		// The loaded array goes into the field because the shared multi-choice onClick can only
		// reach it there.
		checkedItems = SettingMgr.getSetting(getApplication(), pos);
		builder.setMultiChoiceItems(items, checkedItems, this);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				mMap.put("pos:" + pos, checkedItems);
				SettingMgr.storeSetting(getApplicationContext(), pos,
						checkedItems);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.create().show();
	}

	private void showDownDialog() {
		MobclickAgent.onEvent(this, "show level");
		index = -1;
		 AlertDialog.Builder builder = new AlertDialog.Builder(this);
		 builder.setTitle("下载单元词汇语音包");
		 CharSequence[] items = new CharSequence[]{"高中词汇", "四级", "六级", "研究生考试", "托福考试", "雅思考试"};
		 builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				index = which;
			}
		});
		 builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				MobclickAgent.onEvent(Main.this, "want down level" + index);
				// The download is started only when a level is picked, ads are enabled and the
				// 30-point check passes.
				if (index != -1 && AdManager.getInstance().isShowAd() && AdManager.getInstance().checkPoint(Main.this, 30)) {
					// index follows the order of items, so 0 is the first level in the list.
					Manager.downloadMp3(Main.this, index);
					MobclickAgent.onEvent(Main.this, "start down level" + index);
				} else {
					return;
				}
				
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.create().show();
	}

	protected void storeSetting(int pos, boolean[] checked) {

	}
	
	private LayoutInflater inflater;
	/**
	 * Fixed twelve tiles in the order handled by onItemClick; getItem and getItemId carry no data.
	 */
	class GridViewAdapter extends BaseAdapter {
		LayoutInflater inflater = null;

		@Override
		public int getCount() {
			return 12;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			inflater = LayoutInflater.from(Main.this);
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.gridview_item, null);
			}
			String title = null;
			String desc = "已背单词："
					+ SharePreMgr.getInsMgr(Main.this).getCount(
							(position + 2) + "");
			switch (position) {
			case 0:
				title = "高中英语";
				break;
			case 1:
				title = "四级英语";
				break;
			case 2:
				title = "六级英语";
				break;
			case 3:
				title = "考研英语";
				break;
			case 4:
				title = "托福英语";
				break;
			case 5:
				title = "雅思英语";
				break;
			case 6:
				title = "我的单词";
				desc = "查看已背单词";
				break;
			case 7:
				title = "我的测试";
				desc = "检查复习效果";
				break;
			case 8:
				// 反馈问题
				title = "反馈问题";
				desc = "有好的建议告诉我们";
				break;
			case 9:
				if (AdManager.getInstance().isShowAd()) {
					title = "精选软件";
					desc = "精选优质软件";
				} else {
					title = "Next...";
					desc = "待续";
				}
				break;
			case 10:
				title = "下载真人发音库";
				desc = "点击下载所需资源\n下载自动更新引擎";
				break;
			case 11:
				title = "我听单词";
				desc = "待续";
				break;
			}
			TextView titleView = (TextView) convertView.findViewById(R.id.title);
			titleView.setText(title);
			// Level tiles show read and total counts, e.g. tile 1 shows hasReadCounts[1] read out
			// of 4325 words.
			if (position < 6) {
				desc = "已背单词：" + hasReadCounts[position] + "\n总单词数："
						+ size[position] + "\n长按设置过滤";
			} else if (position == 6) {
				desc = "我的单词库：" + hasReadCounts[position] + "\n长按设置过滤";
			}
			// Highlights the long-press hint inside the description text.
			Manager.hightlightKeyWord(Main.this,
					(TextView) convertView.findViewById(R.id.desc), "长按设置过滤",
					desc);
			// 120×80 dp converted to pixels; at density 1.5 this is 180×120 px. initDensity runs in
			// the same main-thread callback as setAdapter, before the grid lays out, so density is
			// set by the first getView.
			convertView.setLayoutParams(new AbsListView.LayoutParams(
					(int) (120 * density), (int) (80 * density)));
			return convertView;
		}
	}

	/**
	 * db stays null if getCount never ran, so the close is guarded.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		SpeechMgr.getInstance().uninit();
		AdManager.unInit();
		AppConnect.getInstance(this).finalize();
		DbMgr.unInit();
		if (db != null)
			db.close();
		NetWorkMusicPlay.getInstance().unInit();
	}

	/**
	 * Gallery adapter that always reports one item and returns the recycled view unchanged, so
	 * SimpleAdapter's data binding never runs.
	 */
	class MainAdapter extends SimpleAdapter {

		public MainAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.id.main, null);
			}
			return convertView;
		}

	}

	/**
	 * The order in doInBackground matters: loadLibs has to run before getCount opens the encrypted
	 * database.
	 */
	class LoadTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			App app = (App)getApplication();
			app.loadData();
			SQLiteDatabase.loadLibs( Main.this );
			UmengUpdateAgent.update(Main.this);
			AdManager.getInstance().init(Main.this);
			MobclickAgent.onError(Main.this);
			MobclickAgent.onEvent(Main.this, "init");
			getCount();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Swaps the loading view for the grid, with a slide animation on each.
			findViewById(R.id.loadingview).setVisibility(View.GONE);
			findViewById(R.id.main).setVisibility(View.VISIBLE);
	        findViewById(R.id.main).startAnimation(AnimationUtils.loadAnimation(Main.this, R.anim.slide_right1));
	        findViewById(R.id.loadingview).startAnimation(AnimationUtils.loadAnimation(Main.this, R.anim.slide_right2));
			initGridView();
			initDensity();
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		Log.d("TAG", msg.what + "");
		switch(msg.what) {
		case DOWNLOAD_DATA_FINISH:
			Toast.makeText(this, "真人发音数据包下载成功", Toast.LENGTH_LONG).show();
			break;
		case UNZIP_DATA_FINISH:
			Toast.makeText(this, "真人发音数据包更新成功", Toast.LENGTH_LONG).show();
			break;
		case 301:
			Log.d("TAG", msg.what + " 初始化发音引擎成功");
			Toast.makeText(this, "初始化机器发音引擎成功", Toast.LENGTH_LONG).show();
			break;
		case 302:
			Log.d("TAG", msg.what + " 初始化机器发音引擎失败");
			App.mSpeechEngEnable = false;
			Toast.makeText(this, "初始化发音引擎失败", Toast.LENGTH_LONG).show();
			break;
		}
		return false;
	}

	@Override
	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		checkedItems[which] = isChecked;
	}

}
