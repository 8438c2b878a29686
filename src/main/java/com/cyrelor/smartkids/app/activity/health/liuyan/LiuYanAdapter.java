/*
 * Renders LiuYanBean rows for an XListView, reusing row views through a ViewHolder kept in each
 * view's tag. setLiuYanBeans replaces the backing list, using an empty list in place of null, and
 * refreshes the view. Each row shows a replied or not-replied icon, the user's avatar or a default
 * image, the nickname, the doctor's name, the content, a number starting at 1 and a formatted
 * date.
 */
package com.cyrelor.smartkids.app.activity.health.liuyan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrelor.smartkids.R;
import com.cyrelor.smartkids.app.entity.DoctorBean;
import com.cyrelor.smartkids.app.entity.LiuYanBean;
import com.cyrelor.smartkids.common.util.CommonUtil;
import com.cyrelor.smartkids.common.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 普通留言板适配器
 * 
 * @File: LiuYanAdapter.java
 * @Description: 该适配器用来加载留言列表信息数据
 * 
 */
@SuppressLint("InflateParams")
public class LiuYanAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * 留言列表信息集合
	 */
	private List<LiuYanBean> liuYanBeans;
	/**
	 * 医生信息
	 */
	private DoctorBean doctorBean;

	/**
	 * One ImageUtil is shared by every row this adapter builds.
	 */
	private ImageUtil imageUtil;

	public LiuYanAdapter(Context context, List<LiuYanBean> liuYanBeans,
			DoctorBean doctorBean) {
		this.inflater = LayoutInflater.from(context);
		// Goes through the setter, so a null list from the activity becomes an empty list and
		// getCount returns 0.
		setLiuYanBeans(liuYanBeans);
		this.doctorBean = doctorBean;
		this.imageUtil = new ImageUtil();
	}

	/**
	 * @param liuYanBeans
	 *            要设置的 liuYanBeans
	 */
	public void setLiuYanBeans(List<LiuYanBean> liuYanBeans) {
		if (liuYanBeans == null) {
			this.liuYanBeans = new ArrayList<LiuYanBean>();
		} else {
			// Keeps the caller's reference, so later appends by the caller show up after the next
			// notifyDataSetChanged.
			this.liuYanBeans = liuYanBeans;
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return liuYanBeans.size();
	}

	@Override
	public LiuYanBean getItem(int position) {
		return liuYanBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The item id is just the row index.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A row layout is inflated only when there is no recycled view; otherwise the views are
		// looked up again from the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.leave_word_item, null);
			viewHolder.ivUserHeader = (ImageView) convertView
					.findViewById(R.id.iv_leave_word_user_header);
			viewHolder.tvUserNick = (TextView) convertView
					.findViewById(R.id.tv_leave_word_user_nick);
			viewHolder.tvDoctorName = (TextView) convertView
					.findViewById(R.id.tv_leave_word_doctor_name);
			viewHolder.tvPosition = (TextView) convertView
					.findViewById(R.id.tv_leave_word_position);
			viewHolder.tvContent = (TextView) convertView
					.findViewById(R.id.tv_leave_word_content);
			viewHolder.tvCreateDate = (TextView) convertView
					.findViewById(R.id.tv_leave_word_create_date);
			viewHolder.ivIsAnswer = (ImageView) convertView
					.findViewById(R.id.iv_leave_word_is_answer);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// 显示留言数据
		LiuYanBean liuYanBean = getItem(position);
		// 是否已经回复
		if (liuYanBean.getLeaveWordReplies() != 0) {
			// 已回复
			viewHolder.ivIsAnswer.setImageResource(R.drawable.da);
		} else {
			// 未回复
			viewHolder.ivIsAnswer.setImageResource(R.drawable.wei);
		}
		// 用户头像
		if (CommonUtil.isNotStr(liuYanBean.getUserHeaderSmallImgPath())) {
			// The stored avatar path is joined to the fixed base URL.
			imageUtil.loadingImage("http://api.example/smart/"
					+ liuYanBean.getUserHeaderSmallImgPath(),
					viewHolder.ivUserHeader);
		} else {
			// Recycled rows would keep the previous row's avatar unless the default image is set
			// here.
			viewHolder.ivUserHeader.setImageResource(R.drawable.head_bg);
		}
		// 用户昵称
		viewHolder.tvUserNick.setText(liuYanBean.getUserNick());
		// 留言所绑定的医生名字
		viewHolder.tvDoctorName.setText(doctorBean.getDoctorName());
		// 留言内容
		viewHolder.tvContent.setText(liuYanBean.getLeaveWorldContent());
		// 留言位置
		viewHolder.tvPosition.setText(new StringBuilder(String
				.valueOf(position + 1)).toString());
		// 留言发表日期
		viewHolder.tvCreateDate.setText(CommonUtil
				.formatMMddHHmmTime(liuYanBean.getCreateDate()));
		// The same view is returned so the list can recycle it for later rows.
		return convertView;
	}

	/**
	 * 缓存类，加快显示速度，降低内存消耗
	 */
	private class ViewHolder {
		/**
		 * 头像
		 */
		ImageView ivUserHeader;
		/**
		 * 昵称
		 */
		TextView tvUserNick;
		/**
		 * 医生名字
		 */
		TextView tvDoctorName;
		/**
		 * 留言位置
		 */
		TextView tvPosition;
		/**
		 * 留言内容
		 */
		TextView tvContent;
		/**
		 * 创建时间
		 */
		TextView tvCreateDate;
		/**
		 * 是否有回复
		 */
		ImageView ivIsAnswer;
	}

}
