package com.selrotor.woaidushu;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a cover into the ImageView it was made for. The view holds a DownloadedDrawable
 * bound to its newest task, and only that task may set the bitmap, so a recycled row never shows
 * an older row's cover.
 */
public class ImageDownloaderTask extends AsyncTask<String, Void, Bitmap> {

	private volatile String url;
	private final WeakReference<ImageView> imageViewReference;

	public ImageDownloaderTask(ImageView imageView) {
		imageViewReference = new WeakReference<ImageView>(imageView);
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		url = params[0];
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream input = connection.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(input);
			input.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		ImageView imageView = imageViewReference.get();
		if (isCancelled() || bitmap == null || imageView == null) {
			return;
		}
		if (getTask(imageView) == this) {
			imageView.setImageBitmap(bitmap);
		}
	}

	/**
	 * True when the view has no task, or a task for another url (which is cancelled); false when
	 * the same url is already loading into it.
	 */
	public static boolean cancelPotentialDownload(String url, ImageView imageView) {
		ImageDownloaderTask task = getTask(imageView);
		if (task != null) {
			if (task.url != null && task.url.equals(url)) {
				return false;
			}
			task.cancel(true);
		}
		return true;
	}

	private static ImageDownloaderTask getTask(ImageView imageView) {
		Drawable drawable = imageView.getDrawable();
		if (drawable instanceof DownloadedDrawable) {
			return ((DownloadedDrawable) drawable).taskReference.get();
		}
		return null;
	}

	/** A plain grey placeholder shown while the cover loads; it binds the view to its task. */
	public static class DownloadedDrawable extends ColorDrawable {
		private final WeakReference<ImageDownloaderTask> taskReference;

		public DownloadedDrawable(ImageDownloaderTask task) {
			super(Color.LTGRAY);
			taskReference = new WeakReference<ImageDownloaderTask>(task);
		}
	}
}
