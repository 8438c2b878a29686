/*
 * Shows the baby photo album as a grid loaded from the server, and lets the user add a photo from
 * the gallery, open one full size, or switch to an edit mode to select and delete several. Entries
 * live in listphoto as maps with id, smallImagePath and bigImagePath; the inner Adapter draws
 * them, plus a trailing add tile while the list is shorter than PHOTO_COUNT. The status flag picks
 * browsing (true) or editing (false) and is read by the title buttons, the item click handler and
 * the Adapter alike. Each request runs through PhotoAlbumTask, via startLogin when
 * isOutOfOperateTime is true, and each success calls saveRequestTime.
 */
package com.cyrelor.smartkids.app.activity.personal;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrelor.smartkids.R;
import com.cyrelor.smartkids.app.entity.BabyBean;
import com.cyrelor.smartkids.app.entity.BabyPhotoBean;
import com.cyrelor.smartkids.app.task.PhotoAlbumTask;
import com.cyrelor.smartkids.common.activity.BaseActivity;
import com.cyrelor.smartkids.common.util.ImageUtil;
import com.cyrelor.smartkids.common.util.ToastUtil;
import com.cyrelor.smartkids.other.PhotoPicker;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"ViewHolder","InflateParams"})
public class PersonalPictureActivity extends BaseActivity{
	private GridView gridview;
	ImageUtil imageUtil;
	// Photo limit read from the launching intent's int extra "data", -1 if absent; while the list
	// is shorter, the grid shows an add tile after the last photo.
	private int PHOTO_COUNT;
	private ImageUtil imageutil;
	// Photo entries in server order, created lazily by analysisdata and appended to by loads and
	// uploads.
	private ArrayList<Map<String, String>> listphoto;
	private ImageView btnTitleLeft;
	private ImageView btnTitleRight;
	// true while browsing, false while selecting photos to delete.
	private boolean status=true;
	private TextView titletv;
	private Adapter adapter1;
	// Selected photos in edit mode, keyed by grid position as a string and holding the listphoto
	// map at that position; null until the first selection, and reset to null on entering edit
	// mode or after a delete.
	private HashMap<String, Map<String,String>> editmap; 
	private String picturePath;
	// Image view of the most recently built grid cell, overwritten on each getView call.
	private ImageView iv;
	@Override
	public void doOnCreate(Bundle arg0) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_personal_picture);
		imageUtil = new ImageUtil();
		setViews();		
		setListeners();
	}
	private void setViews() {		
		btnTitleLeft = (ImageView)findViewById(R.id.btn_personal_title_left);
		btnTitleLeft.setImageResource(R.drawable.arrow_black_left);
		titletv = (TextView)findViewById(R.id.tv_personal_title);
		titletv.setText("相册");
		btnTitleRight = (ImageView)findViewById(R.id.btn_personal_title_right);
		btnTitleRight.setImageResource(R.drawable.expatiation);
		gridview = (GridView)findViewById(R.id.activity_personal_picture_gridview);
		imageutil = new ImageUtil();
		PHOTO_COUNT = getIntent().getIntExtra("data", -1);
		// The album is fetched at once, so the grid gets its adapter only when this request
		// succeeds or the edit button is pressed.
		getImageData();
	}
	private void getImageData() {
		String url = "http://app-server.example/smart/persional/findBabyImageByAll";
		startProgressDialog();
		PhotoAlbumTask task = new PhotoAlbumTask(url, null,
				new PhotoAlbumTask.PhotoAlbumListener() {
					@Override
					public void doSuccess(JSONObject json) {
						stopProgressDialog();
						saveRequestTime();
						analysisdata(json);
						// The first load creates the adapter; later loads, such as the one after a
						// delete, only refresh it and broadcast the new list.
						if (adapter1==null) {
							adapter1= new Adapter();
							gridview.setAdapter(adapter1);
						}else{
							adapter1.notifyDataSetChanged();
							sendBroadcast();
						}
					}

					@Override
					public void doFaild() {
						stopProgressDialog();
						Toast.makeText(PersonalPictureActivity.this, "网络访问异常",
								Toast.LENGTH_SHORT).show();
					}
				});
		// When isOutOfOperateTime is true the task goes to startLogin instead of running directly;
		// delete and upload requests make the same choice.
		if (isOutOfOperateTime()) {
			startLogin(task);
		}else {
			task.execute();
		}
	}

	// Appends rather than replaces, so a reload needs listphoto cleared first, as the delete path
	// does. Entries are read only when code is 1; a JSONException stops the loop and keeps entries
	// already added.
	protected void analysisdata(JSONObject json) {
		if (listphoto==null) {
			listphoto = new ArrayList<Map<String,String>>();
		}
		try {
			if (json.getInt("code")==1) {
				JSONArray array = json.getJSONArray("context");
				for (int i = 0; i < array.length(); i++) {
					JSONObject boject = array.getJSONObject(i);
					Map<String, String> map = new HashMap<String, String>();
					map.put("smallImagePath", boject.getString("smallImagePath"));
					map.put("bigImagePath", boject.getString("bigImagePath"));
					map.put("id", boject.getString("id"));
					listphoto.add(map);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	private void setListeners() {
		btnTitleLeft.setOnClickListener(new View.OnClickListener() {
			private int selectedCount;

			@Override
			public void onClick(View v) {
				// In browse mode the left button closes the activity; in edit mode it acts as the
				// delete button and asks to confirm the selected photos.
				if (status==true) {
					finish();
				}else{
					if (editmap==null) {
						Toast.makeText(PersonalPictureActivity.this, "请选择要删除的图片", Toast.LENGTH_SHORT).show();
						return;
					}
					// set is the key view of editmap, captured for the confirm handler below.
					final Set<String> set = editmap.keySet();
					selectedCount = set.size();
					if (selectedCount!=0) {
						// The dialog uses the activity_memu layout: the first text shows the
						// count, the second cancels, the third performs the delete.
						final AlertDialog dialog = new AlertDialog.Builder(PersonalPictureActivity.this).create();
						dialog.setCanceledOnTouchOutside(false);
						dialog.show();
						Window  window = dialog.getWindow();
						window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
						window.setContentView(R.layout.activity_memu);
						TextView bt1 = (TextView) window.findViewById(R.id.memu_textView1);
						TextView bt2 = (TextView) window.findViewById(R.id.memu_textView2);
						TextView bt3 = (TextView) window.findViewById(R.id.memu_textView3);
						bt1.setText("你确定要删除你选中的"+selectedCount+"图片");
						bt2.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
						bt3.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Map<String ,Object> params = new HashMap<String, Object>();
								String url = "http://app-server.example/smart/persional/deleteImageBaby";
								StringBuffer sb1 = new StringBuffer();
								StringBuffer sb2 = new StringBuffer();
								StringBuffer sb3 = new StringBuffer();
								Set<String> keys = set;
								// Builds three comma-joined lists in the same key order, e.g.
								// selected ids 5 and 9 give "5,9," and the trailing comma is
								// dropped below. The set is non-empty because the dialog only
								// opens when selectedCount is not zero.
								for (String key : keys) {
									Map<String, String> map = editmap.get(key);// map中存有Item的信息
									sb1.append(map.get("id")).append(",");
									sb2.append(map.get("bigImagePath")).append(",");
									sb3.append(map.get("smallImagePath")).append(",");
								}
								params.put("ids", sb1.deleteCharAt(sb1.length()-1).toString());
								params.put("bigPaths", sb2.deleteCharAt(sb2.length()-1).toString());
								params.put("smallPaths", sb3.deleteCharAt(sb3.length()-1).toString());
								PhotoAlbumTask task = new PhotoAlbumTask(url, params,
										new PhotoAlbumTask.PhotoAlbumListener() {
											@Override
											public void doSuccess(JSONObject json) {
												stopProgressDialog();
												saveRequestTime();
												try {
													if (json.getInt("code")==1) {
														dialog.dismiss();
														Toast.makeText(PersonalPictureActivity.this, "图片删除完成", Toast.LENGTH_SHORT).show();
														// On code 1 the list and selections are cleared
														// before getImageData refills the list from the
														// server, since analysisdata appends; the activity
														// stays in edit mode. Other codes leave the dialog
														// open and nothing changed.
														listphoto.clear();
														editmap = null;
														getImageData();

													}
												} catch (JSONException e) {}
											}

											@Override
											public void doFaild() {
												stopProgressDialog();
												ToastUtil.showMsg(PersonalPictureActivity.this, "网络异常");
											}
										});
								startProgressDialog();
								if (isOutOfOperateTime()) {
									startLogin(task);
								}else {
									task.execute();
								}
							}
						});
					}else{
						Toast.makeText(PersonalPictureActivity.this, "请选择要删除的图片", Toast.LENGTH_SHORT).show();
					}

				}
			}
		});
		btnTitleRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the mode, swapping the left icon and label and the title. Entering edit
				// mode always leaves adapter1 set, so leaving edit mode can refresh it without a
				// null check.
				if (status==true) {
					btnTitleLeft= (ImageView)findViewById(R.id.btn_personal_title_left);
					btnTitleLeft.setImageResource(R.drawable.delete);
					((TextView)findViewById(R.id.tv_personal_title_left)).setText(R.string.button_delete);
					titletv = (TextView)findViewById(R.id.tv_personal_title);
					titletv.setText("编辑相册");
					editmap=null;
					status=false;
					if (adapter1!=null) {
						adapter1.notifyDataSetChanged();
					}else{
						adapter1= new Adapter();
						gridview.setAdapter(adapter1);
					}
				}else{
					btnTitleLeft= (ImageView)findViewById(R.id.btn_personal_title_left);
					btnTitleLeft.setImageResource(R.drawable.arrow_black_left);
					((TextView)findViewById(R.id.tv_personal_title_left)).setText(R.string.personal_back);
					titletv = (TextView)findViewById(R.id.tv_personal_title);
					titletv.setText("相册");
					status=true;
					adapter1.notifyDataSetChanged();
				}
			}
		});
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				View image = arg1.findViewById(R.id.personal_gridview_imageview2);
				// In browse mode a tap opens the gallery with request code 2014 for an empty list
				// or for the add tile, otherwise shows the photo full size: with PHOTO_COUNT 9 and
				// 3 photos, position 3 opens the gallery and position 1 the viewer. In edit mode a
				// tap toggles that position in editmap and its overlay image.
				if (status==true) {
					if (listphoto.size()==0) {
						PhotoPicker.launchGallery(PersonalPictureActivity.this, 2014);
					}else{
						if (listphoto.size() < PHOTO_COUNT) {
							if (arg2 == listphoto.size()) {
								PhotoPicker.launchGallery(PersonalPictureActivity.this, 2014);
							}else {
								browseimage(arg2);
							}
						}else{
							browseimage(arg2);
						}
					}
				}else{
					if (editmap==null) {
						editmap = new HashMap<String, Map<String,String>>();
					}
					if (editmap.get(arg2+"")==null) {
						editmap.put(arg2+"", listphoto.get(arg2));
						image.setVisibility(View.VISIBLE);
					}else{
						editmap.remove(arg2+"");
						image.setVisibility(View.INVISIBLE);
					}
				}
			}
		});
	}
	// Copies listphoto into BabyPhotoBean objects and broadcasts them in a BabyBean under action
	// ACTION_PICTURE, extra data; each id must parse as a long or parseLong throws.
	private void sendBroadcast() {
		List<BabyPhotoBean> babyPhotoBeanslist = new ArrayList<BabyPhotoBean>();
		for (Map<String, String> map : listphoto) {
			BabyPhotoBean babyPhotoBean = new BabyPhotoBean();
			babyPhotoBean.setBabyPhotoId(Long.parseLong(map.get("id")));
			babyPhotoBean.setBigImagePath(map.get("bigImagePath"));
			babyPhotoBean.setSmallImagePath(map.get("smallImagePath"));
			babyPhotoBeanslist.add(babyPhotoBean);
		}
		BabyBean bean = new BabyBean();
		bean.setBabyPhotoBeans(babyPhotoBeanslist);
		Intent intent = new Intent("ACTION_PICTURE");
		intent.putExtra("data", bean);
		sendBroadcast(intent);
	}
	// Opens ViewphotoActivity with the whole list as extra data and the tapped index as extra int.
	public void browseimage(int arg2) {
		Intent intent = new Intent(this, ViewphotoActivity.class);
		intent.putExtra("data", listphoto);	
		intent.putExtra("int", arg2);	
		this.startActivity(intent);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a gallery pick started with request code 2014 is handled; cancelled picks and null
		// results are ignored.
		if (resultCode==RESULT_OK && requestCode==2014) {
			if (data != null) {
				picturePath = PhotoPicker.getPhotoPathByLocalUri(this, data);
				uploadingimage(picturePath);
			}
		}
	}
	// Uploads the picked file under the key file and appends the returned context entry without
	// checking code; a null path sends nothing, and a JSONException in the reply leaves the list
	// unchanged.
	private void uploadingimage(String picturePath) {
		String url = "http://app-server.example/smart/persional/addImageBaby"; 
		if (picturePath!=null) {
			startProgressDialog();
			Map<String, Object> params = new HashMap<String, Object>();
			File file = new File(picturePath);	
			params.put("file", file);
			PhotoAlbumTask task = new PhotoAlbumTask(url, params,
				new PhotoAlbumTask.PhotoAlbumListener(){

					@Override
					public void doSuccess(JSONObject json) {
						stopProgressDialog();
						saveRequestTime();
						try {
							JSONObject object = json.getJSONObject("context");
							Map<String, String> map = new HashMap<String, String>();
							map.put("smallImagePath", object.getString("smallImagePath"));
							map.put("bigImagePath", object.getString("bigImagePath"));
							map.put("id", object.getString("id"));
							listphoto.add(map);
							if (adapter1!=null) {
								adapter1.notifyDataSetChanged();
							}else{
								Adapter adapter1= new Adapter();
								gridview.setAdapter(adapter1);
							}
							sendBroadcast();
						} catch (JSONException e) {
						}
					}
					@Override
					public void doFaild() {
						stopProgressDialog();
						ToastUtil.showMsg(PersonalPictureActivity.this, "亲！网络不给力！");
					}
			});
			if (isOutOfOperateTime()) {
				startLogin(task);
			}else {
				task.execute();
			}
		}
	}
	// Reads the activity's listphoto, status, PHOTO_COUNT and editmap directly, so callers only
	// call notifyDataSetChanged after changing them.
	public class Adapter extends BaseAdapter{
		private int count;
		@Override
		public int getCount() {
			// In browse mode the add tile adds one cell until the list reaches PHOTO_COUNT: with
			// PHOTO_COUNT 9, 3 photos give 4 cells and 9 photos give 9. Edit mode shows only the
			// photos. count is a field, so when no branch matches it keeps its previous value.
			if (status==true) {
				if (listphoto.isEmpty()) {
					count=1;
				}
				if (listphoto.size()< PHOTO_COUNT) {
					count = listphoto.size() +1;
				}if (listphoto.size()== PHOTO_COUNT) {
					count = PHOTO_COUNT;
				}
			}else{
				count = listphoto.size();
			}
			return count;
		}
		@Override
		public Object getItem(int arg0) {
			return null;
		}
		@Override
		public long getItemId(int arg0) {
			return 0;
		}	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new cell is inflated on each call; each photo URL is the server base plus the
			// entry's bigImagePath.
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_personal_picture_gridview_item, null);
			iv = (ImageView)view.findViewById(R.id.personal_gridview_imageview1);
			// Mirrors getCount: the add icon goes on the single cell of an empty list, or on the
			// cell at listphoto.size() while under PHOTO_COUNT.
			if (status==true) {
				if (listphoto.isEmpty()) {
					iv.setImageResource(R.drawable.add_photo);//添加照片
				}else{
					if (listphoto.size()< PHOTO_COUNT) {
						if (position == listphoto.size()) {
							iv.setImageResource(R.drawable.add_photo);//添加照片
						}else {
							String src = "http://app-server.example/smart/"+listphoto.get(position).get("bigImagePath");
							imageutil.loadingImagechange1(src, iv);
						}
					}else{
						String src = "http://app-server.example/smart/"+listphoto.get(position).get("bigImagePath");
						imageutil.loadingImagechange1(src, iv);
					}
				}
			}else{
				String src = "http://app-server.example/smart/"+listphoto.get(position).get("bigImagePath");
				imageutil.loadingImagechange1(src, iv);
				// The overlay is set from editmap on each redraw, so selections survive
				// notifyDataSetChanged and scrolling.
				view.findViewById(R.id.personal_gridview_imageview2).setVisibility(
						(editmap!=null && editmap.get(position+"")!=null) ? View.VISIBLE : View.INVISIBLE);
			}
			return view;
		}
	}
	// The lifecycle hooks from BaseActivity have empty bodies here.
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
		
	}
	@Override
	public void doOnRestart() {
		
	}
	@Override
	public void doOnDestroy() {
		
	}
}
