package com.selrotor.woaidushu;

import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command, not a test: starts the book-site stand-in, launches MainActivity under
 * Robolectric with the proxy setting, waits for the home lists and prints their rows.
 * mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void run() throws Exception {
		Site.start();
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		View indicator = main.findViewById(R.id.pb_loading_indicator);
		Site.waitFor(() -> indicator.getVisibility() == View.GONE);
		String[] names = { "我的书架", "推荐书籍", "新书上架", "分类" };
		int[] lists = { R.id.booklist, R.id.recommendList, R.id.list, R.id.grid_view };
		for (int i = 0; i < lists.length; i++) {
			System.out.println(names[i] + ":");
			Adapter adapter = ((AdapterView<?>) main.findViewById(lists[i])).getAdapter();
			for (int row = 0; row < adapter.getCount(); row++) {
				Map<?, ?> item = (Map<?, ?>) adapter.getItem(row);
				System.out.println("  " + (item.containsKey("name") ? item.get("name")
						: item.get("title") + " / " + item.get("author") + " / " + item.get("cat1") + " " + item.get("cat2")));
			}
		}
	}
}
