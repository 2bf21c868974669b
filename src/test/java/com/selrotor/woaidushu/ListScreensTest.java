/*
 * Runs the list screens under Robolectric against the book site that Site.start serves. Each test
 * reaches a screen through the home screen's menu or a plain intent, waits until the screen's list
 * has an adapter, and then checks the row count, a few row values and the intent that a tap
 * starts. setUp starts the site before it builds the home screen, so the home screen and every
 * screen opened from it read the same data.
 */
package com.selrotor.woaidushu;

import static com.selrotor.woaidushu.Site.launch;
import static com.selrotor.woaidushu.Site.started;
import static com.selrotor.woaidushu.Site.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.android.gms.ads.AdView;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {

	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		Site.start();
		main = Robolectric.setupActivity(MainActivity.class);
	}

	/** The screen that the home screen starts, once its list has loaded. */
	private <T extends Activity> T open(Class<T> type, Intent intent) throws InterruptedException {
		// launch starts the screen from the intent, and the wait below returns it only once the
		// list has an adapter.
		T screen = launch(type, intent);
		ListView list = (ListView) screen.findViewById(R.id.list);
		// BookListActivity sets the adapter in onPostExecute, after the whole feed has been read,
		// so a count asserted after open sees every row.
		waitFor(() -> list.getAdapter() != null);
		return screen;
	}

	private static ListAdapter adapter(Activity screen) {
		return ((ListView) screen.findViewById(R.id.list)).getAdapter();
	}

	private static String row(Activity screen, int position, String key) {
		// Adapter items are read as maps, which suits the HashMap rows that these screens build; a
		// missing key fails here with a NullPointerException.
		return ((HashMap<?, ?>) adapter(screen).getItem(position)).get(key).toString();
	}

	private Intent fromMenu(int item, Class<?> target) {
		// The item is clicked on the home screen, and started returns the intent that it started
		// for the target class, ready to pass to launch or open.
		shadowOf(main).clickMenuItem(item);
		return started(main, target);
	}

	@Test
	public void myBooksListsTheLibraryNewestFirstAndOpensABook() throws Exception {
		// The second book has the later time, and the test expects it to be row 0.
		Site.addBook("2", "江湖夜雨", "2026-01-01 10:00 00");
		Site.addBook("7", "剑客与书生", "2026-02-01 10:00 00");
		MyActivity my = launch(MyActivity.class, fromMenu(R.id.mybook, MyActivity.class));
		assertEquals(2, adapter(my).getCount());
		assertEquals("剑客与书生", row(my, 0, "title"));
		assertEquals("0.0%", row(my, 0, "percent"));
		((ListView) my.findViewById(R.id.list)).performItemClick(null, 1, 1);
		Intent read = started(my, Read.class);
		// Tapping row 1, the older book with id 2, passes the text file under "aaa" and the index
		// under "bbb", both named from the book id inside the files directory.
		assertEquals(my.getFilesDir() + "/myTextFile2.txt", read.getStringExtra("aaa"));
		assertEquals(my.getFilesDir() + "/myIndexFile2.xml", read.getStringExtra("bbb"));
	}

	@Test
	public void deleteRemovesTheBookFromTheListAndTheTable() throws Exception {
		Site.addBook("2", "江湖夜雨", "2026-01-01 10:00 00");
		MyActivity my = launch(MyActivity.class, fromMenu(R.id.mybook, MyActivity.class));
		ListView list = (ListView) my.findViewById(R.id.list);
		// Clicking row 0's delete button is expected to empty both the adapter and the myBook
		// table.
		list.getAdapter().getView(0, null, list).findViewById(R.id.delete).performClick();
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, Site.count(new MyBook(my, "myBook"), "select * from myBook"));
	}

	@Test
	public void recommendedListsEveryBookWithAdRowsAndOpensDetails() throws Exception {
		RecActivity rec = open(RecActivity.class, fromMenu(R.id.recbook, RecActivity.class));
		ListAdapter adapter = adapter(rec);
		assertEquals(10, adapter.getCount());
		ListView list = (ListView) rec.findViewById(R.id.list);
		// Row 5's view is expected to hold an AdView as its first child, between the book rows.
		assertTrue(((ViewGroup) adapter.getView(5, null, list)).getChildAt(0) instanceof AdView);
		list.performItemClick(null, 3, 3);
		Intent detail = started(rec, BookDetailActivity.class);
		// Position 3 is expected to hold the book with id "4".
		assertEquals("4", detail.getStringExtra("TAG_ID"));
		assertEquals("星海归途", detail.getStringExtra("TAG_TITLE"));
		assertEquals("科幻", detail.getStringExtra("TAG_CAT1"));
	}

	@Test
	public void newBooksListsEveryBookNewestFirst() throws Exception {
		NewActivity books = open(NewActivity.class, fromMenu(R.id.newbook, NewActivity.class));
		assertEquals(10, adapter(books).getCount());
		// Row 0 is expected to be id "10", the newest of the ten books.
		assertEquals("10", row(books, 0, "id"));
	}

	@Test
	public void categoriesOpenTheirBooks() throws Exception {
		CategActivity categ = open(CategActivity.class, fromMenu(R.id.category, CategActivity.class));
		assertEquals(9, adapter(categ).getCount());
		assertEquals("武侠", row(categ, 1, "name"));
		// Row 8 gets cat1 again because the backgrounds repeat after eight.
		assertEquals(Integer.toString(R.drawable.cat1), row(categ, 8, "color"));
		((ListView) categ.findViewById(R.id.list)).performItemClick(null, 1, 1);
		// The tap on position 1 starts SingleCateActivity, and its list is then expected to hold
		// two books.
		SingleCateActivity single = open(SingleCateActivity.class, started(categ, SingleCateActivity.class));
		assertEquals(2, adapter(single).getCount());
		assertEquals("江湖夜雨", row(single, 0, "title"));
		assertEquals("剑客与书生", row(single, 1, "title"));
	}

	@Test
	public void searchListsTheMatchesOnly() throws Exception {
		Intent search = new Intent(main, SearchActivity.class);
		SearchActivity found = open(SearchActivity.class, search.putExtra("search", "陈远"));
		assertEquals(2, adapter(found).getCount());
		assertEquals("星海归途", row(found, 0, "title"));
		// A search with no matches still sets an adapter, with zero rows, so open stops waiting
		// and the count is 0.
		assertEquals(0, adapter(open(SearchActivity.class, search.putExtra("search", "没有这本书"))).getCount());
	}
}
