/*
 * Shows one book's details, fetched by the id passed in the TAG_ID extra, and lets the reader
 * download the book to read it. When a network is present, onCreate starts two tasks. GetBooks
 * fills title, author, cat1, cat2 and introduction from JSON, and ImageDownloader shows the cover
 * and saves it as a private PNG. ReadBtn starts LoadingBooks, which copies the book's text and
 * index files into internal storage, opens Read with their paths and records the book in the
 * myBook table using the title and author that GetBooks set. Each task shows its own
 * non-cancelable progress dialog until it ends.
 */
package com.selrotor.woaidushu;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookDetailActivity extends AppCompatActivity {

	/**
	 * One dialog per task: pDialog for GetBooks, imaDialog for ImageDownloader and loadDialog for
	 * LoadingBooks. Each is created in its task's onPreExecute and dismissed in its onPostExecute.
	 */
	private ProgressDialog pDialog;
	private ProgressDialog imaDialog;
	private ProgressDialog loadDialog;
	
	/**
	 * The book id is appended to this address, so each request asks for that one book's details.
	 */
	String detailUrl = "http://www.library.example/chinese/app/bookdetail.php?id=";
	/**
	 * Set by GetBooks, which reads only the array's first entry.
	 */
	JSONArray books = null;
	/**
	 * id comes from the starting intent and is part of every server path and local file name for
	 * the book; the fields after it stay null until GetBooks parses them.
	 */
	private String id;
	private String title;
	private String author;
	private String cat1;
	private String cat2;
	private String introduction;

	/**
	 * Helper for the myBook table, opened by LoadingBooks once both files are downloaded.
	 */
	private MyBook myBook;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_detail);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) getSupportActionBar().setTitle(null);

		ImageButton homeBtn = (ImageButton) findViewById(R.id.home);
		homeBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent endIntent = new Intent(getApplicationContext(), MainActivity.class);
				// CLEAR_TOP brings back an existing MainActivity in the back stack and finishes
				// the activities above it, this one included.
				endIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(endIntent);
			}
		});

		Intent intent = getIntent();
		id = intent.getStringExtra("TAG_ID");
		
		// Without a connection neither task starts, so the detail views and the cover stay empty
		// and only a toast appears.
		if (haveNetworkConnection()) {
			new GetBooks().execute();
			// The cover is fetched by id from the books folder, in parallel with the detail
			// request.
			new ImageDownloader().execute("http://www.library.example/chinese/books/" + id + ".png");
		} else {
			Toast.makeText(this, "无法连接网络", Toast.LENGTH_LONG).show();
		}

		myBook = new MyBook(BookDetailActivity.this, "myBook");
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_bookdetail, menu);

		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		SearchView sv = (SearchView) menu.findItem(R.id.action_search).getActionView();
		sv.setSearchableInfo(searchManager.getSearchableInfo(this.getComponentName()));
		// A submitted query opens SearchActivity with the text in the search extra; returning
		// false leaves the SearchView's default submit handling in place as well.
		sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			public boolean onQueryTextSubmit(String query) {
				Intent intent = new Intent(BookDetailActivity.this, SearchActivity.class);
				intent.putExtra("search", query);
				startActivity(intent);
				return false;
			}
			
			public boolean onQueryTextChange(String s) {
				return false;
			}
		});
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Each press while connected starts a fresh LoadingBooks, which downloads both files again
	 * even if they are already stored.
	 */
	public void ReadBtn(View v) {
	 	if (haveNetworkConnection()) {
			new LoadingBooks().execute();
		} else {
			Toast.makeText(this, "无法连接网络", Toast.LENGTH_LONG).show();
		}
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.

		Intent intent = new Intent();
		// The four book-list entries open their screens on top of this one; close sends the task
		// to the back and ends the process.
		switch (item.getItemId()) {
			case R.id.recbook:  intent.setClass(this, RecActivity.class); startActivity(intent); break;
			case R.id.newbook:  intent.setClass(this, NewActivity.class); startActivity(intent); break;
			case R.id.category: intent.setClass(this, CategActivity.class); startActivity(intent); break;
			case R.id.mybook:   intent.setClass(this, MyActivity.class); startActivity(intent); break;
			case R.id.close:  
	    			this.moveTaskToBack(true);
	        		android.os.Process.killProcess(android.os.Process.myPid());
	        		this.finish();
	        	System.exit(0);
				    break;
			default:
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Only a connected Wi-Fi or mobile network counts. For example, a connected Ethernet network,
	 * or no active network at all, gives false.
	 */
	private boolean haveNetworkConnection() {
	    boolean haveConnectedWifi = false;
	    boolean haveConnectedMobile = false;

	    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
	    
		if (activeNetwork != null) {
			if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI && activeNetwork.isConnected()) {haveConnectedWifi = true;}
			if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE && activeNetwork.isConnected()) {haveConnectedMobile = true;}
		}
	    
	    return haveConnectedWifi || haveConnectedMobile;
	}
	
	
	/**
	 * Downloads the book's .txt and .xml into internal storage under names built from id. Once
	 * both are in, it opens Read and records the book in the myBook table.
	 */
	private class LoadingBooks extends AsyncTask<Void, Void, Void> {
		private boolean downloaded = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadDialog = new ProgressDialog(BookDetailActivity.this);
			loadDialog.setMessage("正在下载...");
			loadDialog.setCancelable(false);
			loadDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			URL txtUrl, xmlUrl ;
			// Both files are named by the id; for example, id 42 gives 42.txt and 42.xml in the
			// books folder.
			String txtAddress = "http://www.library.example/chinese/books/" + id + ".txt";
			String xmlAddress = "http://www.library.example/chinese/books/" + id + ".xml";
			try {
				txtUrl = new URL(txtAddress);
				xmlUrl = new URL(xmlAddress);		

		        //	Determine a directory for these two files
				File dir = getFilesDir();		  

		        // The connections are opened before the output files, so a book the site can't
		        // send leaves the files of an earlier download as they were. A failure while
		        // reading may leave a file partial; onPostExecute then neither opens nor records it.
				BufferedInputStream xin = new BufferedInputStream(xmlUrl.openStream());
				BufferedInputStream tin  = new BufferedInputStream(txtUrl.openStream());
		        // Local names keep the id, for example myIndexFile42.xml and myTextFile42.txt, so
		        // another download of the same id overwrites both files.
		        FileOutputStream idx = new FileOutputStream(dir + "/myIndexFile" + id + ".xml");
				FileOutputStream mtx = new FileOutputStream(dir + "/myTextFile" + id  + ".txt");
				BufferedOutputStream bix = new BufferedOutputStream(idx);
				BufferedOutputStream btx = new BufferedOutputStream(mtx);

		        //	Read data from stream and write into stream
	    		byte[] xbuf = new byte[2048]; int xb; 
	    		// Copies in 2048-byte chunks until read returns -1 at the end of the stream. The
	    		// index file is finished and closed before the text file is copied.
	    		while((xb = xin.read(xbuf)) != -1){bix.write(xbuf, 0, xb);}
	    		bix.flush(); xin.close(); bix.close(); 

		        byte[] tbuf = new byte[2048]; int tb; 
	    		while((tb = tin.read(tbuf)) != -1){btx.write(tbuf, 0, tb);}
		        btx.flush(); tin.close(); btx.close(); 
		        // Set only after both files are flushed and closed, so any IOException along the
		        // way leaves it false.
		        downloaded = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The dialog is closed before the result is checked, so it also goes away on failure.
			if (loadDialog.isShowing()){ loadDialog.dismiss(); }
			if (!downloaded) {
				Toast.makeText(BookDetailActivity.this, "下载失败", Toast.LENGTH_LONG).show();
				return;
			}
			// These rebuild the paths that doInBackground wrote to. They go to Read as the extras
			// aaa (text) and bbb (index).
			File myText = new File(getFilesDir() + "/myTextFile" + id  + ".txt");
			File myIndex = new File(getFilesDir() + "/myIndexFile" + id + ".xml");

			SQLiteDatabase db = myBook.getWritableDatabase();
			// The stored time has the date, then hours:minutes, then the seconds after a space.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm ss",Locale.getDefault());
			String time = sdf.format(new Date());

			Intent intent = new Intent();
			intent.setClass(BookDetailActivity.this, Read.class);
		 	intent.putExtra("aaa", myText.toString());
		 	intent.putExtra("bbb", myIndex.toString());
		 	// Read is started first; the table row is written just after, on this same thread.
		 	startActivity(intent);

			// The table keeps one row per id: an existing row is deleted and inserted again with
			// the new time, so reading a book again refreshes its entry. Both branches insert type
			// 2, now 0 and ready null.
			Cursor cursor=db.query("myBook", new String[]{"id","title","author","path","time"},"id =?", new String[]{id}, null, null, null);
			if(cursor.moveToFirst()){
				db.delete("myBook", "id =?", new String[]{id});
				db.execSQL("insert into myBook (id, title, author, path, time, type,now,ready) values(?,?,?,?,?,2,0,null);",
						new Object[]{id, title, author, myText.toString(), time});
		   		db.close();
			} else {
				db.execSQL("insert into myBook (id, title, author, path, time, type,now,ready) values(?,?,?,?,?,2,0,null);",
						new Object[]{id, title, author, myText.toString(), time});
	   			db.close();
			}
			cursor.close();
		}

	}
	
	private class GetBooks extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(BookDetailActivity.this);
			pDialog.setMessage("请稍候...");
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// When the response is null, parsing is skipped and only an error is logged, so the
			// fields keep their previous values, null on a first load.
			String url = detailUrl + id;
			ServiceHandler sh = new ServiceHandler();

			String jsonStr = sh.makeServiceCall(url, 1);
			Log.d("Response: ", "> " + jsonStr);

			if (jsonStr != null) {
				try {
					JSONObject jsonObj = new JSONObject(jsonStr);
					books = jsonObj.getJSONArray("bookdetail");

					// Only the first book of the array is read. An empty array or a missing key
					// throws JSONException, which is only logged, and any fields assigned before
					// the failure keep their new values.
					JSONObject c = books.getJSONObject(0);
					title = c.getString("title");
					author = c.getString("author");
					cat1 = c.getString("cat1");
					cat2 = c.getString("cat2");
					introduction = c.getString("introduction");
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Log.e("ServiceHandler", "Couldn't get any data from the url");
			}

			return null;
		}

		/**
		 * Runs on the main thread after doInBackground, so it sees the fields written there; any
		 * still null show as empty text.
		 */
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			TextView tvName   = (TextView) findViewById(R.id.title);
			TextView tvAuthor = (TextView) findViewById(R.id.author);
			TextView tvCat1   = (TextView) findViewById(R.id.cat1);
			TextView tvCat2   = (TextView) findViewById(R.id.cat2);
			TextView tvIntro  = (TextView) findViewById(R.id.introduction);

			tvName.setText(title);
			tvAuthor.setText(author);
			tvCat1.setText(cat1);
			tvCat2.setText(cat2);
			tvIntro.setText(introduction);

			if (pDialog.isShowing()) {pDialog.dismiss();}
		}
		
	}

	 //Download image
	private class ImageDownloader extends AsyncTask< String, Integer, Bitmap > { 
		@Override
		protected void onPreExecute() { 
			super.onPreExecute();
			imaDialog = new ProgressDialog(BookDetailActivity.this); 
			imaDialog.setMessage("请稍候..."); 
			imaDialog.setCancelable(false); 
			imaDialog.show(); 
		}
		protected Bitmap doInBackground(String... params) {
			try {
				// params[0] is the cover URL built in onCreate from the id.
				URL url = new URL(params[0]);
				HttpURLConnection connection=(HttpURLConnection)url.openConnection();
				connection.setDoInput(true);
				connection.connect();
				InputStream input = connection.getInputStream();
				// decodeStream returns null if the bytes are not a decodable image, and
				// onPostExecute then treats that like a failed download.
				Bitmap myBitmap = BitmapFactory.decodeStream(input);
				input.close();
				connection.disconnect();

				return myBitmap;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		
		protected void onPostExecute(Bitmap result) {
			// The bitmap is shown only when both it and the view exist.
			ImageView imageView = (ImageView) findViewById(R.id.img_chart);
			if(imageView!=null && result!=null){
				imageView.setImageBitmap(result);
			}
			
			try {
				// The cover is saved at full quality as pngFile plus the id, for example
				// pngFile42.png. When the download failed, the file is still opened and closed, so
				// it ends up empty.
				FileOutputStream output = openFileOutput("pngFile" + id + ".png",MODE_PRIVATE);
				if(result!=null) result.compress(Bitmap.CompressFormat.PNG,100,output); //save pic to file
				output.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Dismissed last, after the save attempt, whatever its outcome.
			if (imaDialog.isShowing()) {imaDialog.dismiss();}
		}

	}
}
