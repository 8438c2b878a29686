/*
 * Binds a list of HuoDondBean posts to list rows, reusing row views through a ViewHolder kept in
 * each view's tag. Each row shows the small image, a theme label and color, a state badge, the
 * title, content, reader and reply counts and the formatted date. It also shows a rank marker: an
 * image for the first ten positions when isRenQi is true, otherwise the 1-based position as text.
 * setHuoDondBeans swaps the backing list and refreshes the list.
 */
package com.cyrelor.smartkids.app.activity.square.huodong;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrelor.smartkids.R;
import com.cyrelor.smartkids.app.entity.HuoDondBean;
import com.cyrelor.smartkids.common.util.CommonUtil;
import com.cyrelor.smartkids.common.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class HuoDongYunMaRenQiAdapter extends BaseAdapter {
	private List<HuoDondBean> huoDondBeans;
	/**
	 * Scratch field that holds the bean bound by the latest getView call; it has no meaning
	 * outside that call.
	 */
	private HuoDondBean huoDondBean;
	private Context context;
	private LayoutInflater inflater;
	private ImageUtil imageUtil;
	/**
	 * Chooses rank-image mode or plain-number mode for every row.
	 */
	private boolean isRenQi;
	/**
	 * Ten rank images, indexed directly by row position.
	 */
	private int[] drawableTop;

	/**
	 * setHuoDondBeans runs before the other fields are set; its notifyDataSetChanged has no
	 * observers yet, because a new adapter has none.
	 */
	public HuoDongYunMaRenQiAdapter(Context context, List<HuoDondBean> huoDondBeans, boolean isRenQi) {
		setHuoDondBeans(huoDondBeans);
		this.context = context;
		inflater = LayoutInflater.from(context);
		imageUtil = new ImageUtil();
		this.isRenQi = isRenQi;
		drawableTop = new int[] {R.drawable.no1,R.drawable.no2,R.drawable.no3,R.drawable.no4,R.drawable.no5,
				R.drawable.no6,R.drawable.no7,R.drawable.no8,R.drawable.no9,R.drawable.no10};
	}

	/**
	 * 
	 * 设置数据
	 */
	public void setHuoDondBeans(List<HuoDondBean> huoDondBeans) {
		// A null list becomes an empty one, so getCount returns 0 instead of failing. A non-null
		// list is stored by reference, so later changes by the caller appear after another notify.
		if (huoDondBeans == null) {
			this.huoDondBeans = new ArrayList<HuoDondBean>();
		} else {
			this.huoDondBeans = huoDondBeans;
		}
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return huoDondBeans.size();
	}

	@Override
	public HuoDondBean getItem(int position) {
		return huoDondBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids shift whenever the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		ViewHolder vh;
		// Inflates and looks up the child views only when no recycled view is supplied; otherwise
		// the holder comes from the tag.
		if (v == null) {
			vh = new ViewHolder();
			v = inflater.inflate(R.layout.app_type_item_three, null);
			vh.iv_type = (ImageView) v.findViewById(R.id.iv_type);
			vh.samll_img = (ImageView) v.findViewById(R.id.iv_small);
			vh.tv_themeType = (TextView) v.findViewById(R.id.tv_themeType);
			vh.tv_title = (TextView) v.findViewById(R.id.tv_title);
			vh.tv_conent = (TextView) v.findViewById(R.id.tv_content);
			vh.tv_readers = (TextView) v.findViewById(R.id.tv_readers);
			vh.tv_replays = (TextView) v.findViewById(R.id.tv_repalys);
			vh.tv_createDate = (TextView) v.findViewById(R.id.tv_createDate);
			vh.iv_num = (ImageView) v.findViewById(R.id.iv_num);
			vh.tv_num = (TextView) v.findViewById(R.id.tv_num);
			v.setTag(vh);
		} else {
			vh = (ViewHolder) v.getTag();
		}
		huoDondBean = huoDondBeans.get(position);
		int themeType = huoDondBean.getThemeType();
		String imageUrl = "http://app-server.example/smart/" + huoDondBean.getSmallImage();
		imageUtil.loadingImagechange(imageUrl, vh.samll_img);
		String typeStr = "";
		// The same six theme codes and colors as the listing rows in HuoDongYunMaActivity, with
		// different state badge images below.
		if (themeType == 312) {
			typeStr = "【萌宝活动】";
			vh.tv_themeType.setTextColor(context.getResources().getColor(R.color.color_type_one));
		} else if (themeType == 313) {
			typeStr = "【新意party】";
			vh.tv_themeType.setTextColor(context.getResources().getColor(R.color.color_type_two));
		} else if (themeType == 314) {
			typeStr = "【活动记实录】";
			vh.tv_themeType.setTextColor(context.getResources().getColor(R.color.color_type_three));
		} else if (themeType == 322) {
			typeStr = "【温馨聚会】";
			vh.tv_themeType.setTextColor(context.getResources().getColor(R.color.color_type_one));
		} else if (themeType == 323) {
			typeStr = "【特色沙龙】";
			vh.tv_themeType.setTextColor(context.getResources().getColor(R.color.color_type_two));
		} else if (themeType == 324) {
			typeStr = "【聚会记实录】";
			vh.tv_themeType.setTextColor(context.getResources().getColor(R.color.color_type_three));
		}
		if (huoDondBean.getType() == 1) {
			vh.iv_type.setImageResource(R.drawable.jxzl);
		} else if (huoDondBean.getType() == 2) {
			vh.iv_type.setImageResource(R.drawable.bmzl);
		} else if (huoDondBean.getType() == 3) {
			vh.iv_type.setImageResource(R.drawable.yjsl);
		}
		if (isRenQi) {
			vh.iv_num.setVisibility(View.VISIBLE);
			vh.tv_num.setVisibility(View.GONE);
			// Position 0 shows no1 and position 9 shows no10. From position 10 on, the image is
			// cleared so that a recycled row does not keep a stale rank.
			if (position < drawableTop.length) {
				vh.iv_num.setImageResource(drawableTop[position]);
			} else {
				vh.iv_num.setImageDrawable(null);
			}
		} else {
			vh.iv_num.setVisibility(View.GONE);
			vh.tv_num.setVisibility(View.VISIBLE);
			// Shown 1-based: position 0 displays "1".
			vh.tv_num.setText((position+1)+"");
		}
		vh.tv_themeType.setText(typeStr);
		vh.tv_title.setText(huoDondBean.getTitle());
		vh.tv_conent.setText(huoDondBean.getContent());
		vh.tv_readers.setText("" + huoDondBean.getReaders());
		vh.tv_replays.setText("" + huoDondBean.getReplays());
		vh.tv_createDate.setText(CommonUtil.formatMMddHHmmTime(huoDondBean.getCreateDate()));
		return v;
	}

	private class ViewHolder {
		ImageView iv_type;
		ImageView samll_img;
		TextView tv_title;
		TextView tv_conent;
		TextView tv_replays;
		TextView tv_themeType;
		TextView tv_readers;
		TextView tv_createDate;
		ImageView iv_num;
		TextView tv_num;

	}
}
