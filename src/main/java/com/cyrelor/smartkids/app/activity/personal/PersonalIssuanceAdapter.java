/*
 * Supplies a caller-chosen number of cells, each inflated from the personal_issuance layout with a
 * caption picked by position: 0 talk, 1 travels, 2 nutrition, 3 answers. Items and ids are just
 * the position itself.
 */
package com.cyrelor.smartkids.app.activity.personal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyrelor.smartkids.R;

public class PersonalIssuanceAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	private View myView;
	private int index=0;
	private int bottomnum;

	public PersonalIssuanceAdapter(Context context,int bottomnum){  
		this.bottomnum = bottomnum;
		inflater = LayoutInflater.from(context);  
	} 

	@Override
	public int getCount() {
		return bottomnum;
	}

	/**
	 * Stores the position in index and invalidates the data set so the hosting view rebuilds every
	 * cell; getView does not read index.
	 */
	public void SetFocus(int position) {  
		index = position;  
		notifyDataSetInvalidated();  
	} 

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A new cell is inflated on each call; positions outside 0 to 3 get no caption set and
		// show the layout's own text.
		myView= inflater.inflate(R.layout.personal_issuance, null);  
		TextView tv = (TextView)myView.findViewById(R.id.personal_issuance_tv_bottom);
		if (position==0) {
			tv.setText(R.string.personal_issuance_talk);
		}
		if (position==1) {
			tv.setText(R.string.personal_issuance_travels);
		}
		if (position==2) {
			tv.setText(R.string.personal_issuance_nutrition);
		}
		if (position==3) {
			tv.setText(R.string.personal_issuance_answers);
		}
		return myView;
	}

}
