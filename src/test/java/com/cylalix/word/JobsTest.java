/*
 * Robolectric tests that drive Main as a user would: they tap home grid tiles, start the activity
 * each tap launches, and check the screens, the word database, toasts, logs and the ad stub. Each
 * test prepares its data by running SQL on the database that App.loadData copies into place. The
 * tests wait for Main's background load by polling the main looper. Shared static state is reset
 * after every test so that one test's player, speech switch or ad config does not carry over into
 * the next.
 */
package com.cylalix.word;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cylalix.word.util.NetWorkMusicPlay;
import com.waps.AppConnect;
import com.waps.UpdatePointsNotifier;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The app's jobs, run from Main as its user runs them.
 */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {

	@After
	public void resetAppState() {
		// The player, the speech switch and the ad stub are static and outlive a test. Releasing
		// and resetting them here lets each test start from the same state.
		NetWorkMusicPlay.getInstance().unInit();
		App.mSpeechEngEnable = true;
		// Putting null under the config key makes getConfig answer null, as if nothing was set,
		// and the balance goes back to 0.
		adsOn(false, 0);
	}

	// Job 1
	@Test
	public void homeCountsReadWordsOfTheKeptDatabase() throws Exception {
		// With campus marked read before Main starts, the second tile and My Words (tile 6) each
		// count one read word, and the first tile counts none.
		sql("update word set date = '2026-12-01 10:00' where word = 'campus'");
		Main main = startMain();
		assertEquals(View.GONE, main.findViewById(R.id.loadingview).getVisibility());
		assertEquals(12, ((GridView) main.findViewById(R.id.main)).getCount());
		assertEquals("已背单词：0\n总单词数：2436\n长按设置过滤", tileText(main, 0));
		assertEquals("已背单词：1\n总单词数：4325\n长按设置过滤", tileText(main, 1));
		assertEquals("我的单词库：1\n长按设置过滤", tileText(main, 6));
	}

	// Job 2
	@Test
	public void learnALevelShowsUnreadCardsAndRecordsTheirDate() throws Exception {
		// With apple and borrow already read, the first tile shows 18 cards, starting with
		// careful.
		sql("update word set date = '2026-12-01 10:00' where word in ('apple', 'borrow')");
		Main main = startMain();
		tap(main, 0);
		ReadWord read = next(main, ReadWord.class);
		CustomGallery gallery = read.findViewById(R.id.gallery);
		assertEquals(18, gallery.getCount());
		View card = gallery.getSelectedView();
		assertEquals("careful", text(card, R.id.word));
		assertEquals("/ˈkeəfl/", text(card, R.id.symbol));
		assertEquals("adj. 小心的，仔细的", text(card, R.id.meaning));
		Spanned example = (Spanned) ((TextView) card.findViewById(R.id.example)).getText();
		ForegroundColorSpan[] spans = example.getSpans(0, example.length(), ForegroundColorSpan.class);
		assertEquals(1, spans.length);
		// Only the word itself is coloured inside its example sentence.
		assertEquals("careful", example.subSequence(example.getSpanStart(spans[0]), example.getSpanEnd(spans[0])).toString());
		assertNotNull(card.findViewById(R.id.senorTag).getBackground());
		assertNotNull(card.findViewById(R.id.fourTag).getBackground());
		assertNull(card.findViewById(R.id.sixTag).getBackground());
		// The date need not be written by the time the card shows, so the test polls the database.
		waitFor(() -> readWords().contains("careful"));
		// A newly started Main reads the counts from the database again after the card was shown.
		assertEquals("已背单词：1\n总单词数：4325\n长按设置过滤", tileText(startMain(), 1));
	}

	// Job 3: run at 15:xx local time, where a 12-hour clock would write 03:xx.
	@Test
	public void myWordsListsReadWordsNewestFirst() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		// This picks the whole-hour offset that makes local time 15:xx. At 20:xx UTC, (15 - 20 +
		// 24) % 24 = 19, and 19 - 24 gives GMT-05:00. At 03:xx UTC it gives 12, which is
		// GMT+12:00.
		int offset = (15 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY) + 24) % 24;
		// Offsets above 14 are written as negative ones, because GMT offsets span -12 to +14.
		// %+03d writes the sign and two digits, as in +12 or -05.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset > 14 ? offset - 24 : offset)));
		try {
			String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			// apple is read today at 11:00, and borrow is read moments later at 15:xx. For newest
			// first, borrow must sort ahead of apple, which fails if the hour is stored on a
			// 12-hour clock (03:xx sorts before 11:00).
			sql("update word set date = '" + today + " 11:00' where word = 'apple'");
			Main main = startMain();
			tap(main, 0);
			// Once apple is read, the first tile opens on borrow, and showing borrow records its
			// date.
			assertEquals("borrow", text(((CustomGallery) next(main, ReadWord.class).findViewById(R.id.gallery)).getSelectedView(), R.id.word));
			waitFor(() -> readWords().contains("borrow"));
			tap(main, 6);
			assertEquals(List.of("borrow", "apple"), cards(next(main, ReadWord.class)));
		} finally {
			// Restores the machine's zone so the other tests run in it.
			TimeZone.setDefault(zone);
		}
	}

	// Job 4
	@Test
	public void filterLeavesUncheckedLevelsOut() throws Exception {
		Main main = startMain();
		GridView grid = main.findViewById(R.id.main);
		View tile = grid.getChildAt(0);
		// Presses the middle of the first tile and holds it past the tap and long-press timeouts,
		// plus 100 ms of slack, so the grid sees a long press rather than a tap.
		float x = tile.getLeft() + tile.getWidth() / 2f, y = tile.getTop() + tile.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100));
		grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("设置过滤词汇", shadowOf(dialog).getTitle());
		// The long press opens the filter dialog and must not also start ReadWord.
		assertNull(shadowOf(main).getNextStartedActivity());

		// Clicking row 1 toggles the second level's check, and OK saves the filter.
		dialog.getListView().performItemClick(null, 1, 1);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		tap(main, 0);
		List<String> words = cards(next(main, ReadWord.class));
		// The first tile now leaves out the second level's words, such as campus, which leaves 15
		// cards.
		assertEquals(15, words.size());
		assertFalse(words.contains("campus"));
	}

	// Job 5
	@Test
	public void quizMarksRightAndWrongAnswers() throws Exception {
		Main main = startMain();
		tap(main, 7);
		com.cylalix.word.Test quiz = next(main, com.cylalix.word.Test.class);
		// Thirty right answers in a row each get the 正确 toast. After them no option is checked, so
		// the group's checked id is -1.
		for (int i = 0; i < 30; i++) {
			rightAnswer(quiz).setChecked(true);
			quiz.findViewById(R.id.next).performClick();
			assertEquals("正确", ShadowToast.getTextOfLatestToast());
		}
		assertEquals(-1, ((android.widget.RadioGroup) quiz.findViewById(R.id.radioGroup1)).getCheckedRadioButtonId());

		RadioButton right = rightAnswer(quiz);
		// A wrong answer paints the right option red. Choosing it and pressing next then turns it
		// black again.
		wrongAnswer(quiz, right).setChecked(true);
		quiz.findViewById(R.id.next).performClick();
		assertEquals(Color.RED, right.getCurrentTextColor());
		right.setChecked(true);
		quiz.findViewById(R.id.next).performClick();
		assertEquals(Color.BLACK, right.getCurrentTextColor());

		String word = text(quiz.getWindow().getDecorView(), R.id.word);
		right = rightAnswer(quiz);
		// A wrong answer keeps the same word on screen. Pressing next again without a new choice
		// still clears the red.
		wrongAnswer(quiz, right).setChecked(true);
		quiz.findViewById(R.id.next).performClick();
		assertEquals(word, text(quiz.getWindow().getDecorView(), R.id.word));
		assertEquals(Color.RED, right.getCurrentTextColor());
		quiz.findViewById(R.id.next).performClick();
		assertEquals(Color.BLACK, right.getCurrentTextColor());
	}

	// Jobs 6 and 7
	@Test
	public void feedbackAndRecommendedAppsReachTheirServices() throws Exception {
		Main main = startMain();
		tap(main, 9);
		// With ads off, tile 9 logs nothing in the AppConnect stub.
		assertTrue(ShadowLog.getLogsForTag("AppConnect").isEmpty());
		tap(main, 8);
		assertEquals("openUmengFeedbackSDK", ShadowLog.getLogsForTag("UMFeedbackService").get(0).msg);
		adsOn(true, 0);
		main = startMain();
		tap(main, 9);
		assertEquals("showOffers", ShadowLog.getLogsForTag("AppConnect").get(0).msg);
	}

	// Job 9
	@Test
	public void soundButtonPlaysVoicePackThenPronUrlThenSpeechEngine() throws Exception {
		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// Every data source reports a 100 ms length with no prepare delay, so prepareAsync
		// completes when the looper is idled.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		// NetWorkMusicPlay reuses one player, so every check reads players.get(0).
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		File mp3 = new File(Environment.getExternalStorageDirectory(), "wordpro/apple.mp3");
		mp3.getParentFile().mkdirs();
		// An empty apple.mp3 in the voice-pack folder makes apple, the first card, play from that
		// file.
		mp3.createNewFile();
		// borrow gets a pronunciation URL but no file, so it plays from the URL.
		sql("update word set pron = 'http://localhost/pron/borrow.mp3' where word = 'borrow'");
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
		Main main = controller.get();
		waitFor(() -> main.findViewById(R.id.main).getVisibility() == View.VISIBLE);
		// The last TextToSpeech created, which comes from this Main's start-up.
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		tap(main, 0);
		CustomGallery gallery = next(main, ReadWord.class).findViewById(R.id.gallery);

		gallery.getSelectedView().findViewById(R.id.sound).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(DataSource.toDataSource(mp3.getAbsolutePath()), players.get(0).getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());

		select(gallery, 1).findViewById(R.id.sound).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(DataSource.toDataSource("http://localhost/pron/borrow.mp3"), players.get(0).getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
		// Neither file nor URL playback touched the speech engine.
		assertNull(shadowOf(tts).getLastSpokenText());

		select(gallery, 2);
		// careful has neither file nor URL. A drag that returns to where it started must leave
		// careful selected, so its sound button falls through to the engine.
		nudge(gallery);
		gallery.getSelectedView().findViewById(R.id.sound).performClick();
		assertEquals("careful", shadowOf(tts).getLastSpokenText());

		controller.pause().stop().destroy();
		// Destroying Main shuts the engine down and releases the player, leaving it in the END
		// state.
		assertTrue(shadowOf(tts).isShutdown());
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
	}

	// Job 9
	@Test
	public void mainToastsTheSpeechEngineStateAndStopsUsingAFailedOne() throws Exception {
		Main main = startMain();
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// Calling the init listener by hand acts as the engine's callback: success and then
		// failure each reach Main's handler and become a toast.
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("初始化机器发音引擎成功", ShadowToast.getTextOfLatestToast());
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.ERROR);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("初始化发音引擎失败", ShadowToast.getTextOfLatestToast());

		tap(main, 0);
		// After the failure, App.mSpeechEngEnable is off, so the card's sound button makes the
		// engine speak nothing.
		next(main, ReadWord.class).findViewById(R.id.sound).performClick();
		assertNull(shadowOf(tts).getLastSpokenText());
	}

	// Job 10
	@Test
	public void quizAsksForPointsOnceWhenAdsAreOn() throws Exception {
		adsOn(true, 0);
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
		Main main = controller.get();
		waitFor(() -> main.findViewById(R.id.main).getVisibility() == View.VISIBLE);
		tap(main, 7);
		// With ads on and 0 points, tile 7 asks for 60 points instead of starting the quiz.
		assertEquals("该功能需要60积分，您当前积分为：0，是否下载软件赚积分", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertNull(shadowOf(main).getNextStartedActivity());

		AppConnect.setPoints(100);
		// Main is paused and resumed after the balance is set to 100. The next tap starts the quiz
		// and spends 60, which leaves 40.
		controller.pause().resume();
		tap(main, 7);
		next(main, com.cylalix.word.Test.class);
		assertEquals(40, points());
		// The paid quiz is stored as test=true in the user preferences, so the second tap starts
		// the quiz without spending and the balance stays 40.
		assertTrue(main.getSharedPreferences("user", 0).getBoolean("test", false));
		tap(main, 7);
		next(main, com.cylalix.word.Test.class);
		assertEquals(40, points());
	}

	/** Switches the ad stand-in's remote config and sets its points balance. */
	public static void adsOn(boolean on, int points) {
		App app = (App) RuntimeEnvironment.getApplication();
		// Main's config key joins the channel meta-data and the version code with an underscore,
		// so channel C with version 3 gives C_3. The value "true" turns ads on, and null counts as
		// unset.
		AppConnect.setConfig(App.getChannel(app) + "_" + App.getVersionCode(app), on ? "true" : null);
		AppConnect.setPoints(points);
	}

	public static int points() {
		// The stub's getPoints calls back before it returns, so balance[0] is filled by the time
		// it is read. The array lets the anonymous class write the value.
		int[] balance = new int[1];
		AppConnect.getInstance(RuntimeEnvironment.getApplication()).getPoints(new UpdatePointsNotifier() {
			public void getUpdatePoints(String currencyName, int pointTotal) {
				balance[0] = pointTotal;
			}

			public void getUpdatePointsFailed(String error) {
			}
		});
		return balance[0];
	}

	/** Runs SQL on the word database, copied into place as on the first run. */
	static void sql(String sql) {
		((App) RuntimeEnvironment.getApplication()).loadData();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(App.DATAPATH, null, SQLiteDatabase.OPEN_READWRITE);
		db.execSQL(sql);
		db.close();
	}

	static List<String> readWords() {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(App.DATAPATH, null, SQLiteDatabase.OPEN_READONLY);
		// date not null picks every word that has been shown.
		Cursor c = db.rawQuery("select word from word where date not null", null);
		List<String> words = new ArrayList<String>();
		while (c.moveToNext()) {
			words.add(c.getString(0));
		}
		db.close();
		return words;
	}

	/** Starts Main as the launcher does and waits for its start-up load. */
	public static Main startMain() throws InterruptedException {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		// setup only runs the lifecycle. The grid becoming visible is the sign that Main's
		// start-up load has finished.
		waitFor(() -> main.findViewById(R.id.main).getVisibility() == View.VISIBLE);
		return main;
	}

	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls up to 500 times, 20 ms apart (about 10 s), idling the main looper each time so
		// posted messages run. The final assert fails the test if the condition never held.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	public static void tap(Main main, int pos) {
		GridView grid = main.findViewById(R.id.main);
		// Fires the grid's item listener directly, then idles the looper so whatever the listener
		// posted runs.
		grid.performItemClick(grid.getChildAt(pos), pos, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the activity that the last tap started. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		// Robolectric records started intents rather than launching them. This checks the intent's
		// class and then builds that activity from it.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static String tileText(Main main, int pos) {
		return text(((GridView) main.findViewById(R.id.main)).getChildAt(pos), R.id.desc);
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static List<String> cards(ReadWord read) {
		CustomGallery gallery = read.findViewById(R.id.gallery);
		List<String> words = new ArrayList<String>();
		for (int i = 0; i < gallery.getCount(); i++) {
			// Each gallery item is the adapter's Cursor moved to that row, so the word column is
			// read from it.
			Cursor c = (Cursor) gallery.getItemAtPosition(i);
			words.add(c.getString(c.getColumnIndex("word")));
		}
		return words;
	}

	static View select(CustomGallery gallery, int pos) {
		gallery.setSelection(pos);
		shadowOf(Looper.getMainLooper()).idle();
		return gallery.getSelectedView();
	}

	/** Drags the next card part way in and back again before letting go. */
	static void nudge(CustomGallery gallery) {
		float x = gallery.getWidth() / 2f, y = gallery.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		// Each row holds the action, the ms after the press, and the pixels dragged left. The
		// finger goes down at the centre, moves 60 px left at 100 ms, returns to the centre at
		// 1000 ms and lifts at 1100 ms.
		int[][] moves = { { MotionEvent.ACTION_DOWN, 0, 0 }, { MotionEvent.ACTION_MOVE, 100, 60 },
				{ MotionEvent.ACTION_MOVE, 1000, 0 }, { MotionEvent.ACTION_UP, 1100, 0 } };
		for (int[] m : moves) {
			gallery.dispatchTouchEvent(MotionEvent.obtain(down, down + m[1], m[0], x - m[2], y, 0));
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The option that holds the word's meaning, among four different ones. */
	static RadioButton rightAnswer(com.cylalix.word.Test quiz) {
		String word = text(quiz.getWindow().getDecorView(), R.id.word);
		SQLiteDatabase db = SQLiteDatabase.openDatabase(App.DATAPATH, null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.rawQuery("select meaning from word where word = ?", new String[] { word });
		c.moveToFirst();
		String meaning = c.getString(0);
		db.close();
		RadioButton right = null;
		Set<String> options = new HashSet<String>();
		for (int id : new int[] { R.id.radioa, R.id.radiob, R.id.radioc, R.id.radiod }) {
			RadioButton button = quiz.findViewById(id);
			options.add(button.getText().toString());
			if (meaning.equals(button.getText().toString())) {
				right = button;
			}
		}
		// The four option texts must all differ. The right option is the one equal to the meaning
		// stored in the database, and null is returned when none matches.
		assertEquals(4, options.size());
		return right;
	}

	static RadioButton wrongAnswer(com.cylalix.word.Test quiz, RadioButton right) {
		// Picks option b when a is the right one, and a otherwise.
		return quiz.findViewById(right.getId() == R.id.radioa ? R.id.radiob : R.id.radioa);
	}
}
