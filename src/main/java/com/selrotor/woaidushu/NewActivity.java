/*
 * Lists every new book from newbooks.php, read from its "newbooks" array.
 */
package com.selrotor.woaidushu;

/** The whole new-book list. */
public class NewActivity extends BookListActivity {

	protected String url() {
		return appUrl + "newbooks.php";
	}

	protected String key() {
		return "newbooks";
	}
}
