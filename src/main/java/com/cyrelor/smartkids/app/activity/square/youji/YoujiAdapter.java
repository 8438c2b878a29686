/*
 * Binds a list of YouJiBean items to list rows through the BaseAdapter contract. A row is inflated
 * from app_type_item_one only when the list offers no recycled view. Its child views are found
 * once into a ViewHolder, which is kept as the view's tag and reused on later binds. setYouJiBeans
 * replaces the data and triggers a redraw, after which getView fills each row from the item at its
 * position. isRenQi is fixed at construction and picks a rank image for the first ten rows or a
 * one-based number.
 */
package com.cyrelor.smartkids.app.activity.square.youji;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrelor.smartkids.R;
import com.cyrelor.smartkids.app.entity.YouJiBean;
import com.cyrelor.smartkids.common.util.CommonUtil;
import com.cyrelor.smartkids.common.util.ImageUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class YoujiAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<YouJiBean> youJiBeans;
	private ImageUtil imageUtil;
	/**
	 * When true, rows show a rank image from drawableTop; otherwise they show a number text.
	 */
	private boolean isRenQi;
	private int[] drawableTop;// 保存前十的数字的图片
	public YoujiAdapter(Context context, List<YouJiBean> youJiBeans,
			boolean _isRenQi) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		setYouJiBeans(youJiBeans);
		imageUtil = new ImageUtil();
		isRenQi = _isRenQi;
		// Index 0 holds no1 and index 9 holds no10, so a row's position picks its rank image.
		drawableTop = new int[]{
				R.drawable.no1, R.drawable.no2, R.drawable.no3, R.drawable.no4,
				R.drawable.no5, R.drawable.no6, R.drawable.no7, R.drawable.no8,
				R.drawable.no9, R.drawable.no10};
	}

	/**
	 * Cached child views of one row, stored as its tag so findViewById runs only once per inflated
	 * row.
	 */
	private class ViewHolder {
		ImageView ivItemTopNumber;
		TextView tvType;
		TextView tvTitle;
		TextView tvReaders;
		TextView tvReplys;
		ImageView ivSmallOne;
		ImageView ivSmallTwo;
		ImageView ivSmallThree;
		TextView tvDayOne;
		TextView tvDayTwo;
		TextView tvPayOne;
		TextView tvPayTwo;
		TextView tvTime;
		TextView tvItemNumber;
		View viewJudge;// 加精标志
		View viewPayDay;
	}
	
	/**
	 * Keeps the given list itself, not a copy, so edits the caller makes show only after
	 * notifyDataSetChanged. Null becomes an empty list, so getCount and getItem never see null.
	 */
	public void setYouJiBeans(List<YouJiBean> youJiBeans) {
		if (youJiBeans == null) {
			this.youJiBeans = new ArrayList<YouJiBean>();
		} else {
			this.youJiBeans = youJiBeans;
		}
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return youJiBeans.size();
	}

	@Override
	public YouJiBean getItem(int position) {
		return youJiBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View containView, ViewGroup viewGroup) {
		ViewHolder vh = null;
		if (containView == null) {
			vh = new ViewHolder();
			containView = inflater.inflate(R.layout.app_type_item_one, null);
			vh.ivItemTopNumber = (ImageView) containView.findViewById(R.id.iv_app_type_item_one_top_number);
			vh.ivSmallOne = (ImageView) containView.findViewById(R.id.iv_app_type_item_one_small_path_one);
			vh.ivSmallTwo = (ImageView) containView.findViewById(R.id.iv_app_type_item_one_small_path_two);
			vh.ivSmallThree = (ImageView) containView.findViewById(R.id.iv_app_type_item_one_small_path_three);
			vh.tvDayOne = (TextView) containView.findViewById(R.id.tv_app_type_item_one_day_one);
			vh.tvDayTwo = (TextView) containView.findViewById(R.id.tv_app_type_item_one_day_two);
			vh.tvPayOne = (TextView) containView.findViewById(R.id.tv_app_type_item_one_pay_one);
			vh.tvPayTwo = (TextView) containView.findViewById(R.id.tv_app_type_item_one_pay_two);
			vh.tvItemNumber = (TextView) containView.findViewById(R.id.tv_app_type_item_one_number);
			vh.tvReaders = (TextView) containView.findViewById(R.id.tv_app_type_item_one_readers);
			vh.tvReplys = (TextView) containView.findViewById(R.id.tv_app_type_item_one_replys);
			vh.tvTime = (TextView) containView.findViewById(R.id.tv_app_type_item_one_time);
			vh.tvTitle = (TextView) containView.findViewById(R.id.tv_app_type_item_one_title);
			vh.tvType = (TextView) containView.findViewById(R.id.tv_app_type_item_one_type);
			vh.viewJudge = containView.findViewById(R.id.view_app_type_item_one_judge);
			vh.viewPayDay = containView.findViewById(R.id.view_app_type_itme_one_pay_day);
			containView.setTag(vh);
		} else {
			vh = (ViewHolder) containView.getTag();
		}
		YouJiBean youJiBean = getItem(position);
		// The row is filled only when CommonUtil.isNotObject accepts the item; otherwise the view
		// goes back unchanged.
		if (CommonUtil.isNotObject(youJiBean)) {
			if (youJiBean.getJudge() == 1) {
				vh.viewJudge.setVisibility(View.VISIBLE);
			} else {
				vh.viewJudge.setVisibility(View.GONE);
			}
			vh.tvTitle.setText(youJiBean.getTitle());
			// Each known type sets the label, its color and the visibility of the price and days
			// panel, and that visibility is read further down. Any other type changes neither
			// tvType nor viewPayDay, so they keep the layout's or the recycled row's state.
			switch(youJiBean.getType()) {
				case 112:
					vh.tvType.setText(context.getResources().getString(R.string.txt_bin_fen));
					vh.tvType.setTextColor(context.getResources().getColor(R.color.color_type_one));
					vh.viewPayDay.setVisibility(View.VISIBLE);
					break;
				case 113:
					vh.tvType.setText(context.getResources().getString(R.string.txt_tuan_you));
					vh.tvType.setTextColor(context.getResources().getColor(R.color.color_type_two));
					vh.viewPayDay.setVisibility(View.VISIBLE);
					break;
				case 114:
					vh.tvType.setText(context.getResources().getString(R.string.txt_tie_shi));
					vh.tvType.setTextColor(context.getResources().getColor(R.color.color_type_three));
					vh.viewPayDay.setVisibility(View.GONE);
					break;
			}
			// Up to three ExplainBeans are shown. A slot with no ExplainBean is cleared, because a
			// recycled row may still show the previous images.
			if (youJiBean.getExplainBeans().size() > 0) {
				// The URL is a fixed base with the first ExplainBean's small image path appended.
				imageUtil.loadingImagechange("http://photos.example/app/" + youJiBean.getExplainBeans().get(0).getImageSmallPath(), vh.ivSmallOne);
			} else {
				vh.ivSmallOne.setImageDrawable(null);
			}
			if (youJiBean.getExplainBeans().size() > 1) {
				imageUtil.loadingImagechange("http://photos.example/app/" + youJiBean.getExplainBeans().get(1).getImageSmallPath(), vh.ivSmallTwo);
			} else {
				vh.ivSmallTwo.setImageDrawable(null);
			}
			if (youJiBean.getExplainBeans().size() > 2) {
				imageUtil.loadingImagechange("http://photos.example/app/" + youJiBean.getExplainBeans().get(2).getImageSmallPath(), vh.ivSmallThree);
			} else {
				vh.ivSmallThree.setImageDrawable(null);
			}
			// Relies on the switch above: types 112 and 113 get price and days filled, while 114
			// hides the panel and leaves those texts as they were.
			if (vh.viewPayDay.getVisibility() == View.VISIBLE) {
				vh.tvPayOne.setText("花费:");
				vh.tvPayTwo.setText(youJiBean.getPrice() + "元");
				vh.tvDayOne.setText("旅途:");
				vh.tvDayTwo.setText(youJiBean.getDays() + " 天");
			}
			// Counts become Strings first, since an int passed straight to setText is read as a
			// string resource id.
			vh.tvReaders.setText(youJiBean.getBrowse() + "");
			vh.tvReplys.setText(youJiBean.getReplys() + "");
			// Parsed with yyyy-MM-dd HH:mm:ss and shown as MM-dd HH:mm, so the year and seconds
			// are dropped.
			Date date = CommonUtil.parseTime(youJiBean.getCreateTime(), "yyyy-MM-dd HH:mm:ss");
			vh.tvTime.setText(CommonUtil.formatDate(date, "MM-dd HH:mm"));
			if (isRenQi) {
				vh.ivItemTopNumber.setVisibility(View.VISIBLE);
				// position indexes drawableTop directly; position 10 or more is past the array and
				// shows none.
				if (position < drawableTop.length) {
					vh.ivItemTopNumber.setImageResource(drawableTop[position]);
				} else {
					vh.ivItemTopNumber.setImageDrawable(null);
				}
				vh.tvItemNumber.setVisibility(View.GONE);
			} else {
				vh.ivItemTopNumber.setVisibility(View.GONE);
				// One-based: position 0 shows 1, position 4 shows 5.
				vh.tvItemNumber.setText((position + 1) + "");
				vh.tvItemNumber.setVisibility(View.VISIBLE);
			}
		}
		
		return containView;
	}

}
