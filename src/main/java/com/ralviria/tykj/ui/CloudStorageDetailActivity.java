/*
 * Shows the cloud storage status of one camera. onCreate reads the camera and terminal passed in
 * the starting intent, binds the views and listeners, then asks the pay web service how many
 * storage days remain. The service callback hides the loading dialog and switches the screen
 * between an expired layout (type and expiry text, no buy button) and an active layout (styled
 * remaining-day text plus buy button). The buy button forwards eSpaceType and leftDay to
 * CloudBuyActivity; both are set by initValue and by the callback, so leftDay stays 0 until a
 * successful reply arrives.
 */
package com.ralviria.tykj.ui;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.util.SimpleArrayMap;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralviria.tykj.R;
import com.ralviria.tykj.common.WebserviceURL;
import com.ralviria.tykj.freamwork.ui.BasicActivity;
import com.ralviria.tykj.model.CameraBean;
import com.ralviria.tykj.model.Terminal;
import com.ralviria.tykj.model.Windows;
import com.ralviria.tykj.util.AppUtils;
import com.ralviria.tykj.util.DensityUtils;
import com.ralviria.tykj.util.ESpaceTypeUtil;
import com.ralviria.tykj.util.LogUtils;
import com.ralviria.tykj.util.ToastUtils;
import com.ralviria.tykj.util.webservice.WebServiceUtil;
import com.ralviria.tykj.widget.dialog.DialogLoading;

import org.json.JSONObject;

/**
 * 云空间详情
 */
public class CloudStorageDetailActivity extends BasicActivity {

    private RelativeLayout rlBack;
    private RelativeLayout rlCloudCheck;
    private RelativeLayout rlDescribe;
    private TextView tvCameraName;
    private TextView tvCloudDetail;
    private Button btnBuyMore;
    private DialogLoading dialogLoading;    //刷新dialog
    private TextView tvCloudType;   //云空间类型
    private TextView tvCloudTime;   //云空间有效期至
    private CameraBean cameraBean;  //传入摄像机对象
    /**
     * Defaults to 1 when the terminal carries no storage type; otherwise initValue parses it from
     * the terminal.
     */
    private int eSpaceType = 1;  //存储空间类型
    /**
     * Only a successful reply that goes down the non-expired branch sets this value; it is
     * forwarded to the purchase screen.
     */
    private int leftDay = 0; //剩余天数
    private Terminal terminal;//详细数据

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_detail);
        // initValue must run first, because initView reads cameraBean for the name and the query
        // needs its device id; the query runs last because its callback updates the views that
        // initView found.
        initValue();
        initView();
        initListener();
        queryCloudStorageDay(cameraBean.getDevID());
    }

    /**
     * 初始化传入数据
     */
    private void initValue() {
        //接受摄像机传入信息
        Intent intent = getIntent();
        cameraBean = (CameraBean) intent.getSerializableExtra("key_camera");
        // The intent must carry both extras, because terminal is used at once; a non-numeric
        // storage type string would make parseInt throw.
        terminal = (Terminal) intent.getExtras().get("key_terminal");
        if (!AppUtils.isEmpty(terminal.getEstorgeSpace()))
            eSpaceType = Integer.parseInt(terminal.getEstorgeSpace());

    }

    /**
     * 初始化View
     */
    private void initView() {
        rlBack = (RelativeLayout) findViewById(R.id.rl_back);
        tvCameraName = (TextView) findViewById(R.id.tv_camera_name);
        tvCloudDetail = (TextView) findViewById(R.id.tv_camera_cloud_detail);
        tvCloudType = (TextView) findViewById(R.id.tv_camera_cloud_type);
        tvCloudTime = (TextView) findViewById(R.id.tv_camera_cloud_time);
        btnBuyMore = (Button) findViewById(R.id.btn_buy_more);
        rlCloudCheck = (RelativeLayout) findViewById(R.id.rl_cloud_check);
        rlDescribe = (RelativeLayout) findViewById(R.id.rl_cloud_describe);
        //设置名称
        tvCameraName.setText(cameraBean.getDevName());
    }

    /**
     * 初始化监听
     */
    private void initListener() {
        /**点击返回*/
        rlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //购买更多云空间
        btnBuyMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the purchase screen the terminal plus the current type and remaining days,
                // so a click before the query returns sends leftDay as 0.
                Intent i = new Intent(context,CloudBuyActivity.class);
                i.putExtra("key_terminal",terminal);
                i.putExtra("key_cloud_space_type",eSpaceType);
                i.putExtra("key_cloud_left_day", leftDay);
                startActivity(i);
            }
        });

        //跳转到录像查看界面
        rlCloudCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CloudStorageDetailActivity.this, HistoryVideoActivity.class);
                // Sets the cloud storage flag on the camera bean before it is passed to the
                // history screen; the flag also stays set on this activity's cameraBean
                // afterwards.
                cameraBean.setEstorgeSpace(true);
                intent.putExtra("key_camera", cameraBean);
                intent.putExtra("key_terminal", terminal);
                startActivity(intent);
            }
        });

        //云空间说明界面
        rlDescribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(CloudStorageDetailActivity.this,HelpActivity.class);
                i.putExtra("helpType", "8");
                startActivity(i);
            }
        });

    }


    /**
     * 显示等待
     */
    private void showLoadingDialog() {
        // Each call creates a new dialog, and hideLoadingDialog dismisses only the latest one; the
        // user cannot cancel it, so only the service callbacks close it.
        dialogLoading = new DialogLoading(this);
        dialogLoading.setCancelable(false);
        dialogLoading.show();
    }

    /**
     * 隐藏等待
     */
    private void hideLoadingDialog() {
        if (dialogLoading != null) {
            dialogLoading.dismiss();
        }
    }

    /**
     * 刷新数据
     */
    private void queryCloudStorageDay(String devID) {

        showLoadingDialog();
        SimpleArrayMap<String, Object> params = new SimpleArrayMap();
        // The request is authenticated with the account and login session held statically in
        // Windows.
        params.put("Account", Windows.account);
        params.put("LoginSession", Windows.loginSession);
        params.put("DevID", devID);
        LogUtils.e("queryCloudStorageDayReq", params.toString());
        WebServiceUtil.callWebServicePay("queryCloudStorageDayReq", params, new WebServiceUtil.Response() {
            @Override
            public void onSuccess(JSONObject res) {
                hideLoadingDialog();
                String day;
                LogUtils.e("queryCloudStorageDayReq", String.valueOf(res));
                // The reply must wrap the result as Body.queryCloudStorageDayRes; if either level
                // is missing, optJSONObject returns null and the next call throws.
                res = res.optJSONObject("Body").optJSONObject("queryCloudStorageDayRes");
                String result = res.optString("Result");
                if ("0".equals(result)) {
                    day = res.optString("Day");
                    // Integer.valueOf throws on an empty or non-numeric Day, so a Result of 0 must
                    // come with a numeric day count.
                    int t = Integer.valueOf(day);
                    if (t <= 0) {//云空间到期
                        String describe = getString(R.string.cloud_storage_detail_type);
                        // String.replace swaps every literal "3" in the resource text for the
                        // value that ESpaceTypeUtil derives from eSpaceType.
                        describe = describe.replace("3", String.valueOf(ESpaceTypeUtil.getESpaceType(String.
                                valueOf(eSpaceType))));
                        tvCloudType.setVisibility(View.VISIBLE);
                        tvCloudTime.setVisibility(View.VISIBLE);
                        tvCloudDetail.setVisibility(View.GONE);
                        tvCloudType.setText(describe);
                        btnBuyMore.setVisibility(View.GONE);
                    } else {//云空间未过期
                        int espaceTime = ESpaceTypeUtil.getESpaceType(String.valueOf(eSpaceType));
                        // Worked example: with Day 40 and a derived type value of 7, leftDay is
                        // 33; the check below compares 33 - 7 = 26 with zero, so the count is
                        // shown styled.
                        leftDay = t - espaceTime;
                        String describe = getString(R.string.cloud_storage_detail_left_day);
                        describe = describe.replace("30", String.valueOf(leftDay));
                        // When leftDay minus the type value is zero or less, the literal expiry
                        // text replaces the day message and is later coloured orange instead of
                        // styled.
                        if ((leftDay - espaceTime) <= 0)
                            describe = "已到期";
                        tvCloudType.setVisibility(View.GONE);
                        tvCloudTime.setVisibility(View.GONE);
                        tvCloudDetail.setVisibility(View.VISIBLE);
                        tvCloudDetail.setText(describe);
                        tvCloudDetail.setTextColor(context.getResources().getColor(R.color.black));
                        btnBuyMore.setVisibility(View.VISIBLE);
                        if ((leftDay - espaceTime <= 0))
                            tvCloudDetail.setTextColor(context.getResources().getColor(R.color.btn_orange));
                        else {

                            //改变字体的颜色和大小
                            SpannableStringBuilder styledText = new SpannableStringBuilder(tvCloudDetail.getText());
                            String tag = String.valueOf(leftDay);
                            // Fixed character offset where the day count is taken to begin in the
                            // displayed text; the span covers as many characters as leftDay has
                            // decimal digits, so 33 covers offsets 9 to 11, with 11 excluded.
                            int start = 9;
                            int end = start + tag.length();
                            ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.btn_orange));
                            // SPAN_EXCLUSIVE_INCLUSIVE stops the colour, size and bold spans from
                            // growing at their start but lets text inserted at their end inherit
                            // them; all three spans share the same range.
                            styledText.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                            //设置字体大小
                            AbsoluteSizeSpan fontScaleSpan = new AbsoluteSizeSpan(DensityUtils.sp2px(
                                    context, 14));
                            styledText.setSpan(fontScaleSpan, start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                            //设置字体加粗
                            StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
                            styledText.setSpan(styleSpan, start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                            tvCloudDetail.setText(styledText);
                        }
                    }
                } else {
                    // A non-zero Result shows a generic timeout message and leaves the views as
                    // the layout defines them.
                    ToastUtils.showToast(context, WebserviceURL.TimeOutMsgOther);
                }
            }

            @Override
            public void onError(Exception e) {
                // On failure only the dialog is closed; no message is shown and the screen keeps
                // its default layout.
                hideLoadingDialog();
            }
        });
    }

}
