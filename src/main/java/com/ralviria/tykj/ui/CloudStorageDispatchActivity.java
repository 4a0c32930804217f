/*
 * Shows the user's cameras so one can be given a cloud storage space, then sends that assignment
 * to a web service. onCreate reads the space type and an optional preselected camera from the
 * Intent, builds the views, and loads the camera list; the list callback picks a default camera
 * and sets the bottom button. The button opens a confirm dialog; cameras flagged as supporting the
 * new cloud platform go straight to the assignment request, while the rest are offered an update
 * screen. tryCount is shared by the failure paths: the first failure offers a retry, and later
 * failures offer a phone dialog.
 */
package com.ralviria.tykj.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.util.SimpleArrayMap;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralviria.tykj.R;
import com.ralviria.tykj.freamwork.ui.BasicActivity;
import com.ralviria.tykj.freamwork.view.HXListView;
import com.ralviria.tykj.model.CameraBean;
import com.ralviria.tykj.model.Terminal;
import com.ralviria.tykj.model.Windows;
import com.ralviria.tykj.model.YunSpaceType;
import com.ralviria.tykj.ui.adapter.CloudDispatchAdapter;
import com.ralviria.tykj.util.AppUtils;
import com.ralviria.tykj.util.DensityUtils;
import com.ralviria.tykj.util.ESpaceTypeUtil;
import com.ralviria.tykj.util.LogUtils;
import com.ralviria.tykj.util.ToastUtils;
import com.ralviria.tykj.util.progress.CustomProgress;
import com.ralviria.tykj.util.webservice.WebServiceUtil;
import com.ralviria.tykj.widget.dialog.DialogCloudDispatchFailed;
import com.ralviria.tykj.widget.dialog.DialogCloudDispatchTel;
import com.ralviria.tykj.widget.dialog.DialogCloudDispatchUpdate;
import com.ralviria.tykj.widget.dialog.DialogDispatchConfirm;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 云空间分配
 */
public class CloudStorageDispatchActivity extends BasicActivity {

    /**
     * View references are filled by initView and must not be touched before it runs.
     */
    private RelativeLayout rlBack;
    private HXListView cameraListView;
    private ImageView ivCloudDispatchAllDone;
    private RelativeLayout rlDescribe;
    private TextView tvDescribeFirst;
    private TextView tvDescribeSecond;
    private RelativeLayout rlAgreement;
    private Button btnBottom;

    /**
     * Must be present in the launching Intent, since initValue and the confirm dialog call its
     * getters without a null check.
     */
    private YunSpaceType yunSpaceType;//云空间类型
    /**
     * Holds the current selection as a clone of a list entry; null means nothing is selected, and
     * then the bottom button just finishes the activity.
     */
    private CameraBean cameraBean;//被选中的摄像头
    /**
     * Rebuilt from cameraBean on every selection, so it carries only device ID and versions until
     * enterCloudStorageDetail adds the space type and name.
     */
    private Terminal terminal;//终端信息
    /**
     * Backs the adapter directly, so changes here show only after notifyDataSetChanged.
     */
    private List<CameraBean> cameraBeanList = new ArrayList<CameraBean>();
    private CloudDispatchAdapter cloudDispatchAdapter;
    private DialogDispatchConfirm dialogDispatchConfirm;
    private DialogCloudDispatchFailed dialogCloudDispatchFailed;
    private DialogCloudDispatchUpdate dialogCloudDispatchUpdate;
    private DialogCloudDispatchTel dialogCloudDispatchTel;

    /**
     * Defaults to 1 and is replaced by the numeric space type ID when one is given; it is sent as
     * StorageSpace and copied into the terminal on success.
     */
    private int eSpaceType = 1;
    private int tryCount = 0;//尝试分配次数，失败一次值加1，失败超过一次则弹出电话提示框

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters: initValue sets eSpaceType before initView formats text from it,
        // listeners need the views, and the list request runs last because its callback updates
        // the adapter and button.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_storage_dispatch);

        initValue();
        initView();
        initListener();
        cameraListRequest();
    }

    /**
     * Reads the launch extras; the camera and terminal extras may be absent, which leaves
     * cameraBean null so that the list callback picks a default.
     */
    private void initValue() {
        Intent intent = getIntent();
        yunSpaceType = (YunSpaceType) intent.getSerializableExtra("key_yun_space_type");
        cameraBean = (CameraBean) intent.getSerializableExtra("key_camera");
        terminal = (Terminal) intent.getExtras().get("key_terminal");

        // Integer.parseInt throws NumberFormatException for a non-numeric ID, so the ID is
        // expected to hold digits only; an empty ID keeps the default of 1.
        if (!AppUtils.isEmpty(yunSpaceType.getSpaceTypeID())) eSpaceType = Integer.parseInt(yunSpaceType.getSpaceTypeID());
    }

    private void initView() {
        rlBack = (RelativeLayout) findViewById(R.id.rl_back);
        cameraListView = (HXListView) findViewById(R.id.camera_list);
        ivCloudDispatchAllDone = (ImageView) findViewById(R.id.iv_cloud_dispatch_all_done);
        rlDescribe = (RelativeLayout) findViewById(R.id.rl_describe);
        tvDescribeFirst = (TextView) findViewById(R.id.tv_describe_first);
        tvDescribeSecond = (TextView) findViewById(R.id.tv_describe_second);
        rlAgreement = (RelativeLayout) findViewById(R.id.rl_agree);
        btnBottom = (Button) findViewById(R.id.btn_bottom);

        // The adapter shares cameraBeanList with this activity, which is empty here and filled
        // later by the list callback.
        cloudDispatchAdapter = new CloudDispatchAdapter(context, cameraBeanList);
        cameraListView.setAdapter(cloudDispatchAdapter);

        //根据个人云空间设备判断按钮和文本赋值
        int code = ESpaceTypeUtil.getESpaceType(String.valueOf(eSpaceType));
        // String.replace swaps every '7' in the resource text for code and every '8' for code + 1;
        // for example, with code 3 each '7' becomes "3" and each '8' becomes "4".
        String describeFirst = getString(R.string.cloud_storage_dispatch_describe_first);
        describeFirst = describeFirst.replace("7", String.valueOf(code));
        describeFirst = describeFirst.replace("8", String.valueOf(code + 1));
        tvDescribeFirst.setText(describeFirst);

        // Colours characters 19 to 24 dark blue and sets them to 14sp; the layout text must be at
        // least 25 characters long, or setSpan throws IndexOutOfBoundsException.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(tvDescribeSecond.getText());
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.darkblue));
        // With SPAN_EXCLUSIVE_INCLUSIVE, text inserted at index 25 joins the span and text
        // inserted at index 19 does not.
        spannableStringBuilder.setSpan(foregroundColorSpan, 19, 25, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(DensityUtils.sp2px(context, 14f));
        spannableStringBuilder.setSpan(absoluteSizeSpan, 19, 25, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        tvDescribeSecond.setText(spannableStringBuilder);
    }

    private void initListener() {
        rlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        rlAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CloudStorageDispatchActivity.this, CloudAgreementActivity.class);
                startActivity(intent);
            }
        });

        // The same button either leaves the screen or starts assignment, depending on whether the
        // list callback or a click produced a selection.
        btnBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(cameraBean == null) {
                    finish();
                }else{
                    //立即分配、确认对话框
                    showDialogDispatchConfirm();
                }
            }
        });

        // Keeps exactly one entry checked: it clears every flag, checks the tapped row, and then
        // redraws once.
        cameraListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                for (CameraBean bean : cameraBeanList) {
                    bean.setChecked(false);
                }
                cameraBeanList.get(position).setChecked(true);
                cloudDispatchAdapter.notifyDataSetChanged();

                // The clone is stored so that later edits to the list entry (its checked flag) do
                // not change the selected camera used by the request.
                cameraBean = (CameraBean)cameraBeanList.get(position).clone();
                // A fresh Terminal replaces any one passed in the Intent, so the update screen and
                // the detail screen see the tapped camera.
                terminal = new Terminal();
                terminal.setDevID(cameraBean.getDevID());
                terminal.setVersion(cameraBean.getVersion());
                terminal.setLatestVersion(cameraBean.getLatestVersion());

                // Offline cameras can be selected but not assigned; the button is greyed and
                // disabled until an online row is tapped.
                if (!cameraBean.isOnlineFlag()) {
                    btnBottom.setBackgroundResource(R.color.gray);
                    btnBottom.setEnabled(false);
                    btnBottom.setText("设备离线，无法分配");
                } else {
                    btnBottom.setBackgroundResource(R.color.btn_orange);
                    btnBottom.setEnabled(true);
                    btnBottom.setText("立即分配");
                }
            }
        });
    }

    /**
     * 弹出确认对话框
     */
    private void showDialogDispatchConfirm() {
        // A new dialog is built on each click, and the field only keeps a reference so the
        // listeners can dismiss it.
        dialogDispatchConfirm = new DialogDispatchConfirm(this);
        dialogDispatchConfirm.setOnCancelClickListener(new DialogDispatchConfirm.OnCancelClickListener() {
            @Override
            public void onCancel() {
                dialogDispatchConfirm.dismiss();
            }
        });
        dialogDispatchConfirm.setOnConfirmClickListener(new DialogDispatchConfirm.OnConfirmClickListener() {
            @Override
            public void onConfirm() {
                // The dialog is dismissed before branching, so neither the request's progress view
                // nor the update dialog stacks over it.
                dialogDispatchConfirm.dismiss();
                //云空间分配步骤:
                if (cameraBean.isSupportJiangSuCloud()) {//如果摄像头支持江苏新云平台，则直接执行设置云空间步骤
                    setYunSpaceReq();
                } else {//如果摄像头不支持江苏新云平台，则进行OTA升级
                    showDialogCloudDispatchUpdate();
                }
            }
        });
        dialogDispatchConfirm.setCancelable(false);
        dialogDispatchConfirm.show();
        // The tip receives the raw space type ID string from the Intent, not the parsed
        // eSpaceType, so an empty ID reaches the dialog as-is.
        dialogDispatchConfirm.setDialogTip(cameraBean.getDevName(), yunSpaceType.getSpaceTypeID());
    }

    /**
     * 云空间分配失败，进行重试
     */
    private void showDialogCloudDispatchFailed() {
        // Shown only when tryCount is 0; cancelling leaves tryCount at 0, so the next failure
        // shows this dialog again.
        dialogCloudDispatchFailed = new DialogCloudDispatchFailed(this);
        dialogCloudDispatchFailed.setOnCancelClickListener(new DialogCloudDispatchFailed.OnCancelClickListener() {
            @Override
            public void onCancel() {
                dialogCloudDispatchFailed.dismiss();
            }
        });
        dialogCloudDispatchFailed.setOnConfirmClickListener(new DialogCloudDispatchFailed.OnConfirmClickListener() {
            @Override
            public void onConfirm() {
                dialogCloudDispatchFailed.dismiss();
                // The increment comes before the retry, so if this retry fails, tryCount is 1 and
                // the result handlers show the phone dialog instead.
                tryCount++;
                setYunSpaceReq();
            }
        });
        dialogCloudDispatchFailed.setCancelable(false);
        dialogCloudDispatchFailed.show();
    }

    /**
     * OTA升级对话框
     */
    private void showDialogCloudDispatchUpdate(){
        // Used for cameras without the platform flag; confirming opens the version screen instead
        // of sending the assignment, and this activity stays open underneath it.
        dialogCloudDispatchUpdate = new DialogCloudDispatchUpdate(this);
        dialogCloudDispatchUpdate.setOnCancelClickListener(new DialogCloudDispatchUpdate.OnCancelClickListener() {
            @Override
            public void onCancel() {
                dialogCloudDispatchUpdate.dismiss();
            }
        });
        dialogCloudDispatchUpdate.setOnConfirmClickListener(new DialogCloudDispatchUpdate.OnConfirmClickListener() {
            @Override
            public void onConfirm() {
                dialogCloudDispatchUpdate.dismiss();
                //跳转到摄像头新版本说明界面
                Intent intent = new Intent(context, CameraVersionActivity.class);
                // This screen is given the terminal under the key "terminal", which differs from
                // the "key_terminal" key this activity reads and the detail screen receives.
                intent.putExtra("terminal", terminal);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        dialogCloudDispatchUpdate.setCancelable(false);
        dialogCloudDispatchUpdate.show();
    }

    /**
     * 弹出电话提示框
     */
    private void showDialogCloudDispatchTel() {
        // Reached when tryCount is 1 or more; cancelling keeps the count, so each later failure
        // comes straight back to this dialog.
        dialogCloudDispatchTel = new DialogCloudDispatchTel(this);
        dialogCloudDispatchTel.setOnCancelClickListener(new DialogCloudDispatchTel.OnCancelClickListener() {
            @Override
            public void onCancel() {
                dialogCloudDispatchTel.dismiss();
            }
        });
        dialogCloudDispatchTel.setOnConfirmClickListener(new DialogCloudDispatchTel.OnConfirmClickListener() {
            @Override
            public void onConfirm() {
                // Resetting before dialling means the next failed attempt starts again with the
                // retry dialog.
                tryCount = 0;//清空计数
                dialogCloudDispatchTel.dismiss();
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call itself.
                Intent tel = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "4001234567"));
                startActivity(tel);
            }
        });
        dialogCloudDispatchTel.setCancelable(false);
        dialogCloudDispatchTel.show();
    }

    /**
     * 获取终端列表，正在加载等待菊花
     * */
    private void cameraListRequest() {
        // The progress view is non-cancelable; both onSuccess and onError hide it.
        CustomProgress.show(CloudStorageDispatchActivity.this, "正在加载", false, null);

        SimpleArrayMap<String, Object> request = new SimpleArrayMap<String, Object>();
        request.put("Account", Windows.account);
        request.put("LoginSession", Windows.loginSession);
        // Asks for page 1 with up to 100 terminals, so cameras beyond the first 100 never appear
        // in this list.
        request.put("PageSize", "100");
        request.put("CurrPage", "1");
        request.put("DevName", "");
        request.put("SortFlag", "asc");
        request.put("OrderFlag", "4");

        LogUtils.e("terminalListReq", request.toString());

        WebServiceUtil.callWebService("terminalListReq", request, new WebServiceUtil.Response() {
            @Override
            public void onSuccess(final JSONObject result) {
                CustomProgress.hideProgressDialog();

                LogUtils.e("terminalListReq", String.valueOf(result));

                // The reply is read as Body, then terminalListRes, then Result; only Result "0"
                // fills the list, and any other result leaves the screen as the layout defines it.
                JSONObject body = result.optJSONObject("Body");
                JSONObject terminalListRes = body.optJSONObject("terminalListRes");
                String resultCode = terminalListRes.optString("Result");

                if ("0".equals(resultCode)) {
                    try {
                        //获取多个终端列表
                        JSONArray terminal = terminalListRes.getJSONObject("TerminalAll").getJSONArray("Terminal");

                        for (int i = 0; i < terminal.length(); i++ ) {

                            JSONObject obj = terminal.optJSONObject(i);

                            String devName = obj.optString("DevName");
                            String devID = obj.optString("DevID");
                            String onlineFlag = obj.optString("OnlineFlag");
                            String devType = obj.optString("DevType");
                            String dcode = obj.optString("Dcode");
                            String eopenestoreflag = obj.optString("Eopenestoreflag");
                            String ptzFlag = obj.optString("PtzFlag");
                            String estoreSpace = obj.optString("EstorgeSpace");
                            String bestCloudFlag = obj.optString("BestCloudFlag");
                            String version = obj.optString("Version");
                            String latestVersion = obj.optString("LatestVersion");

                            CameraBean terminalBean = new CameraBean();
                            terminalBean.setDevName(devName);
                            terminalBean.setDevID(devID);
                            // The flags are strings in the reply: OnlineFlag counts as true only
                            // for "Y", the three flag fields only for "1", and EstorgeSpace is
                            // true when it parses to a number above 0.
                            terminalBean.setOnlineFlag("Y".equals(onlineFlag));
                            terminalBean.setDevType(devType);
                            terminalBean.setDcode(dcode);
                            terminalBean.setEopenestoreflag("1".equals(eopenestoreflag));
                            terminalBean.setPtzFlag("1".equals(ptzFlag));
                            // EstorgeSpace true marks a camera that already has space; the default
                            // selection below skips such cameras.
                            terminalBean.setEstorgeSpace(!AppUtils.isEmpty(estoreSpace) && Integer.parseInt(estoreSpace) > 0);
                            terminalBean.setSupportJiangSuCloud("1".equals(bestCloudFlag));
                            terminalBean.setVersion(version);
                            terminalBean.setLatestVersion(latestVersion);

                            cameraBeanList.add(terminalBean);
                        }
                        LogUtils.d("cameraItemBeanList", String.valueOf(cameraBeanList));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        //获取只有一个终端列表
                        try {
                            // If TerminalAll is missing, this lookup throws too, the list stays
                            // empty, and with no camera passed in, the all-done state is shown.
                            JSONObject obj = terminalListRes.getJSONObject("TerminalAll").getJSONObject("Terminal");
                            String devName = obj.optString("DevName");
                            String devID = obj.optString("DevID");
                            String onlineFlag = obj.optString("OnlineFlag");
                            String devType = obj.optString("DevType");
                            String dcode = obj.optString("Dcode");
                            String eopenestoreflag = obj.optString("Eopenestoreflag");
                            String ptzFlag = obj.optString("PtzFlag");
                            String estoreSpace = obj.optString("EstorgeSpace");
                            String bestCloudFlag = obj.optString("BestCloudFlag");
                            String version = obj.optString("Version");
                            String latestVersion = obj.optString("LatestVersion");

                            CameraBean terminalBean = new CameraBean();
                            terminalBean.setDevName(devName);
                            terminalBean.setDevID(devID);
                            terminalBean.setOnlineFlag("Y".equals(onlineFlag));
                            terminalBean.setDevType(devType);
                            terminalBean.setDcode(dcode);
                            terminalBean.setEopenestoreflag("1".equals(eopenestoreflag));
                            terminalBean.setPtzFlag("1".equals(ptzFlag));
                            terminalBean.setEstorgeSpace(!AppUtils.isEmpty(estoreSpace) && Integer.parseInt(estoreSpace) > 0);
                            terminalBean.setSupportJiangSuCloud("1".equals(bestCloudFlag));
                            terminalBean.setVersion(version);
                            terminalBean.setLatestVersion(latestVersion);

                            cameraBeanList.add(terminalBean);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }

                    //设置默认被选中的摄像头
                    if (cameraBean == null) {//etorgeSpace=false优先，且离在线都可以，离线要置灰
                        for (int i = 0; i < cameraBeanList.size(); i++) {
                            CameraBean currCameraBean = cameraBeanList.get(i);
                            if (!currCameraBean.isEstorgeSpace()) {//如果etorgeSpace=false存在，则取此摄像头，并判断在线
                                cameraBeanList.get(i).setChecked(true);
                                // Builds the terminal the same way as a tap, so the update and
                                // detail screens get matching data.
                                cameraBean = (CameraBean) currCameraBean.clone();
                                terminal = new Terminal();
                                terminal.setDevID(cameraBean.getDevID());
                                terminal.setVersion(cameraBean.getVersion());
                                terminal.setLatestVersion(cameraBean.getLatestVersion());
                                // Only the disabled state is set here; the text and colour for
                                // both cases are set again below.
                                if (!cameraBean.isOnlineFlag()) {
                                    btnBottom.setBackgroundResource(R.color.gray);
                                    btnBottom.setEnabled(false);
                                }
                                break;
                            }
                        }
                    } else {//如果存在cameraBean，则设置指定的选项才被选中
                        // A camera from the Intent is only marked checked when its device ID is in
                        // the list; if it is absent, no row is checked but cameraBean stays set
                        // and can still be assigned.
                        for (int i = 0; i < cameraBeanList.size(); i++) {
                            CameraBean currCameraBean = cameraBeanList.get(i);
                            if (cameraBean.getDevID().equals(currCameraBean.getDevID())) {//如果传过来的终端id存在于终端列表中，则将其选项框设置为选择
                                cameraBeanList.get(i).setChecked(true);
                                break;
                            }
                        }
                    }

                    cloudDispatchAdapter.notifyDataSetChanged();

                    // Without a selection, the screen switches to the all-done image and a leave
                    // button, whose click then calls finish().
                    if (cameraBean == null) {//如果终端列表中，没有可以选择的摄像头，则显示全部已分配图片和“退出”按钮
                        ivCloudDispatchAllDone.setVisibility(View.VISIBLE);
                        rlDescribe.setVisibility(View.GONE);
                        rlAgreement.setVisibility(View.GONE);
                        btnBottom.setText(getString(R.string.cloud_storage_dispatch_leave));
                    } else {
                        ivCloudDispatchAllDone.setVisibility(View.GONE);
                        rlDescribe.setVisibility(View.VISIBLE);
                        rlAgreement.setVisibility(View.VISIBLE);
                        // Sets the button for the chosen camera, matching what the row click does
                        // for the same online state.
                        if (!cameraBean.isOnlineFlag()) {
                            btnBottom.setBackgroundResource(R.color.gray);
                            btnBottom.setEnabled(false);
                            btnBottom.setText("设备离线，无法分配");
                        } else {
                            btnBottom.setBackgroundResource(R.color.btn_orange);
                            btnBottom.setEnabled(true);
                            btnBottom.setText("立即分配");
                        }
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                // On a transport error, only the progress view is hidden; the list stays empty and
                // the button keeps its layout state.
                CustomProgress.hideProgressDialog();
            }
        });
    }

    /**
     * 分配云空间请求
     */
    private void setYunSpaceReq() {
        // Sends the assignment for the selected camera; cameraBean must be non-null here, as both
        // callers are reached only with a selection.
        CustomProgress.show(this, "正在加载", false, null);//正在加载等待菊花

        SimpleArrayMap<String, Object> request = new SimpleArrayMap<String, Object>();
        request.put("Account", Windows.account);
        request.put("LoginSession", Windows.loginSession);
        request.put("DevID", cameraBean.getDevID());
        // The request sends eSpaceType, which holds the parsed space type ID or 1 when it is empty.
        request.put("StorageSpace", eSpaceType);

        LogUtils.e("setYunSpaceReq", request.toString());

        WebServiceUtil.callWebService("setYunSpaceReq", request, new WebServiceUtil.Response() {
            @Override
            public void onSuccess(JSONObject result) {
                CustomProgress.hideProgressDialog();

                LogUtils.e("setYunSpaceReq", String.valueOf(result));
                // Success is Result "0" under Body and setYunSpaceRes; any other code counts as a
                // failure and goes to the tryCount dialogs.
                JSONObject body = result.optJSONObject("Body");
                JSONObject setYunSpaceRes = body.optJSONObject("setYunSpaceRes");
                String resultCode = setYunSpaceRes.optString("Result");

                if ("0".equals(resultCode)) {
                    // The success toast shows an image with empty text, and the detail screen then
                    // replaces this one.
                    ToastUtils.showTwo(CloudStorageDispatchActivity.this, "", R.drawable.dispatch_success);
                    enterCloudStorageDetail();
                } else {//首次失败弹出重试框，再次失败弹出电话提示框
                    // tryCount picks the dialog: 0 on the first attempt shows the retry dialog,
                    // while 1 after a retry (or more after a cancelled phone dialog) shows the
                    // phone dialog.
                    if(tryCount==0) showDialogCloudDispatchFailed();
                    else if(tryCount >= 1) showDialogCloudDispatchTel();
                }
            }

            @Override
            public void onError(Exception e) {
                // Only a non-null exception hides the progress view, shows the toast and picks a
                // dialog by the same tryCount rule as a non-zero Result.
                if (e != null) {
                    CustomProgress.hideProgressDialog();
                    ToastUtils.showToast(CloudStorageDispatchActivity.this, "分配失败！");
                    if (tryCount == 0) {
                        showDialogCloudDispatchFailed();
                    } else if (tryCount >= 1) {//失败一次后
                        showDialogCloudDispatchTel();
                    }
                }
            }
        });
    }

    /**
     * 跳转到云空间详情界面
     */
    private void enterCloudStorageDetail() {
        // The terminal handed to the detail screen now carries the assigned space type (and the
        // camera's name, which the order screen shows).
        terminal.setEstorgeSpace(String.valueOf(eSpaceType));
        // terminal must already be set, either from the Intent or by a selection, since its
        // setters are called without a null check.
        terminal.setDevName(cameraBean.getDevName());
        Intent intent = new Intent(context, CloudStorageDetailActivity.class);
        // The camera and terminal go out under the same keys this activity reads at start.
        intent.putExtra("key_camera", cameraBean);
        intent.putExtra("key_terminal", terminal);
        startActivity(intent);
        // Finishing removes this screen, so pressing back from the detail screen does not return
        // to the assignment form.
        finish();
    }
}
