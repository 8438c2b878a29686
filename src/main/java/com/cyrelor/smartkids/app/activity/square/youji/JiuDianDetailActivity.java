/*
 * Shows one hotel's detail screen, starting from a JiuDianBean and a broadcast action passed in
 * the launching Intent. It then fetches the hotel's full record and reply thread from the backend,
 * and fills the header, star row, body text, theme thumbnails, an auto-playing photo carousel and
 * a list of floor-numbered replies. Network work runs through task objects whose callbacks
 * re-enter the activity: FindHotelReplyTask loads and pages replies, SendReplyTask posts replies,
 * and CollectionPostTask toggles the favourite. After each successful load or change, the current
 * bean is broadcast under the Intent's action. A picked gallery image path is shared between the
 * bottom reply bar and the reply-to-reply dialog.
 */
package com.cyrelor.smartkids.app.activity.square.youji;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.cyrelor.smartkids.R;
import com.cyrelor.smartkids.app.entity.JiuDianBean;
import com.cyrelor.smartkids.app.entity.JiuDianPhotoBean;
import com.cyrelor.smartkids.app.entity.OtherReplyBean;
import com.cyrelor.smartkids.app.task.CollectionPostTask;
import com.cyrelor.smartkids.app.task.FindHotelReplyTask;
import com.cyrelor.smartkids.app.task.SendReplyTask;
import com.cyrelor.smartkids.app.util.JsonParseUtil;
import com.cyrelor.smartkids.common.activity.BaseActivity;
import com.cyrelor.smartkids.common.util.CommonUtil;
import com.cyrelor.smartkids.common.util.ImageUtil;
import com.cyrelor.smartkids.common.util.ToastUtil;
import com.cyrelor.smartkids.other.PhotoPicker;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lint checks are silenced for the anonymous Handler subclass and for reply rows inflated with a
 * null parent.
 */
@SuppressLint({ "HandlerLeak", "InflateParams" })
public class JiuDianDetailActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ScrollView>{
	
	/*顶部相册布局*/
	private ImageView btnThemeTypeOne,btnThemeTypeTwo,btnThemeTypeFour,btnThemeTypeFive;
	
	// Local path of the image picked in the gallery, set in onActivityResult and sent as the
	// "file" part by either reply path; it is cleared only in checkAddHotelReplyResponse, after a
	// reply response comes back.
	private String filePath;
	private PullToRefreshScrollView scrollView;
	/*回复相关控件*/
	private ImageView btnReplyImage;
	private EditText etReplyContent;
	private View btnReplySend;
	
	/*回复相关控件*/
	private ImageView  replytoreplyphoto;//回复对话框中的回复图标按钮
	// EditText of the most recently opened reply-to-reply dialog; it is overwritten each time
	// showMyDialog runs.
	private EditText et;
	
	
	// Header block that the touch listener hides when the finger moves up and shows when it moves
	// down; pull-down refresh also hides it.
	private View target;
	private ImageView btnAppCollection;	//收藏按钮
	private TextView tvAppDetailTitle,tvAppPay,tvAppEvaluation,tvAppXinJi;//标题以及消费
	private TextView tvAppDetailBodyTitle,tvAppDetailBodyContent,tvAppDetailBodyCreateTime;//banner
	private LinearLayout viewAppReply;//普通回复布局
	private LinearLayout viewAppXinJi;//星级布局
	private View viewAppDetailMain;

	private View btnBack,btnAppShare,btnAppCallPhone,btnAppMap;
	// Starts as the Intent's bean and is replaced by the parsed server record on each full load,
	// so every later read sees the server copy.
	private JiuDianBean jiuDianBean;
	// Intent action reused for every broadcast of the updated bean.
	private String action;
	// Favourite state, where 0 means not collected. It lives outside the bean because a full load
	// replaces jiuDianBean, after which this value is copied back into the new bean.
	private int storeUp;						//是否收藏
	private boolean sign;
	// Re-entry guard for onRefresh.
	private boolean isRefreshing;				//是否刷新
	private ImageUtil imageUtil;
	// Photo lists per theme type. Only the first photo of types one, two, four and five is shown
	// as a thumbnail; type three feeds the carousel.
	private List<JiuDianPhotoBean> themeTypeOne,themeTypeTwo,themeTypeThree,themeTypeFour,themeTypeFive;
	// Reply list rendered by intiReplyView. A full load appends into it, so pull-down sets it to
	// null first; pull-up paging appends the next page.
	private List<OtherReplyBean> otherReplyBeans;
	// Id of the last rendered reply, sent as replyId when paging with upDown 2.
	private long last;
	private ViewPager viewPager;
	// Carousel state written by both the UI thread and the play thread, hence volatile: isplay
	// keeps the loop running, flag holds the direction, and position is the current page.
	private volatile boolean isplay;
	private volatile boolean flag;//轮播方向：true向后，false向前
	private volatile int position;
	private Thread playThread;
	private HotelXuanChuanImgAdapter adapter;
	@Override
	public void doOnCreate(Bundle savedInstanceState) {
		// initView must run before initDatas, because the fetch started there ends in callbacks
		// that write into these views.
		setContentView(R.layout.app_detail_activity_two);
		initView();
		initDatas();
		setListener();
	}
	/**
	 * hanlder执行更新轮播图的每一张
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// The play thread passes the page index in msg.what, so the page change runs on the
			// thread that created this Handler instead of the background thread.
			viewPager.setCurrentItem(msg.what);
		}
	};
	private void initView() {
		//顶部相册
		target = findViewById(R.id.scroll_view_app_detail_activity_two_include);
		btnBack = findViewById(R.id.btn_detail_back);
		imageUtil = new ImageUtil();
		//标题以及消费
		tvAppDetailTitle = (TextView) findViewById(R.id.tv_app_detail_jiu_dian_title);
		viewAppXinJi = (LinearLayout) findViewById(R.id.view_app_jiu_dian_xin_ji);
		tvAppXinJi = (TextView) findViewById(R.id.tv_app_jiu_dian_xin_ji);
		tvAppPay = (TextView) findViewById(R.id.tv_app_detail_jiu_dian_pay);
		tvAppEvaluation = (TextView) findViewById(R.id.tv_app_detail_jiu_dian_evaluation);
		btnAppCollection = (ImageView) findViewById(R.id.btn_app_detail_jiu_dian_collection);
		btnAppShare = findViewById(R.id.btn_app_detail_jiu_dian_share);
		btnAppCallPhone = findViewById(R.id.btn_app_detail_jiu_dian_call_phone);
		btnAppMap = findViewById(R.id.btn_app_detail_jiu_dian_see_map);
		//中间正文
		tvAppDetailBodyTitle = (TextView) findViewById(R.id.tv_app_detail_body_hotel_name);
		tvAppDetailBodyContent = (TextView) findViewById(R.id.tv_app_detail_body_content);
		tvAppDetailBodyCreateTime = (TextView) findViewById(R.id.tv_app_detail_body_create_time);
		btnThemeTypeOne = (ImageView) findViewById(R.id.btn_theme_type_one);
		btnThemeTypeTwo = (ImageView) findViewById(R.id.btn_theme_type_two);
		btnThemeTypeFour= (ImageView) findViewById(R.id.btn_theme_type_four);
		btnThemeTypeFive= (ImageView) findViewById(R.id.btn_theme_type_five);
		//普通回复布局
		viewAppReply = (LinearLayout) findViewById(R.id.view_app_detail_body_two_reply);
				viewPager = (ViewPager) findViewById(R.id.view_pager_hotel_theme_type_three);
				// The adapter starts with no photos; initAppDetailBody hands it the carousel list
				// once the server record arrives.
				adapter = new HotelXuanChuanImgAdapter(this,null);
				viewPager.setAdapter(adapter);
		//底部回复编辑栏
		btnReplyImage = (ImageView) findViewById(R.id.btn_app_reply_send_one_img);
		etReplyContent = (EditText) findViewById(R.id.et_app_reply_send_one_content);
		btnReplySend = findViewById(R.id.btn_app_reply_send_one_send);
	//浮动层
		viewAppDetailMain = findViewById(R.id.view_app_detail_activity_two_main);
		scrollView = (PullToRefreshScrollView) findViewById(R.id.scroll_view_app_detail_activity_two);
		// Both pull-down and pull-up gestures arrive in onRefresh, which tells them apart by which
		// loading layout is shown.
		scrollView.setOnRefreshListener(this);
	}

	private void initDatas() {
		Intent intent = getIntent();
		jiuDianBean = (JiuDianBean) intent.getSerializableExtra("bean");
		action = intent.getStringExtra("action");
		// The favourite flag is read from the incoming bean here, before the server response
		// replaces jiuDianBean.
		storeUp = jiuDianBean.getStoreUp();
		// upDown 0 with replyId 0 asks for the first page, and the response goes through the
		// full-load path.
		findHotelReplys(jiuDianBean.getId(), 0, 0);
	}
	
	// upDown 2 means "next page after replyId" and its result is merged by
	// checkFindHotelReplyResponseUpDown; any other value replaces the whole bean. When
	// isOutOfOperateTime reports true, the task is handed to startLogin instead of being executed
	// directly.
	private void findHotelReplys(long hotelId, final int upDown, long replyId) {
		String url = "http://app-backend.example/smart/hotelBasic/findByHotelId";
		startProgressDialog();
		FindHotelReplyTask task = new FindHotelReplyTask(url, hotelId, upDown, replyId, new FindHotelReplyTask.FindHotelReplyListener() {
			@Override
			public void doSuccess(JSONObject json) throws JSONException {
				stopProgressDialog();
				if (upDown != 2) {
					checkFindHotelReplyResponse(json);
				} else {
					checkFindHotelReplyResponseUpDown(json);
				}
			}

			@Override
			public void doFailure() {
				stopProgressDialog();
				ToastUtil.showMsg(JiuDianDetailActivity.this, "请检查您的网络,或者当前服务器正在维护");
			}
		});
		if (isOutOfOperateTime()) {
			startLogin(task);
		} else {
			task.execute();
		}
	}
	
	// Merges a page of older replies into the reply list the current bean already holds, then
	// redraws only the reply area; the header and body are left as they are.
	private  void checkFindHotelReplyResponseUpDown(JSONObject json) {
		JiuDianBean updownBean = JsonParseUtil.parseHotelReply(json);
		if (CommonUtil.isNotObject(jiuDianBean) && CommonUtil.isNotObject(updownBean)) {
			// Taking the list from the bean keeps the field and the bean pointing at the same
			// list, so appends show up in both.
			otherReplyBeans = jiuDianBean.getOtherReplyBeans();
			//防止第一次获取其他回复是空的出现空指针异常
			//两个bean 结合
			if (otherReplyBeans==null) {
				otherReplyBeans = new ArrayList<OtherReplyBean>();
			}
			if (CommonUtil.isNotList(updownBean.getOtherReplyBeans())) {
				for (OtherReplyBean otherReplyBean : updownBean.getOtherReplyBeans()) {
					otherReplyBeans.add(otherReplyBean);
				}
				jiuDianBean.setOtherReplyBeans(otherReplyBeans);
			}
			intiReplyView();	//初始化回复View
		}
	}

	private void checkFindHotelReplyResponse(JSONObject json) {
		Log.e("酒店楼中楼1",json.toString());
		// The parsed response replaces the bean outright, including fields such as the favourite
		// flag, which is restored a few steps below.
		jiuDianBean = JsonParseUtil.parseHotelReply(json);
		//防止第一次获取其他回复是空的出现空指针异常
		if (otherReplyBeans==null) {
			otherReplyBeans = new ArrayList<OtherReplyBean>();
		}
		if (CommonUtil.isNotObject(jiuDianBean)) {
			// When the response has no replies, the bean's list is not replaced, and
			// otherReplyBeans keeps its current contents (empty after a pull-down).
			if (CommonUtil.isNotList(jiuDianBean.getOtherReplyBeans())) {
				for (OtherReplyBean otherReplyBean2:jiuDianBean.getOtherReplyBeans()) {
					otherReplyBeans.add(otherReplyBean2);
				}
				jiuDianBean.setOtherReplyBeans(otherReplyBeans);
			}
			// Restores the favourite state kept in the field, because the freshly parsed bean may
			// not carry it.
			jiuDianBean.setStoreUp(storeUp);
			if (jiuDianBean.getStoreUp()==0) {
				btnAppCollection.setImageResource(R.drawable.collection);
			} else {
				btnAppCollection.setImageResource(R.drawable.collection_selected);
			}
			//发送广播
			Intent intent = new Intent();
			// Listeners registered for the caller's action receive the refreshed bean, including
			// the merged reply list.
			intent.setAction(action);
			intent.putExtra("bean", jiuDianBean);
			sendBroadcast(intent);
			initAppDetailJiuDian();
			initAppDetailBody();
			intiReplyView();
			}
		}
	
	/**
	 * 初始化酒店标题、价格、评价和星级
	 */
	private void initAppDetailJiuDian() {
		tvAppDetailTitle.setText(jiuDianBean.getName());
		tvAppPay.setText(jiuDianBean.getPrice()+"元");
		tvAppEvaluation.setText(jiuDianBean.getEvaluation());
		if (CommonUtil.isNotStr(jiuDianBean.getStar())) {
			// The star count is folded into 1..5 so it can index the five-entry label array: "7"
			// gives 7%5 = 2, so 2 stars and label index 1; "5" or "10" gives a remainder of 0,
			// which maps to 5 and index 4.
			int star = Integer.parseInt(jiuDianBean.getStar());
			if (star%5==0) {
				star = 5;
			} else {
				star = star%5;
			}
			tvAppXinJi.setText(getResources().getStringArray(R.array.hotel_star)[star-1]);
			// The star row is cleared first so that repeated full loads from pull-down do not
			// stack extra stars.
			viewAppXinJi.removeAllViews();
			for (int i = 0; i < star; i++){
				View view = createStarView();
				viewAppXinJi.addView(view);
			}
		}
	}

	/**
	 * 初始化正文及酒店图片
	 */
	private void initAppDetailBody() {
		tvAppDetailBodyTitle.setText(jiuDianBean.getName());
		tvAppDetailBodyContent.setText(jiuDianBean.getContent());
		Date date = CommonUtil.parseTime(jiuDianBean.getCreateTime(), "yyyy-MM-dd HH:mm:ss");
		// The server timestamp is parsed with the full date-time pattern and shown as month-day
		// hour:minute only.
		tvAppDetailBodyCreateTime.setText(CommonUtil.formatDate(date, "MM-dd HH:mm"));
		//将各个类型的酒店图片集合列表进行赋值
		themeTypeOne=jiuDianBean.getThemeTypeOne();
		themeTypeTwo=jiuDianBean.getThemeTypeTwo();		
		themeTypeThree=jiuDianBean.getThemeTypeThree();
		themeTypeFour=jiuDianBean.getThemeTypeFour();
		themeTypeFive=jiuDianBean.getThemeTypeFive();
		//集合不为空时加载第一张图片，否则隐藏
		if(CommonUtil.isNotList(themeTypeOne)){
			// Image paths are relative, so the server base is prefixed; only the first photo of
			// each theme list is shown.
			imageUtil.loadingImagechange("http://app-backend.example/smart/"+themeTypeOne.get(0).getImageSmallPath(), btnThemeTypeOne);
		}else{
			btnThemeTypeOne.setVisibility(View.GONE);
		}
		/*动态添加的酒店主题类型中的四个
		 * theme_type_two酒店主题类型中的第二个
		 *
		 */
		if(CommonUtil.isNotList(themeTypeTwo)){
			imageUtil.loadingImagechange("http://app-backend.example/smart/"+themeTypeTwo.get(0).getImageSmallPath(), btnThemeTypeTwo);
		}else{
			btnThemeTypeTwo.setVisibility(View.GONE);
		}
		//theme_type_four酒店主题类型中的第四个
		if(CommonUtil.isNotList(themeTypeFour)){
			imageUtil.loadingImagechange("http://app-backend.example/smart/"+themeTypeFour.get(0).getImageSmallPath(), btnThemeTypeFour);
		}else{
			btnThemeTypeFour.setVisibility(View.GONE);
		}
		//theme_type_five酒店主题类型中的第五个
		if(CommonUtil.isNotList(themeTypeFive)){
			imageUtil.loadingImagechange("http://app-backend.example/smart/"+themeTypeFive.get(0).getImageSmallPath(), btnThemeTypeFive);
		}else{
			btnThemeTypeFive.setVisibility(View.GONE);
		}
		//theme_type_three酒店主题类型中的第三个
		if(CommonUtil.isNotList(themeTypeThree)){
			//加载轮播图资源
			adapter.setJiuDianPhotoBeans(themeTypeThree);
			// The adapter is set again after its data changes, so the pager rebuilds its pages
			// from the new list.
			viewPager.setAdapter(adapter);
			// Playback restarts at the first page moving forward.
			isplay=true;
			flag=true;
			position=0;
			viewPager.setCurrentItem(position);
			//播放酒店图片内的轮播图
			playPhoto();
		}
	}
	
	/**
	 * 播放轮播图的方法
	 */
	private void playPhoto() {
			// A reload while the thread is alive starts no second thread; the running loop reads
			// themeTypeThree and position on every tick, so it picks up the new list.
			if (playThread != null && playThread.isAlive()) {
				return;
			}
			playThread = new Thread(){
				public void run(){
						while(isplay){
						try {
								// Advances one page every 2000 ms.
								sleep(2000);
								// The carousel bounces instead of wrapping. With 3 photos the
								// pages go 0,1,2: position 3 passes the end, flips flag and
								// becomes 1, then 0; next -1 flips back to 1, giving
								// 0,1,2,1,0,1,2.
								if(flag){
									position++;
									if(position>themeTypeThree.size()-1){
										flag=false;
										position=themeTypeThree.size()-1;
										position--;
									}
								}else{
									position--;
									if(position<0){
										flag=true;
										position=0;
										position++;
									}							
								}
						// The index is posted to the Handler because the ViewPager may only be
						// changed on its own thread.
						handler.sendEmptyMessage(position);					
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
					
			}
				
		};
		playThread.start();
		
	}

	private void intiReplyView() {
		// The whole list is rebuilt on every call, so callers can simply replace or extend
		// otherReplyBeans and redraw.
		viewAppReply.removeAllViews();// 先清除掉所有view
		if (CommonUtil.isNotList(otherReplyBeans)) {
			// The last reply's id becomes the cursor for the next pull-up page.
			last=otherReplyBeans.get(otherReplyBeans.size()-1).getId();
			int i=0;
			for (OtherReplyBean otherReplyBean : otherReplyBeans) {
				View view = createReplyItem(otherReplyBean,i);
				viewAppReply.addView(view);
				i++;
			}
		}
	}

	/**
	 *楼中楼回复
	 * 添加楼中楼布局
	 */
	private View createReplyItem(final OtherReplyBean otherReplyBean, int m) {
		View view = LayoutInflater.from(this).inflate(R.layout.app_reply_two, null);
		TextView tv1 = (TextView) view.findViewById(R.id.app_reply_two_tv1);
		TextView tv2 = (TextView) view.findViewById(R.id.app_reply_two_tv2);
		TextView tv3 = (TextView) view.findViewById(R.id.app_reply_two_tv3);
		TextView tv4 = (TextView) view.findViewById(R.id.app_reply_two_tv4);
		TextView tv5 = (TextView) view.findViewById(R.id.app_reply_two_tv5);
		TextView tv = (TextView) view.findViewById(R.id.app_reply_two_tv);
		TextView tvDefaultTwo = (TextView) view.findViewById(R.id.tv_app_reply_two_default_reply_two);
		ImageView vi1 = (ImageView) view.findViewById(R.id.app_reply_two_iv1);
		ImageView vi2 = (ImageView) view.findViewById(R.id.app_reply_two_iv2);
		ImageView vi = (ImageView) view.findViewById(R.id.app_reply_two_iv);
		View btnSendReplyToReply = view.findViewById(R.id.app_reply_two_iv3);
		
		// The floor number counts down from the bean's reply total. With getReplys() 12, row 0
		// shows 12F and row 1 shows 11F.
		tv1.setText(jiuDianBean.getReplys()-m+"F");//楼层号
		// An empty image path means the reply has no picture, so that view is hidden.
		if (otherReplyBean.getReplyImage().isEmpty()) {
			vi2.setVisibility(View.GONE);
		} else {
			vi2.setVisibility(View.VISIBLE);
			imageUtil.loadingImagechange("http://app-backend.example/smart/"+otherReplyBean.getReplyImage(), vi2);
		}
		if (otherReplyBean.getReplyContent().isEmpty()) {
			tv.setVisibility(View.GONE);
		} else {
			tv.setVisibility(View.VISIBLE);
			tv.setText(otherReplyBean.getReplyContent());
		}
		tv5.setText(otherReplyBean.getCreateDate());//楼中楼的时间
		tv2.setText(otherReplyBean.getUserNick());//楼中楼的名字
		if (otherReplyBean.getUserImage().isEmpty()) {
			vi1.setImageResource(R.drawable.head_bg);
		} else {
		imageUtil.loadingImagechange("http://app-backend.example/smart/"+otherReplyBean.getUserImage(), vi1);
			}
	
		/** 当OtherUserNick不为空的时候显示:某某某 的发言*/
		String otherUserNick = otherReplyBean.getOtherUserNick();
		// Without a quoted user nick, the row shows the fixed default author name with the
		// "published" suffix instead of "said".
		if (otherUserNick==null||otherUserNick.isEmpty()) {
			tv3.setText("萌宝小编");
			tvDefaultTwo.setText("的发布");
		} else {
			tv3.setText(otherUserNick);
			tvDefaultTwo.setText("的发言");
		}
		
		/** 当OtherUserNick不为空的时候显示发布人的图片和内容*/
		if (!(otherUserNick==null||otherUserNick.isEmpty())) {
			if (otherReplyBean.getOtherReplyImage().isEmpty()) {
			} else {
			imageUtil.loadingImagechange("http://app-backend.example/smart/"+otherReplyBean.getOtherReplyImage(), vi);
			}
			tv4.setText(otherReplyBean.getOtherReplyContent());
		} else {
			vi.setVisibility(View.GONE);
			tv4.setVisibility(View.GONE);
		}
		// Each row's reply button opens the dialog bound to that row's bean, whose replyId becomes
		// the target of the new reply.
		btnSendReplyToReply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMyDialog(otherReplyBean);
			}
		});
		
		if (CommonUtil.isNotStr(otherReplyBean.getReplyImage())){
			
		}
		// Tapping the reply picture opens it full size; since the view is GONE when there is no
		// image, the tap can only happen when a picture is shown.
		vi2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			showImageDialog("http://app-backend.example/smart/"+otherReplyBean.getReplyImage());
			}
		});
		return view;
	}

	/**
	 * 回复楼中楼评论楼中楼
	 * @param otherReplyBean 
	 */
	protected void showMyDialog(final OtherReplyBean otherReplyBean) {
		// The dialog is shown before its window content is replaced, so the window exists when
		// setContentView and findViewById are called on it.
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		Window window = dialog.getWindow();
		// Clearing FLAG_ALT_FOCUSABLE_IM lets the dialog's EditText bring up the soft keyboard.
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		window.setContentView(R.layout.reply_to_reply_menu);
		/*回复楼中楼评论楼中楼*/
		TextView tv1 = (TextView) window.findViewById(R.id.reply_to_reply_menu_tv2);//人名
		TextView tv2 = (TextView) window.findViewById(R.id.reply_to_reply_menu_tv4);//评论内容
		// Kept in fields so onActivityResult can put the picked image's preview on this dialog's
		// button.
		et=(EditText) window.findViewById(R.id.et_app_reply_send_one_content);
		replytoreplyphoto=(ImageView) window.findViewById(R.id.btn_app_reply_send_one_img);//获取图片的按钮
		ImageView iv2 = (ImageView) window.findViewById(R.id.btn_app_reply_send_one_send);//回复
		/*给控件赋值*/
		tv1.setText(otherReplyBean.getUserNick());
		tv2.setText(otherReplyBean.getReplyContent());
	/**回复楼中楼评论楼中楼对话框中的获取图片事件*/
	replytoreplyphoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(CommonUtil.isNotObject(jiuDianBean)){
					// Both pickers use request code 2014, so this static flag is the only thing
					// telling onActivityResult to show the preview in the dialog instead of the
					// bottom bar.
					Logo = true;
					PhotoPicker.launchGallery(JiuDianDetailActivity.this, 2014);
				}
			}
		});	
	
	iv2.setOnClickListener(new View.OnClickListener() {
		/**回复楼中楼评论楼中楼对话框中的回复内容事件*/
		@Override
		public void onClick(View v) {
			String replyContent = et.getText().toString();
			// Rejected only when CommonUtil.isNotStr reports no text and no image has been picked;
			// text alone or an image alone is accepted.
			if (!CommonUtil.isNotStr(replyContent) && filePath == null) {
				ToastUtil.showMsg(JiuDianDetailActivity.this, "内容不能为空！");
			} else {
				String url = "http://app-backend.example/smart/hotelBasic/addHotelReply";
				startProgressDialog();
				Map<String, Object> params = new HashMap<String, Object>();
				// Unlike sendReply, values go in as their own types rather than strings, and the
				// request also carries the fixed "code" value and the row's replyId.
				params.put("replyType",jiuDianBean.getType());
				if (replyContent!=null){
					params.put("replyContent",replyContent);
				}
				params.put("hotelId",jiuDianBean.getId());
				params.put("code","ios");
				params.put("replyId",otherReplyBean.getReplyId());
				if (filePath!=null){
					params.put("file", new File(filePath));
				}
				SendReplyTask task = new SendReplyTask(url,params,new SendReplyTask.SendReplyListener() {
					@Override
					public void doSuccess(JSONObject json) throws JSONException {
						stopProgressDialog();
						saveRequestTime();
						dialog.dismiss();
						Log.e("楼中楼回复成功",json.toString());
						// Shares the response handling with the bottom bar, which also clears that
						// bar's text, its image button and filePath.
						checkAddHotelReplyResponse(json);
						ToastUtil.showMsg(JiuDianDetailActivity.this, "回复成功！");
					}

					@Override
					public void doFailure() {
						stopProgressDialog();
						ToastUtil.showMsg(JiuDianDetailActivity.this, "请检查您的网络，或者服务器正在维护");
					}
				});
				if (isOutOfOperateTime()) {
					startLogin(task);
				} else {
					task.execute();	
				}
			}	
		}
	});
	}

	/**
	 * 创建星级View
	 */
	private View createStarView() {
		ImageView view = new ImageView(this);
		view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		view.setImageResource(R.drawable.star);
		return view;
	}

	private void setListener() {
		
		// Compares each move's raw Y with the touch-down Y: a positive delta (finger moving up)
		// hides the header and a negative one shows it. Returning true consumes every event that
		// reaches this view.
		findViewById(R.id.scroll_view_app_detail_activity_two_linearlayout).setOnTouchListener(new View.OnTouchListener() {
			private float y;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction()==MotionEvent.ACTION_DOWN) {
					y = event.getRawY();
				}
				if (MotionEvent.ACTION_CANCEL == event.getAction()||MotionEvent.ACTION_MOVE ==event.getAction()) {
					float yr = event.getRawY();
					float delta = y - yr;
					if (delta>0) {
						if (View.GONE!=target.getVisibility()) {
							target.setVisibility(View.GONE);
						}
					} else if (delta<0&&target.getVisibility()!=View.VISIBLE) {
						target.setVisibility(View.VISIBLE);
					}
				}
				return true;
			}
		});	
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				JiuDianDetailActivity.this.finish();		
			}
		});

		btnReplyImage.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				if(CommonUtil.isNotObject(jiuDianBean)){
					// Logo stays false on this path, so the picked image's preview lands on the
					// bottom bar button.
					PhotoPicker.launchGallery(JiuDianDetailActivity.this, 2014);
				}
			}
		});
		btnReplySend.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				sendReply();
			}
		});
		btnAppCollection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url;
				// The current storeUp picks the endpoint: 0 adds the favourite, any other value
				// deletes it.
				if (storeUp==0) {
					url = "http://app-backend.example/smart/persional/addStoreUp";
				} else {
					url = "http://app-backend.example/smart/persional/deleteStoreUp";
				}
				startProgressDialog();
				CollectionPostTask task = new CollectionPostTask(url, jiuDianBean.getId(), jiuDianBean.getType(), new CollectionPostTask.CollectionPostListener() {
					@Override
					public void doSuccess(JSONObject json) throws JSONException {
						stopProgressDialog();
						checkCollectionResponse(json);
					}

					@Override
					public void doFailure() {
						stopProgressDialog();
						ToastUtil.showMsg(JiuDianDetailActivity.this, "请检查您的网络，或者服务器正在维护");
					}
				});
				if (isOutOfOperateTime()) {
					startLogin(task);
				} else {
					task.execute();
				}
			}
		});
		btnAppShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showShare();
			}
		});
		btnAppCallPhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCallPhoneDialog();
			}
		});
		btnAppMap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A geo: URI built from the bean's latitude and longitude lets any installed map
				// app handle the view intent.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + jiuDianBean.getLatitude() + ","
						+ jiuDianBean.getLongitude())));
			}
		});
		viewAppDetailMain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeInputMethod(v);
			}
		});
	}
	/**
	 * 拨打电话
	 */
	private void showCallPhoneDialog() {
		Log.i("result", jiuDianBean.getTelephone());
		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		// With no SIM inserted the user gets a toast; otherwise a confirmation dialog offers to
		// dial.
		if (tm.getSimState()==TelephonyManager.SIM_STATE_ABSENT) {
			ToastUtil.showMsg(this, "请检查SIM卡是否安装");
		} else {
			final AlertDialog dialog = new AlertDialog.Builder(this).create();
			dialog.show();
			Window window = dialog.getWindow();
			window.setContentView(R.layout.need_call_dialog);
			TextView tvNeedCallTitle = (TextView) window.findViewById(R.id.tv_need_call_title);
			View btnNeedCallOk = window.findViewById(R.id.btn_need_call_ok);
			View btnNeedCallCancle = window.findViewById(R.id.btn_need_call_cancel);
			tvNeedCallTitle.setText("是否需要呼叫"+jiuDianBean.getTelephone()+"?");
			btnNeedCallCancle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			btnNeedCallOk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					Intent intent = new Intent();
					// ACTION_CALL dials immediately without the dialer screen, using the number
					// with surrounding whitespace trimmed.
					intent.setAction("android.intent.action.CALL");
					Uri content_uri = Uri.parse("tel:"+jiuDianBean.getTelephone().trim());
					intent.setData(content_uri);
					startActivity(intent);
				}
			});
		}
	}
	/**
	 * 分享
	 */
	private void showShare() {
		 OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		 oks.disableSSOWhenAuthorize();

		 // The title falls back to the content when the name is empty, and is cut to its first 20
		 // characters; a 30-character name shares only characters 0 to 19.
		 String title = jiuDianBean.getName();
		 if (!CommonUtil.isNotStr(title)) {
			title = jiuDianBean.getContent();
		}
		 if (title.length()>20) {
			 title = title.substring(0, 20);
		}
		 oks.setTitle(title);
		String url = "http://app-backend.example/smart/page/jsp/share.jsp?id="+jiuDianBean.getId()+"&type="+jiuDianBean.getType();
		oks.setTitleUrl(url);
		// 分享文本
		 String text = jiuDianBean.getContent();
		 // The share text falls back to the title, is cut to 20 characters, and then has the share
		 // page URL appended after three spaces.
		 if (!CommonUtil.isNotStr(text)) {
			 text = title;
		}
		 if (text.length()>20) {
			 text = text.substring(0, 20);
		}
		text = text + "   "+url;
		oks.setText(text);
		// The preview image is the first carousel photo's large version, and only when a carousel
		// list exists.
		if (CommonUtil.isNotList(jiuDianBean.getThemeTypeThree())) {
			oks.setImageUrl("http://app-backend.example/smart/"+jiuDianBean.getThemeTypeThree().get(0).getImageBigPath()); 
		}
		oks.setUrl("http://app-backend.example/smart/page/jsp/share.jsp?id="+jiuDianBean.getId()+"&type="+jiuDianBean.getType()); 
		 oks.setCallback(new PlatformActionListener() {
				@Override
				public void onError(Platform arg0, int arg1, Throwable arg2) {
					// Share outcomes are posted to the base activity's handler as 10 for
					// completion, 11 for error and 12 for cancel.
					getHandMessage().sendEmptyMessage(11);
				}
				@Override
				public void onComplete(Platform arg0, int arg1,HashMap<String, Object> arg2) {
					getHandMessage().sendEmptyMessage(10);
				}
				@Override
				public void onCancel(Platform arg0, int arg1) {
					getHandMessage().sendEmptyMessage(12);
				}
			});
		// 启动分享GUI
		 oks.show(this);
		 }
	//检查收藏状态
	private void checkCollectionResponse(JSONObject json) {
		try {
			// Any code other than "0" counts as success and flips the state between 1 and 0. Any
			// other stored value is left unchanged, yet the bean is still broadcast.
			if (!"0".equals(json.getString("code"))) {
				if (jiuDianBean.getStoreUp()==1) {
					storeUp = 0;
					jiuDianBean.setStoreUp(0);
					btnAppCollection.setImageResource(R.drawable.collection);
				} else if (jiuDianBean.getStoreUp()==0) {
					storeUp = 1;
					jiuDianBean.setStoreUp(1);
					btnAppCollection.setImageResource(R.drawable.collection_selected);
				}
				Intent intent = new Intent();
				intent.setAction(action);
				intent.putExtra("bean", jiuDianBean);
				sendBroadcast(intent);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 标志：选取的图片是否用于楼中楼回复对话框
	 */
	private static boolean Logo = false;
	
	/**1、发送回复*/
	private void sendReply() {
		if (CommonUtil.isNotObject(jiuDianBean)) {
			// Trimmed text is sent, and replyType and hotelId go in as strings.
			String replyContent = etReplyContent.getText().toString().trim();
			if (!CommonUtil.isNotStr(replyContent)&&filePath==null) {
				ToastUtil.showMsg(this, "回复内容不能为空！");
			} else {
				String url = "http://app-backend.example/smart/hotelBasic/addHotelReply";
				int replyType = jiuDianBean.getType();
				long hotelId = jiuDianBean.getId();
				startProgressDialog();
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("replyType",replyType+"");
				params.put("hotelId",hotelId+"");
				if (replyContent!=null){
					params.put("replyContent",replyContent);
				}
				if (filePath!=null){
					params.put("file", new File(filePath));
				}
				SendReplyTask task = new SendReplyTask(url,params,new SendReplyTask.SendReplyListener() {
					@Override
					public void doSuccess(JSONObject json) throws JSONException {
						stopProgressDialog();
						checkAddHotelReplyResponse(json);
					}

					@Override
					public void doFailure() {
						stopProgressDialog();
						ToastUtil.showMsg(JiuDianDetailActivity.this, "请检查您的网络，或者服务器正在维护");
					}
				});
				if (isOutOfOperateTime()) {
					startLogin(task);
				} else {
					task.execute();
				}
			}
		}
	}

	private void checkAddHotelReplyResponse(JSONObject json) {
		JiuDianBean replyResultBean;
		// The sign flag picks which parser reads the response and is reset after one use.
		if (sign) {
			sign = false;
			replyResultBean = JsonParseUtil.parseSendHotelReplyResponseToResponse(json);
		} else {
			replyResultBean = JsonParseUtil.parseSendHotelReplyResponse(json);
		}
		// The input bar and picked image are cleared before the parse result is checked, so even
		// an unparsed response empties the bar.
		etReplyContent.setText("");
		btnReplyImage.setImageResource(R.drawable.selector_ui_shape_reply_add_img);
		filePath=null;
		if (CommonUtil.isNotObject(replyResultBean)) {
			jiuDianBean.setBrowse(replyResultBean.getBrowse());
			jiuDianBean.setReplys(replyResultBean.getReplys());
			// The response's reply list replaces the whole list rather than being appended,
			// together with the updated browse and reply counts.
			jiuDianBean.setOtherReplyBeans(replyResultBean.getOtherReplyBeans());
			otherReplyBeans = jiuDianBean.getOtherReplyBeans();
			intiReplyView();
			//发送广播
			Intent intent = new Intent();
			intent.setAction(action);
			intent.putExtra("bean", jiuDianBean);
			sendBroadcast(intent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results for request code 2014 that carry data are handled; Logo routes
		// the preview and is reset after use.
		if (resultCode == RESULT_OK) {
			if (requestCode == 2014 && data != null) {
				filePath = PhotoPicker.getPhotoPathByLocalUri(this, data);
				// 判断标志
				if(Logo == true){
					CommonUtil.onGalleryComplete(filePath, replytoreplyphoto);
					Logo = false;
				}else{
					CommonUtil.onGalleryComplete(filePath, btnReplyImage);
				}
				}
			}
		}	
	

	@Override
	public void doOnStart() {
	}
	@Override
	public void doOnResume() {
		
	}
	@Override
	public void doOnPause() {
	}
	@Override
	public void doOnStop() {
		// Stopping ends the carousel loop after its current sleep, when the loop condition is next
		// checked.
		isplay=false;
	}
	@Override
	public void doOnRestart() {
		// Only re-arms the flag. Playback resumes if the old thread is still sleeping; otherwise a
		// new thread starts on the next playPhoto call from a full load.
		isplay=true;
	}
	@Override
	public void doOnDestroy() {
	}
	@Override
	public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
		if (!isRefreshing) {
			isRefreshing = true;
			// The last-updated label uses the current time with abbreviated date and time.
			String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME  | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
			refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
			if (scrollView.isHeaderShown()) {
				Log.i("result", "下拉刷新");
				// Pull-down clears the reply list so the full load rebuilds it from the first
				// page, instead of appending duplicates.
				target.setVisibility(View.GONE);
				isRefreshing = false;
				otherReplyBeans = null;
				findHotelReplys(jiuDianBean.getId(), 0, 0);
				// The spinner is dismissed right after the request is queued; the progress dialog
				// from findHotelReplys covers the wait instead.
				scrollView.onRefreshComplete();
			} else if (scrollView.isFooterShown()) {
				Log.i("result", "上拉刷新");
				// Pull-up asks for the page after the last rendered reply id, and its result is
				// merged by the upDown 2 path.
				findHotelReplys(jiuDianBean.getId(), 2, last);
				isRefreshing = false;
				scrollView.onRefreshComplete();
			}
		}
	}
}
