/*
 * Fetches the category feed from category.php, whose array sits under "category", and turns each
 * row into an id, a name and a background. A tap opens that category's own book list instead of a
 * book's details.
 */
package com.selrotor.woaidushu;

import android.content.Intent;
import android.widget.BaseAdapter;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/** Every category, each on its own background as on the home screen; a tap lists its books. */
public class CategActivity extends BookListActivity {

	protected String url() {
		return appUrl + "category.php";
	}

	protected String key() {
		return "category";
	}

	@Override
	protected HashMap<String, String> readRow(JSONObject c, int i) throws JSONException {
		HashMap<String, String> category = new HashMap<String, String>();
		category.put("id", c.getString("id"));
		category.put("name", c.getString("name"));
		// The background is a drawable id from MainActivity.gridBackground, chosen by row index
		// modulo its length, so the colours repeat in order; with four ids, row 5 would take index
		// 1. It is stored as decimal text because rows are String maps, and CategAdapter parses it
		// back.
		category.put("color", Integer.toString(MainActivity.gridBackground[i % MainActivity.gridBackground.length]));
		return category;
	}

	@Override
	protected BaseAdapter adapter() {
		return new CategAdapter(this, list);
	}

	@Override
	protected void open(HashMap<String, String> category) {
		Intent i = new Intent(getApplicationContext(), SingleCateActivity.class);
		// SingleCateActivity appends this id to its feed URL as the id query parameter.
		i.putExtra("TAG_NUM", category.get("id"));
		startActivity(i);
	}
}
