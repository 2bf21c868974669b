package com.selrotor.woaidushu;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Looper;

import booksite.BookSite;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The book-site stand-in for the tests, the app's databases, and waits for its background tasks. */
final class Site {

	private static BookSite site;

	/** Starts the stand-in once and points the app's HTTP requests at it. */
	static void start() throws Exception {
		if (site == null) {
			site = BookSite.startForApp();
		}
	}

	/** Runs the main looper until the condition holds; the AsyncTasks run on real threads. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** The activity that the given one started last, checked to be of the given class. */
	static Intent started(Activity from, Class<?> target) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue(intent != null && intent.getComponent().getClassName().equals(target.getName()));
		return intent;
	}

	/** Starts the activity for an Intent that the app sent. */
	static <T extends Activity> T launch(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** A book in the library, as the detail screen records it. */
	static void addBook(String id, String title, String time) {
		try (SQLiteDatabase db = new MyBook(RuntimeEnvironment.getApplication(), "myBook").getWritableDatabase()) {
			db.execSQL("insert into myBook (id, title, author, path, time, type, now, ready) values (?,?,?,?,?,2,0,null)",
					new Object[] { id, title, "作者" + id, "/books/" + id + ".txt", time });
		}
	}

	/** How many rows a query on a database of the app finds. */
	static int count(SQLiteOpenHelper helper, String sql, String... args) {
		try (SQLiteDatabase db = helper.getReadableDatabase(); Cursor c = db.rawQuery(sql, args)) {
			return c.getCount();
		}
	}
}
