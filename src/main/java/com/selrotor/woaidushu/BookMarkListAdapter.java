/*
 * Adapts a list of MarkVo bookmarks to rows that show each mark's text and time, with a delete
 * image on every row. The adapter is also the click listener for those images. A click removes the
 * matching rows from the markhelper table, drops the mark from the list it was given and redraws
 * the list.
 */
package com.selrotor.woaidushu;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class BookMarkListAdapter  extends BaseAdapter implements View.OnClickListener  {

	private List<MarkVo> marks;
    private Context context;
    
    public BookMarkListAdapter(Context context,List<MarkVo> marks) {
    	this.marks =marks;
    	this.context = context;
	}

	public int getCount() {
		return marks.size();
	}

	public Object getItem(int position) {
		return marks.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		MarkVo mark = marks.get(position);
		
		if(convertView==null){
			LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInflater.inflate(R.layout.bookmark_item, parent,false);
		}
		TextView text1 = (TextView) convertView.findViewById(R.id.markText1);
		TextView text2 = (TextView) convertView.findViewById(R.id.markText2);
		text1.setText(mark.getText());
		text2.setText(mark.getTime());
		
		ImageView imgbtn = (ImageView) convertView.findViewById(R.id.markImage2);
		// Keeping the image unfocusable lets a tap elsewhere on the row still reach the ListView's
		// item click listener.
		imgbtn.setFocusableInTouchMode(false);  
		imgbtn.setFocusable(false);
		imgbtn.setOnClickListener(this);
		// The tag is reset on every call, so a recycled row always carries its current position.
		imgbtn.setTag(position);

		return convertView;
	}

	public void onClick(View v) {
		// Example: tapping the image on row 2 deletes every markhelper row with that mark's path
		// and time and removes marks.get(2). The rows below then move up and get new tags when
		// redrawn.
		int position = Integer.parseInt(v.getTag().toString());

		MarkHelper myHelper = new MarkHelper(context);
		String path = marks.get(position).getBookPath();
		String time = marks.get(position).getTime();
		SQLiteDatabase db = myHelper.getWritableDatabase();
		db.delete("markhelper", "path=? and time =?", new String[]{path, time});
		db.close();		
		// The list is the object passed in, so anyone else holding it, such as BookMarkDialog,
		// sees the removal too.
		marks.remove(position);
		
		BookMarkListAdapter.this.notifyDataSetChanged();
	}

}
