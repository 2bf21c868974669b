/*
 * Checks the home screen under Robolectric against the site that Site.start serves. It covers the
 * recommended, new and library lists, the category grid, a downloaded cover, and the intents that
 * taps, buttons, menu items, the menu key and the search view start. loaded builds the activity
 * step by step, so it can check that the loading indicator is shown after create and hidden once
 * the lists have arrived. Tests add library books with addBook before building the screen that is
 * meant to show them.
 */
package com.selrotor.woaidushu;

import static com.selrotor.woaidushu.Site.addBook;
import static com.selrotor.woaidushu.Site.started;
import static com.selrotor.woaidushu.Site.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.support.v7.widget.SearchView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void setUp() throws Exception {
		Site.start();
	}

	/** The home screen once its lists have loaded: the indicator shows while they load. */
	private static MainActivity loaded() throws InterruptedException {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
		View indicator = controller.get().findViewById(R.id.pb_loading_indicator);
		// Right after create the lists are still loading, so the indicator must already be visible
		// at this point.
		assertEquals(View.VISIBLE, indicator.getVisibility());
		// The remaining lifecycle steps follow, and the wait below returns once the indicator is
		// GONE, which means the loads are done.
		controller.start().postCreate(null).resume().visible();
		waitFor(() -> indicator.getVisibility() == View.GONE);
		return controller.get();
	}

	@SuppressWarnings("unchecked")
	private static String row(MainActivity main, int list, int position, String key) {
		// The cast is unchecked because adapter items come back as Object; the rows are
		// HashMap<String, String>.
		return ((HashMap<String, String>) ((ListView) main.findViewById(list)).getAdapter().getItem(position)).get(key);
	}

	@Test
	public void homeListsComeFromTheBookSite() throws Exception {
		MainActivity main = loaded();
		assertEquals(3, ((ListView) main.findViewById(R.id.recommendList)).getAdapter().getCount());
		assertEquals("山中读书记", row(main, R.id.recommendList, 0, "title"));
		// The cover URL is expected to be rootUrl plus the id plus ".png", the same form that
		// readRow builds.
		assertEquals("http://www.books.example/chinese/books/1.png", row(main, R.id.recommendList, 0, "imageUrl"));
		assertEquals("10", row(main, R.id.list, 0, "id"));
		ListView rec = (ListView) main.findViewById(R.id.recommendList);
		ImageView cover = (ImageView) rec.getAdapter().getView(0, null, rec).findViewById(R.id.image);
		// Building row 0's view starts the cover download, and the wait ends once the grey
		// placeholder has been replaced by a BitmapDrawable.
		waitFor(() -> cover.getDrawable() instanceof BitmapDrawable);
		MyGridView grid = (MyGridView) main.findViewById(R.id.grid_view);
		assertEquals(9, grid.getAdapter().getCount());
		// Item 1 is expected to get the second background, cat2.
		assertEquals(Integer.toString(R.drawable.cat2), ((HashMap<?, ?>) grid.getAdapter().getItem(1)).get("color"));
		// Past the eight backgrounds the colours start again.
		assertEquals(Integer.toString(R.drawable.cat1), ((HashMap<?, ?>) grid.getAdapter().getItem(8)).get("color"));
	}

	@Test
	public void withoutNetworkOnlyTheLibraryIsFilled() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the screen is expected to show the toast and leave the
		// recommended list without an adapter, while the library list still holds its one book.
		shadowOf(cm).setActiveNetworkInfo(null);
		addBook("5", "小镇的春天", "2026-01-01 10:00 00");
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		assertEquals("无法连接网络", ShadowToast.getTextOfLatestToast());
		assertEquals(1, ((ListView) main.findViewById(R.id.booklist)).getAdapter().getCount());
		assertNull(((ListView) main.findViewById(R.id.recommendList)).getAdapter());
	}

	@Test
	public void libraryRowShowsTheNewestBookAndOpensIt() throws Exception {
		addBook("2", "江湖夜雨", "2026-01-01 10:00 00");
		addBook("7", "剑客与书生", "2026-02-01 10:00 00");
		// The percent is stored in the "config" preferences under "/books/7.txtpercent", and the
		// library row is expected to show it.
		RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
				.putString("/books/7.txtpercent", "42.5%").commit();
		MainActivity main = loaded();
		ListView library = (ListView) main.findViewById(R.id.booklist);
		// Only one library row is shown, the book with the later time.
		assertEquals(1, library.getAdapter().getCount());
		assertEquals("剑客与书生", row(main, R.id.booklist, 0, "title"));
		assertEquals("42.5%", row(main, R.id.booklist, 0, "percent"));
		// The library cover is expected to be the name "pngFile7.png", not a site URL.
		assertEquals("pngFile7.png", row(main, R.id.booklist, 0, "imageUrl"));

		library.performItemClick(null, 0, 0);
		Intent read = started(main, Read.class);
		assertEquals(main.getFilesDir() + "/myTextFile7.txt", read.getStringExtra("aaa"));
		assertEquals(main.getFilesDir() + "/myIndexFile7.xml", read.getStringExtra("bbb"));
	}

	@Test
	public void libraryBranches() throws Exception {
		// An empty library gives zero rows; after a book is added with no stored percent, its row
		// shows "0.0%".
		assertEquals(0, ((ListView) loaded().findViewById(R.id.booklist)).getAdapter().getCount());
		addBook("3", "长安旧事", "2026-01-01 10:00 00");
		assertEquals("0.0%", row(loaded(), R.id.booklist, 0, "percent"));
	}

	@Test
	public void bookTapsOpenTheirDetails() throws Exception {
		MainActivity main = loaded();
		((ListView) main.findViewById(R.id.recommendList)).performItemClick(null, 1, 1);
		Intent detail = started(main, BookDetailActivity.class);
		// The tap is expected to pass all five fields of the tapped book as extras.
		assertEquals("2", detail.getStringExtra("TAG_ID"));
		assertEquals("江湖夜雨", detail.getStringExtra("TAG_TITLE"));
		assertEquals("白石", detail.getStringExtra("TAG_AUTHOR"));
		assertEquals("武侠", detail.getStringExtra("TAG_CAT1"));
		assertEquals("长篇", detail.getStringExtra("TAG_CAT2"));
		((ListView) main.findViewById(R.id.list)).performItemClick(null, 0, 0);
		assertEquals("10", started(main, BookDetailActivity.class).getStringExtra("TAG_ID"));
	}

	@Test
	public void categoryTapOpensItsList() throws Exception {
		MainActivity main = loaded();
		((MyGridView) main.findViewById(R.id.grid_view)).performItemClick(null, 3, 3);
		// Grid position 3 is expected to pass "4" under TAG_NUM, the id that SingleCateActivity
		// puts into its URL.
		assertEquals("4", started(main, SingleCateActivity.class).getStringExtra("TAG_NUM"));
	}

	@Test
	public void buttonsAndMenuOpenTheirScreens() throws Exception {
		MainActivity main = loaded();
		int[] buttons = { R.id.mybutton, R.id.mybutton1, R.id.recbutton, R.id.recbutton1, R.id.newbutton, R.id.newbutton1 };
		Class<?>[] targets = { MyActivity.class, MyActivity.class, RecActivity.class, RecActivity.class,
				NewActivity.class, NewActivity.class };
		// Each button pair opens the same screen, and started is called after every click to take
		// that click's intent.
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			started(main, targets[i]);
		}
		int[] items = { R.id.category, R.id.mybook, R.id.newbook, R.id.recbook };
		Class<?>[] screens = { CategActivity.class, MyActivity.class, NewActivity.class, RecActivity.class };
		for (int i = 0; i < items.length; i++) {
			shadowOf(main).clickMenuItem(items[i]);
			started(main, screens[i]);
		}
		assertFalse(main.toolbar.isOverflowMenuShowing());
		// The menu key's onKeyUp is expected to return true and then open the toolbar's overflow
		// menu.
		assertTrue(main.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU)));
		waitFor(() -> main.toolbar.isOverflowMenuShowing());
	}

	@Test
	public void searchOpensTheSearchScreen() throws Exception {
		MainActivity main = loaded();
		SearchView search = (SearchView) main.toolbar.getMenu().findItem(R.id.action_search).getActionView();
		// Submitting the query is expected to start SearchActivity with the text under "search",
		// which that screen URL-encodes into its feed URL.
		search.setQuery("白石", true);
		assertEquals("白石", started(main, SearchActivity.class).getStringExtra("search"));
	}
}
