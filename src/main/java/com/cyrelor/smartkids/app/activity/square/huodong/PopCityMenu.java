/*
 * Shows a fixed list of city names, read once from the activity_cities string array, as a
 * drop-down popup anchored under a given view. The constructor builds the popup, its list view and
 * the private adapter. Callers then attach an item-click listener, open the menu with showPop, and
 * pass the clicked position to getItem to read the chosen name. getStatue and closePop let a
 * caller toggle the menu.
 */
package com.cyrelor.smartkids.app.activity.square.huodong;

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
public class PopCityMenu {

	private Context context;
	
	private ListView listView;
	
	/**
	 * 下拉选择菜单
	 */
	private PopupWindow popupWindow;
	
	private PopAdapter adapter;
	
	private List<String> cityList;
	
	
	public PopCityMenu (Context context){
		this.context = context;
		// Arrays.asList gives a fixed-size list backed by the resource array, so the adapter's
		// count stays the same after construction.
		cityList = Arrays.asList(context.getResources().getStringArray(R.array.activity_cities));
		View v = LayoutInflater.from(context).inflate(R.layout.pop_user_identity_window, null);
		listView = (ListView)v.findViewById(R.id.lv_pop_user_identity);
		adapter = new PopAdapter();
		listView.setAdapter(adapter);
		// Width 220 and height 300 are raw pixels, not density-independent units.
		popupWindow = new PopupWindow(v, 220, 300);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
	}
	
	/**
	 * Delegates to the adapter, so a position outside 0 to count minus 1 throws
	 * IndexOutOfBoundsException from the backing list.
	 */
	public String getItem (int position){
		return adapter.getItem(position);
	}
	
	/**
	 * 设置点击监听器
	 */
	public void setOnItemClickListener (AdapterView.OnItemClickListener l){
		listView.setOnItemClickListener(l);
	}
	
	/**
	 * 下拉菜单展示
	 */
	public void showPop (View view){
		// The popup opens 10 pixels to the right of the anchor and lower by the popmenu_yoff
		// dimension. Because focusable and outside-touchable are set after it is shown, update()
		// is needed to apply them to the open window.
		popupWindow.showAsDropDown(view, 10, 
				context.getResources().getDimensionPixelSize(R.dimen.popmenu_yoff));
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
	}
	
	/**
	 * 下拉菜单隐藏
	 */
	public void closePop(){
		popupWindow.dismiss();
	}
	
	/**
	 * 下拉菜单状态<br />
	 * 返回true 显示 false 隐藏
	 */
	public boolean getStatue(){
		return popupWindow.isShowing();
	}
	
	private class PopAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return cityList.size();
		}

		@Override
		public String getItem(int position) {
			return cityList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row already carries its ViewHolder in its tag, so findViewById runs only
			// when a row is first inflated.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.pop_user_identity_item, null);
				holder.tvItem = (TextView)convertView.findViewById(R.id.tv_pop_user_identity_item);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			holder.tvItem.setText(getItem(position));
			return convertView;
		}
		
		private class ViewHolder{
			TextView tvItem;
		}
	}
}
