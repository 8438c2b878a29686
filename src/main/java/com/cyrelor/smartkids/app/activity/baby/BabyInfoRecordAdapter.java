/*
 * Adapts a list of growth records to list rows, each showing the record date split into year and
 * month-day, plus weight in kg, height in cm, outdoor time in minutes and the condition name. Rows
 * reuse their views through a ViewHolder kept in the view tag. setBabyRecordBeans swaps the whole
 * list and notifies the list view.
 */
package com.cyrelor.smartkids.app.activity.baby;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyrelor.smartkids.R;
import com.cyrelor.smartkids.app.entity.BabyRecordBean;
import com.cyrelor.smartkids.common.util.CommonUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 类描述：宝宝记录适配器
 */
@SuppressLint("InflateParams")
public class BabyInfoRecordAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<BabyRecordBean> babyRecordBeans;
	private Context context;

	/**
	 * Construction goes through setBabyRecordBeans, so a null list becomes empty here as well.
	 */
	public BabyInfoRecordAdapter(Context context, List<BabyRecordBean> beans) {
		this.inflater = LayoutInflater.from(context);
		setBabyRecordBeans(beans);
		this.context = context;
	}

	/**
	 * 设置数据
	 */
	public void setBabyRecordBeans(List<BabyRecordBean> beans) {
		// A null list becomes an empty one, so getCount never reads a null list.
		if (beans == null) {
			babyRecordBeans = new ArrayList<BabyRecordBean>();
		} else {
			// The given list is kept as is, not copied.
			babyRecordBeans = beans;
		}
		notifyDataSetChanged();
	}

	// ************************************************************
	// / 以下为重写的方法
	// ************************************************************
	@Override
	public int getCount() {
		return babyRecordBeans.size();
	}

	@Override
	public BabyRecordBean getItem(int position) {
		return babyRecordBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions are used as ids, so ids do not stay stable across data changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder vh = null;
		// Each new row is inflated once and its text views are cached in a ViewHolder stored as
		// the view's tag; recycled rows read the holder back and skip the lookups.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.baby_basic_info_record_item, null);
			vh.tvYear = (TextView) convertView.findViewById(R.id.tv_item_baby_record_time_year);
			vh.tvMonthDay = (TextView) convertView.findViewById(R.id.tv_item_baby_record_time_month_day);
			vh.tvWeight = (TextView) convertView.findViewById(R.id.tv_item_baby_record_weight);
			vh.tvHeight = (TextView) convertView.findViewById(R.id.tv_item_baby_record_height);
			vh.tvOutTime = (TextView) convertView.findViewById(R.id.tv_item_baby_record_out_time);
			vh.tvCondition = (TextView) convertView.findViewById(R.id.tv_item_baby_record_condition);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		BabyRecordBean babyRecordBean = getItem(position);
		// The record time must be in "yyyy-MM-dd HH:mm:ss"; a parsed "2020-05-03 10:00:00" shows
		// as "2020年" and "05月03日".
		Date date = CommonUtil.parseTime(babyRecordBean.getRecordTime(), "yyyy-MM-dd HH:mm:ss");
		vh.tvYear.setText(CommonUtil.formatDate(date, "yyyy年"));
		vh.tvMonthDay.setText(CommonUtil.formatDate(date, "MM月dd日"));
		vh.tvWeight.setText(babyRecordBean.getWeight() + "kg");
		vh.tvHeight.setText(babyRecordBean.getHeight() + "cm");
		vh.tvOutTime.setText(babyRecordBean.getOutTime() + "min");
		// Condition is stored 1-based, so condition 1 shows the first entry of baby_condition.
		vh.tvCondition.setText(context.getResources().getStringArray(R.array.baby_condition)[babyRecordBean.getCondition() - 1]);
		return convertView;
	}

	// ************************************************************
	// / 以下为内部类
	// ************************************************************
	private class ViewHolder {
		private TextView tvYear;
		private TextView tvMonthDay;
		private TextView tvWeight;
		private TextView tvHeight;
		private TextView tvOutTime;
		private TextView tvCondition;
	}

}
