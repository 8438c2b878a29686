/*
 * Shows one system message sent by MessageActivity. The data extra supplies the content, the title
 * and the creation time, the type extra sets the title bar text, and the back arrow closes the
 * screen.
 */
package com.cyrelor.smartkids.app.activity.message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrelor.smartkids.R;
import com.cyrelor.smartkids.app.entity.MessageBean;

public class MessageSystemActivity extends Activity {

	/**控件*/
	private TextView tv;
	private ImageView btnTitleLeft;
	private TextView titletv;
	private TextView tvMessageTitle;
	private TextView tvMessageTime;
	
	/**数据*/
	private int type;
	private MessageBean bean;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_system);
		
		setview();
	}

	private void setview() {
		//initUI
		btnTitleLeft = (ImageView) findViewById(R.id.btn_personal_title_left);
		btnTitleLeft.setImageResource(R.drawable.arrow_square_left);
		titletv= (TextView) findViewById(R.id.tv_personal_title);
		
		tv=(TextView) findViewById(R.id.activity_message_system_tv);
		
		tvMessageTitle = (TextView) findViewById(R.id.activity_message_system_title);
		tvMessageTime = (TextView) findViewById(R.id.activity_message_system_time);
		
		//initdata
		Intent intent=getIntent();
		
		// Becomes -1 when the extra is missing, and -1 matches no title; MessageActivity sends 96,
		// 97 or 98 here.
		type=intent.getIntExtra("type", -1);
		// Must be a MessageBean, because its getters are called on it directly.
		bean=(MessageBean) intent.getSerializableExtra("data");
		
		tv.setText(bean.getContent());
		tvMessageTitle.setText(bean.getTitle());
		tvMessageTime.setText(bean.getCreateDate());
		
		settexttitletv();
		
		btnTitleLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 95, 96 and 97 each set a title; any other value, 98 included, leaves the layout's title.
	 */
	private void settexttitletv() {
		if(type==95){
			titletv.setText("官方推送");
		}
		
		if (type==96) {
			titletv.setText("系统提醒");
		}
		if(type==97){
			titletv.setText("系统消息");
		}
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.message_system, menu);
		return true;
	}

}
