package com.selrotor.woaidushu;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/** The books whose title or author holds the text that comes under "search". */
public class SearchActivity extends BookListActivity {

	protected String url() {
		try {
			return appUrl + "search.php?search="
					+ URLEncoder.encode(getIntent().getStringExtra("search"), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new AssertionError(e);
		}
	}

	protected String key() {
		return "books";
	}
}
