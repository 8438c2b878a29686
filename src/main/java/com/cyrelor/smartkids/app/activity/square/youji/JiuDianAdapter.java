/*
 * Binds a list of hotel beans to rows of the app_type_item_one layout for a ListView. Each row is
 * inflated once and its child views are cached in a ViewHolder stored as the row's tag. getView
 * then fills in the title, a type label and color, up to three thumbnails, price, evaluation,
 * counts and a shortened creation time. The isRenQi flag given to the constructor decides the rank
 * column: badge images for the first ten rows, or a plain 1-based number. The popularity screen
 * builds it with true and the hotel-type list with false.
 */
package com.cyrelor.smartkids.app.activity.square.youji;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrelor.smartkids.R;
import com.cyrelor.smartkids.app.entity.JiuDianBean;
import com.cyrelor.smartkids.common.util.CommonUtil;
import com.cyrelor.smartkids.common.util.ImageUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint("InflateParams")
public class JiuDianAdapter extends BaseAdapter {
	/**
	 * Used only to look up the type label strings and colors.
	 */
	private Context context;
	private List<JiuDianBean> jiuDianBeans;

	private LayoutInflater inflater;
	private ImageUtil imageUtil;
	private boolean isRenQi;
	/**
	 * Indexed by position: position 0 gets no1 and position 9 gets no10, so only the first ten
	 * rows carry a badge.
	 */
	private int[] drawableTop;

	public JiuDianAdapter(Context context, List<JiuDianBean> jiuDianBeans,
			boolean _isRenQi) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		imageUtil = new ImageUtil();
		setJiuDianBeans(jiuDianBeans);
		isRenQi = _isRenQi;

		drawableTop = new int[] { R.drawable.no1, R.drawable.no2,
				R.drawable.no3, R.drawable.no4, R.drawable.no5, R.drawable.no6,
				R.drawable.no7, R.drawable.no8, R.drawable.no9, R.drawable.no10 };
	}

	/**
	 * A null list becomes an empty one, so getCount and getItem never dereference null; a non-null
	 * list is kept by reference.
	 */
	public void setJiuDianBeans(List<JiuDianBean> jiuDianBeans) {
		if (jiuDianBeans == null) {
			this.jiuDianBeans = new ArrayList<JiuDianBean>();
		} else {
			this.jiuDianBeans = jiuDianBeans;
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return jiuDianBeans.size();
	}

	@Override
	public JiuDianBean getItem(int position) {
		return jiuDianBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, not the bean's id.
		return position;
	}

	@Override
	public View getView(final int position, View containView, ViewGroup viewGroup) {
		ViewHolder vh;
		// New row: inflate it and cache every child view once, so recycled rows skip findViewById.
		if (containView == null) {
			vh = new ViewHolder();

			containView = inflater.inflate(R.layout.app_type_item_one, null);

			vh.ivItemTopNumber = (ImageView) containView
					.findViewById(R.id.iv_app_type_item_one_top_number);

			vh.ivSmallOne = (ImageView) containView
					.findViewById(R.id.iv_app_type_item_one_small_path_one);
			vh.ivSmallTwo = (ImageView) containView
					.findViewById(R.id.iv_app_type_item_one_small_path_two);
			vh.ivSmallThree = (ImageView) containView
					.findViewById(R.id.iv_app_type_item_one_small_path_three);

			vh.tvDayOne = (TextView) containView
					.findViewById(R.id.tv_app_type_item_one_day_one);
			vh.tvDayTwo = (TextView) containView
					.findViewById(R.id.tv_app_type_item_one_day_two);
			vh.tvPayOne = (TextView) containView
					.findViewById(R.id.tv_app_type_item_one_pay_one);
			vh.tvPayTwo = (TextView) containView
					.findViewById(R.id.tv_app_type_item_one_pay_two);

			vh.tvItemNumber = (TextView) containView
					.findViewById(R.id.tv_app_type_item_one_number);
			vh.tvReaders = (TextView) containView
					.findViewById(R.id.tv_app_type_item_one_readers);
			vh.tvReplys = (TextView) containView
					.findViewById(R.id.tv_app_type_item_one_replys);
			vh.tvTime = (TextView) containView
					.findViewById(R.id.tv_app_type_item_one_time);
			vh.tvTitle = (TextView) containView
					.findViewById(R.id.tv_app_type_item_one_title);
			vh.tvType = (TextView) containView
					.findViewById(R.id.tv_app_type_item_one_type);

			vh.viewJudge = (View) containView
					.findViewById(R.id.view_app_type_item_one_judge);

			containView.setTag(vh);
		} else {
			vh = (ViewHolder) containView.getTag();
		}

		final JiuDianBean jiuDianBean = getItem(position);

		if (CommonUtil.isNotObject(jiuDianBean)) {
			// Only a judge value of exactly 1 shows the marker view; any other value hides it.
			if (jiuDianBean.getJudge() == 1) {
				vh.viewJudge.setVisibility(View.VISIBLE);
			} else {
				vh.viewJudge.setVisibility(View.GONE);
			}

			vh.tvTitle.setText(jiuDianBean.getName());

			// Codes 122, 123 and 124 each pick a label string and color; any other code leaves
			// tvType as it was.
			switch (jiuDianBean.getType()) {

			case 122:
				vh.tvType.setText(context.getResources().getString(
						R.string.txt_kai_xin));
				vh.tvType.setTextColor(context.getResources().getColor(
						R.color.color_type_one));
				break;
			case 123:
				vh.tvType.setText(context.getResources().getString(
						R.string.txt_guan_jing));
				vh.tvType.setTextColor(context.getResources().getColor(
						R.color.color_type_two));
				break;
			case 124:
				vh.tvType.setText(context.getResources().getString(
						R.string.txt_te_se));
				vh.tvType.setTextColor(context.getResources().getColor(
						R.color.color_type_three));
				break;
			}

			// Once the list passes isNotList, entries 0, 1 and 2 are read as far as the list has
			// them. If the check fails, the three thumbnails keep their previous images.
			if (CommonUtil.isNotList(jiuDianBean.getJiuDianPhotoBeans())) {
				imageUtil.loadingImagechange(
						"http://api.example/app/"
								+ jiuDianBean.getJiuDianPhotoBeans().get(0)
										.getImageSmallPath(), vh.ivSmallOne);

				if (jiuDianBean.getJiuDianPhotoBeans().size() > 1) {
					imageUtil.loadingImagechange(
							"http://api.example/app/"
									+ jiuDianBean.getJiuDianPhotoBeans().get(1)
											.getImageSmallPath(), vh.ivSmallTwo);
				}

				if (jiuDianBean.getJiuDianPhotoBeans().size() > 2) {
					imageUtil.loadingImagechange(
							"http://api.example/app/"
									+ jiuDianBean.getJiuDianPhotoBeans().get(2)
											.getImageSmallPath(), vh.ivSmallThree);
				}
			}

			// The price gets a yuan suffix, so a price of 120 shows as 120元.
			vh.tvPayOne.setText("均价:");
			vh.tvPayTwo.setText(jiuDianBean.getPrice() + "元");

			vh.tvDayOne.setText("特色:");
			vh.tvDayTwo.setText(jiuDianBean.getEvaluation());

			// Concatenating with an empty string turns each count into text before it reaches
			// setText.
			vh.tvReaders.setText(jiuDianBean.getBrowse() + "");
			vh.tvReplys.setText(jiuDianBean.getReplys() + "");
			// Parsed with the full pattern and shown again as month-day hour:minute, dropping the
			// year and the seconds.
			Date date = CommonUtil.parseTime(jiuDianBean.getCreateTime(),
					"yyyy-MM-dd HH:mm:ss");
			vh.tvTime.setText(CommonUtil.formatDate(date, "MM-dd HH:mm"));

			if (isRenQi) {
				vh.ivItemTopNumber.setVisibility(View.VISIBLE);
				// Rows past the end of the badge array clear the image, so a recycled row never
				// keeps an earlier row's badge.
				if (position < drawableTop.length) {
					vh.ivItemTopNumber.setImageResource(drawableTop[position]);
				} else {
					vh.ivItemTopNumber.setImageDrawable(null);
				}
				vh.tvItemNumber.setVisibility(View.GONE);
			} else {
				vh.ivItemTopNumber.setVisibility(View.GONE);
				// Numbering is 1-based: position 0 shows 1 and position 4 shows 5.
				vh.tvItemNumber.setText((position + 1) + "");
				vh.tvItemNumber.setVisibility(View.VISIBLE);
			}
		}

		return containView;
	}

	/**
	 * One per inflated row, kept as the row's tag and reused whenever that row is recycled.
	 */
	private class ViewHolder {
		ImageView ivItemTopNumber;
		ImageView ivSmallOne;
		ImageView ivSmallTwo;
		ImageView ivSmallThree;
		TextView tvDayOne;
		TextView tvDayTwo;
		TextView tvPayOne;
		TextView tvPayTwo;
		TextView tvItemNumber;
		TextView tvReaders;
		TextView tvReplys;
		TextView tvTime;
		TextView tvTitle;
		TextView tvType;
		View viewJudge;
	}
}
