/*
 * A dropdown popup listing the city names from R.array.cities under an anchor view. Callers toggle
 * it with getStatue, showPop and closePop, receive taps through setOnItemClickListener, and read a
 * tapped name with getItem. PopAdapter serves the names into item rows, reusing recycled rows
 * through ViewHolder.
 */
package com.cyrelor.smartkids.app.activity.square.youji;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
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
    private PopupWindow popupWindow;
    private ListView listView;
    private PopAdapter adapter;
    private List<String> list;

    public PopCityMenu(Context context) {
        this.context = context;
        Resources res = context.getResources();
        // The list keeps the array order, so a tapped position matches the city's index in the
        // array, which callers turn into an area id.
        list = Arrays.asList(res.getStringArray(R.array.cities));

        View v = LayoutInflater.from(context).inflate(R.layout.pop_user_identity_window, null);
        listView = (ListView) v.findViewById(R.id.lv_pop_user_identity);
        adapter = new PopAdapter();
        listView.setAdapter(adapter);

        // Fixed size of 220 by 300 pixels.
        popupWindow = new PopupWindow(v, 220, 300);
        // A background drawable is what lets the popup react to outside touches.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    public String getItem(int position) {
        return (String) adapter.getItem(position);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }
    public void showPop(View anchor){
      // Shown 10 px to the right of the anchor, with its vertical offset taken from
      // R.dimen.popmenu_yoff.
      popupWindow.showAsDropDown(anchor, 10, context.getResources().getDimensionPixelSize(R.dimen.popmenu_yoff));
        // These flags are set after showing; update() applies them to the window already on
        // screen.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
    }

    public void closePop() {
        popupWindow.dismiss();
    }

    /**
     * True while the popup is on screen; callers use it to decide between showing and closing.
     */
    public boolean getStatue() {
        return popupWindow.isShowing();
    }

    private class ViewHolder {
        TextView tvItem;
    }

    private class PopAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is simply its position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Inflates a row only when no recycled view is supplied; otherwise it reuses the
            // holder stored in the view's tag.
            if (convertView == null) {
                holder = new ViewHolder();
               convertView = LayoutInflater.from(context).inflate(R.layout.pop_user_identity_item, null);
               holder.tvItem = (TextView) convertView.findViewById(R.id.tv_pop_user_identity_item);
               convertView.setTag(holder);
            } else {
               holder = (ViewHolder) convertView.getTag();
            }
            holder.tvItem.setText((String)getItem(position));
            return convertView;
        }

    }

}
