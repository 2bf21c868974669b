/*
 * Shows a book's table of contents as a list in a dialog without a title. On a tap it tells the
 * hosting Read activity which entry was chosen, then closes. The entries are kept in the
 * fragment's arguments, so a recreated dialog still has them.
 */
package com.selrotor.woaidushu;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

@SuppressLint("ValidFragment")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class BookIndexDialog extends DialogFragment {

	private String[] index;

	/**
	 * The framework creates the dialog again with this after a restart; the entries are in its
	 * arguments.
	 */
	public BookIndexDialog() {
	}
	
	/**
	 * context is not used; the entries are only put in the arguments, where onCreateView reads
	 * them back.
	 */
	public BookIndexDialog(Context context,String[] index) {
		Bundle args = new Bundle();
		args.putStringArray("index", index);
		setArguments(args);
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		index = getArguments().getStringArray("index");
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = inflater.inflate(R.layout.bookindex, container);
		// Each string of the index array becomes one row, laid out with indexlist.
		ArrayAdapter<String> arrayAdapter=new ArrayAdapter<String>(this.getActivity().getApplicationContext(),R.layout.indexlist,index);
		ListView listView=(ListView) view.findViewById(R.id.lv_index);
		listView.setAdapter(arrayAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(android.widget.AdapterView<?> parent, View view,int position, long id) {
				((Read) BookIndexDialog.this.getActivity()).readbook(position);
				BookIndexDialog.this.dismiss();
			}
		});
		
		return view;
	}
}
