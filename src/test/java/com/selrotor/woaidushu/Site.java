package com.selrotor.woaidushu;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import booksite.BookSite;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** The book-site stand-in for the tests, and waits for the app's background tasks. */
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
}
