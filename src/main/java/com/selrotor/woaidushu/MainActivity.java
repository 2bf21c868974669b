/*
 * Builds the home screen of a reading app. It shows one row for the most recently opened local
 * book, lists of recommended and new books, and a grid of categories, along with buttons, menu
 * items and search that open other screens. onCreate wires the views and listeners, then fills the
 * local row synchronously from the myBook SQLite table via MyBookList. Only when a Wi-Fi or mobile
 * network is connected does it start GetBooks, which fetches three JSON feeds off the UI thread
 * and binds the parsed lists in onPostExecute. Item clicks index back into those same lists by
 * position, and the static myBook lets deleteBook remove a book's row and files.
 */
package com.selrotor.woaidushu;

import android.annotation.TargetApi;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

	// JSON Node NAMES 
	private static String TAG_ID = "id";
	private static final String TAG_TITLE = "title";
	private static final String TAG_AUTHOR = "author";
	private static final String TAG_PERCENT = "percent";
	private static final String TAG_IMAGE = "imageUrl";
	private static final String TAG_CAT1 = "cat1";
	private static final String TAG_CAT2 = "cat2";
	private static final String TAG_INTRO = "introduction";
	private static String TAG_CATEGORY = "category";
	/**
	 * Same key as TAG_ID, so a category's number is stored and read under "id", exactly like a
	 * book's id.
	 */
	private static String TAG_NUM = "id";
	private static String TAG_CATENAME = "name";	

	/**
	 * Names of the JSON arrays expected at the top level of the recommended and new-book
	 * responses.
	 */
	private static String	TAG_RECOMMENDED = "recommended"; 
	private static String	TAG_BOOKS = "newbooks";
	
	// URL
    String recommendUrl = "http://www.books.example/chinese/app/recommendedhome.php";
    String newBookUrl = "http://www.books.example/chinese/app/newbookshome.php";
    String categoryUrl = "http://www.books.example/chinese/app/category.php";
    /**
     * Base for cover images: a book with id 42 gets its image at this base followed by 42.png, as
     * built in GetBooks.
     */
    String rootUrl = "http://www.books.example/chinese/books/";
	 
	// JSON arrays
	JSONArray recommended = null;
	JSONArray books = null;
	JSONArray categories = null;
	
	// Arraylist 
	ArrayList<HashMap<String, String>> recList = null;
	/**
	 * MyBookList adds at most one entry to myList per call. The other three lists are filled only
	 * by GetBooks and are read by position in the click listeners.
	 */
	ArrayList<HashMap<String, String>> bookList = null;
	ArrayList<HashMap<String, String>> myList = null;
	ArrayList<HashMap<String, String>> categoryList = null;

	/**
	 * Scratch maps reassigned for each parsed or queried row. Each list add stores a fresh map, so
	 * later reassignment never alters entries already in a list.
	 */
	HashMap<String, String> recommend = null;
	HashMap<String, String> bookItem = null;
	HashMap<String, String> book = null;
	HashMap<String, String> category = null;

	/**
	 * Replaced on every onCreate, so deleteBook acts on the helper created by the latest instance.
	 */
	static MyBook myBook ;
	private SharedPreferences per; 
	private ProgressBar mLoadingIndicator;
	ListView bookLv, recommendLv, lv;
	MyGridView gridView ; // use custom grid view
	Toolbar toolbar;
	private BookAdapter bookAdapter = null ;
	private BookAdapter recAdapter = null ;
	private MyAdapter myAdapter = null ;
	private CategAdapter categAdapter = null ;

	/**
	 * Resource ids from this array are stored as decimal strings under the "color" key of each
	 * category map.
	 */
	static int[] gridBackground = {  
			R.drawable.cat1, R.drawable.cat2, R.drawable.cat3,
            R.drawable.cat4, R.drawable.cat5, R.drawable.cat6, R.drawable.cat7, R.drawable.cat8  
    };  
	
	@Override
	protected void onCreate(Bundle savedInstanceState) { 	
		super.onCreate(savedInstanceState); 

		setContentView(R.layout.activity_main);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

   		// avoid a second instance when relaunched from the launcher
	    if (!isTaskRoot()) { 
            // Only when this instance is not the task root and came from the launcher's MAIN
            // intent does it finish and return, so none of the setup below runs for it.
            final Intent intent = getIntent(); 
            final String intentAction = intent.getAction(); 
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null &&intentAction.equals(Intent.ACTION_MAIN)) { 
                     finish(); 
                     return ; 
            } 
     } 

		// initialize ads
	    MobileAds.initialize(MainActivity.this, "ca-app-pub-0000000000000000~0000000000"); 
   
		// Register Loading Indicator 
		mLoadingIndicator = (ProgressBar) findViewById(R.id.pb_loading_indicator);
	
		// The same "config" file holds reading progress under the key book path + "percent", read
		// back in MyBookList.
		per = getSharedPreferences("config", Context.MODE_PRIVATE);

		// These lists must exist before MyBookList and GetBooks append to them. Nothing clears
		// them; a fresh activity simply starts with them empty.
		myList = new ArrayList<HashMap<String, String>>();
		bookList = new ArrayList<HashMap<String, String>>(); 
		recList = new ArrayList<HashMap<String, String>>();
		categoryList = new ArrayList<HashMap<String, String>>();		
		
		// Kept in a static field so deleteBook can reach the database without an instance.
		myBook = new MyBook(this, "myBook");
		
		// my library
        Button MyLibrary = (Button) findViewById(R.id.mybutton);
        // Both library buttons open MyActivity; the recommended and new-book buttons below are
        // paired the same way.
        MyLibrary.setOnClickListener(new OnClickListener () {
			@Override
			public void onClick(View v) {  
    			Intent intent =new Intent(); 
    			intent.setClass(MainActivity.this, MyActivity.class);
    			startActivity(intent);                 
			}
        });
 
        // my library 1
        Button MyLibrary1 = (Button) findViewById(R.id.mybutton1);
        MyLibrary1.setOnClickListener(new OnClickListener () {
			@Override
			public void onClick(View v) {  
    			Intent intent =new Intent(); 
    			intent.setClass(MainActivity.this, MyActivity.class);
    			startActivity(intent);                 
			}
        });        
        
        // mybook-listview 
        bookLv = (ListView) findViewById(R.id.booklist);  
		bookLv.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long arg3) {

				// Position indexes myList, which MyBookList fills with at most one row. With id 12
				// the reader gets myTextFile12.txt under extra "aaa" and myIndexFile12.xml under
				// "bbb", both in the app's files directory; deleteBook removes files with the same
				// names.
				String mId = myList.get(position).get(TAG_ID);

				String mTextPath = "myTextFile" + mId + ".txt";
				String mIndexPath = "myIndexFile" + mId + ".xml";

				File txt = new File(getFilesDir() + "/" + mTextPath);
				File index = new File(getFilesDir() + "/" + mIndexPath);

				Intent i = new Intent();
				i.setClass(MainActivity.this, Read.class);
				i.putExtra("aaa", txt.toString());
				i.putExtra("bbb", index.toString());
				startActivity(i);
			}
		});
       	
        // recommended
        Button Recommended = (Button) findViewById(R.id.recbutton);  
        Recommended.setOnClickListener(new Button.OnClickListener() { 
        	public void onClick(View v) {
    			Intent intent =new Intent(); 
    			intent.setClass(MainActivity.this, RecActivity.class);
    			startActivity(intent);
        	}
        });
        
        // recommended 1
        Button Recommended1 = (Button) findViewById(R.id.recbutton1);  
        Recommended1.setOnClickListener(new Button.OnClickListener() { 
        	public void onClick(View v) {
    			Intent intent =new Intent(); 
    			intent.setClass(MainActivity.this, RecActivity.class);
    			startActivity(intent);
        	}
        });
        
        // recc-listview
        recommendLv = (ListView) findViewById(R.id.recommendList);
		recommendLv.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long arg3) {

				// Only these five fields are passed; the image URL in the map is not sent. The
				// new-book list below does the same with bookList.
				String mId = recList.get(position).get(TAG_ID);
				String mTitle = recList.get(position).get(TAG_TITLE);
				String mAuthor = recList.get(position).get(TAG_AUTHOR);
				String mCat1 = recList.get(position).get(TAG_CAT1);
				String mCat2 = recList.get(position).get(TAG_CAT2);

				Intent i = new Intent(getApplicationContext(),
						BookDetailActivity.class);
				i.putExtra("TAG_ID", mId);
				i.putExtra("TAG_TITLE", mTitle);
				i.putExtra("TAG_AUTHOR", mAuthor);
				i.putExtra("TAG_CAT1", mCat1);
				i.putExtra("TAG_CAT2", mCat2);
				startActivity(i);
			}
		});

        // new book
        Button Newbook = (Button) findViewById(R.id.newbutton);  
        Newbook.setOnClickListener(new Button.OnClickListener() { 
        	public void onClick(View v) {
    			Intent intent =new Intent(); 
    			intent.setClass(MainActivity.this, NewActivity.class);
    			startActivity(intent);
        	}
        });
        
        // new book 1
        Button Newbook1 = (Button) findViewById(R.id.newbutton1);  
        Newbook1.setOnClickListener(new Button.OnClickListener() { 
        	public void onClick(View v) {
    			Intent intent =new Intent(); 
    			intent.setClass(MainActivity.this, NewActivity.class);
    			startActivity(intent);
        	}
        });
        
        // new-list
        lv = (ListView) findViewById(R.id.list);
		lv.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long arg3) {

				String mId = bookList.get(position).get(TAG_ID);
				String mTitle = bookList.get(position).get(TAG_TITLE);
				String mAuthor = bookList.get(position).get(TAG_AUTHOR);
				String mCat1 = bookList.get(position).get(TAG_CAT1);
				String mCat2 = bookList.get(position).get(TAG_CAT2);

				Intent i = new Intent(getApplicationContext(),
						BookDetailActivity.class);
				i.putExtra("TAG_ID", mId);
				i.putExtra("TAG_TITLE", mTitle);
				i.putExtra("TAG_AUTHOR", mAuthor);
				i.putExtra("TAG_CAT1", mCat1);
				i.putExtra("TAG_CAT2", mCat2);
				startActivity(i);
			}
		});
        
		// grid listview
		gridView = (MyGridView) findViewById(R.id.grid_view );
		gridView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long arg3) {

				// TAG_NUM is "id", so this is the category id parsed in GetBooks.
				String mNum = categoryList.get(position).get(TAG_NUM);
				Intent i = new Intent(getApplicationContext(),
						SingleCateActivity.class);
				i.putExtra("TAG_NUM", mNum);
				startActivity(i);
			}
		});

        // load books

        MyBookList();

		// MyBookList has already run on the UI thread because it needs only the local database.
		// Without a connection, the remote lists stay empty and a long toast is shown instead.
		if (haveNetworkConnection(this)) {
			new GetBooks().execute();
		} else {
			Toast.makeText(this, "无法连接网络", Toast.LENGTH_LONG).show();
		}

	}

	/** Async Task to get books in background */
	private class GetBooks extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Shown before any request starts and hidden again in onPostExecute, whatever the
			// responses were.
			mLoadingIndicator.setVisibility(View.VISIBLE);
		}

		/**
		 * Runs off the UI thread, and the three requests are made one after another. Each reply is
		 * parsed on its own, so a null or malformed reply leaves only its own list empty or
		 * partial. Views are not touched here; they are updated in onPostExecute.
		 */
		@Override
		protected Void doInBackground(Void... arg0) {
			// Creating service handler class instance
			ServiceHandler handler = new ServiceHandler();

			// Making a request to url and getting response
			String recjsonStr = handler.makeServiceCall(recommendUrl, 1);
			String newjsonStr = handler.makeServiceCall(newBookUrl, 1);
			String catejsonStr = handler.makeServiceCall(categoryUrl, 1);

			if (recjsonStr != null) {
				try {
					JSONObject jsonObj;

					jsonObj = new JSONObject(recjsonStr);
					recommended = jsonObj.getJSONArray(TAG_RECOMMENDED);

					for (int i = 0; i < recommended.length(); i++) {
						JSONObject c = recommended.getJSONObject(i);

						// getString throws JSONException when a key is absent, which ends parsing
						// of this whole list at that book while keeping the rows already added.
						String id = c.getString(TAG_ID);
						String title = c.getString(TAG_TITLE);
						String author = c.getString(TAG_AUTHOR);
						String cat1 = c.getString(TAG_CAT1);
						String cat2 = c.getString(TAG_CAT2);

						recommend = new HashMap<String, String>();

						// With id 42, the image entry becomes rootUrl followed by 42.png.
						String thisUrl = rootUrl + id + ".png";
						recommend.put(TAG_ID, id);
						recommend.put(TAG_TITLE, title);
						recommend.put(TAG_AUTHOR, author);
						recommend.put(TAG_CAT1, cat1);
						recommend.put(TAG_CAT2, cat2);
						recommend.put(TAG_IMAGE, thisUrl);

						recList.add(recommend);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				Log.e("ServiceHandler", "Couldn't get any data from the url");
			}

			if (newjsonStr != null) {
				try {
					JSONObject json = new JSONObject(newjsonStr);
					books = json.getJSONArray(TAG_BOOKS);

					for (int i = 0; i < books.length(); i++) {
						JSONObject c = books.getJSONObject(i);

						String id = c.getString(TAG_ID);
						String title = c.getString(TAG_TITLE);
						String author = c.getString(TAG_AUTHOR);
						String cat1 = c.getString(TAG_CAT1);
						String cat2 = c.getString(TAG_CAT2);

						book = new HashMap<String, String>();

						String thisUrl = rootUrl + id + ".png";

						book.put(TAG_ID, id);
						book.put(TAG_TITLE, title);
						book.put(TAG_AUTHOR, author);
						book.put(TAG_CAT1, cat1);
						book.put(TAG_CAT2, cat2);
						book.put(TAG_IMAGE, thisUrl);

						bookList.add(book);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				Log.e("ServiceHandler", "Couldn't get any data from the url");
			}

			// A category without "id" or "name" stops the loop the same way, leaving the earlier
			// categories in the grid.
			if (catejsonStr != null) {
				try {
					JSONObject json = new JSONObject(catejsonStr);
					// Getting JSON Array node
					categories = json.getJSONArray(TAG_CATEGORY);
					
					for ( int i = 0; i < categories.length(); i++) {
						JSONObject c = categories.getJSONObject(i);
						
						String num = c.getString(TAG_NUM);
						String name = c.getString(TAG_CATENAME);
						
						category = new HashMap<String, String>();
						
						category.put(TAG_NUM, num);
						category.put(TAG_CATENAME, name);
						// Each category takes the drawable at its own position i. gridBackground
						// holds eight, so from the ninth category on they start again.
						category.put("color", Integer.toString(gridBackground[i % gridBackground.length]));
						
						categoryList.add(category);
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
			// Runs on the UI thread after doInBackground has returned, so the lists are complete
			// here.
			super.onPostExecute(result);
			
			mLoadingIndicator.setVisibility(View.GONE);	 
			 
			// Adapters are created and bound only once. Because they wrap the same list objects,
			// later runs only need notifyDataSetChanged.
			if (recAdapter == null) {
				recAdapter = new BookAdapter(MainActivity.this, recList);
				recommendLv.setAdapter(recAdapter); 
			} 
			recAdapter.notifyDataSetChanged();
			
			if(bookAdapter == null){
				bookAdapter = new BookAdapter(MainActivity.this, bookList); 
				lv.setAdapter(bookAdapter);
			}
			bookAdapter.notifyDataSetChanged();
			
			if(categAdapter == null){
				categAdapter = new CategAdapter(MainActivity.this, categoryList);
				gridView.setAdapter(categAdapter); 
			}
			categAdapter.notifyDataSetChanged();
	    }

	}

	// Show only the most recently opened book in my library
	
	public void MyBookList(){
		
		// Rows come back newest first by the time column, and only the first row is kept for
		// display.
		SQLiteDatabase db = myBook.getReadableDatabase();
		Cursor c = db.query("myBook", new String[] { "id", "title", "author",
				"path", "time" }, null, null, null, null, "time DESC");
		// The count is taken before iterating, so num >= 1 means at least one row was read into
		// bookId_list.
		int num = c.getCount();

		ArrayList<String> bookId_list = new ArrayList<String>();
		Map<String, String[]> map = new HashMap<String, String[]>();

		while (c.moveToNext()) {
			String id = c.getString(c.getColumnIndex("id"));
			bookId_list.add(id);

			String mTitle = c.getString(c.getColumnIndex("title"));
			String mAuthor = c.getString(c.getColumnIndex("author"));
			String mPath = c.getString(c.getColumnIndex("path"));

			String[] infoArray = new String[3];
			infoArray[0] = mTitle;
			infoArray[1] = mAuthor;
			infoArray[2] = mPath;

			map.put(id, infoArray);
		}
		// Row values were already copied into bookId_list and map, so the database and cursor can
		// be closed before the item is built.
		db.close();
		c.close();

		if (num >= 1) {
			String BookId = bookId_list.get(0);

			String[] info = map.get(BookId);
			String mTitle = info[0];
			String mAuthor = info[1];
			String mPath = info[2];
			
			// This is a file name only, not a full path: with id 12 it is pngFile12.png, the same
			// name deleteBook removes.
			String mPng = "pngFile" + BookId + ".png";

			// With path /x/book.txt, the key is /x/book.txtpercent; when nothing has been saved,
			// the row shows 0.0%.
			String mPercent = per.getString(mPath + "percent", "0.0%");

			bookItem = new HashMap<String, String>();

			bookItem.put(TAG_ID, BookId);
			bookItem.put(TAG_TITLE, mTitle);
			bookItem.put(TAG_AUTHOR, mAuthor);
			bookItem.put(TAG_PERCENT, mPercent);
			bookItem.put(TAG_IMAGE, mPng);	

			myList.add(bookItem);
		}

		// Created once per activity and bound to bookLv. MyAdapter also receives this activity as
		// a separate argument.
		if (myAdapter == null) {
			myAdapter = new MyAdapter(this, myList, this);
			bookLv.setAdapter(myAdapter);
		}
		myAdapter.notifyDataSetChanged();
		
	} 

	// Actionbar
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.menu_main, menu);
		
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

		MenuItem searchMenuItem = menu.findItem(R.id.action_search);
		SearchView  searchViewAction = (SearchView) searchMenuItem.getActionView();
		// Connects the SearchView to the searchable configuration declared for this activity's
		// component.
		searchViewAction.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

		SearchView.OnQueryTextListener textChangeListener = new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				// Submitted text reaches SearchActivity as the "search" extra. Returning false
				// then leaves the SearchView free to run its default submit handling as well.
				Intent intent = new Intent(MainActivity.this, SearchActivity.class);
				intent.putExtra("search", query);
				startActivity(intent);

				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				return false; 
			}
		};

		searchViewAction.setOnQueryTextListener(textChangeListener);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item){  
        // Each navigation case opens one screen and then falls through to the superclass call
        // after the switch.
        switch (item.getItemId()){  
        case R.id.category:   
			Intent k = new Intent();
			k.setClass(MainActivity.this, CategActivity.class);
			startActivity(k);
            break;   
        case R.id.mybook:    
            Intent i =new Intent(); 
            i.setClass(MainActivity.this, MyActivity.class);
            startActivity(i);
            break;                  
        case R.id.newbook: 	
            Intent j =new Intent(); 
            j.setClass(MainActivity.this, NewActivity.class);
            startActivity(j);
            break;       
        case R.id.recbook: 	
            Intent l =new Intent(); 
            l.setClass(MainActivity.this, RecActivity.class);
            startActivity(l);
            break;    
        // Close ends the whole process rather than returning to an earlier screen, in the same way
        // as the back key in onKeyDown.
        case R.id.close: 

			moveTaskToBack(true);
			android.os.Process.killProcess(android.os.Process.myPid());
			finish();
			System.exit(0);
			break;
		default:
			break;
		}
        return super.onOptionsItemSelected(item);
    }
	
	// delete my book 
		public static void deleteBook(String BookID) {

			// The database row is removed first, then each of the three files named by the scheme
			// MyBookList and the reader click use. Any file that does not exist is skipped.
			myBook.getWritableDatabase().delete("myBook", "id=?", new String[] { String.valueOf(BookID) });

			File txt = new File("/data/data/com.selrotor.woaidushu/files/"
					+ "myTextFile" + BookID + ".txt");

			File png = new File("/data/data/com.selrotor.woaidushu/files/"
					+ "pngFile" + BookID + ".png");

			File index = new File("/data/data/com.selrotor.woaidushu/files/"
					+ "myIndexFile" + BookID + ".xml");

			if (txt.exists()) {
				txt.delete();
			}
			if (png.exists()) {
				png.delete();
			}
			if (index.exists()) {
				index.delete();
			}
		}

		@Override
		public boolean onKeyUp(int keyCode, KeyEvent event) {
			
			// The hardware menu key toggles the toolbar overflow and consumes the event; every
			// other key gets the default handling.
			if(keyCode == KeyEvent.KEYCODE_MENU){
				if (toolbar.isOverflowMenuShowing()) {
				    toolbar.hideOverflowMenu();
				} 
				else {
				    toolbar.showOverflowMenu();
				}
				
			    return true ; 
			}
			
			return super.onKeyUp(keyCode, event);
		}
		
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			
			// Back does not return to an earlier screen: it backgrounds the task and ends the
			// process. Returning true keeps the default back handling from running.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				moveTaskToBack(true);
				android.os.Process.killProcess(android.os.Process.myPid());
				finish();
				System.exit(0);
			    return true ; 
			}
			
		return super.onKeyDown(keyCode, event);
		}
	
	// Check internet connection
	static boolean haveNetworkConnection(Context context) {
		// Only Wi-Fi and mobile count: an active network of any other type, or no active network
		// at all, gives false. Because the method is static, it can be called with any Context.
		boolean haveConnectedWifi = false;
		boolean haveConnectedMobile = false;

		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null) {
			if (netInfo.getType() == ConnectivityManager.TYPE_WIFI)
				if (netInfo.isConnected())
					haveConnectedWifi = true;
			if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE)
				if (netInfo.isConnected())
					haveConnectedMobile = true;
		}
		return haveConnectedWifi || haveConnectedMobile;
	}

	@Override 
	public void onRestart() {
		// Restarting finishes this instance and starts a new one with the same intent, so onCreate
		// runs again. The library row is reread and the remote lists are fetched into fresh lists
		// rather than appended to the old ones.
		super.onRestart();

		// reload the activity so the lists are rebuilt
		finish();
		startActivity(getIntent());
	}
}
