/*
 * Runs a full-screen reader for one book, taking the book and index file paths from the launching
 * intent. BookPageFactory lays out and paints text into a screen-sized bitmap, which PageWidget
 * shows. A tap left or right of a central band turns the page. A tap inside the band, or the Menu
 * key, toggles a top bar and a bottom menu; the bottom menu opens one of four tool panels for size
 * and spacing, brightness and background, bookmarks, and jumping by percent. Each page change
 * writes the page start offset and percent to the "config" SharedPreferences under keys prefixed
 * by the book path, and onCreate reads them back to resume. Bookmarks are rows in a SQLite table
 * opened through MarkHelper.
 */
package com.selrotor.woaidushu;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

/**
 * The activity is itself the listener for every seek bar and most buttons in its popups, so
 * onProgressChanged and onClick both dispatch on the view id.
 */
public class Read extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener, OnClickListener {

	/**
	 * These canvases draw into mCurPageBitmap and mNextPageBitmap. Every redraw in this class goes
	 * through pagefactory.onDraw(mCurPageCanvas), and that bitmap is then handed to PageWidget.
	 */
	public static Canvas mCurPageCanvas, mNextPageCanvas;
	private Bitmap mCurPageBitmap, mNextPageBitmap;
	private PageWidget mPageWidget;
	/**
	 * setPop creates all seven popups once, and they are then shown and dismissed again and again:
	 * mPopupWindow is the bottom menu, mPopupWindow1 the top bar, and mToolpop1 to mToolpop4 are
	 * the tool panels.
	 */
	private PopupWindow mPopupWindow, mPopupWindow1, mToolpop, mToolpop1, mToolpop2, mToolpop3, mToolpop4;
	private View popupView, popupView1, toolpop, toolpop1, toolpop2, toolpop3, toolpop4;
	/**
	 * The popup controls stay null until their popup has been shown, because setToolPop, popBottom
	 * and popTop look them up only at that point.
	 */
	private ImageButton bookBtn1, bookBtn2, bookBtn3, bookBtn4, bookBtn5, bookBtn6, imageBtn3_1, imageBtn3_2;
	private RadioButton backGround0, backGround1, backGround2, backGround3, linespacing0, linespacing1, linespacing2;
	private SeekBar seekBar1, seekBar2, seekBar4;
	private TextView markEdit4;
	private BookPageFactory pagefactory;
	/**
	 * This is true while the top bar and bottom menu are up; the touch handler, Back and Menu all
	 * branch on it.
	 */
	private boolean show = false;
	/**
	 * light is a brightness step that is divided by 10 to give screenBrightness. size is the font
	 * size in pixels. Touches inside the band screenWidth / 2 ± touchMargin belong to the menu.
	 */
	private int toolIndex = 0, savedId = 0, screenWidth, screenHeight, readHeight, size, light, touchMargin;
	int defaultSize = 0;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	private WindowManager.LayoutParams lp;
	private String bookPath, indexPath;
	/**
	 * This is the start offset of the shown page as reported by the page factory. It is saved per
	 * book and stored with each bookmark.
	 */
	private static int begin;
	private static String word = "", percent;
	private Context mContext = null;
	private MarkHelper markhelper;
	/**
	 * Each entry comes from the index file; bookBtn5 reads its "title" key and readbook its
	 * "number" key, both by the same list position.
	 */
	ArrayList<HashMap<String, String>> indexItems = new ArrayList<HashMap<String, String>>();
	private InterstitialAd mInterstitialAd;

	/**
	 * Hides both menus and all tool panels and resets show; this runs on destroy and after a
	 * dialog is opened from the menus.
	 */
	private void clear() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		show = false;
		mPopupWindow.dismiss();
		mPopupWindow1.dismiss();
		popDismiss();
	}

	/**
	 * With no saved value, light becomes 2, which onCreate turns into a screenBrightness of 0.2.
	 */
	private void getLight() {
		light = sp.getInt("light", 2);
	}

	/**
	 * defaultSize has to be set from the dimension resource before this runs, or the fallback
	 * would be 0; onCreate does this first.
	 */
	private void getSize() {
		size = sp.getInt("size", defaultSize);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_read);
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		// Load ads into Interstitial Ads
		mInterstitialAd.loadAd(new AdRequest.Builder().build());
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mContext = getBaseContext();
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		readHeight = screenHeight;
		// This must come before getSize further down, because getSize falls back to this value.
		defaultSize = (int) getResources().getDimension(R.dimen.textsize_medium);
		touchMargin = (int) getResources().getDimension(R.dimen.touchmargin);
		// Both bitmaps cover the whole screen at 4 bytes per pixel, so at 1080x1920 each one is
		// about 8.3 MB.
		mCurPageBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
		mNextPageBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
		mCurPageCanvas = new Canvas(mCurPageBitmap);
		mNextPageCanvas = new Canvas(mNextPageBitmap);
		mPageWidget = new PageWidget(this, screenWidth, readHeight);
		((RelativeLayout) findViewById(R.id.readlayout)).addView(mPageWidget);

		Intent intent = this.getIntent();
		// The book path and the index file path arrive as the "aaa" and "bbb" extras.
		bookPath = intent.getStringExtra("aaa");
		indexPath = intent.getStringExtra("bbb");
		// If reading the index throws IOException, indexItems stays empty.
		try {
			// A missing index file raises FileNotFoundException, which is an IOException, so it
			// also leaves the index empty and bookBtn5 then shows an empty list.
			InputStream inputStream = new FileInputStream(indexPath);
			indexItems = new XmlPullParserHandler().parse(inputStream);
		} catch (IOException e) {
			e.printStackTrace();
		}

		mPageWidget.setBitmaps(mCurPageBitmap, mCurPageBitmap);
		// The listener uses pagefactory and editor, which are assigned further down in onCreate;
		// it only runs once touches arrive.
		mPageWidget.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (v == mPageWidget) {
					if (!show) {
						// With the menus hidden, a DOWN event is sorted by x. With width 1080 and
						// margin 100, x from 440 to 640 opens the menus, x ≤ 440 goes back a page,
						// and x ≥ 640 goes forward.
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							// readHeight equals screenHeight here, so this only passes through
							// touches at the very bottom edge.
							if (event.getY() > readHeight) {
								return false;
							}
							pagefactory.onDraw(mCurPageCanvas);
							if (event.getX() >= ((screenWidth / 2) - touchMargin)
									&& event.getX() <= ((screenWidth / 2) + touchMargin)) {
								getWindow().addFlags(
										WindowManager.LayoutParams.FLAG_FULLSCREEN);
								show = true;
								popBottom();
								popTop();
							}
							if (event.getX() <= ((screenWidth / 2) - touchMargin)) {
								try {
									// begin and word are read right after the move, before the
									// first-page check below.
									pagefactory.prePage();
									begin = pagefactory.getM_mbBufBegin();
									word = pagefactory.getFirstLineText();
								} catch (IOException e) {
									e.printStackTrace();
								}
								if (pagefactory.isfirstPage()) {
									Toast.makeText(mContext,
											"当前是第一页", Toast.LENGTH_SHORT)
											.show();
									// Returning here skips the redraw and the saving of begin and
									// percent below, so a refused page turn stores nothing.
									return false;
								}
								pagefactory.onDraw(mCurPageCanvas);
								percent = pagefactory.getPercent();
							}
							if (event.getX() >= ((screenWidth / 2) + touchMargin)) {
								try {
									pagefactory.nextPage();
									begin = pagefactory.getM_mbBufBegin();
									word = pagefactory.getFirstLineText();
								} catch (IOException e) {
									e.printStackTrace();
								}
								if (pagefactory.islastPage()) {
									Toast.makeText(mContext,
											"已经是最后一页了", Toast.LENGTH_SHORT)
											.show();
									// As with the first page, the return skips the redraw and the
									// save.
									return false;
								}
								pagefactory.onDraw(mCurPageCanvas);
								percent = pagefactory.getPercent();
							}
							mPageWidget.setBitmaps(mCurPageBitmap,
									mCurPageBitmap);
						}
						// This runs for every touch event while the menus are hidden, not only
						// DOWN. Move and up events rewrite the same begin and percent, and
						// PageWidget's own onTouchEvent decides whether the event is consumed.
						editor.putInt(bookPath + "begin", begin).apply();
						editor.putString(bookPath + "percent", percent).apply();
						return mPageWidget.onTouchEvent(event);
					}
					// While the menus are shown, only a DOWN inside the central band closes them;
					// every other touch returns false.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						if (event.getX() >= ((screenWidth / 2) - touchMargin)
								&& event.getX() <= ((screenWidth / 2) + touchMargin)) {
							getWindow().clearFlags(
									WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
							show = false;
							mPopupWindow.dismiss();
							mPopupWindow1.dismiss();
							popDismiss();
						}
					}
				}
				return false;
			}
		});

		// The popups have to exist before popBottom, popTop or setToolPop can show them.
		setPop();

		sp = getSharedPreferences("config", MODE_PRIVATE);
		editor = sp.edit();
		getSize();
		getLight();
		lp = getWindow().getAttributes();
		// For example, a saved light of 5 sets the window brightness to 0.5.
		lp.screenBrightness = light / 10.0f;
		getWindow().setAttributes(lp);
		pagefactory = new BookPageFactory(this, screenWidth, readHeight);
		// The background is saved as the id of the chosen radio button. The default 0 matches no
		// id and takes the else branch, which uses the same colours as bgRadio1.
		int background = sp.getInt("background", 0);
		if (background == R.id.bgRadio0) {
			pagefactory.setM_textColor(Color.rgb(28, 28, 28));
			pagefactory.setM_bgColor(Color.WHITE);
			mPageWidget.setMbgColor(Color.WHITE);
		} else if (background == R.id.bgRadio1) {
			pagefactory.setM_textColor(Color.rgb(28, 28, 28));
			pagefactory.setM_bgColor(Color.rgb(0xff, 0xf5, 0xee));
			mPageWidget.setMbgColor(Color.rgb(0xff, 0xf5, 0xee));
		} else if (background == R.id.bgRadio2) {
			pagefactory.setM_textColor(Color.rgb(28, 28, 28));
			pagefactory.setM_bgColor(Color.rgb(0xee, 0xe5, 0xde));
			mPageWidget.setMbgColor(Color.rgb(0xee, 0xe5, 0xde));
		} else if (background == R.id.bgRadio3) {
			pagefactory.setM_textColor(Color.rgb(128, 128, 128));
			pagefactory.setM_bgColor(Color.BLACK);
			mPageWidget.setMbgColor(Color.BLACK);
		} else {
			pagefactory.setM_textColor(Color.rgb(28, 28, 28));
			pagefactory.setM_bgColor(Color.rgb(0xff, 0xf5, 0xee));
			mPageWidget.setMbgColor(Color.rgb(0xff, 0xf5, 0xee));
		}
		// Line spacing is also stored as a radio button id, and the default falls to 0.5, the same
		// as lsRadio1.
		int lineSpacing = sp.getInt("linespace", 0);
		if (lineSpacing == R.id.lsRadio0) {
			pagefactory.setLineSpacing(0.25f);
		} else if (lineSpacing == R.id.lsRadio1) {
			pagefactory.setLineSpacing(0.5f);
		} else if (lineSpacing == R.id.lsRadio2) {
			pagefactory.setLineSpacing(0.75f);
		} else {
			pagefactory.setLineSpacing(0.5f);// 默认是0.5
		}

		// The resume offset is kept per book under the book path plus "begin"; 0 opens at the
		// start.
		begin = sp.getInt(bookPath + "begin", 0);

		try {
			// The book is opened at the saved offset, then the font size is applied and the first
			// page drawn. If opening fails, only a toast is shown and percent keeps its earlier
			// value.
			pagefactory.openbook(bookPath, begin);
			pagefactory.setM_fontSize(size);
			pagefactory.onDraw(mCurPageCanvas);
			percent = pagefactory.getPercent();
		} catch (IOException e1) {
			Toast.makeText(this, "打开电子书失败", Toast.LENGTH_SHORT).show();
		}
		// markhelper is assigned last; the two bookmark buttons in tool panel 3 depend on it.
		markhelper = new MarkHelper(this);
	}

	@Override
	protected void onDestroy() {
		// The popups are dismissed while the window still exists, before the superclass tears the
		// activity down.
		clear();
		super.onDestroy();
		pagefactory = null;
		mPageWidget = null;
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.read, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Back and Menu are consumed here, Menu to be handled in onKeyUp; other keys, such as volume,
	 * go on to the system. Back closes the menus when shown, otherwise it returns to MainActivity
	 * and finishes.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (show) {
				popDismiss();
				getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
				show = false;
				mPopupWindow.dismiss();
				mPopupWindow1.dismiss();
			} else {
				Intent intent = new Intent(getApplicationContext(),
						MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				this.finish();
			}
			//ads
			Random random = new Random();
			int chance = random.nextInt(10) + 1;
			if (chance > 4 && mInterstitialAd.isLoaded()) {
				mInterstitialAd.show();
			} else {
				Log.d("TAG", "The interstitial wasn't loaded yet.");
			}

		}
		// Back and Menu are reported as handled whatever branch ran above.
		return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU
				|| super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// On release, Menu toggles the menus the same way a tap in the central band does.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (show) {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				show = false;
				mPopupWindow.dismiss();
				mPopupWindow1.dismiss();
				popDismiss();
			} else {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				show = true;
				popBottom();
				popTop();
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * This also fires when setProgress is called from code, so the plus and minus buttons in the
	 * tool panels pass through here as well.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
								  boolean fromUser) {
		int progress1;
		switch (seekBar.getId()) {
			case R.id.seekBar1:
				setSize();
				pagefactory.setM_fontSize(size);
				// Setting both the factory's begin and end to begin re-anchors the page, so
				// postInvalidateUI lays it out again from the same start at the new size.
				pagefactory.setM_mbBufBegin(begin);
				pagefactory.setM_mbBufEnd(begin);
				postInvalidateUI();
				break;
			case R.id.seekBar2:
				light = seekBar2.getProgress();
				setLight();
				lp.screenBrightness = light / 10.0f;
				getWindow().setAttributes(lp);
				break;
			case R.id.seekBar4:
				progress1 = seekBar4.getProgress();
				String readPercent = progress1 + "%";
				markEdit4.setText(readPercent);
				// For example, 37% of a buffer length of 200000 gives begin = 74000. The product
				// is int arithmetic, so this holds while the length stays at or below 2^31 / 100,
				// about 21.4 million.
				begin = (progress1 * pagefactory.getM_mbBufLen()) / 100;
				editor.putString(bookPath + "percent", readPercent).commit();
				editor.putInt(bookPath + "begin", begin).commit();
				pagefactory.setM_mbBufBegin(begin);
				pagefactory.setM_mbBufEnd(begin);
				postInvalidateUI();
				// At 100%, begin equals the buffer length, so prePage steps back one page and the
				// last full page is shown.
				if (progress1 == 100) {
					try {
						pagefactory.prePage();
						begin = pagefactory.getM_mbBufBegin();
						pagefactory.setM_mbBufBegin(begin);
						pagefactory.setM_mbBufEnd(begin);
						postInvalidateUI();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				break;
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	/**
	 * The font size is the progress added to textsize_small. If the small size is 24 px, a
	 * progress of 10 gives 34 px; setToolPop(1) does the reverse by setting progress = size −
	 * small.
	 */
	private void setSize() {
		try {
			int size1 = (int) getResources().getDimension(R.dimen.textsize_small);
			size = seekBar1.getProgress() + size1;
			editor.putInt("size", size);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setLight() {
		try {
			// light is read from the seek bar again, so callers outside onProgressChanged also
			// save the slider's current value.
			light = seekBar2.getProgress();
			editor.putInt("light", light);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setPop() {
		// All seven views are inflated once. The bottom menu has a fixed popwindow_height, and the
		// others wrap their content.
		int height = (int) getResources().getDimension(R.dimen.popwindow_height);
		popupView = getLayoutInflater().inflate(R.layout.bookpop, null);
		mPopupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, height);
		popupView1 = getLayoutInflater().inflate(R.layout.toppop, null);
		mPopupWindow1 = new PopupWindow(popupView1, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		toolpop = getLayoutInflater().inflate(R.layout.toolpop, null);
		mToolpop = new PopupWindow(toolpop, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		toolpop1 = getLayoutInflater().inflate(R.layout.tool11, null);
		mToolpop1 = new PopupWindow(toolpop1, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		toolpop2 = getLayoutInflater().inflate(R.layout.tool22, null);
		mToolpop2 = new PopupWindow(toolpop2, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		toolpop3 = getLayoutInflater().inflate(R.layout.tool33, null);
		mToolpop3 = new PopupWindow(toolpop3, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		toolpop4 = getLayoutInflater().inflate(R.layout.tool44, null);
		mToolpop4 = new PopupWindow(toolpop4, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Shows one tool panel at the poptool_height offset above the bottom edge and dismisses the
	 * other three. It binds that panel's controls each time, so the listeners are set again on
	 * every opening.
	 */
	public void setToolPop(int tool) {

		int height = (int) getResources().getDimension(R.dimen.poptool_height);

		if (tool == 1) {
			mToolpop1.showAtLocation(mPageWidget, Gravity.BOTTOM, 0,
					height);

			linespacing0 = (RadioButton) toolpop1.findViewById(R.id.lsRadio0);
			linespacing1 = (RadioButton) toolpop1.findViewById(R.id.lsRadio1);
			linespacing2 = (RadioButton) toolpop1.findViewById(R.id.lsRadio2);
			seekBar1 = (SeekBar) toolpop1.findViewById(R.id.seekBar1);
			int size1 = (int) getResources().getDimension(R.dimen.textsize_small);
			seekBar1.setProgress(size - size1);
			seekBar1.setOnSeekBarChangeListener(this);
			ImageButton seekBarMinus = (ImageButton) toolpop1
					.findViewById(R.id.seekBar1Minus);
			seekBarMinus.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int progress = seekBar1.getProgress();
					// The size buttons step by 4 pixels; SeekBar clamps the result to its range,
					// so pressing minus at 0 stays at 0.
					seekBar1.setProgress(progress - 4);
				}
			});
			ImageButton seekBarPlus = (ImageButton) toolpop1
					.findViewById(R.id.seekBar1Plus);
			seekBarPlus.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int progress = seekBar1.getProgress();
					seekBar1.setProgress(progress + 4);
				}
			});

			mToolpop2.dismiss();
			mToolpop3.dismiss();
			mToolpop4.dismiss();
		}
		if (tool == 2) {
			mToolpop2.showAtLocation(mPageWidget, Gravity.BOTTOM, 0,
					height);

			seekBar2 = (SeekBar) toolpop2.findViewById(R.id.seekBar2);
			backGround0 = (RadioButton) toolpop2.findViewById(R.id.bgRadio0);
			backGround1 = (RadioButton) toolpop2.findViewById(R.id.bgRadio1);
			backGround2 = (RadioButton) toolpop2.findViewById(R.id.bgRadio2);
			backGround3 = (RadioButton) toolpop2.findViewById(R.id.bgRadio3);
			// Brightness is read again from the preferences so that the slider shows the saved
			// value.
			getLight();
			seekBar2.setProgress(light);
			seekBar2.setOnSeekBarChangeListener(this);
			ImageButton seekBarMinus = (ImageButton) toolpop2
					.findViewById(R.id.seekBar2Minus);
			seekBarMinus.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int progress = seekBar2.getProgress();
					seekBar2.setProgress(progress - 1);
				}
			});
			ImageButton seekBarPlus = (ImageButton) toolpop2
					.findViewById(R.id.seekBar2Plus);
			seekBarPlus.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int progress = seekBar2.getProgress();
					seekBar2.setProgress(progress + 1);
				}
			});

			mToolpop1.dismiss();
			mToolpop3.dismiss();
			mToolpop4.dismiss();
		}
		if (tool == 3) {
			mToolpop3.showAtLocation(mPageWidget, Gravity.BOTTOM, 0,
					height);

			imageBtn3_1 = (ImageButton) toolpop3.findViewById(R.id.imageBtn3_1);
			imageBtn3_2 = (ImageButton) toolpop3.findViewById(R.id.imageBtn3_2);
			imageBtn3_1.setOnClickListener(this);
			imageBtn3_2.setOnClickListener(this);

			mToolpop1.dismiss();
			mToolpop2.dismiss();
			mToolpop4.dismiss();
		}
		if (tool == 4) {
			mToolpop4.showAtLocation(mPageWidget, Gravity.BOTTOM, 0,
					height);
			seekBar4 = (SeekBar) toolpop4.findViewById(R.id.seekBar4);
			markEdit4 = (TextView) toolpop4.findViewById(R.id.markEdit4);
			double beginPercent = begin;
			double totalPercent = pagefactory.getM_mbBufLen();
			DecimalFormat df = new DecimalFormat("#0");
			// This is the reading position in percent, with a zero length giving 0% instead of a
			// division by zero.
			float percent = totalPercent == 0 ? 0 : (float) (beginPercent / totalPercent) * 100;
			String readPercent = df.format(percent) + "%";
			markEdit4.setText(readPercent);
			int p = Integer.parseInt(df.format(percent));
			// The listener is detached so that setting the rounded progress doesn't run the
			// seekBar4 branch. For example, begin 74123 of 200000 shows as 37%, which would
			// otherwise jump to 74000 and overwrite the saved position.
			seekBar4.setOnSeekBarChangeListener(null);
			seekBar4.setProgress(p);
			seekBar4.setOnSeekBarChangeListener(this);
			ImageButton seekBarMinus = (ImageButton) toolpop4
					.findViewById(R.id.seekBar4Minus);
			seekBarMinus.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int progress = seekBar4.getProgress();
					seekBar4.setProgress(progress - 1);
				}
			});
			ImageButton seekBarPlus = (ImageButton) toolpop4
					.findViewById(R.id.seekBar4Plus);
			seekBarPlus.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int progress = seekBar4.getProgress();
					seekBar4.setProgress(progress + 1);
				}
			});

			mToolpop1.dismiss();
			mToolpop2.dismiss();
			mToolpop3.dismiss();
		}
	}

	/**
	 * Shows the bottom menu at the screen bottom and routes its four buttons to onClick; the
	 * lookups repeat on every show.
	 */
	public void popBottom() {
		//Find View
		mPopupWindow.showAtLocation(mPageWidget, Gravity.BOTTOM, 0, 0);
		bookBtn1 = (ImageButton) popupView.findViewById(R.id.bookBtn1);
		bookBtn2 = (ImageButton) popupView.findViewById(R.id.bookBtn2);
		bookBtn3 = (ImageButton) popupView.findViewById(R.id.bookBtn3);
		bookBtn4 = (ImageButton) popupView.findViewById(R.id.bookBtn4);
		bookBtn1.setOnClickListener(this);
		bookBtn2.setOnClickListener(this);
		bookBtn3.setOnClickListener(this);
		bookBtn4.setOnClickListener(this);
	}

	/**
	 * Shows the top bar and routes its index and home buttons to onClick.
	 */
	public void popTop() {
		//Find View
		mPopupWindow1.showAtLocation(mPageWidget, Gravity.TOP, 0, 0);
		bookBtn5 = (ImageButton) popupView1.findViewById(R.id.bookBtn5);
		bookBtn5.setOnClickListener(this);
		bookBtn6 = (ImageButton) popupView1.findViewById(R.id.bookBtn6);
		bookBtn6.setOnClickListener(this);
	}

	/**
	 * PopupWindow.dismiss does nothing on a popup that isn't showing, so all five panels can be
	 * dismissed without checking.
	 */
	public void popDismiss() {
		mToolpop.dismiss();
		mToolpop1.dismiss();
		mToolpop2.dismiss();
		mToolpop3.dismiss();
		mToolpop4.dismiss();
	}

	@Override
	public void onClick(View v) {
		int i;
		String[] s1;
		SQLiteDatabase markdb;
		String markWord;
		String time;
		switch (v.getId()) {
			// setToolPop runs first so the linespacing fields are assigned before setChecked uses
			// them. A missing preference checks the middle option, matching onCreate's 0.5
			// spacing.
			case R.id.bookBtn1:
				toolIndex = 1;
				setToolPop(toolIndex);
				savedId = sp.getInt("linespace", 0);
				if (savedId == R.id.lsRadio0) {
					linespacing0.setChecked(true);
				} else if (savedId == R.id.lsRadio1) {
					linespacing1.setChecked(true);
				} else if (savedId == R.id.lsRadio2) {
					linespacing2.setChecked(true);
				} else {
					linespacing1.setChecked(true);// 默认是中
				}
				break;
			case R.id.bookBtn2:
				toolIndex = 2;
				setToolPop(toolIndex);
				// A missing preference checks backGround1, whose colours onCreate uses for the
				// same default.
				savedId = sp.getInt("background", 0);
				if (savedId == R.id.bgRadio0) {
					backGround0.setChecked(true);
				} else if (savedId == R.id.bgRadio1) {
					backGround1.setChecked(true);
				} else if (savedId == R.id.bgRadio2) {
					backGround2.setChecked(true);
				} else if (savedId == R.id.bgRadio3) {
					backGround3.setChecked(true);
				} else {
					backGround1.setChecked(true);
				}
				break;
			case R.id.bookBtn3:
				toolIndex = 3;
				setToolPop(toolIndex);
				break;
			case R.id.bookBtn4:
				toolIndex = 4;
				setToolPop(toolIndex);
				break;
			case R.id.imageBtn3_1:
				markdb = markhelper.getWritableDatabase();
				// The timestamp is fixed-width with the most significant field first, so the "time
				// DESC" text sort used when listing gives the newest bookmark first.
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm ss", Locale.getDefault());
				Date curDate = new Date(System.currentTimeMillis());
				time = formatter.format(curDate);
				// If the first line of the page is empty, its second line becomes the bookmark
				// text.
				if (pagefactory.getFirstLineText().equals("")) {
					markWord = pagefactory.getSecondLineText();
				} else {
					markWord = pagefactory.getFirstLineText();
				}
				ContentValues values = new ContentValues();
				values.put("path", bookPath);
				// The bookmark stores the start offset of the shown page, which setBegin can later
				// jump back to.
				values.put("begin", begin);
				values.put("word", markWord);
				values.put("time", time);
				markdb.insert("markhelper", null, values);
				markdb.close();
				Toast.makeText(this, "书签添加成功", Toast.LENGTH_SHORT).show();
				percent = pagefactory.getPercent();
				editor.putString(bookPath + "percent", percent).commit();
				break;
			case R.id.imageBtn3_2:
				markdb = markhelper.getReadableDatabase();
				// Only this book's bookmarks are fetched, newest first. They are turned into
				// MarkVo records for BookMarkDialog, or a toast is shown when there are none.
				Cursor c = markdb.query("markhelper", new String[]{"begin", "word", "time"},
						"path = ?", new String[]{String.valueOf(bookPath)}, null, null, "time DESC");
				int count = c.getCount();
				if (count == 0) {
					Toast.makeText(this, "您还没有书签", Toast.LENGTH_SHORT).show();
				} else {
					ArrayList<MarkVo> records = new ArrayList<MarkVo>();
					while (c.moveToNext()) {
						markWord = c.getString(c.getColumnIndex("word"));
						time = c.getString(c.getColumnIndex("time"));
						int start = c.getInt(c.getColumnIndex("begin"));
						records.add(new MarkVo(markWord, start, time, bookPath));
					}
					new BookMarkDialog(this, records).show(getFragmentManager(), "markhelper");
				}
				markdb.close();
				c.close();
				// The menus close after the bookmark list is shown or found empty.
				clear();
				percent = pagefactory.getPercent();
				editor.putString(bookPath + "percent", percent).commit();
				mToolpop.dismiss();
				mToolpop3.dismiss();
				break;
			case R.id.bookBtn5:
				// The title array matches indexItems position for position, and null entries stay
				// null. This lets the position picked in BookIndexDialog be passed to readbook
				// unchanged.
				s1 = new String[indexItems.size()];
				for (i = 0; i < indexItems.size(); i++) {
					if (indexItems.get(i) != null) {
						s1[i] = indexItems.get(i).get("title");
					}
				}
				new BookIndexDialog(this, s1).show(getFragmentManager(), "index");
				clear();
				break;
			case R.id.bookBtn6:
				Intent intent = new Intent(getApplicationContext(),
						MainActivity.class);
				// If MainActivity is already in the task, CLEAR_TOP finishes the activities above
				// it, including this one.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				break;
		}
	}

	/**
	 * Jumps to an absolute buffer offset, such as a bookmark's stored begin.
	 */
	public void setBegin(int index) {
		begin = index;
		showNewPage();
	}

	/**
	 * Anchors both the factory's begin and end to begin so that currentPage lays out a page from
	 * there. It then draws it, saves percent and begin, and refreshes PageWidget. Unlike
	 * postInvalidateUI, it neither aborts an animation nor dismisses the top bar.
	 */
	private void showNewPage() {
		pagefactory.setM_mbBufBegin(begin);
		pagefactory.setM_mbBufEnd(begin);
		try {
			pagefactory.currentPage();
		} catch (IOException e) {
			e.printStackTrace();
		}
		pagefactory.onDraw(mCurPageCanvas);
		percent = pagefactory.getPercent();
		editor.putString(bookPath + "percent", percent).commit();
		editor.putInt(bookPath + "begin", begin).commit();
		mPageWidget.setBitmaps(mCurPageBitmap, mCurPageBitmap);
		mPageWidget.postInvalidate();
	}

	public void onRadioButtonClicked(View view) {

		// For background choices the background colour is applied even when unchecked, but the
		// text colour only when checked; the chosen id is saved in both cases.
		boolean checked = ((RadioButton) view).isChecked();

		// Check which radio button was clicked
		switch (view.getId()) {
			case R.id.bgRadio0:
				if (checked) {
					pagefactory.setM_textColor(Color.rgb(28, 28, 28));
				}
				pagefactory.setM_bgColor(Color.WHITE);
				mPageWidget.setMbgColor(Color.WHITE);
				editor.putInt("background", R.id.bgRadio0).commit();
				break;
			case R.id.bgRadio1:
				if (checked) {
					pagefactory.setM_textColor(Color.rgb(28, 28, 28));
				}
				pagefactory.setM_bgColor(Color.rgb(0xff, 0xf5, 0xee));
				mPageWidget.setMbgColor(Color.rgb(0xff, 0xf5, 0xee));
				editor.putInt("background", R.id.bgRadio1).commit();
				break;
			case R.id.bgRadio2:
				if (checked) {
					pagefactory.setM_textColor(Color.rgb(28, 28, 28));
				}
				pagefactory.setM_bgColor(Color.rgb(0xee, 0xe5, 0xde));
				mPageWidget.setMbgColor(Color.rgb(0xee, 0xe5, 0xde));
				editor.putInt("background", R.id.bgRadio2).commit();
				break;
			case R.id.bgRadio3:
				if (checked) {
					pagefactory.setM_textColor(Color.rgb(128, 128, 128));
				}
				pagefactory.setM_bgColor(Color.BLACK);
				mPageWidget.setMbgColor(Color.BLACK);
				editor.putInt("background", R.id.bgRadio3).commit();
				break;
			case R.id.lsRadio0:
				if (checked) {
					pagefactory.setLineSpacing(0.25f);
				}
				editor.putInt("linespace", R.id.lsRadio0).commit();
				break;
			case R.id.lsRadio1:
				if (checked) {
					pagefactory.setLineSpacing(0.5f);
				}
				editor.putInt("linespace", R.id.lsRadio1).commit();
				break;
			case R.id.lsRadio2:
				if (checked) {
					pagefactory.setLineSpacing(0.75f);
				}
				editor.putInt("linespace", R.id.lsRadio2).commit();
				break;
		}
		// setLight saves brightness from seekBar2. Its catch-all means that if the brightness
		// panel has never been opened, the exception from the null seekBar2 is only logged.
		setLight();
		// Re-anchoring at begin lays out the same page again with the new colours or spacing.
		pagefactory.setM_mbBufBegin(begin);
		pagefactory.setM_mbBufEnd(begin);
		postInvalidateUI();
	}

	public void readbook(int position) {
		String[] s1 = new String[indexItems.size()];
		for (int i = 0; i < indexItems.size(); i++) {
			if (indexItems.get(i) != null) {
				s1[i] = indexItems.get(i).get("number");
			}
		}
		// The index entry's "number" is parsed with Integer.decode, which accepts decimal, 0x or #
		// hex, and leading-zero octal: "0x1F" gives 31 and "010" gives 8. A null or non-numeric
		// entry throws.
		begin = Integer.decode(s1[position]);
		showNewPage();
	}

	/**
	 * Cancels any page-turn animation and hides the top bar. It then lays out the page again from
	 * the factory's current begin, which callers set just before, draws it, saves percent and
	 * begin, and refreshes the widget.
	 */
	protected void postInvalidateUI() {
		mPageWidget.abortAnimation();
		getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		mPopupWindow1.dismiss();

		try {
			pagefactory.currentPage();
		} catch (IOException e) {
			e.printStackTrace();
		}
		pagefactory.onDraw(mCurPageCanvas);
		percent = pagefactory.getPercent();
		editor.putString(bookPath + "percent", percent).commit();
		editor.putInt(bookPath + "begin", begin).commit();
		mPageWidget.setBitmaps(mCurPageBitmap, mCurPageBitmap);
		mPageWidget.postInvalidate();
	}
}
