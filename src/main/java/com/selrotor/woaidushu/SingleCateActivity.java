package com.selrotor.woaidushu;

/** The books of the category whose id comes under "TAG_NUM". */
public class SingleCateActivity extends BookListActivity {

	protected String url() {
		return appUrl + "singlecate.php?id=" + getIntent().getStringExtra("TAG_NUM");
	}

	protected String key() {
		return "books";
	}
}
