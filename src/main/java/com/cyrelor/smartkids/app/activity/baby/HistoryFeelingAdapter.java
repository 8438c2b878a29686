package com.cyrelor.smartkids.app.activity.baby;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyrelor.smartkids.R;
import com.cyrelor.smartkids.app.entity.SignBean;
import com.cyrelor.smartkids.common.util.CommonUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 详细描述: 历史心情列表适配器
 * One row per mood: month and day, time, the text and whether it is public. With isOther set
 * (the moods of a followed user, PersonaldetailsActivity) only public moods are listed and the
 * public/private label is hidden; without it (the user's own history) every mood is listed with
 * its label.
 */
@SuppressLint("InflateParams")
public class HistoryFeelingAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<SignBean> signBeans;
	private boolean isOther;

	public HistoryFeelingAdapter(Context context, List<SignBean> signBeans, boolean _isOther) {
		this.inflater = LayoutInflater.from(context);
		this.isOther = _isOther;
		this.signBeans = new ArrayList<SignBean>();
		// A null list gives an empty adapter. The list is copied, so later changes to the
		// caller's list are not seen.
		if (signBeans != null) {
			for (SignBean each : signBeans) {
				if (each != null && (!isOther || each.getIsOpen() == 1)) {
					this.signBeans.add(each);
				}
			}
		}
	}

	@Override
	public int getCount() {
		return signBeans.size();
	}

	@Override
	public SignBean getItem(int position) {
		return signBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.baby_history_feeling_item, null);
			vh.tvMonth = (TextView) convertView.findViewById(R.id.tv_history_feeling_month);
			vh.tvDay = (TextView) convertView.findViewById(R.id.tv_history_feeling_day);
			vh.tvTime = (TextView) convertView.findViewById(R.id.tv_history_feeling_time);
			vh.tvContent = (TextView) convertView.findViewById(R.id.tv_history_feeling_content);
			vh.tvIsOpen = (TextView) convertView.findViewById(R.id.tv_history_feeling_is_open);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		SignBean signBean = getItem(position);
		// signTime is the server's createDate, "yyyy-MM-dd HH:mm:ss". Any other form is shown
		// as it is, in the time field.
		Date date = CommonUtil.parseTime(signBean.getSignTime(), "yyyy-MM-dd HH:mm:ss");
		if (date != null) {
			vh.tvMonth.setText(CommonUtil.formatDate(date, "M月"));
			vh.tvDay.setText(CommonUtil.formatDate(date, "d"));
			vh.tvTime.setText(CommonUtil.formatDate(date, "HH:mm"));
		} else {
			vh.tvMonth.setText("");
			vh.tvDay.setText("");
			vh.tvTime.setText(signBean.getSignTime() == null ? "" : signBean.getSignTime());
		}
		vh.tvContent.setText(signBean.getContext());
		if (isOther) {
			vh.tvIsOpen.setVisibility(View.GONE);
		} else {
			vh.tvIsOpen.setVisibility(View.VISIBLE);
			vh.tvIsOpen.setText(signBean.getIsOpen() == 1 ? R.string.history_feeling_open
					: R.string.history_feeling_not_open);
		}
		return convertView;
	}

	private class ViewHolder {
		TextView tvMonth;
		TextView tvDay;
		TextView tvTime;
		TextView tvContent;
		TextView tvIsOpen;
	}
}
