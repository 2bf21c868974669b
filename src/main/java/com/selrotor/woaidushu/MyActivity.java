/*
 * Reads the whole myBook table newest first, adds each book's saved percent and local cover file
 * name, and shows the rows through MyAdapter. A tap opens Read on that book's downloaded text and
 * index files, which are found from the book id alone.
 */
package com.selrotor.woaidushu;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;

/** Every book of the library, newest first; a tap opens it in Read. */
public class MyActivity extends AppCompatActivity {

	ArrayList<HashMap<String, String>> myList = new ArrayList<HashMap<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);

		// The percent is stored under the book's path plus "percent". A book never opened falls
		// back to "0.0%", the same format BookPageFactory.getPercent produces.
		SharedPreferences per = getSharedPreferences("config", MODE_PRIVATE);
		// Every row is copied into myList before the cursor and database are closed, so the
		// adapter never touches the database.
		SQLiteDatabase db = new MyBook(this, "myBook").getReadableDatabase();
		Cursor c = db.query("myBook", new String[] { "id", "title", "author", "path" }, null, null,
				null, null, "time DESC");
		while (c.moveToNext()) {
			String id = c.getString(c.getColumnIndex("id"));
			HashMap<String, String> bookItem = new HashMap<String, String>();
			bookItem.put("id", id);
			bookItem.put("title", c.getString(c.getColumnIndex("title")));
			bookItem.put("author", c.getString(c.getColumnIndex("author")));
			bookItem.put("percent", per.getString(c.getString(c.getColumnIndex("path")) + "percent", "0.0%"));
			// This is a file name under getFilesDir, not a URL: id "4" gives "pngFile4.png", which
			// MyAdapter resolves.
			bookItem.put("imageUrl", "pngFile" + id + ".png");
			myList.add(bookItem);
		}
		c.close();
		db.close();

		ListView lv = (ListView) findViewById(R.id.list);
		// The activity is passed both as context and as the activity whose files directory
		// MyAdapter reads covers from.
		lv.setAdapter(new MyAdapter(this, myList, this));
		lv.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
				String mId = myList.get(position).get("id");
				Intent i = new Intent();
				i.setClass(MyActivity.this, Read.class);
				// Read takes the text path under "aaa" and the index path under "bbb". For id "2"
				// these are files/myTextFile2.txt and files/myIndexFile2.xml, the same paths the
				// detail screen passes.
				i.putExtra("aaa", getFilesDir() + "/myTextFile" + mId + ".txt");
				i.putExtra("bbb", getFilesDir() + "/myIndexFile" + mId + ".xml");
				startActivity(i);
			}
		});
	}
}
