/*
 * Robolectric tests of the book detail screen. Each test first calls Site.start, then launches
 * BookDetailActivity for one book id and waits until no dialog is showing. The tests cover the
 * fields and cover it fills in, an unknown book and its failed download, the read button's
 * download, library row and hand-off to Read, and the home button, menu and search.
 */
package com.selrotor.woaidushu;

import static com.selrotor.woaidushu.Site.launch;
import static com.selrotor.woaidushu.Site.started;
import static com.selrotor.woaidushu.Site.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BookDetailActivityTest {

	@Before
	public void setUp() throws Exception {
		Site.start();
	}

	private static BookDetailActivity open(String id) throws InterruptedException {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class);
		BookDetailActivity detail = launch(BookDetailActivity.class, intent.putExtra("TAG_ID", id));
		// Fields are read only once every dialog the screen showed has closed, so the assertions
		// see the finished screen.
		waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
		return detail;
	}

	private static String text(BookDetailActivity detail, int id) {
		return ((TextView) detail.findViewById(id)).getText().toString();
	}

	@Test
	public void detailsAndCoverComeFromTheBookSite() throws Exception {
		BookDetailActivity detail = open("4");
		assertEquals("星海归途", text(detail, R.id.title));
		assertEquals("陈远", text(detail, R.id.author));
		assertEquals("科幻", text(detail, R.id.cat1));
		assertEquals("长篇", text(detail, R.id.cat2));
		assertEquals("飞船迷失在星海深处，船员们寻找回家的路。", text(detail, R.id.introduction));
		// The cover is saved as pngFile<id>.png in the files directory, the name MyActivity and
		// MyAdapter later read.
		assertTrue(new File(detail.getFilesDir(), "pngFile4.png").length() > 0);
	}

	@Test
	public void unknownBookLeavesTheFieldsEmpty() throws Exception {
		BookDetailActivity detail = open("99");
		assertEquals("", text(detail, R.id.title));
		assertEquals("", text(detail, R.id.introduction));

		// A failed download says so, keeps the files of an earlier one, and neither opens nor records the book.
		File text = new File(detail.getFilesDir(), "myTextFile99.txt");
		// An earlier download's text is written first, so the test can prove that a failed
		// download leaves it untouched.
		Files.write(text.toPath(), "旧".getBytes("UTF-8"));
		detail.findViewById(R.id.read).performClick();
		waitFor(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(detail).getNextStartedActivity());
		// No library row may exist for a book whose download failed.
		assertEquals(0, rows("99"));
		assertEquals("旧", new String(Files.readAllBytes(text.toPath()), "UTF-8"));
	}

	/**
	 * Counts the myBook rows with the given id, so that duplicates would show as a count above 1.
	 */
	private static int rows(String id) {
		return Site.count(new MyBook(RuntimeEnvironment.getApplication(), "myBook"),
				"select title from myBook where id = ?", id);
	}

	@Test
	public void readButtonDownloadsRecordsAndOpensTheBook() throws Exception {
		BookDetailActivity detail = open("2");
		detail.findViewById(R.id.read).performClick();
		waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
		Intent read = started(detail, Read.class);
		File text = new File(detail.getFilesDir(), "myTextFile2.txt");
		File index = new File(detail.getFilesDir(), "myIndexFile2.xml");
		// These are the same "aaa" and "bbb" paths that MyActivity builds from the id, so both
		// screens open Read on the same files.
		assertEquals(text.toString(), read.getStringExtra("aaa"));
		assertEquals(index.toString(), read.getStringExtra("bbb"));
		assertTrue(new String(Files.readAllBytes(text.toPath()), "UTF-8").startsWith("第一章 夜雨"));
		assertTrue(new String(Files.readAllBytes(index.toPath()), "UTF-8").contains("<title>第二章 旧刀</title>"));
		assertEquals(1, rows("2"));

		// A second download of the same book must still leave exactly one library row.
		detail.findViewById(R.id.read).performClick();
		waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
		assertEquals(1, rows("2"));
	}

	@Test
	public void homeButtonAndMenuOpenTheirScreens() throws Exception {
		BookDetailActivity detail = open("2");
		detail.findViewById(R.id.home).performClick();
		started(detail, MainActivity.class);
		// Menu items and the screens they should start are paired by index.
		int[] items = { R.id.recbook, R.id.newbook, R.id.category, R.id.mybook };
		Class<?>[] screens = { RecActivity.class, NewActivity.class, CategActivity.class, MyActivity.class };
		for (int i = 0; i < items.length; i++) {
			shadowOf(detail).clickMenuItem(items[i]);
			started(detail, screens[i]);
		}
		Toolbar toolbar = (Toolbar) detail.findViewById(R.id.toolbar);
		((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery("周南", true);
		// The query reaches SearchActivity as the "search" extra, which that screen URL-encodes
		// into its feed URL.
		assertEquals("周南", started(detail, SearchActivity.class).getStringExtra("search"));
	}
}
