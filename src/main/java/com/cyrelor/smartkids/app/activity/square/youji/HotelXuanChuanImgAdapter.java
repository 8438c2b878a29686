/*
 * Feeds a ViewPager with one image page per hotel photo bean. The constructor prepares an inflater
 * and an ImageUtil, then passes the list through setJiuDianPhotoBeans, which replaces null with an
 * empty list and notifies the pager. instantiateItem inflates the item layout, loads the bean's
 * big image into its ImageView, adds that view to the container and returns it. Because the same
 * view is returned, isViewFromObject can match pages by identity and destroyItem can remove that
 * view.
 */
package com.cyrelor.smartkids.app.activity.square.youji;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cyrelor.smartkids.R;
import com.cyrelor.smartkids.app.entity.JiuDianPhotoBean;
import com.cyrelor.smartkids.common.util.CommonUtil;
import com.cyrelor.smartkids.common.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class HotelXuanChuanImgAdapter extends PagerAdapter {
	/**
	 * Held by reference, not copied, and never null after construction, so getCount can call
	 * size() directly.
	 */
	private List<JiuDianPhotoBean> jiuDianPhotoBeans;
	private ImageUtil imageUtil;
	private LayoutInflater inflater;

	public HotelXuanChuanImgAdapter(Context context,List<JiuDianPhotoBean> jiuDianPhotoBeans) {

		inflater = LayoutInflater.from(context);
		imageUtil = new ImageUtil();
		setJiuDianPhotoBeans(jiuDianPhotoBeans);
	}

	/**
	 * ViewPager 的适配器中，每次直接调用这个方法，这时就需要重新判断集合中的参数是否有效
	 *
	 * @param jiuDianPhotoBeans
	 */
	public void setJiuDianPhotoBeans(List<JiuDianPhotoBean> jiuDianPhotoBeans) {
		if (jiuDianPhotoBeans == null) {
			this.jiuDianPhotoBeans = new ArrayList<JiuDianPhotoBean>();
		} else {
			this.jiuDianPhotoBeans = jiuDianPhotoBeans;
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return jiuDianPhotoBeans.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		ImageView imageView = null;

		JiuDianPhotoBean jiuDianPhotoBean = jiuDianPhotoBeans.get(position);

		if (CommonUtil.isNotObject(jiuDianPhotoBean)) {

			View view = inflater.inflate(R.layout.hotel_xuan_chuan_img_item,null);
			imageView = (ImageView) view.findViewById(R.id.iv_hotel_xuan_chuan_img);
			// Pages use the big image path, while the list adapter's thumbnails use the small one.
			imageUtil.loadingImagechange("http://api.example/app/" + jiuDianPhotoBeans.get(position).getImageBigPath(), imageView);

			container.addView(imageView);
		}
		 return imageView;
	}
}
