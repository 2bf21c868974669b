package com.selrotor.woaidushu;

import static com.selrotor.woaidushu.Site.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import booksite.BookSite;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReadTest {

	private static final String[] NAMES = { "一", "二", "三", "四", "五" };
	/** x of a tap on the 320 px wide screen: back, the menus, forward. */
	private static final int LEFT = 20, CENTRE = 160, RIGHT = 300;

	private File book, index;
	private SharedPreferences prefs;

	/** Five chapters of twenty lines, with the index that the book site builds for them. */
	@Before
	public void setUp() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		StringBuilder text = new StringBuilder();
		for (String name : NAMES) {
			text.append("第").append(name).append("章 标题\n");
			for (int line = 1; line <= 20; line++) {
				text.append("这是第").append(name).append("章里的第").append(line).append("行。\n");
			}
		}
		byte[] bytes = text.toString().getBytes(StandardCharsets.UTF_8);
		book = new File(context.getFilesDir(), "myTextFile1.txt");
		index = new File(context.getFilesDir(), "myIndexFile1.xml");
		write(book, bytes);
		write(index, BookSite.index(bytes).getBytes(StandardCharsets.UTF_8));
		prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	private static void write(File file, byte[] bytes) throws Exception {
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(bytes);
		}
	}

	private ActivityController<Read> start() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Read.class);
		return Robolectric.buildActivity(Read.class, intent.putExtra("aaa", book.toString()).putExtra("bbb", index.toString())).setup();
	}

	private Read open() {
		return start().get();
	}

	private static Object field(Read read, String name) throws Exception {
		Field field = Read.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(read);
	}

	private static BookPageFactory page(Read read) throws Exception {
		return (BookPageFactory) field(read, "pagefactory");
	}

	private static PopupWindow popup(Read read, String name) throws Exception {
		return (PopupWindow) field(read, name);
	}

	private static void tap(Read read, int x) {
		View widget = ((RelativeLayout) read.findViewById(R.id.readlayout)).getChildAt(0);
		widget.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 100, 0));
	}

	/** Opens the bars and the tool behind a bottom-bar button; returns the tool's view. */
	private static View tool(Read read, int button, String tool) throws Exception {
		tap(read, CENTRE);
		popup(read, "mPopupWindow").getContentView().findViewById(button).performClick();
		assertTrue(popup(read, tool).isShowing());
		return popup(read, tool).getContentView();
	}

	@Test
	public void opensAtTheSavedOffsetAndTurnsPages() throws Exception {
		prefs.edit().putInt(book + "begin", (int) book.length() / 5).commit();
		Read read = open();
		int start = page(read).getM_mbBufBegin();
		assertEquals("第二章 标题", page(read).getFirstLineText());

		tap(read, RIGHT);
		int next = prefs.getInt(book + "begin", 0);
		assertTrue(next > start);
		assertEquals(next, page(read).getM_mbBufBegin());
		String percent = prefs.getString(book + "percent", "");
		assertTrue(percent.matches("\\d+\\.\\d%"));
		assertEquals(next * 100f / book.length(), Float.parseFloat(percent.replace("%", "")), 0.05f);

		tap(read, LEFT);
		assertEquals(start, prefs.getInt(book + "begin", -1));
	}

	@Test
	public void firstAndLastPageSayWhereTheyAre() throws Exception {
		Read read = open();
		tap(read, LEFT);
		assertEquals("当前是第一页", ShadowToast.getTextOfLatestToast());
		assertEquals(0, page(read).getM_mbBufBegin());

		((SeekBar) tool(read, R.id.bookBtn4, "mToolpop4").findViewById(R.id.seekBar4)).setProgress(100);
		assertTrue(page(read).getFirstLineText().startsWith("这是第五章"));
		tap(read, CENTRE);
		tap(read, RIGHT);
		assertEquals("已经是最后一页了", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void centreTapAndMenuKeyToggleTheBars() throws Exception {
		Read read = open();
		tap(read, CENTRE);
		assertTrue(popup(read, "mPopupWindow").isShowing());
		assertTrue(popup(read, "mPopupWindow1").isShowing());
		tap(read, CENTRE);
		assertFalse(popup(read, "mPopupWindow").isShowing());
		assertFalse(popup(read, "mPopupWindow1").isShowing());
		read.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		assertTrue(popup(read, "mPopupWindow").isShowing());
	}

	@Test
	public void fontSizeAndLineSpacingAreSavedAndKeepTheOffset() throws Exception {
		Read read = open();
		tap(read, RIGHT);
		int begin = page(read).getM_mbBufBegin();
		String first = page(read).getFirstLineText();
		View tool = tool(read, R.id.bookBtn1, "mToolpop1");
		int small = (int) read.getResources().getDimension(R.dimen.textsize_small);
		((SeekBar) tool.findViewById(R.id.seekBar1)).setProgress(10);
		assertEquals(small + 10, prefs.getInt("size", 0));
		tool.findViewById(R.id.seekBar1Plus).performClick();
		assertEquals(small + 14, prefs.getInt("size", 0));
		tool.findViewById(R.id.seekBar1Minus).performClick();
		assertEquals(small + 10, prefs.getInt("size", 0));
		assertEquals(begin, page(read).getM_mbBufBegin());
		assertEquals(first, page(read).getFirstLineText());

		tool.findViewById(R.id.lsRadio0).performClick();
		assertEquals(R.id.lsRadio0, prefs.getInt("linespace", 0));
		assertEquals(begin, page(read).getM_mbBufBegin());
	}

	@Test
	public void brightnessAndBackgroundAreSaved() throws Exception {
		Read read = open();
		View tool = tool(read, R.id.bookBtn2, "mToolpop2");
		((SeekBar) tool.findViewById(R.id.seekBar2)).setProgress(7);
		assertEquals(7, prefs.getInt("light", 0));
		assertEquals(0.7f, read.getWindow().getAttributes().screenBrightness, 0.001f);
		tool.findViewById(R.id.seekBar2Minus).performClick();
		assertEquals(6, prefs.getInt("light", 0));
		tool.findViewById(R.id.bgRadio3).performClick();
		assertEquals(R.id.bgRadio3, prefs.getInt("background", 0));
	}

	private static DialogFragment dialog(Read read, String tag) {
		read.getFragmentManager().executePendingTransactions();
		return (DialogFragment) read.getFragmentManager().findFragmentByTag(tag);
	}

	private static int marks(Read read) {
		return Site.count(new MarkHelper(read), "select * from markhelper");
	}

	@Test
	public void bookmarksAreAddedListedOpenedAndDeleted() throws Exception {
		ActivityController<Read> controller = start();
		Read read = controller.get();
		tap(read, RIGHT);
		int marked = page(read).getM_mbBufBegin();
		tool(read, R.id.bookBtn3, "mToolpop3").findViewById(R.id.imageBtn3_1).performClick();
		assertEquals("书签添加成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, marks(read));

		tap(read, CENTRE);
		tap(read, LEFT);
		tool(read, R.id.bookBtn3, "mToolpop3").findViewById(R.id.imageBtn3_2).performClick();
		// The list comes back with its marks when the reader is created again.
		read = controller.recreate().get();
		ListView list = (ListView) dialog(read, "markhelper").getView().findViewById(R.id.lv_mark);
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		assertEquals(marked, page(read).getM_mbBufBegin());

		tool(read, R.id.bookBtn3, "mToolpop3").findViewById(R.id.imageBtn3_2).performClick();
		list = (ListView) dialog(read, "markhelper").getView().findViewById(R.id.lv_mark);
		list.getAdapter().getView(0, null, list).findViewById(R.id.markImage2).performClick();
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, marks(read));
	}

	@Test
	public void progressJumpsToThePercent() throws Exception {
		Read read = open();
		View tool = tool(read, R.id.bookBtn4, "mToolpop4");
		((SeekBar) tool.findViewById(R.id.seekBar4)).setProgress(50);
		assertEquals("50%", ((TextView) tool.findViewById(R.id.markEdit4)).getText().toString());
		assertEquals(50f, Float.parseFloat(prefs.getString(book + "percent", "").replace("%", "")), 0.1f);
		assertEquals(50 * (int) book.length() / 100, prefs.getInt(book + "begin", 0));
		assertNotEquals(0, page(read).getM_mbBufBegin());

		// Opening the tool again after a page turn keeps the page and the saved offset.
		tap(read, CENTRE);
		tap(read, RIGHT);
		int turned = page(read).getM_mbBufBegin();
		assertEquals(turned, prefs.getInt(book + "begin", 0));
		tool(read, R.id.bookBtn4, "mToolpop4");
		assertEquals(turned, page(read).getM_mbBufBegin());
		assertEquals(turned, prefs.getInt(book + "begin", 0));
	}

	@Test
	public void indexJumpsToTheChapterHeading() throws Exception {
		ActivityController<Read> controller = start();
		Read read = controller.get();
		tap(read, CENTRE);
		popup(read, "mPopupWindow1").getContentView().findViewById(R.id.bookBtn5).performClick();
		ListView list = (ListView) dialog(read, "index").getView().findViewById(R.id.lv_index);
		assertEquals(5, list.getAdapter().getCount());
		// The dialog comes back with its entries when the reader is created again.
		read = controller.recreate().get();
		list = (ListView) dialog(read, "index").getView().findViewById(R.id.lv_index);
		assertEquals("第三章 标题", list.getAdapter().getItem(2));
		list.performItemClick(null, 2, 2);
		assertEquals("第三章 标题", page(read).getFirstLineText());
		assertTrue(prefs.getInt(book + "begin", 0) > 0);

		// Without its index file a book opens with an empty index.
		index.delete();
		read = open();
		tap(read, CENTRE);
		popup(read, "mPopupWindow1").getContentView().findViewById(R.id.bookBtn5).performClick();
		assertEquals(0, ((ListView) dialog(read, "index").getView().findViewById(R.id.lv_index)).getAdapter().getCount());
	}

	@Test
	public void backClosesTheBarsThenGoesHome() throws Exception {
		Read read = open();
		tap(read, CENTRE);
		read.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(popup(read, "mPopupWindow").isShowing());
		assertFalse(read.isFinishing());
		read.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		started(read, MainActivity.class);
		assertTrue(read.isFinishing());
	}
}
