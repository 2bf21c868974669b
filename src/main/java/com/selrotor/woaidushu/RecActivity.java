/*
 * Lists every recommended book from recommended.php's "recommended" array.
 */
package com.selrotor.woaidushu;

/** The whole recommended list. */
public class RecActivity extends BookListActivity {

	protected String url() {
		return appUrl + "recommended.php";
	}

	protected String key() {
		return "recommended";
	}
}
