/*
 * Feeds a ListView with book rows built from maps of strings and puts an ad in place of two
 * positions. getItemViewType marks positions 5 and 16 as type 0. For those positions getView
 * inflates a banner layout and requests an ad instead of showing that position's map. Every other
 * position reuses a list_item row through a ViewHolder kept in the view's tag and fills it from
 * the keys title, author, cat1, cat2 and imageUrl, with cover images started through download.
 */
package com.selrotor.woaidushu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.HashMap;

public class AdsAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private ArrayList<HashMap<String, String>> listItem = null;

	public AdsAdapter(Context context, ArrayList<HashMap<String, String>> list) {
		listItem = list;
		layoutInflater = LayoutInflater.from(context);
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

	/**
	 * getItemViewType returns only 0 or 1, which lies in the range from 0 to this count minus 1
	 * that the list expects, so recycled ad rows and book rows are kept apart.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	//Return the View type associated with this position.
	@Override
	public int getItemViewType(int position){
		// Example: with 20 items, rows 5 and 16 show ads; with 10 items only row 5 does, and with
		// 5 or fewer items no ad appears.
		if (position == 5||position==16) return 0;
		return 1;
	} 
	
	// Type 0 rows show an ad; every other row is a standard book item.
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		int rowType = getItemViewType(position);
		
		switch (rowType) {
			
			case 0:
				// Ad rows ignore convertView, so each time such a row is drawn a fresh layout is
				// inflated and a new ad request is sent.
				view = layoutInflater.inflate(R.layout.native_ads, parent, false);
				AdView adView = (AdView) view.findViewById(R.id.adView);
				AdRequest request = new AdRequest.Builder().build();
				adView.loadAd(request);
				break;
				
			default:
				ViewHolder holder; 
				
				// The list recycles rows by view type, so a non-null convertView here is a book
				// row that already holds its ViewHolder.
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

				holder.nameView.setText(listItem.get(position).get("title"));
				holder.authorView.setText(listItem.get(position).get("author"));
				holder.cat1View.setText(listItem.get(position).get("cat1"));
				holder.cat2View.setText(listItem.get(position).get("cat2"));
				
				if (holder.imageView != null) {
					download(listItem.get(position).get("imageUrl"), holder.imageView);
				}
				view = convertView;
				break;
		}
		return view;
	}
	
	/**
	 * A new task starts only when ImageDownloaderTask.cancelPotentialDownload returns true. Its
	 * DownloadedDrawable is set on the view before execute, so the view carries this task from the
	 * start of the download.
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
