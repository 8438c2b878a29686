package com.cyrelor.smartkids.app.activity.baby;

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

/**
 * 详细描述: 宝宝健康状况选择菜单
 * A drop-down list of R.array.baby_condition, the same as PopUserIdentityMenu and on its layouts.
 * Position n is condition n + 1 (BabyInfoRecordActivity).
 */
@SuppressLint("InflateParams")
public class PopConditionMenu {
	private Context context;
	private ListView listView;
	private PopupWindow popupWindow;
	private PopAdapter adapter;

	private String[] conditions;

	public PopConditionMenu(Context context) {
		this.context = context;
		this.conditions = context.getResources().getStringArray(R.array.baby_condition);
		View view = LayoutInflater.from(context).inflate(
				R.layout.pop_user_identity_window, null);
		listView = (ListView) view.findViewById(R.id.lv_pop_user_identity);
		adapter = new PopAdapter();
		listView.setAdapter(adapter);
		// Fixed 400 x 300 pixel window, as PopUserIdentityMenu(Context).
		popupWindow = new PopupWindow(view, 400, 300);
		// Needed on older Android versions for the outside-touch dismissal set in showPop.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
	}

	public String getItem(int index) {
		return adapter.getItem(index);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listen) {
		listView.setOnItemClickListener(listen);
	}

	/**
	 * Opens below the anchor, 25 px right of its bottom-left corner.
	 */
	public void showPop(View anchor) {
		popupWindow.showAsDropDown(anchor, 25, context.getResources().getDimensionPixelSize(R.dimen.popmenu_yoff));
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// Applies focus and outside touch to the window already on screen.
		popupWindow.update();
	}

	public void closePop() {
		popupWindow.dismiss();
	}

	public boolean getStatue() {
		return popupWindow.isShowing();
	}

	private class PopAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return conditions.length;
		}

		@Override
		public String getItem(int index) {
			return conditions[index];
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tvItem;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.pop_user_identity_item, null);
				tvItem = (TextView) convertView.findViewById(R.id.tv_pop_user_identity_item);
				convertView.setTag(tvItem);
			} else {
				tvItem = (TextView) convertView.getTag();
			}
			tvItem.setText(getItem(position));
			return convertView;
		}
	}

}
