/*
 * Feeds a ListView with one book row per map of strings. It uses the same list_item layout and
 * keys (title, author, cat1, cat2, imageUrl) as AdsAdapter but has no ad rows. getView reuses
 * recycled rows through a ViewHolder stored in each view's tag, so findViewById runs once per
 * inflated row, and cover images are started from download.
 */
package com.selrotor.woaidushu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class BookAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private ArrayList<HashMap<String, String>> listItem = null;

	public BookAdapter(Context context, ArrayList<HashMap<String, String>> list) {
		listItem = list;
		layoutInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return listItem.size();
	}

	public Object getItem(int position) {
		return listItem.get(position);
	}

	/**
	 * The id is just the position, so a row's id changes when items are inserted or removed above
	 * it.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		// Only a freshly inflated row looks up its child views; a recycled one already has its
		// holder in the tag.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.list_item, parent, false);
			holder = new ViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			holder.authorView = (TextView) convertView.findViewById(R.id.author);
			holder.cat1View = (TextView) convertView.findViewById(R.id.cat1);
			holder.cat2View = (TextView) convertView.findViewById(R.id.cat2);
			holder.imageView = (ImageView) convertView.findViewById(R.id.image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A key missing from the map gives null, which the TextView shows as empty text.
		holder.nameView.setText(listItem.get(position).get("title"));
		holder.authorView.setText(listItem.get(position).get("author"));
		holder.cat1View.setText(listItem.get(position).get("cat1"));
		holder.cat2View.setText(listItem.get(position).get("cat2"));
		
		if (holder.imageView != null) {
			download(listItem.get(position).get("imageUrl"), holder.imageView);
		}
		
		return convertView;
	}
	
	/**
	 * Loading starts only when ImageDownloaderTask.cancelPotentialDownload returns true, and the
	 * task's DownloadedDrawable is put on the view before execute is called.
	 */
	private void download(String url, ImageView imageView) {
        if (ImageDownloaderTask.cancelPotentialDownload(url, imageView)) {
        	ImageDownloaderTask downloadTask = new ImageDownloaderTask(imageView);
        	ImageDownloaderTask.DownloadedDrawable downloadedDrawable = new ImageDownloaderTask.DownloadedDrawable(downloadTask);
            imageView.setImageDrawable(downloadedDrawable);
            downloadTask.execute(url);
        }
    }

	private class ViewHolder {
		TextView nameView;
		TextView authorView;
		TextView cat1View;
		TextView cat2View;
		ImageView imageView; 
	}

}
