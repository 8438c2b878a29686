/*
 * Binds a list of string maps, one per post, to rows of the app_type_item_five layout, filling
 * each row's avatar, nick, permission badge, type label, title, content, reply, counters and date
 * from the map's keys. getView reuses recycled rows through a ViewHolder kept in the view tag, and
 * sets visibility for each branch on every call so a recycled row does not keep its previous
 * item's state. The post type string chooses the counter pair, the label pair from caseIdentity
 * and whether the right-hand layout shows, while isRenQi chooses between a rank badge image and a
 * 1-based number. The list is held by reference, so a caller that changes it must call
 * notifyDataSetChanged.
 */
package com.cyrelor.smartkids.app.activity.health.huzhu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrelor.smartkids.R;
import com.cyrelor.smartkids.common.util.CommonUtil;
import com.cyrelor.smartkids.common.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressLint("InflateParams")
public class HuZhuAdapter extends BaseAdapter {

	private Context context;
	private ImageUtil imageUtil=new ImageUtil();
	private List<Map<String, String>> list;
	private LayoutInflater inflater;
	/**
	 * Label pairs read by getHelpEachIdentity: row 0 for type "612", row 1 for "613", row 2 for
	 * "614"; element 0 goes above the content and element 1 above the reply.
	 */
	private String[][] caseIdentity={{"案例当事人：","萌宝建议人："},{"问题内容"," "},{"选项A：","选项B："}};
	private boolean isRenQi;//是否人气榜
	/**
	 * Rank badges in order: position 0 shows the first one, so only the first ten rows can get a
	 * badge when isRenQi is true.
	 */
	private int[] drawableTop;
	
	public HuZhuAdapter(Context context,List<Map<String, String>> list,boolean _isRenQi){
		this.context=context;
		this.inflater = LayoutInflater.from(context);
		setList(list);
		this.isRenQi=_isRenQi;
		drawableTop=new int[]{R.drawable.no1,R.drawable.no2,
				R.drawable.no3,R.drawable.no4,R.drawable.no5,
				R.drawable.no6,R.drawable.no7,R.drawable.no8,R.drawable.no9,
				R.drawable.no10};
	}
	
	/**
	 * Keeps the given list by reference rather than copying it, and replaces a null argument with
	 * a new empty list so getCount never sees null; observers are notified in both cases.
	 */
	public void setList(List<Map<String, String>> list){
		if(list==null){
			this.list=new ArrayList<Map<String,String>>();
		}else{
			this.list=list;
		}
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	/**
	 * Returns the position itself rather than the row's map; the activity reads row data from its
	 * own list instead.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder = null;
		// A null convertView means there is no recycled row: inflate one, look up each child once
		// and store the holder in the tag; otherwise the tag already holds the holder built when
		// that view was inflated.
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated without a parent, which is why the class suppresses the InflateParams lint
			// warning.
			convertView = inflater.inflate(R.layout.app_type_item_five, null);
			holder.ivItemHead = (ImageView) convertView.findViewById(R.id.iv_item_head);
			holder.ivA= (ImageView) convertView.findViewById(R.id.tv_item_browse_A_iv);
			holder.ivB= (ImageView) convertView.findViewById(R.id.tv_item_browse_B_iv);
			holder.tvItemNick = (TextView) convertView.findViewById(R.id.tv_item_nick);
			holder.tvItemPermissions = (TextView) convertView.findViewById(R.id.tv_item_permissions);
			holder.tvItemCaseType= (TextView)convertView.findViewById(R.id.tv_item_case_type);
			holder.tvItemCaseTitle = (TextView)convertView.findViewById(R.id.tv_item_case_title);
			holder.tvItemCaseNumber=(TextView) convertView.findViewById(R.id.tv_item_case_number);
			holder.tvItemIdentity0=(TextView)convertView.findViewById(R.id.tv_item_identity0);
			holder.tvItemCaseContent=(TextView)convertView.findViewById(R.id.tv_item_case_content);
			holder.tvItemIdentity1=(TextView)convertView.findViewById(R.id.tv_item_identity1);
			holder.tvItemReplyContent=(TextView)convertView.findViewById(R.id.tv_item_reply_content);
			holder.tvItemBrowseNumber = (TextView) convertView.findViewById(R.id.tv_item_browse_number);
			holder.tvItemCommentNumber = (TextView) convertView.findViewById(R.id.tv_item_comment_number);
			holder.tvA= (TextView)convertView.findViewById(R.id.tv_item_browse_A);
			holder.tvB= (TextView) convertView.findViewById(R.id.tv_item_browse_B);
			holder.tvItemDate=(TextView)convertView.findViewById(R.id.tv_item_date);
			holder.rightLayout = (LinearLayout)convertView.findViewById(R.id.linearLayout_right);
			holder.ivItemAddPhoto=(ImageView)convertView.findViewById(R.id.iv_item_add_photo);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, String> map=list.get(position);
		System.out.println("map:" + map);

		imageUtil.loadingImage("http://app-server.example/smart/" + map.get("headerImgPath"), holder.ivItemHead);
		holder.tvItemNick.setText(map.get("nick"));
		setPermissions(holder.tvItemPermissions, map.get("permissions"), map.get("note"));
		String type=map.get("helpEachType");
		// Restores the default icon state first, because rows are recycled and a row last used for
		// type "614" would otherwise keep its text views visible.
		holder.ivA.setVisibility(View.VISIBLE);
		holder.ivB.setVisibility(View.VISIBLE);
		holder.tvA.setVisibility(View.GONE);
		holder.tvB.setVisibility(View.GONE);
		// Type "614" swaps the icons for the text views and puts countA and countB in the two
		// counter fields; every other type shows helpEachReaders and helpEachReplies there.
		if("614".equals(type)){
			holder.ivA.setVisibility(View.GONE);
			holder.ivB.setVisibility(View.GONE);
			holder.tvA.setVisibility(View.VISIBLE);
			holder.tvB.setVisibility(View.VISIBLE);
			holder.tvItemBrowseNumber.setText(map.get("countA"));
			holder.tvItemCommentNumber.setText(map.get("countB"));
		}else{
			holder.tvItemBrowseNumber.setText(map.get("helpEachReaders"));
			holder.tvItemCommentNumber.setText(map.get("helpEachReplies"));
		}
		
		setText(holder.tvItemCaseType, type);
		holder.tvItemCaseTitle.setText(map.get("helpEachTitle"));
		// With isRenQi true, rows 0 to 9 show drawableTop[position] and later rows have their
		// image cleared; otherwise a number is shown, so position 0 shows "1".
		if(isRenQi){
			holder.ivItemAddPhoto.setVisibility(View.VISIBLE);
			if (position < drawableTop.length) {
				holder.ivItemAddPhoto.setImageResource(drawableTop[position]);
			} else {
				holder.ivItemAddPhoto.setImageDrawable(null);
			}
			holder.tvItemCaseNumber.setVisibility(View.GONE);
		}else{
			holder.tvItemCaseNumber.setVisibility(View.VISIBLE);
			holder.tvItemCaseNumber.setText((position+1)+"");
			holder.ivItemAddPhoto.setVisibility(View.GONE);
		}
		
		//根据单子显示不同的内容时,需要改变右侧的布局
		if("613".equals(type)){
			holder.rightLayout.setVisibility(View.GONE);
		}else{
			holder.rightLayout.setVisibility(View.VISIBLE);
		}
		
		// Follows the same type codes as setText; for type "612", identities[0] labels the content
		// and identities[1] labels the reply.
		String[] identities=getHelpEachIdentity(type);
		holder.tvItemIdentity0.setText(identities[0]);
		holder.tvItemCaseContent.setText(map.get("helpEachContent"));
		holder.tvItemIdentity1.setText(identities[1]);
		holder.tvItemReplyContent.setText(map.get("caseAnswer"));
		// Keeps the substring from index 5 up to 16, which is eleven characters; an empty
		// createDate skips setting the date.
		if(!map.get("createDate").isEmpty()){
			holder.tvItemDate.setText(map.get("createDate").substring(5, 16));
		}
		return convertView;
	}

	/**
	 * Parses permission with Integer.parseInt, so a non-numeric value throws
	 * NumberFormatException. Values 1 and 2 set fixed text and colours; any other value uses the
	 * third colour and shows note only when CommonUtil.isNotStr(note) returns true, otherwise
	 * leaving the existing text.
	 */
	private void setPermissions(TextView textView, String permission, String note) {
		int type = Integer.parseInt(permission);
		switch (type) {
		case 1:
			textView.setText("管理员");
			textView.setBackgroundColor(context.getResources().getColor(
					R.color.color_permissions_one_bg));
			break;
		case 2:
			textView.setText("萌宝小编");
			textView.setBackgroundColor(context.getResources().getColor(
					R.color.color_permissions_two_bg));
			break;
		default:
			textView.setBackgroundColor(context.getResources().getColor(
					R.color.color_permissions_other_bg));
			if(CommonUtil.isNotStr(note))textView.setText(note);
			break;
		}
	}
	
	/**
	 * Maps the three type codes to rows of caseIdentity; any other code returns null.
	 */
	private String[] getHelpEachIdentity(String helpEachType){
		if("612".equals(helpEachType)){
			return caseIdentity[0];
		}else if("613".equals(helpEachType)){
			return caseIdentity[1];
		}else if ("614".equals(helpEachType)) {
			return caseIdentity[2];
		}
		return null;
	}
	
	/**
	 * Shows the label and colour for the topic type.
	 */
	public void setText(TextView textView, String topicType) {
		// These are separate ifs rather than else-if, but at most one can match; a type outside
		// the three leaves the view's text and colour unchanged.
		if ("612".equals(topicType)) {
			textView.setText("【萌宝案例】");
			textView.setTextColor(context.getResources().getColor(
					R.color.color_type_one));
		}
		if ("613".equals(topicType)) {
			textView.setText("【完美解答】");
			textView.setTextColor(context.getResources().getColor(
					R.color.color_type_two));
		}
		if ("614".equals(topicType)) {
			textView.setText("【AB大PK】");
			textView.setTextColor(context.getResources().getColor(
					R.color.color_type_three));
		}
	}
	
	/**
	 * Child views looked up once per inflated row and stored in the row's tag by getView.
	 */
	private class ViewHolder {
		ImageView ivItemHead;
		ImageView ivItemAddPhoto;
		ImageView ivA;
		ImageView ivB;
		LinearLayout rightLayout;
		TextView tvItemNick;
		TextView tvItemPermissions;
		TextView tvItemCaseType;
		TextView tvItemCaseTitle;
		TextView tvItemCaseNumber;
		TextView tvItemIdentity0;
		TextView tvItemCaseContent;
		TextView tvItemIdentity1;
		TextView tvItemReplyContent;
		TextView tvItemBrowseNumber;
		TextView tvItemCommentNumber;
		TextView tvA;
		TextView tvB;
		TextView tvItemDate;
	}

}
