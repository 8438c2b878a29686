/*
 * Hosts the app's five main screens as tabs, each running an activity started from an Intent. A
 * UserBean passed as the "bean" extra decides the mode. Without it, tabs 0, 3 and 4 run
 * OtherActivity, the start tab is 1, and selecting one of those tabs shows a login prompt. With
 * it, tabs 0, 3 and 4 receive the bean. Each tab indicator is an inflated view whose background
 * switches between the normal and selected drawable and whose badge follows the bean's flags.
 * onTabChanged looks these views up by tab index. Pressing back twice within 3 seconds ends the
 * process.
 */
package com.cyrelor.smartkids.app.activity.main;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrelor.smartkids.R;
import com.cyrelor.smartkids.app.activity.baby.BabyActivity;
import com.cyrelor.smartkids.app.activity.health.HealthActivity;
import com.cyrelor.smartkids.app.activity.login.LoginActivity;
import com.cyrelor.smartkids.app.activity.message.MessageActivity;
import com.cyrelor.smartkids.app.activity.other.OtherActivity;
import com.cyrelor.smartkids.app.activity.personal.PersonalActivity;
import com.cyrelor.smartkids.app.activity.square.SquareActivity;
import com.cyrelor.smartkids.app.entity.UserBean;
import com.cyrelor.smartkids.common.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint({ "NewApi", "InflateParams" })
public class MainActivity extends TabActivity implements TabHost.OnTabChangeListener {
	 private TabHost mTabHost;
	 // Indexed by tab position, like selectedDrawables, classes and the main_tabs string array, so
	 // all of them need five entries in the same order.
	 private int[] normalDrawables= {
			 R.drawable.baby_4, R.drawable.square_4, R.drawable.health_4, R.drawable.message_4, R.drawable.preferences_4
	 };
	 private int[] selectedDrawables= {
			 R.drawable.baby_selected_4, R.drawable.square_selected_4, R.drawable.health_selected_4, R.drawable.message_selecte_4, R.drawable.preferences_selected_4
	 };
	 private List<Intent> intents = new ArrayList<Intent>();
	 // Filled by getImageView in tab order, so list index equals tab index. onTabChanged relies on
	 // this.
	 private List<RelativeLayout> tabImgViews = new ArrayList<RelativeLayout>();
	 private List<ImageView> image_news = new ArrayList<ImageView>();
	 // Static, so the pending-exit state is shared across instances. A Timer resets it 3 seconds
	 // after the first back press.
	 private static Boolean isExit = false;
	 private int currentId = 0;
	 private UserBean userBean;
	 Class<?>[] classes = new Class<?>[] {BabyActivity.class, SquareActivity.class,HealthActivity.class,MessageActivity.class, PersonalActivity.class};
	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.main_activity);
	        setData();
	        initTabs();
	    }
	    
	    private void setData() {
			currentId = 0;
			userBean = (UserBean) getIntent().getSerializableExtra("bean");
			if(userBean == null){
				// A guest starts on tab 1, because tab 0 needs a login.
				currentId = 1;
			}
		}

		@Override
	    protected void onDestroy() {
	        super.onDestroy();
	    }
	    
	    @SuppressWarnings("deprecation")
	    private void initTabs(){
	        mTabHost = this.getTabHost();
	        // The count of 5 matches the lengths of classes and both drawable arrays.
	        for(int i = 0; i < 5; i++){
	        	Intent intentTab = new Intent();
	        	if(userBean == null){
	        		if(i==0||i==3||i == 4){
	        			intentTab.setClass(this, OtherActivity.class);
	        		}else{
	        			intentTab.setClass(this, classes[i]);
	        		}
	        	}else{
	        		// With a bean, only tabs 0, 3 and 4 get it as an extra. Tabs 1 and 2 get a
	        		// plain intent for their class.
	        		if(!(i==0||i==3||i == 4))intentTab.setClass(this, classes[i]);
	        		else {
	        			intentTab.putExtra("bean", userBean);
	        			intentTab.setClass(this, classes[i]);
	        		}
	        	}
	            intents.add(intentTab);
	        }
	        for(int i = 0; i < intents.size(); i++){
	        	TabHost.TabSpec tabSpec;
				if(currentId == i){
					// The tag is the tab index as a string, which onTabChanged parses back with
					// Integer.parseInt.
					tabSpec = createTabSpec("" + i, getImageView(selectedDrawables[i], i), intents.get(i));				
				}else{
					tabSpec = createTabSpec("" + i, getImageView(normalDrawables[i], i), intents.get(i));
				}
	            // The listener is attached only after the default tab has been chosen, so the
	            // first selection runs no onTabChanged.
	            mTabHost.addTab(tabSpec);
	        }
	     // 设置默认显示的标签
	        mTabHost.setCurrentTab(currentId);
	     // 设置标签切换监听器
	        mTabHost.setOnTabChangedListener(this);
	    }
	    /**
	     * 从一个Layout资源中来引入布局
	     */
	    @SuppressLint("ResourceAsColor")
		@SuppressWarnings("deprecation")
		private View getImageView(int _drawables, int currentId){
	        // The int parameter is the tab index; it hides the currentId field here.
	        View view = LayoutInflater.from(this).inflate(R.layout.tab_img_view, null);
	        View image_new = (View) view.findViewById(R.id.iv_tab_img_new);
	        RelativeLayout tabImgView = (RelativeLayout) view.findViewById(R.id.tab_img_view);
	        tabImgView.setBackgroundResource(_drawables);
	        ((TextView) view.findViewById(R.id.tv_tab_img_word)).setText(getResources().getStringArray(R.array.main_tabs)[currentId]);
	        tabImgViews.add(tabImgView);
	        image_news.add((ImageView)image_new);
	        if(userBean != null)
	    		{
	    			// The badge appears when a flag equals 1: health on tab 2, message on tab 3,
	    			// square on tab 1.
	    			if(userBean.getHealth()==1&&currentId ==2){
	    				image_new.setVisibility(View.VISIBLE);
	    			}
	    			if(userBean.getMessage()==1&&currentId ==3){
	    				image_new.setVisibility(View.VISIBLE);
	    			}
	    			if(userBean.getSquare()==1&&currentId ==1){
	    				image_new.setVisibility(View.VISIBLE);
	    			}
	    		}
	 
	        return view;   
	}
		@Override
		public void onTabChanged(String _tabId) {
			int id = Integer.parseInt(_tabId);
			for(int i = 0; i < tabImgViews.size(); i++){
				if(id == i){
					// A guest still switches to the chosen tab; the dialog only offers login and
					// does not switch back.
					if(userBean == null&&(id ==0 ||id==3|| id == 4)){
						showNeedLoginDialog();
					}
					tabImgViews.get(i).setBackgroundResource(selectedDrawables[i]);
					// Opening a tab clears its badge for the rest of this activity's life.
					image_news.get(i).setVisibility(View.GONE);
					
				}else{
					tabImgViews.get(i).setBackgroundResource(normalDrawables[i]);
				}
			}
		}
		
		private void showNeedLoginDialog() {
			final AlertDialog dialog = new AlertDialog.Builder(this).create();
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			Window window = dialog.getWindow();
			window.setContentView(R.layout.need_login_dialog);
			View btnCancel = window.findViewById(R.id.btn_need_login_cancel);
			View btnOk = window.findViewById(R.id.btn_need_login_ok);
			
			btnCancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
				}
			});
			
			btnOk.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Login is started before this activity finishes, so the app goes straight to
					// the login screen.
					CommonUtil.startActivity(MainActivity.this, LoginActivity.class, null);
					dialog.dismiss();
					MainActivity.this.finish();
				}
			});
			
		}

		/**
	     * 建立一个Spec
	     * 
	     * @param _targe TabSpec的Tag
	     * @param _view  来自Layout资源
	     * @return  返回一个TabSpec
	     */
	    @SuppressWarnings("deprecation")
		private TabHost.TabSpec createTabSpec(String _targe, View _view, Intent _intent){
	        
	        TabHost.TabSpec tabSpec = getTabHost().newTabSpec(_targe);
	        tabSpec.setIndicator(_view);
	        tabSpec.setContent(_intent);
	        return tabSpec;
	    }
	    
	    /**
	     * 双击退出函数
	     */
	    private void exitBy2Click() {
			Timer tExit = null;
			// The first press sets the flag and shows a toast. A second press before the timer
			// clears the flag finishes the activity and calls System.exit(0), which ends the whole
			// process.
			if(isExit == false){
				isExit = true;
				Toast.makeText(this,"再按一次退出程序",Toast.LENGTH_SHORT).show();
				tExit = new Timer();
				tExit.schedule(new TimerTask(){
					@Override
					public void run() {
						isExit = false;
					}
				}, 3000);
			} else {
				finish();
				System.exit(0);
			}
		}
	        
	    @Override
	    public boolean dispatchKeyEvent(KeyEvent event) {
	            
	        // Back key events are consumed here and only back presses act; other keys pass on.
	        if( event.getKeyCode() == KeyEvent.KEYCODE_BACK){ 
	        	// A press sends both a down and an up event; acting on down only counts each press
	        	// once.
	        	if( event.getAction() == KeyEvent.ACTION_DOWN) exitBy2Click();     
	            
	            return true;
	        }
	        return super.dispatchKeyEvent(event);
	    }
}
