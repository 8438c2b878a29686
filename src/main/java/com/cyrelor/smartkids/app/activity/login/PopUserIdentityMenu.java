/*
 * Shows a fixed-size popup list of strings under an anchor view and reports taps through a
 * listener the caller supplies. One constructor takes the caller's list; the other loads a string
 * array resource. Both inflate the same layout and bind the list to the inner adapter, which reads
 * the list on every redraw. A caller sets the listener, calls showPop, and in the listener can
 * turn the tapped position into its string with getItem, then close the popup with closePop.
 */
package com.cyrelor.smartkids.app.activity.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyrelor.smartkids.R;

import java.util.Arrays;
import java.util.List;

@SuppressLint("InflateParams")
public class PopUserIdentityMenu {
	private Context context;
	private ListView listView;
	private PopupWindow popupWindow;
	private PopAdapter adapter;

	private List<String> identitiesList;

	public PopUserIdentityMenu(Context context, List<String> temList) {
		this.context = context;
		this.identitiesList = temList;
		View view = LayoutInflater.from(context).inflate(
				R.layout.pop_user_identity_window, null);
		listView = (ListView) view.findViewById(R.id.lv_pop_user_identity);
		adapter = new PopAdapter();
		listView.setAdapter(adapter);
		// Width and height are in pixels: 500 by 300 here, 400 by 300 in the resource constructor.
		popupWindow = new PopupWindow(view, 500, 300);
		// With a background set, the outside-touch setting applied in showPop can dismiss the
		// popup on older platform versions.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
	}
	
	public PopUserIdentityMenu(Context context){
		this.context = context;
		String[] items = context.getResources().getStringArray(R.array.array_position);
		// Arrays.asList returns a fixed-size list backed by the resource array, which is enough
		// here because the menu only reads it.
		this.identitiesList =  Arrays.asList(items);
		View view = LayoutInflater.from(context).inflate(
				R.layout.pop_user_identity_window, null);
		listView = (ListView) view.findViewById(R.id.lv_pop_user_identity);
		adapter = new PopAdapter();
		listView.setAdapter(adapter);
		popupWindow = new PopupWindow(view, 400, 300);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
	}

	public String getItem(int index) {
		// Delegates to the adapter, so the index must lie between 0 and size minus 1, or List.get
		// throws IndexOutOfBoundsException.
		return adapter.getItem(index);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listen) {
		listView.setOnItemClickListener(listen);
	}

	/**
	 * The parameter is the anchor view; the popup drops 25 pixels right of it and lower by the
	 * popmenu_yoff dimension. Focus and outside touch are set after showing, and update() applies
	 * them to the window that is already open.
	 */
	public void showPop(View xoff) {
		popupWindow.showAsDropDown(xoff, 25, context.getResources().getDimensionPixelSize(R.dimen.popmenu_yoff));
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
	}

	public void closePop(){
		popupWindow.dismiss();
	}

	public boolean getStatue() {
		return popupWindow.isShowing();
	}

	private class PopAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return identitiesList.size();
		}

		@Override
		public String getItem(int index) {
			return identitiesList.get(index);
		}

		@Override
		public long getItemId(int index) {
			// The row id is simply its position.
			return index;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A row is inflated only when the list has no recycled view to offer. The holder kept
			// in the view's tag then skips findViewById on reuse.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.pop_user_identity_item, null);
				holder.tvItem = (TextView) convertView
						.findViewById(R.id.tv_pop_user_identity_item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tvItem.setText(getItem(position));
			return convertView;
		}

		private class ViewHolder {
			TextView tvItem;
		}

	}

}
