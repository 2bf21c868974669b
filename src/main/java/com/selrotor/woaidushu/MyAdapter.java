/*
 * Binds library maps to my_item rows, reusing recycled rows, and draws each cover from the app's
 * files directory. It holds the caller's own list, not a copy, so a delete removes the map from
 * MyActivity's list as well and then redraws.
 */
package com.selrotor.woaidushu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Library rows: title, author, percent read and the local cover. The delete control removes the
 * book through MainActivity.deleteBook and drops its row.
 */
public class MyAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private ArrayList<HashMap<String, String>> listItem = null;
	private Activity activity;

	public MyAdapter(Context context, ArrayList<HashMap<String, String>> list, Activity activity) {
		listItem = list;
		layoutInflater = LayoutInflater.from(context);
		this.activity = activity;
	}

	public int getCount() {
		return listItem.size();
	}

	public Object getItem(int position) {
		return listItem.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.my_item, parent, false);
		}
		// Captured as final so the delete listener acts on the map bound to this row now, not the
		// one shown before the view was recycled.
		final HashMap<String, String> item = listItem.get(position);
		((TextView) convertView.findViewById(R.id.name)).setText(item.get("title"));
		((TextView) convertView.findViewById(R.id.author)).setText(item.get("author"));
		((TextView) convertView.findViewById(R.id.percent)).setText(item.get("percent"));

		// The cover saved by the detail screen; a missing or empty file keeps the placeholder.
		ImageView imageView = (ImageView) convertView.findViewById(R.id.image);
		// The "imageUrl" value is a file name relative to the files directory, such as
		// pngFile4.png.
		File cover = new File(activity.getFilesDir(), item.get("imageUrl"));
		// BitmapFactory.decodeFile returns null for data it cannot decode, so an unreadable file
		// also ends in the placeholder.
		Bitmap bitmap = cover.length() > 0 ? BitmapFactory.decodeFile(cover.getPath()) : null;
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			// The placeholder is set explicitly so that a recycled row does not keep the previous
			// book's cover.
			imageView.setImageResource(R.drawable.cover);
		}

		// The listener is replaced on every bind, so a click always refers to the row's current
		// item.
		convertView.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MainActivity.deleteBook(item.get("id"));
				// Removing by object rather than by position stays correct even after earlier
				// deletes have shifted the positions.
				listItem.remove(item);
				notifyDataSetChanged();
			}
		});
		return convertView;
	}
}
