/*
 * Lists a book's bookmarks in a dialog without a title. When one is tapped, it hands that mark's
 * begin value to the hosting Read activity and closes. The marks are copied into an ArrayList kept
 * in the arguments, so a recreated dialog gets them back. BookMarkListAdapter shares that same
 * list and removes entries from it on delete, so the positions the click listener sees stay in
 * step with the rows.
 */
package com.selrotor.woaidushu;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({"ValidFragment", "NewApi"})
public class BookMarkDialog extends DialogFragment  {
	
	private List<MarkVo> marks;
	private Context context;
	
	/**
	 * The framework creates the dialog again with this after a restart; the marks are in its
	 * arguments.
	 */
	public BookMarkDialog() {
	}

	public BookMarkDialog(Context context, List<MarkVo> marks) {
		Bundle args = new Bundle();
		// putSerializable needs a Serializable object, which ArrayList is. Because this is a copy,
		// later deletions leave the caller's list untouched.
		args.putSerializable("marks", new ArrayList<MarkVo>(marks));
		setArguments(args);
	}
	
	@SuppressWarnings("unchecked")
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		marks = (List<MarkVo>) getArguments().getSerializable("marks");
		context = getActivity();
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = inflater.inflate(R.layout.bookmark, container);
		ListView listView=(ListView) view.findViewById(R.id.lv_mark);

		// The adapter receives this same list object, not a copy.
		listView.setAdapter(new BookMarkListAdapter(context, marks));
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(android.widget.AdapterView<?> parent, View view,int position, long id) {
				((Read) BookMarkDialog.this.getActivity()).setBegin(marks.get(position).getBegin());
				BookMarkDialog.this.dismiss();
			}
		});
 	
		return view;
	}

}
