/*
 * Provides the form for writing a travel note of the type passed in the intent. It checks the
 * fields and uploads them with the picked photos. Photo slots are built on the fly. Tapping an
 * empty slot opens the gallery, and onActivityResult fills that slot, attaches a new ExplainBean
 * to it as its view tag and adds the bean to explainBeans. One shared explanation field edits the
 * bean of whichever slot was tapped last, held in currentImageView. On publish, checkPulishBean
 * validates, AddPublish builds the multipart parameters, and a successful response broadcasts the
 * action string the caller supplied before closing.
 */
package com.cyrelor.smartkids.app.activity.square.youji;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrelor.smartkids.R;
import com.cyrelor.smartkids.app.entity.ExplainBean;
import com.cyrelor.smartkids.app.entity.YuJiPublishBean;
import com.cyrelor.smartkids.app.task.AddPublishTask;
import com.cyrelor.smartkids.app.util.RuleUtil;
import com.cyrelor.smartkids.common.activity.BaseActivity;
import com.cyrelor.smartkids.common.util.CommonUtil;
import com.cyrelor.smartkids.common.util.SharedPreferencesUtils;
import com.cyrelor.smartkids.common.util.ToastUtil;
import com.cyrelor.smartkids.other.PhotoPicker;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发游记
 */
@SuppressLint("InflateParams")
public class YouJiEditActivity extends BaseActivity {
    private View btnEditBack;
    private TextView tvTitle;
    private TextView other;
    private View imgLine;
    /**
     * A single title, shown on the header's first tab. The second tab and its divider are hidden.
     */
    private String[] titles = new String[]{"新游记"};
    private TextView tvAppEditType;
    private EditText etAppEditTitle;
    private EditText etAppEditPay;
    private EditText etAppEditDays;
    private EditText etAppEditStartContext;
    private LinearLayout viewAppEditAddPhoto;
    private EditText etAppEditImageExplain;
    private EditText etAppEditEndContext;
    private View btnAppEditPublish;

    // 当前的图片视图
    private ImageView currentImageView;
    private View currentBtnCancelImage;
    protected View currentView;
    // 数据相关
    private YuJiPublishBean yuJiPublishBean;
    /**
     * This is the same list object that yuJiPublishBean holds, so photos added or removed here are
     * exactly the ones validated and uploaded.
     */
    private List<ExplainBean> explainBeans;
    /**
     * Number of photos currently picked. It rises on each gallery result and falls on each
     * removal, and it decides when an extra empty slot is added.
     */
    private int index;
    private int type;// 游记 type:int (112：滨纷 113：团游 114：贴士)
    /**
     * Action string taken from the intent, broadcast after a successful post so the opening screen
     * can reload.
     */
    private String action;

    @Override
    public void doOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.app_edit_one);

        initView();
        setListener();
    }

    private void initView() {
        explainBeans = new ArrayList<ExplainBean>();

        btnEditBack = findViewById(R.id.btn_app_back);
        tvTitle = (TextView) findViewById(R.id.btn_select_one);
        tvTitle.setGravity(Gravity.CENTER_HORIZONTAL);
        other = (TextView) findViewById(R.id.btn_select_two);
        imgLine = findViewById(R.id.app_header_img_line);
        imgLine.setVisibility(View.GONE);
        other.setVisibility(View.GONE);
        tvTitle.setText(titles[0]);
        tvTitle.setTextColor(getResources().getColor(R.color.color_main_black));

        tvAppEditType = (TextView) findViewById(R.id.tv_app_edit_one_type);
        etAppEditTitle = (EditText) findViewById(R.id.et_app_edit_one_title);
        etAppEditPay = (EditText) findViewById(R.id.et_app_edit_one_pay);
        etAppEditDays = (EditText) findViewById(R.id.et_app_edit_one_days);
        etAppEditStartContext = (EditText) findViewById(R.id.et_app_edit_one_start_context);
        viewAppEditAddPhoto = (LinearLayout) findViewById(R.id.view_app_edit_one_add_photo);
        etAppEditImageExplain = (EditText) findViewById(R.id.et_app_edit_one_image_explain);
        etAppEditEndContext = (EditText) findViewById(R.id.et_app_edit_one_end_context);
        btnAppEditPublish = findViewById(R.id.btn_app_edit_one_publish);

        yuJiPublishBean = new YuJiPublishBean();
        // The list is attached before any photo is picked, so yuJiPublishBean never needs to be
        // updated when photos change.
        yuJiPublishBean.setExplainBeans(explainBeans);
        // 如何没有图片就不要编辑器啦
        etAppEditImageExplain.setEnabled(false);
        // 初始化view
        initViewData();
    }

    private void initViewData() {
        // With the default type 0, no case matches and the type label keeps its layout text, but 0
        // is still sent as the type.
        type = getIntent().getIntExtra("type", 0);
        action = getIntent().getStringExtra("action");
        yuJiPublishBean.setType(type);
        switch (type) {
            case 112:
                tvAppEditType.setText(getResources().getString(R.string.txt_bin_fen));
                tvAppEditType.setTextColor(getResources().getColor(R.color.color_type_one));
                break;
            case 113:
                tvAppEditType.setText(getResources().getString(R.string.txt_tuan_you));
                tvAppEditType.setTextColor(getResources().getColor(R.color.color_type_two));
                break;
            case 114:
                tvAppEditType.setText(getResources().getString(R.string.txt_tie_shi));
                tvAppEditType.setTextColor(getResources().getColor(R.color.color_type_three));
                break;
        }
        // 添加照片模块
        viewAppEditAddPhoto.removeAllViews();
        // Three empty slots at the start match the minimum of three photos checked at publish
        // time.
        for (int i = 0; i < 3; i++) {
            View view = createAddPhotoView();
            viewAppEditAddPhoto.addView(view);
        }
    }

    /**
     * 创建添加图片view
     *
     * @return 返回 view 对象
     */
    private View createAddPhotoView() {
        // Each inflated slot has its own listener that captures its own buttons and root view, so
        // slots act independently.
        View view = LayoutInflater.from(this).inflate(R.layout.app_edit_add_photo, null);
        final ImageView btnAddPhoto = (ImageView) view.findViewById(R.id.btn_app_edit_add_photo);
        final View btnCancelPhoto = view.findViewById(R.id.btn_app_edit_cancel_photo);
        btnAddPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target slot is recorded before the gallery opens, which lets
                // onActivityResult know which image view to fill.
                currentImageView = btnAddPhoto;
                currentBtnCancelImage = btnCancelPhoto;
                currentView = view;
                // 如果还没有选择图片就去选择图片
                if (btnAddPhoto.getTag() == null) {
                    // 选择图片
                    PhotoPicker.launchGallery(YouJiEditActivity.this, 2014);
                }
                // 精彩记录说明需要填写
                ExplainBean explainBean = (ExplainBean) currentImageView.getTag();
                // For a slot that already has a photo, the slot becomes current and its saved
                // explanation is loaded into the shared editor. Later typing then goes to this
                // slot's bean.
                if (explainBean != null) {
                    if (explainBean.getImageExplain() == null) {
                        etAppEditImageExplain.setText("");
                    } else {
                        etAppEditImageExplain.setText(explainBean.getImageExplain());
                    }
                    etAppEditImageExplain.setEnabled(true);
                }
            }
        });
        return view;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2014 is the request code given to launchGallery above; other results are ignored.
        if (resultCode == RESULT_OK && requestCode == 2014) {// 从相册选择照片
            if (data != null && currentImageView != null && currentBtnCancelImage != null) {
                String filePath = PhotoPicker.getPhotoPathByLocalUri(this, data);
                // 设置控件图片
                CommonUtil.onGalleryComplete(filePath, currentImageView);
                // 需要添加数据啦哈
                ExplainBean explainBean = new ExplainBean();
                // The tag marks the slot as filled, so tapping it again selects it for editing
                // instead of reopening the gallery.
                currentImageView.setTag(explainBean);
                // Because the tag is already set, this clear fires the text watcher and stores an
                // empty explanation in the new bean.
                etAppEditImageExplain.setText("");
                // 添加原始路径
                explainBean.setImageBigPath(filePath);
                explainBeans.add(explainBean);

                // 如果第一次选择完之后 删除按钮显示
                currentBtnCancelImage.setVisibility(View.VISIBLE);
                // 精彩记录说明需要填写
                etAppEditImageExplain.setEnabled(true);

                // 当大于第2个的时候才添加
                index++;
                // For example, the first two picks set index to 1 and 2 and add nothing. The third
                // pick sets it to 3, which adds a fourth empty slot, and every later pick adds one
                // more.
                if (index > 2) {
                    View view = createAddPhotoView();
                    viewAppEditAddPhoto.addView(view);
                }

                // 删除按钮绑定到本次选择的图片
                if (currentBtnCancelImage != null) {
                    // The current fields change on later taps, so the slot's root and image view
                    // are captured here for its remove button.
                    final View photoView = currentView;
                    final ImageView photoImageView = currentImageView;
                    currentBtnCancelImage.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // 删除当前添加的照片
                            viewAppEditAddPhoto.removeView(photoView);
                            // 移除绑定的图片数据
                            ExplainBean explainBean = (ExplainBean) photoImageView.getTag();
                            // The bean leaves the shared list, so the removed photo is neither
                            // counted at validation nor uploaded.
                            explainBeans.remove(explainBean);
                            // 数据置为null
                            currentImageView = null;
                            currentView = null;
                            currentBtnCancelImage = null;
                            etAppEditImageExplain.setText("");
                            etAppEditImageExplain.setEnabled(false);
                            // index小于2的时候补一个添加位
                            index--;
                            // For example, with three photos in four slots, removing one leaves
                            // index 2 and three slots. Removing another leaves index 1 and two
                            // slots, so an empty slot is added back to make three.
                            if (index < 2) {
                                View view = createAddPhotoView();
                                viewAppEditAddPhoto.addView(view);
                            }
                        }
                    });
                }
            }
        }
    }

    private void setListener() {
        // 返回
        btnEditBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // 提交游记
        btnAppEditPublish.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                checkPulishBean();
            }
        });
        // 游记说明实时监听
        etAppEditImageExplain.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 绑定数据啦
                if (currentImageView != null) {
                    ExplainBean explainBean = (ExplainBean) currentImageView.getTag();
                    if (explainBean != null) {
                        // Every edit saves the trimmed text into the current slot's bean right
                        // away, so there is no separate save step.
                        explainBean.setImageExplain(etAppEditImageExplain.getText().toString().trim());
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * 校验发布的内容
     */
    private void checkPulishBean() {
        // Checks run in form order and stop at the first failure with a toast, leaving
        // yuJiPublishBean unchanged.
        String title = etAppEditTitle.getText().toString().trim();
        if (!CommonUtil.isNotStr(title)) {
            ToastUtil.showMsg(this, "标题不能为空");
            return;
        }

        String pay = etAppEditPay.getText().toString().trim();
        if (!CommonUtil.isNotStr(pay)) {
            ToastUtil.showMsg(this, "花费价格不能为空");
            return;
        }

        String days = etAppEditDays.getText().toString().trim();
        if (!CommonUtil.isNotStr(days)) {
            ToastUtil.showMsg(this, "旅途时间不能为空");
            return;
        }

        String startContext = etAppEditStartContext.getText().toString().trim();
        if (!CommonUtil.isNotStr(startContext)) {
            ToastUtil.showMsg(this, "游记出发记录不能为空");
            return;
        }

        // At least three photos are required, and each needs an explanation. A photo with an empty
        // explanation fails the check.
        if (CommonUtil.isNotList(yuJiPublishBean.getExplainBeans())) {
            if (yuJiPublishBean.getExplainBeans().size() < 3) {
                ToastUtil.showMsg(this, "explainBeans size 小于 4 ");
                return;
            }
            for (ExplainBean explainBean : yuJiPublishBean.getExplainBeans()) {
                String imageExplain = explainBean.getImageExplain();
                if (!CommonUtil.isNotStr(imageExplain)) {
                    ToastUtil.showMsg(this, "精彩记录说明不能为空");
                    return;
                }
            }
        } else {
            ToastUtil.showMsg(this, "explainBeans 为 null");
            return;
        }

        String endContext = etAppEditEndContext.getText().toString().trim();
        if (!CommonUtil.isNotStr(endContext)) {
            ToastUtil.showMsg(this, "游记回归记录不能为空");
            return;
        }

        yuJiPublishBean.setTitle(title);
        // These parses throw NumberFormatException when the text is not a number; the checks above
        // only test for empty input.
        yuJiPublishBean.setPay(Double.parseDouble(pay));
        yuJiPublishBean.setDays(Integer.parseInt(days));
        yuJiPublishBean.setStartContext(startContext);
        yuJiPublishBean.setEndContext(endContext);

        // 发表游记
        AddPublish();
    }

    /**
     * 发表游记
     */
    private void AddPublish() {
        String url = "http://api.travel-notes.example/smart/publishBasic/addPublish";

        startProgressDialog();
        // 拼装参数
        String birthday = SharedPreferencesUtils.getString(this,
                "smartkids_info",
                "baby_birthday");
        long loginTime = SharedPreferencesUtils.getLong(this,
                "smartkids_info",
                "login_time");

        startProgressDialog();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("title", yuJiPublishBean.getTitle()); // 标题
        params.put("startContext", yuJiPublishBean.getStartContext());// 出发记录
        params.put("type", yuJiPublishBean.getType());
        params.put("price", yuJiPublishBean.getPay());// 花销价格
        // 计算宝宝出生天数
        int day = CommonUtil.getTotalDay(birthday, "yyyy-MM-dd", 0);
        // Integer division gives whole years: 200 days gives 0, so the note is the infancy text,
        // and 800 days gives 2, so it reads as age 2.
        params.put("note", day / 365 == 0 ? "宝宝婴儿期" : "宝宝" + day / 365 + "岁");// 宝宝年纪
        params.put("days", yuJiPublishBean.getDays());// 旅途天数
        params.put("endContext", yuJiPublishBean.getEndContext());// 旅途回归语录
        // 拍照图集 图片数
        params.put("imageCount", yuJiPublishBean.getExplainBeans().size());
        // 计算积分
        long[] grades = RuleUtil.gradeDispose(loginTime);
        int[] helps = RuleUtil.integral(SharedPreferencesUtils.getLong(this, "smartkids_info", "help_exp"));
        // The upper score bound combines the grade derived from login time with the
        // help-experience level plus one.
        params.put("integralUP", RuleUtil.maxScore(grades[0], helps[0] + 1));
        // 游记图片
        int i = 0;
        for (ExplainBean explainBean : yuJiPublishBean.getExplainBeans()) {
            i++;
            params.put("file" + i, new File(explainBean.getImageBigPath()));
            params.put("imageExplain" + i, explainBean.getImageExplain());
        }

        AddPublishTask task = new AddPublishTask(url, params,
                new AddPublishTask.AddPublishListener() {

                    @Override
                    public void doSuccess(JSONObject json) throws JSONException {
                        stopProgressDialog();
                        saveRequestTime();
                        checkAddPublishResponse(json);
                    }

                    @Override
                    public void doFailure() {
                        stopProgressDialog();
                        ToastUtil.showMsg(YouJiEditActivity.this, "发帖失败,请检查您的网络,或者服务器正在维护");
                    }
                });
        // The task is either started now or handed to startLogin, the same as on the list screen.
        if (isOutOfOperateTime()) {
            startLogin(task);
        } else {
            task.execute();
        }
    }

    private void checkAddPublishResponse(JSONObject json) {
        ToastUtil.showMsg(YouJiEditActivity.this, "发帖成功");
        Intent intent = new Intent();
        // The broadcast carries only the caller's action; the list screen reloads from the first
        // page when it receives it.
        intent.setAction(action);
        sendBroadcast(intent);
        finish();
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

    }

    @Override
    public void doOnRestart() {

    }

    @Override
    public void doOnDestroy() {

    }
}
