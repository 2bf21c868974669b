package com.selrotor.woaidushu;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A screen that lists one feed of the book site, loaded as the home screen loads its lists: the
 * rows of the JSON array under key() at url(), shown through AdsAdapter; a tap opens the book's
 * details. CategActivity lists categories the same way.
 */
public abstract class BookListActivity extends AppCompatActivity {

	static final String appUrl = "http://www.books.example/chinese/app/";
	static final String rootUrl = "http://www.books.example/chinese/books/";

	ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
	private ProgressBar mLoadingIndicator;
	ListView lv;

	/** The feed's URL. */
	protected abstract String url();

	/** The key of the feed's JSON array. */
	protected abstract String key();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		mLoadingIndicator = (ProgressBar) findViewById(R.id.pb_loading_indicator);
		lv = (ListView) findViewById(R.id.list);
		lv.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
				open(list.get(position));
			}
		});

		if (MainActivity.haveNetworkConnection(this)) {
			new GetList().execute();
		} else {
			Toast.makeText(this, "无法连接网络", Toast.LENGTH_LONG).show();
		}
	}

	/** One row of the feed: a book, as the home screen reads it. */
	protected HashMap<String, String> readRow(JSONObject c, int i) throws JSONException {
		HashMap<String, String> book = new HashMap<String, String>();
		String id = c.getString("id");
		book.put("id", id);
		book.put("title", c.getString("title"));
		book.put("author", c.getString("author"));
		book.put("cat1", c.getString("cat1"));
		book.put("cat2", c.getString("cat2"));
		book.put("imageUrl", rootUrl + id + ".png");
		return book;
	}

	protected BaseAdapter adapter() {
		return new AdsAdapter(this, list);
	}

	/** Opens the book's details with the extras that the home screen sends. */
	protected void open(HashMap<String, String> book) {
		Intent i = new Intent(getApplicationContext(), BookDetailActivity.class);
		i.putExtra("TAG_ID", book.get("id"));
		i.putExtra("TAG_TITLE", book.get("title"));
		i.putExtra("TAG_AUTHOR", book.get("author"));
		i.putExtra("TAG_CAT1", book.get("cat1"));
		i.putExtra("TAG_CAT2", book.get("cat2"));
		startActivity(i);
	}

	private class GetList extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mLoadingIndicator.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			String jsonStr = new ServiceHandler().makeServiceCall(url(), 1);
			if (jsonStr != null) {
				try {
					JSONArray rows = new JSONObject(jsonStr).getJSONArray(key());
					for (int i = 0; i < rows.length(); i++) {
						list.add(readRow(rows.getJSONObject(i), i));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Log.e("ServiceHandler", "Couldn't get any data from the url");
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			mLoadingIndicator.setVisibility(View.GONE);
			lv.setAdapter(adapter());
		}
	}
}
