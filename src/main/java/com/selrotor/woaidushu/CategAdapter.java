/*
 * Binds each category map to a categ_item cell, reusing a recycled cell when the list offers one;
 * an item's id is just its position.
 */
package com.selrotor.woaidushu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/** Category cells: the name on the background drawable whose id the row holds under "color". */
public class CategAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private ArrayList<HashMap<String, String>> listItem = null;

	public CategAdapter(Context context, ArrayList<HashMap<String, String>> list) {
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

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.categ_item, parent, false);
		}
		// The inflated layout's root itself is used as the text view, so categ_item must have a
		// TextView as its root.
		TextView nameView = (TextView) convertView;
		nameView.setText(listItem.get(position).get("name"));
		// Turns the decimal text that CategActivity.readRow wrote back into the int drawable id.
		// Setting it on every bind matters, because a recycled cell still carries the previous
		// row's background.
		nameView.setBackgroundResource(Integer.parseInt(listItem.get(position).get("color")));
		return convertView;
	}
}
