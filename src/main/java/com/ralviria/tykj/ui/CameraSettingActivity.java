/*
 * Shows and edits the settings of one camera. The camera bean, its terminal record and an optional
 * cloud space type come from the launching intent and decide which settings rows are visible. For
 * an online camera with stored user type "1", onCreate also asks the web service for the image
 * flip state, the microphone state, the storage card state and the remaining cloud days; the
 * replies fill the switches, the card text and leftDay. Taps send rename, reboot, flip, microphone
 * and unbind requests, or open other screens. leftDay and the cloud flag pick which chain of
 * confirm dialogs runs before nullifyDev, and result codes "2" or "11" on a change request open a
 * re-login dialog that reports back through handler.
 */
package com.ralviria.tykj.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.SimpleArrayMap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralviria.tykj.R;
import com.ralviria.tykj.common.WebserviceURL;
import com.ralviria.tykj.freamwork.ui.BasicActivity;
import com.ralviria.tykj.model.CameraBean;
import com.ralviria.tykj.model.Terminal;
import com.ralviria.tykj.model.Windows;
import com.ralviria.tykj.model.YunSpaceType;
import com.ralviria.tykj.ui.confdev.AddCameraPreActivity;
import com.ralviria.tykj.util.AppUtils;
import com.ralviria.tykj.util.ESpaceTypeUtil;
import com.ralviria.tykj.util.LogUtils;
import com.ralviria.tykj.util.SharedPreferenceUtils;
import com.ralviria.tykj.util.ToastUtils;
import com.ralviria.tykj.util.WsUtil;
import com.ralviria.tykj.util.progress.CustomProgress;
import com.ralviria.tykj.util.webservice.WebServiceUtil;
import com.ralviria.tykj.widget.dialog.DialogCloudDispatchUpdate;
import com.ralviria.tykj.widget.dialog.DialogCloudDispatchYearTip;
import com.ralviria.tykj.widget.dialog.DialogCommon;
import com.ralviria.tykj.widget.dialog.DialogCommonSingle;
import com.ralviria.tykj.widget.dialog.DialogDeleteCameraBSSTip;
import com.ralviria.tykj.widget.dialog.DialogDeleteCameraTip;
import com.ralviria.tykj.widget.dialog.DialogDeleteCameraWeChatInvalidTip;
import com.ralviria.tykj.widget.dialog.DialogDeleteCameraWeChatTip;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every web request here sends Windows.account, Windows.loginSession and the camera's device ID,
 * and logs its parameters through paramsForLog first. Replies are read from the "Body" object,
 * then from an inner object named after the request, and its "Result" field decides the outcome.
 */
public class CameraSettingActivity extends BasicActivity {

    /**
     * Read from the "key_camera" extra. Its online flag, cloud flag, cloud-support flag and device
     * ID drive most branches below, so initValue must set it before anything reads it.
     */
    private CameraBean cameraBean;

    private RelativeLayout rlBack;
    private EditText etCameraName;
    private RelativeLayout rlReboot;
    private RelativeLayout rlRotate;
    private ImageView btnImageSwitch;
    private RelativeLayout rlMic;
    private ImageView btnMicSwitch;
    private RelativeLayout rlAlarm;
    private RelativeLayout rlCloud;
    private TextView tvCloudStatus;
    private RelativeLayout rlSDCard;
    private TextView tvSDCardStatus;
    private RelativeLayout rlUpdate;
    private TextView tvCameraUpdate;
    private RelativeLayout rlWiFi;
    private Button btnDelete;

    private DialogCommon dialogRebootCamera;
    private DialogCommon dialogDeleteNoCloudCamera;
    private DialogDeleteCameraTip dialogDeleteCloudCameraConfirm;
    private DialogCloudDispatchUpdate dialogCloudDispatchUpdate;
    private DialogCommonSingle dialogReLogin;
    private DialogDeleteCameraBSSTip dialogDeleteBSSTip;
    private DialogCloudDispatchYearTip dialogCloudDispatchTip;
    private DialogDeleteCameraWeChatTip dialogDeleteWeChatTip;
    private DialogDeleteCameraWeChatInvalidTip dialogDeleteWeChatInvalidTip;

    /**
     * Last known flip state. It starts off, is set from the INVERSION reply in getImageInversion,
     * and is inverted only after setImageInversion succeeds, so a click always requests the
     * opposite of this value.
     */
    private boolean isImageSwitchOn = false;
    /**
     * Microphone state, kept the same way as the flip state: set from queryMicroPhoneStatus and
     * inverted only when setMicroPhoneStatus succeeds.
     */
    private boolean isMicSwitchOn = false;
    /**
     * Name read from the box when Enter is pressed. It is compared with the terminal's stored
     * name, so an unchanged name sends no request.
     */
    private String tempDevName = "";
    /**
     * Cloud days left, from queryCloudStorageDay and never below 0. It stays 0 when that query was
     * skipped (offline camera or another user type), failed, or has not answered yet, and the
     * delete button then takes the no-days dialog.
     */
    private int leftDay = 0;
    /**
     * Starts at 1 and is replaced in initValue by the terminal's storage-space value when that
     * value is non-empty. The delete dialogs pass it as text to ESpaceTypeUtil.getESpaceType and
     * subtract the returned number from leftDay.
     */
    private int eSpaceType = 1;

    /**
     * Null when the intent carried no "key_yun_space_type". For a camera without the cloud flag, a
     * non-null value selects the not-dispatched text and the dispatch dialog instead of the buy
     * path.
     */
    private YunSpaceType yunSpaceType;
    /**
     * The terminal record from "key_terminal". Its name is the baseline for rename checks, its two
     * version fields gate the update row, and it is passed on to most of the child screens.
     */
    private Terminal terminal;

    /**
     * Main-thread handler created in initHandler. The re-login thread posts its result here
     * because the toast, the LoginActivity start and finish must run on the UI thread.
     */
    private Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting);
        // initValue must come first because initView and initData read cameraBean, terminal and
        // yunSpaceType. A terminal storage value that is not a number makes Integer.parseInt throw
        // from here, and the screen does not open.
        initValue();
        initView();
        initData();
        initListener();
        // The handler is built before any click can reach showDialogReLogin, so the re-login
        // thread always has a target.
        initHandler();

        // Status queries run only when the camera is online and the stored user type is "1". In
        // every other case the switches keep their layout images, the card text stays as laid out
        // and leftDay stays 0.
        if (cameraBean.isOnlineFlag()) {
            String userType = SharedPreferenceUtils.getData(context, "key_user_type", "0").toString();
            if ("1".equals(userType)) {
                getImageInversion();
                queryMicroPhoneStatus();
                queryStoreCapcaity();
                queryCloudStorageDay(cameraBean.getDevID());
            }
        }
    }

    private void initHandler() {
        // A Handler built without a Looper argument binds to the thread running onCreate, which is
        // the main thread, so handleMessage runs on the UI thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // 16661 is the what value that the thread in showDialogReLogin sets. obj holds
                    // the int from WsUtil.reLogin: 0 counts as success and shows a toast; any
                    // other value opens LoginActivity and closes this screen.
                    case 16661:
                        CustomProgress.hideProgressDialog();
                        int result = (int) msg.obj;
                        if (result == 0) {
                            Toast.makeText(CameraSettingActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(CameraSettingActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(CameraSettingActivity.this, LoginActivity.class);
                            startActivity(intent);
                            finish();
                        }
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }


    private void initValue() {
        Intent intent = getIntent();
        cameraBean = (CameraBean) intent.getSerializableExtra("key_camera");
        // terminal and yunSpaceType are read from the extras bundle. terminal is dereferenced
        // right away, so callers must supply it; yunSpaceType may be absent and then stays null.
        terminal = (Terminal) intent.getExtras().get("key_terminal");
        yunSpaceType = (YunSpaceType) intent.getExtras().get("key_yun_space_type");
        // Example: a storage-space value of "3" sets eSpaceType to 3, and an empty value keeps the
        // default 1.
        if (!AppUtils.isEmpty(terminal.getEstorgeSpace())) {
            eSpaceType = Integer.parseInt(terminal.getEstorgeSpace());
        }
    }

    /**
     * Binds the rows and switches. It must run before initData and initListener, which use these
     * fields.
     */
    private void initView() {
        rlBack = (RelativeLayout) findViewById(R.id.rl_back);
        etCameraName = (EditText) findViewById(R.id.et_camera_name);
        etCameraName.setText(cameraBean.getDevName());

        rlReboot = (RelativeLayout) findViewById(R.id.rl_camera_reboot);
        rlRotate = (RelativeLayout) findViewById(R.id.rl_camera_rotate);
        btnImageSwitch = (ImageView) findViewById(R.id.iv_image_switch);
        rlMic = (RelativeLayout) findViewById(R.id.rl_camera_mic);
        btnMicSwitch = (ImageView) findViewById(R.id.iv_mic_switch);
        rlAlarm = (RelativeLayout) findViewById(R.id.rl_camera_alarm);
        rlCloud = (RelativeLayout) findViewById(R.id.rl_camera_cloud);
        tvCloudStatus = (TextView) findViewById(R.id.tv_camera_cloud_status);
        rlSDCard = (RelativeLayout) findViewById(R.id.rl_camera_sdcard);
        tvSDCardStatus = (TextView) findViewById(R.id.tv_camera_sdcard_status);
        rlUpdate = (RelativeLayout) findViewById(R.id.rl_camera_update);
        rlWiFi = (RelativeLayout) findViewById(R.id.rl_camera_wifi);
        btnDelete = (Button) findViewById(R.id.btn_delete);

    }

    private void initData() {
        // When no user type is stored, the "0" default applies, which hides every row managed
        // below.
        String userType = SharedPreferenceUtils.getData(context, "key_user_type", "0").toString();
        // User type "0" hides all eight managed rows whether the camera is online or not. Any
        // other type shows all eight for an online camera but only Wi-Fi and delete for an offline
        // one, so those two are the offline actions. The microphone row is not handled here.
        if (cameraBean.isOnlineFlag()) {
            if ("0".equals(userType)) {
                rlReboot.setVisibility(View.GONE);
                rlRotate.setVisibility(View.GONE);
                rlAlarm.setVisibility(View.GONE);
                rlCloud.setVisibility(View.GONE);
                rlSDCard.setVisibility(View.GONE);
                rlUpdate.setVisibility(View.GONE);
                rlWiFi.setVisibility(View.GONE);
                btnDelete.setVisibility(View.GONE);
            } else {
                rlReboot.setVisibility(View.VISIBLE);
                rlRotate.setVisibility(View.VISIBLE);
                rlAlarm.setVisibility(View.VISIBLE);
                rlCloud.setVisibility(View.VISIBLE);
                rlSDCard.setVisibility(View.VISIBLE);
                rlUpdate.setVisibility(View.VISIBLE);
                rlWiFi.setVisibility(View.VISIBLE);
                btnDelete.setVisibility(View.VISIBLE);
            }
        } else {
            if ("0".equals(userType)) {
                rlReboot.setVisibility(View.GONE);
                rlRotate.setVisibility(View.GONE);
                rlAlarm.setVisibility(View.GONE);
                rlCloud.setVisibility(View.GONE);
                rlSDCard.setVisibility(View.GONE);
                rlUpdate.setVisibility(View.GONE);
                rlWiFi.setVisibility(View.GONE);
                btnDelete.setVisibility(View.GONE);
            } else {
                rlReboot.setVisibility(View.GONE);
                rlRotate.setVisibility(View.GONE);
                rlAlarm.setVisibility(View.GONE);
                rlCloud.setVisibility(View.GONE);
                rlSDCard.setVisibility(View.GONE);
                rlUpdate.setVisibility(View.GONE);
                rlWiFi.setVisibility(View.VISIBLE);
                btnDelete.setVisibility(View.VISIBLE);
            }
        }
        // The cloud text has three states: the cloud flag shows the ordered text; without the
        // flag, a non-null yunSpaceType shows not-dispatched and a null one shows not-ordered. The
        // rlCloud click follows the same split.
        if (cameraBean.isEstorgeSpace()) {
            tvCloudStatus.setText(getString(R.string.camera_setting_cloud_order));
        } else {
            if (yunSpaceType != null) {
                tvCloudStatus.setText(getString(R.string.camera_setting_cloud_not_dispatch));
            } else {
                tvCloudStatus.setText(getString(R.string.camera_setting_cloud_not_order));
            }
        }

    }

    private void initListener() {
        rlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Called right after finish to set the exit animation for this screen.
                overridePendingTransition(R.anim.hcy_in, R.anim.hcy_out);
            }
        });

        etCameraName.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down Enter event submits the name, so the matching key-up event
                // cannot send a second rename.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    tempDevName = etCameraName.getText().toString();
                    // An empty or too long name gets a toast, the box is reset to the terminal's
                    // stored name, and returning true consumes the Enter key.
                    if (tempDevName.equals("")) {
                        ToastUtils.showToast(context, "摄像机名称不能为空");
                        etCameraName.setText(terminal.getDevName());
                        return true;
                    } else if (len(tempDevName) > 24) {
                        ToastUtils.showToast(context, "摄像机名称不能超过12个中文字符或24个英文字符");
                        etCameraName.setText(terminal.getDevName());
                        return true;
                    } else {
                        // A name equal to the stored one sends nothing. Any other name goes to
                        // setDevName, and the terminal takes the new name only when the reply
                        // succeeds.
                        if (!terminal.getDevName().equals(tempDevName)) {
                            setDevName(tempDevName);
                        }
                    }
                }
                // Returns false for other keys, and for Enter once a request is sent, so their
                // default handling still happens.
                return false;
            }
        });

        rlReboot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogReboot();
            }
        });

        btnImageSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the opposite of the stored state: 1 to turn the flip on, 0 to turn it off.
                // The flag and the icon change only when setImageInversion gets a "0" reply.
                if (isImageSwitchOn) {
                    setImageInversion(0);
                } else {
                    setImageInversion(1);
                }
            }
        });

        btnMicSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle rule as the flip switch, with setMicroPhoneStatus holding back the
                // state change until a "0" reply.
                if (isMicSwitchOn) {
                    setMicroPhoneStatus(0);
                } else {
                    setMicroPhoneStatus(1);
                }
            }
        });

        rlAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CameraSettingActivity.this, SafeSetSingleActivity.class);
                intent.putExtra("terminal", terminal);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });

        rlCloud.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routing: the cloud flag opens the storage details. Without it, a set
                // yunSpaceType leads to the dispatch dialog and a null one leads straight to
                // CloudBuyActivity, in both cases only when isSupportJiangSuCloud is true.
                // Otherwise both cases show the update dialog.
                if (cameraBean.isEstorgeSpace()) {
                    Intent intent = new Intent(context, CloudStorageDetailActivity.class);
                    intent.putExtra("key_camera", cameraBean);
                    intent.putExtra("key_terminal", terminal);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                } else {
                    if (yunSpaceType != null) {
                        if (cameraBean.isSupportJiangSuCloud()) {
                            showCloudDispatchDialog();

                        } else {
                            showDialogCloudDispatchUpdate();
                        }

                    } else {
                        if (cameraBean.isSupportJiangSuCloud()) {
                            Intent intent = new Intent(context, CloudBuyActivity.class);
                            intent.putExtra("key_terminal", terminal);
                            startActivity(intent);

                        } else {
                            showDialogCloudDispatchUpdate();
                        }
                    }
                }
            }
        });

        rlSDCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CameraSettingActivity.this, StoreQueryActivity.class);
                intent.putExtra("terminal", terminal);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });

        rlUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The version screen opens only when latestVersion is non-empty and differs from
                // version as text. An empty latest version or an exact match shows the
                // already-latest toast. Example: version "1.2" and latest "1.3" opens the screen.
                if (!AppUtils.isEmpty(terminal.getLatestVersion()) && !terminal.getLatestVersion().equals(terminal.getVersion())) {
                    Intent intent = new Intent(context, CameraVersionActivity.class);
                    intent.putExtra("terminal", terminal);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                } else {
                    ToastUtils.showToast(context, "当前版本已经是最新版本!");
                }
            }
        });

        rlWiFi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An online camera opens the Wi-Fi change screen. An offline one restarts the
                // add-camera flow with the account and session from Windows, and this screen then
                // finishes.
                if (cameraBean.isOnlineFlag()) {
                    Intent intentWifiChange = new Intent(context, CameraWifiActivity.class);
                    intentWifiChange.putExtra("terminal", terminal);
                    startActivity(intentWifiChange);
                } else {
                    Intent intentWifiChange = new Intent(context, AddCameraPreActivity.class);
                    intentWifiChange.putExtra("account", Windows.account);
                    intentWifiChange.putExtra("loginSession", Windows.loginSession);
                    // CAMERA_ID and CAMERA_CODE both carry the device ID, and camera_type carries
                    // the device code.
                    intentWifiChange.putExtra("CAMERA_ID", terminal.getDevID());
                    intentWifiChange.putExtra("CAMERA_CODE", terminal.getDevID());
                    intentWifiChange.putExtra("camera_type", terminal.getDevCode());
                    startActivity(intentWifiChange);//跳转至配置流程相关界面
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    finish();
                }
            }
        });

        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without the cloud flag there is one plain confirm. With the flag and leftDay 0,
                // the BSS tip shows. Otherwise the remaining days are leftDay minus
                // getESpaceType(eSpaceType). Example: leftDay 10 and a returned 7 give 3, so the
                // WeChat tip shows 3; a returned 10 gives 0, and the invalid tip shows instead.
                if (cameraBean.isEstorgeSpace()) {
                    if (leftDay > 0) {
                        int eSpaceTypeStr = ESpaceTypeUtil.getESpaceType(String.valueOf(eSpaceType));
                        if (leftDay - eSpaceTypeStr <= 0) {
                            showDialogDeleteWeChatInvalidTip();
                        } else {
                            showDialogDeleteWeChatTip();
                        }

                    } else {
                        showDialogDeleteBSSTip();
                    }
                } else {
                    showDialogNoCloudDelete();
                }
            }
        });
    }

    /**
     * 日志用参数，隐藏登录会话
     */
    private static String paramsForLog(SimpleArrayMap<String, Object> params) {
        // The session is masked in a copy, so the log line shows "***" while the map sent to the
        // service keeps the real value. A map without LoginSession prints unchanged.
        SimpleArrayMap<String, Object> copy = new SimpleArrayMap<>(params);
        if (copy.containsKey("LoginSession")) {
            copy.put("LoginSession", "***");
        }
        return copy.toString();
    }

    private void showDialogReLogin() {
        // Each call builds a new dialog. The field lets the listener dismiss the instance it
        // belongs to.
        dialogReLogin = new DialogCommonSingle(this);
        dialogReLogin.setOnConfirmClickListener(new DialogCommonSingle.OnConfirmClickListener() {
            @Override
            public void onConfirm() {
                dialogReLogin.dismiss();
                // The progress dialog stays up until handler gets the login result and hides it.
                CustomProgress.show(CameraSettingActivity.this, "正在登录", false, null);
                // WsUtil.reLogin runs off the UI thread. Its int result is posted to handler with
                // what set to 16661.
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        int result = WsUtil.reLogin();
                        Message message = handler.obtainMessage();
                        message.what = 16661;
                        message.obj = result;
                        handler.sendMessage(message);
                    }
                }.start();
            }
        });
        // Not cancelable, so back and outside taps do nothing. The confirm listener is the only
        // one set, and it starts the login.
        dialogReLogin.setCancelable(false);
        dialogReLogin.show();
        dialogReLogin.setDialogTip(getString(R.string.camera_setting_re_login));
    }

    /**
     * Counts display width: each character in the regex range U+0391 to U+FFE5 adds 2, and any
     * other character adds 1. Example: "Cam" followed by two characters from that range gives 3 +
     * 2 + 2 = 7; an empty string gives 0.
     */
    private int len(String value) {
        int valueLength = 0;
        String chinese = "[\u0391-\uFFE5]";
        for (int i = 0; i < value.length(); i++) {
            String temp = value.substring(i, i + 1);
            if (temp.matches(chinese)) {
                valueLength += 2;
            } else {
                valueLength += 1;
            }
        }
        return valueLength;
    }

    /**
     * Shown when isSupportJiangSuCloud is false. Confirm opens CameraVersionActivity with the
     * terminal and then dismisses; cancel only dismisses.
     */
    private void showDialogCloudDispatchUpdate() {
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
                Intent intent = new Intent(context, CameraVersionActivity.class);
                intent.putExtra("terminal", terminal);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                dialogCloudDispatchUpdate.dismiss();
            }
        });
        dialogCloudDispatchUpdate.setCancelable(false);
        dialogCloudDispatchUpdate.show();
    }

    /**
     * The single confirm for cameras without the cloud flag. Confirm calls nullifyDev at once,
     * with no second step.
     */
    private void showDialogNoCloudDelete() {
        dialogDeleteNoCloudCamera = new DialogCommon(this);
        dialogDeleteNoCloudCamera.setOnCancelClickListener(new DialogCommon.OnCancelClickListener() {
            @Override
            public void onCancel() {
                dialogDeleteNoCloudCamera.dismiss();
            }
        });
        dialogDeleteNoCloudCamera.setOnConfirmClickListener(new DialogCommon.OnConfirmClickListener() {
            @Override
            public void onConfirm() {
                nullifyDev();
                dialogDeleteNoCloudCamera.dismiss();
            }
        });
        dialogDeleteNoCloudCamera.setCancelable(false);
        dialogDeleteNoCloudCamera.show();
        dialogDeleteNoCloudCamera.setDialogTip("删除摄像机将会清空设备的报警日志和使用日志，请确认是否删除?");
    }

    /**
     * The second confirm in the cloud delete chain, reached only from the two WeChat tips. true
     * shows the fixed invalid-tip text, and false builds the remaining-days text.
     */
    private void showDialogDeleteTip(boolean isWeChatInvalid) {
        dialogDeleteCloudCameraConfirm = new DialogDeleteCameraTip(this);
        dialogDeleteCloudCameraConfirm.setOnCancelClickListener(new DialogDeleteCameraTip.OnCancelClickListener() {
            @Override
            public void onCancel() {
                dialogDeleteCloudCameraConfirm.dismiss();
            }
        });
        dialogDeleteCloudCameraConfirm.setOnConfirmClickListener(new DialogDeleteCameraTip.OnConfirmClickListener() {
            @Override
            public void onConfirm() {
                nullifyDev();
                dialogDeleteCloudCameraConfirm.dismiss();
            }
        });
        dialogDeleteCloudCameraConfirm.setCancelable(false);
        dialogDeleteCloudCameraConfirm.show();
        if (isWeChatInvalid) {
            dialogDeleteCloudCameraConfirm.setDialogTip(getString(R.string.camera_setting_delete_is_wechat_invalid_tip));
        } else {
            int eSpaceTypeStr = ESpaceTypeUtil.getESpaceType(String.valueOf(eSpaceType));
            String tip = getString(R.string.camera_setting_delete_wechat_tip);
            // Every "30" in the string resource is replaced by leftDay minus
            // getESpaceType(eSpaceType). Example: leftDay 40 and a returned 7 put 33 there.
            tip = tip.replace("30", String.valueOf(leftDay - eSpaceTypeStr));
            dialogDeleteCloudCameraConfirm.setDialogTip(tip);
        }
    }

    /**
     * Shown when the cloud flag is set but leftDay is 0. Confirm dismisses first and then calls
     * nullifyDev, with no second dialog.
     */
    private void showDialogDeleteBSSTip() {
        dialogDeleteBSSTip = new DialogDeleteCameraBSSTip(this);
        dialogDeleteBSSTip.setOnCancelClickListener(new DialogDeleteCameraBSSTip.OnCancelClickListener() {
            @Override
            public void onCancel() {
                dialogDeleteBSSTip.dismiss();
            }
        });
        dialogDeleteBSSTip.setOnConfirmClickListener(new DialogDeleteCameraBSSTip.OnConfirmClickListener() {
            @Override
            public void onConfirm() {
                dialogDeleteBSSTip.dismiss();
                nullifyDev();
            }
        });
        dialogDeleteBSSTip.setCancelable(false);
        dialogDeleteBSSTip.show();
    }

    private void showDialogDeleteWeChatTip() {
        dialogDeleteWeChatTip = new DialogDeleteCameraWeChatTip(this);
        dialogDeleteWeChatTip.setOnCancelClickListener(new DialogDeleteCameraWeChatTip.OnCancelClickListener() {
            @Override
            public void onCancel() {
                dialogDeleteWeChatTip.dismiss();
            }
        });
        dialogDeleteWeChatTip.setOnConfirmClickListener(new DialogDeleteCameraWeChatTip.OnConfirmClickListener() {
            @Override
            public void onConfirm() {
                // Opens the second confirm instead of deleting, so this path needs two confirms
                // before nullifyDev runs.
                showDialogDeleteTip(false);
                dialogDeleteWeChatTip.dismiss();
            }
        });
        dialogDeleteWeChatTip.setCancelable(false);
        dialogDeleteWeChatTip.show();
        // Shows the same leftDay minus offset that the delete button tested, which is above 0 on
        // this path.
        int eSpaceTypeStr = ESpaceTypeUtil.getESpaceType(String.valueOf(eSpaceType));
        dialogDeleteWeChatTip.setDay(String.valueOf(leftDay - eSpaceTypeStr));
    }

    /**
     * The first step when leftDay minus the offset is 0 or less. Confirm leads to
     * showDialogDeleteTip(true) and then to nullifyDev.
     */
    private void showDialogDeleteWeChatInvalidTip() {
        dialogDeleteWeChatInvalidTip = new DialogDeleteCameraWeChatInvalidTip(this);
        dialogDeleteWeChatInvalidTip.setOnCancelClickListener(new DialogDeleteCameraWeChatInvalidTip.OnCancelClickListener() {
            @Override
            public void onCancel() {
                dialogDeleteWeChatInvalidTip.dismiss();
            }
        });
        dialogDeleteWeChatInvalidTip.setOnConfirmClickListener(new DialogDeleteCameraWeChatInvalidTip.OnConfirmClickListener() {
            @Override
            public void onConfirm() {
                showDialogDeleteTip(true);
                dialogDeleteWeChatInvalidTip.dismiss();
            }
        });
        dialogDeleteWeChatInvalidTip.setCancelable(false);
        dialogDeleteWeChatInvalidTip.show();
    }

    /**
     * Shown for a camera without the cloud flag when yunSpaceType is set and isSupportJiangSuCloud
     * is true. Confirm passes yunSpaceType, the camera and the terminal to
     * CloudStorageDispatchActivity.
     */
    private void showCloudDispatchDialog() {
        dialogCloudDispatchTip = new DialogCloudDispatchYearTip(this);
        dialogCloudDispatchTip.setOnCancelClickListener(new DialogCloudDispatchYearTip.OnCancelClickListener() {
            @Override
            public void onCancel() {
                dialogCloudDispatchTip.dismiss();
            }
        });

        dialogCloudDispatchTip.setOnConfirmClickListener(new DialogCloudDispatchYearTip.OnConfirmClickListener() {
            @Override
            public void onConfirm() {
                dialogCloudDispatchTip.dismiss();
                Intent intent = new Intent(CameraSettingActivity.this, CloudStorageDispatchActivity.class);
                intent.putExtra("key_yun_space_type", yunSpaceType);
                intent.putExtra("key_camera", cameraBean);
                intent.putExtra("key_terminal", terminal);
                startActivity(intent);

            }
        });

        dialogCloudDispatchTip.setCancelable(false);
        dialogCloudDispatchTip.show();
    }

    /**
     * 摄像机重启弹框
     */
    private void showDialogReboot() {
        // Confirm dismisses the dialog and then calls reboot; cancel only dismisses.
        dialogRebootCamera = new DialogCommon(this);
        dialogRebootCamera.setOnCancelClickListener(new DialogCommon.OnCancelClickListener() {
            @Override
            public void onCancel() {
                dialogRebootCamera.dismiss();
            }
        });

        dialogRebootCamera.setOnConfirmClickListener(new DialogCommon.OnConfirmClickListener() {
            @Override
            public void onConfirm() {
                dialogRebootCamera.dismiss();
                reboot();
            }
        });

        dialogRebootCamera.setCancelable(false);
        dialogRebootCamera.show();
        dialogRebootCamera.setDialogTip(getString(R.string.camera_setting_reboot_tip));
    }

    /**
     * 摄像机重启弹框
     */
    private void showDialogDelete() {
        dialogRebootCamera = new DialogCommon(this);
        dialogRebootCamera.setOnCancelClickListener(new DialogCommon.OnCancelClickListener() {
            @Override
            public void onCancel() {
                dialogRebootCamera.dismiss();
            }
        });

        dialogRebootCamera.setOnConfirmClickListener(new DialogCommon.OnConfirmClickListener() {
            @Override
            public void onConfirm() {
                dialogRebootCamera.dismiss();
                reboot();
            }
        });

        dialogRebootCamera.setCancelable(false);
        dialogRebootCamera.show();
        dialogRebootCamera.setDialogTip(getString(R.string.camera_setting_reboot_tip));
    }

    private void getImageInversion() {
        SimpleArrayMap<String, Object> params = new SimpleArrayMap<>();
        params.put("Account", Windows.account);
        params.put("LoginSession", Windows.loginSession);
        params.put("DevID", cameraBean.getDevID());
        // Channel "0" is sent with the flip and microphone requests.
        params.put("ChannelNo", "0");
        LogUtils.e("getImageInversionHXReq", paramsForLog(params));
        WebServiceUtil.callWebService("getImageInversionHXReq", params, new WebServiceUtil.Response() {
            @Override
            public void onSuccess(JSONObject result) {
                LogUtils.e("getImageInversionHXReq", String.valueOf(result));
                JSONObject getImageInversionHXRes = result.optJSONObject("Body").optJSONObject("getImageInversionHXRes");
                String resultCode = getImageInversionHXRes.optString("Result");
                // On "0", the INVERSION integer sets the state, and any non-zero value means on.
                // Codes "2" and "11" change nothing and show nothing here. Other codes show a
                // failure toast and keep the previous state.
                if ("0".equals(resultCode)) {
                    try {
                        int inversion = getImageInversionHXRes.getInt("INVERSION");
                        isImageSwitchOn = (inversion != 0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if ("2".equals(resultCode) || "11".equals(resultCode)) {
                } else {
                    ToastUtils.showToast(context, "与摄像机通信失败！");
                }
                // The icon is redrawn from the state on every reply that gets this far, so it
                // shows the off image when INVERSION was never read.
                if (isImageSwitchOn) {
                    btnImageSwitch.setImageResource(R.mipmap.icon_switch_on);
                } else {
                    btnImageSwitch.setImageResource(R.mipmap.icon_switch_off);
                }
            }

            @Override
            public void onError(Exception e) {
                // A network error only shows a toast. The switch and the flag stay as they were.
                ToastUtils.showToast(context, "网络请求失败！");
            }
        });
    }

    private void queryMicroPhoneStatus() {
        CustomProgress.show(CameraSettingActivity.this, "正在加载", false, null);
        SimpleArrayMap<String, Object> params = new SimpleArrayMap<>();
        params.put("Account", Windows.account);
        params.put("LoginSession", Windows.loginSession);
        params.put("DevID", cameraBean.getDevID());
        params.put("ChannelNo", "0");
        LogUtils.e("queryMicroPhoneStatusReq", paramsForLog(params));
        WebServiceUtil.callWebService("queryMicroPhoneStatusReq", params, new WebServiceUtil.Response() {
            @Override
            public void onSuccess(JSONObject result) {
                CustomProgress.hideProgressDialog();
                LogUtils.e("queryMicroPhoneStatusReq", String.valueOf(result));
                JSONObject queryMicroPhoneStatusRes = result.optJSONObject("Body").optJSONObject("queryMicroPhoneStatusRes");
                String resultCode = queryMicroPhoneStatusRes.optString("Result");
                // On "0", Status sets the microphone state. "2" and "11" leave it as it is. Any
                // other result hides the microphone row, and this is the only place that row is
                // hidden.
                if ("0".equals(resultCode)) {
                    try {
                        int mic = queryMicroPhoneStatusRes.getInt("Status");
                        isMicSwitchOn = (mic != 0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if ("2".equals(resultCode) || "11".equals(resultCode)) {
                } else {
                    rlMic.setVisibility(View.GONE);
                }
                if (isMicSwitchOn) {
                    btnMicSwitch.setImageResource(R.mipmap.icon_switch_on);
                } else {
                    btnMicSwitch.setImageResource(R.mipmap.icon_switch_off);
                }
            }

            @Override
            public void onError(Exception e) {
                // An error only closes the progress dialog; the row and the switch keep their
                // current look.
                CustomProgress.hideProgressDialog();
            }
        });
    }

    private void queryStoreCapcaity() {
        CustomProgress.show(CameraSettingActivity.this, "正在加载", false, null);
        SimpleArrayMap<String, Object> params = new SimpleArrayMap<>();
        params.put("Account", Windows.account);
        params.put("LoginSession", Windows.loginSession);
        params.put("DevID", cameraBean.getDevID());
        LogUtils.e("queryStoreCapcaityReq", paramsForLog(params));
        WebServiceUtil.callWebService("queryStoreCapcaityReq", params, new WebServiceUtil.Response() {
            @Override
            public void onSuccess(JSONObject result) {
                CustomProgress.hideProgressDialog();
                LogUtils.e("queryStoreCapcaityReq", String.valueOf(result));
                JSONObject object = result.optJSONObject("Body").optJSONObject("queryStoreCapcaityRes");
                try {
                    // Result is read as an int here. 100 means no card, 101 normal, 102 not
                    // formatted, 103 abnormal and 104 full. Any other value shows the no-card text
                    // together with a failure toast.
                    int resultCode = object.getInt("Result");
                    String resultStr;
                    if (resultCode == 100) {
                        resultStr = "未检测到存储卡";
                    } else if (resultCode == 101) {
                        resultStr = "存储卡正常";
                    } else if (resultCode == 102) {
                        resultStr = "未格式化";
                    } else if (resultCode == 103) {
                        resultStr = "存储卡异常";
                    } else if (resultCode == 104) {
                        resultStr = "存储卡已满";
                    } else {
                        resultStr = "未检测到存储卡";
                        ToastUtils.showToast(context, "与摄像机通信失败！");
                    }
                    tvSDCardStatus.setText(resultStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Exception e) {
                CustomProgress.hideProgressDialog();
            }
        });
    }

    private void queryCloudStorageDay(String devID) {
        SimpleArrayMap<String, Object> params = new SimpleArrayMap<>();
        params.put("Account", Windows.account);
        params.put("LoginSession", Windows.loginSession);
        params.put("DevID", devID);
        LogUtils.e("queryCloudStorageDayReq", paramsForLog(params));
        // Sent through callWebServicePay rather than callWebService, with no progress dialog
        // shown.
        WebServiceUtil.callWebServicePay("queryCloudStorageDayReq", params, new WebServiceUtil.Response() {
            @Override
            public void onSuccess(JSONObject result) {
                LogUtils.e("queryCloudStorageDayReq", String.valueOf(result));
                JSONObject queryCloudStorageDayRes =
                        result.optJSONObject("Body").optJSONObject("queryCloudStorageDayRes");
                String resultCode = queryCloudStorageDayRes.optString("Result");
                if ("0".equals(resultCode)) {
                    String dayStr = queryCloudStorageDayRes.optString("Day");
                    // Day is parsed as an integer, and zero or negative values store 0, so leftDay
                    // never drops below 0. Example: Day "-3" stores 0, and "45" stores 45.
                    int day = Integer.valueOf(dayStr);
                    if (day <= 0) {
                        leftDay = 0;
                    } else {
                        leftDay = day;
                    }
                } else if ("2".equals(resultCode) || "11".equals(resultCode)) {

                } else {
                    // Codes other than "0", "2" and "11" show WebserviceURL.TimeOutMsgOther and
                    // keep leftDay unchanged.
                    ToastUtils.showToast(context, WebserviceURL.TimeOutMsgOther);
                }
            }

            // Errors are ignored, so leftDay keeps its previous value, which is 0 because onCreate
            // queries only once.
            @Override
            public void onError(Exception e) {

            }
        });
    }


    /**
     * 修改摄像机名称
     */
    private void setDevName(final String name) {
        CustomProgress.show(CameraSettingActivity.this, "正在加载", false, null);
        SimpleArrayMap<String, Object> params = new SimpleArrayMap<>();
        params.put("Account", Windows.account);
        params.put("LoginSession", Windows.loginSession);
        params.put("DevID", cameraBean.getDevID());
        params.put("ChannelNo", "0");
        params.put("NewName", name);
        LogUtils.e("setDevNameReq", paramsForLog(params));
        WebServiceUtil.callWebService("setDevNameReq", params, new WebServiceUtil.Response() {
            @Override
            public void onSuccess(JSONObject result) {
                CustomProgress.hideProgressDialog();
                LogUtils.e("setDevNameReq", String.valueOf(result));
                String resultCode = result.optJSONObject("Body").optJSONObject("setDevNameRes").optString("Result");
                // On "0", the terminal takes the new name, so later Enter presses compare against
                // it, and focus leaves the box. "2" or "11" opens re-login. Other codes give no
                // feedback beyond closing the progress dialog.
                if ("0".equals(resultCode)) {
                    ToastUtils.showToast(context, "摄像机名称修改成功！");
                    terminal.setDevName(name);
                    etCameraName.clearFocus();
                } else if ("2".equals(resultCode) || "11".equals(resultCode)) {
                    showDialogReLogin();
                }
            }

            @Override
            public void onError(Exception e) {
                CustomProgress.hideProgressDialog();
            }
        });
    }

    /**
     * 摄像机重启
     */
    private void reboot() {
        CustomProgress.show(CameraSettingActivity.this, "正在加载", false, null);
        SimpleArrayMap<String, Object> params = new SimpleArrayMap<>();
        params.put("Account", Windows.account);
        params.put("LoginSession", Windows.loginSession);
        params.put("DevID", cameraBean.getDevID());
        LogUtils.e("rebootReq", paramsForLog(params));
        WebServiceUtil.callWebService("rebootReq", params, new WebServiceUtil.Response() {
            @Override
            public void onSuccess(JSONObject result) {
                CustomProgress.hideProgressDialog();
                LogUtils.e("rebootReq", String.valueOf(result));
                String resultCode = result.optJSONObject("Body").optJSONObject("rebootRes").optString("Result");
                // Only "0" shows a success toast. "2" or "11" opens re-login, and other codes only
                // close the progress dialog.
                if ("0".equals(resultCode)) {
                    ToastUtils.showToast(context, "设置成功！");
                } else if ("2".equals(resultCode) || "11".equals(resultCode)) {
                    showDialogReLogin();
                }
            }

            @Override
            public void onError(Exception e) {
                CustomProgress.hideProgressDialog();
            }
        });
    }

    /**
     * 图像翻转
     *
     * @param flag flag=0关闭，flag=1开启
     */
    private void setImageInversion(int flag) {
        CustomProgress.show(CameraSettingActivity.this, "正在加载", false, null);
        SimpleArrayMap<String, Object> params = new SimpleArrayMap<>();
        params.put("Account", Windows.account);
        params.put("LoginSession", Windows.loginSession);
        params.put("DevID", cameraBean.getDevID());
        params.put("ChannelNo", "0");
        // INVERSION is sent as the int flag, 0 or 1, taken from the click handler.
        params.put("INVERSION", flag);
        LogUtils.e("setImageInversionHXReq", paramsForLog(params));
        WebServiceUtil.callWebService("setImageInversionHXReq", params, new WebServiceUtil.Response() {
            @Override
            public void onSuccess(JSONObject result) {
                CustomProgress.hideProgressDialog();
                LogUtils.e("setImageInversionHXReq", String.valueOf(result));
                String resultCode = result.optJSONObject("Body").optJSONObject("setImageInversionHXRes").optString("Result");
                if ("0".equals(resultCode)) {
                    // The icon is set to the opposite of the old state before the flag is
                    // inverted, keeping the icon and the flag in step. Results other than "0"
                    // change neither.
                    if (isImageSwitchOn) {
                        btnImageSwitch.setImageResource(R.mipmap.icon_switch_off);
                    } else {
                        btnImageSwitch.setImageResource(R.mipmap.icon_switch_on);
                    }
                    isImageSwitchOn = !isImageSwitchOn;
                    ToastUtils.showToast(context, "设置成功！");
                } else if ("2".equals(resultCode) || "11".equals(resultCode)) {
                    showDialogReLogin();
                }
            }

            @Override
            public void onError(Exception e) {
                CustomProgress.hideProgressDialog();
            }
        });
    }

    /**
     * 麦克风开关
     *
     * @param flag flag=0关闭，flag=1开启
     */
    private void setMicroPhoneStatus(int flag) {
        CustomProgress.show(CameraSettingActivity.this, "正在加载", false, null);
        SimpleArrayMap<String, Object> params = new SimpleArrayMap<>();
        params.put("Account", Windows.account);
        params.put("LoginSession", Windows.loginSession);
        params.put("DevID", cameraBean.getDevID());
        params.put("ChannelNo", "0");
        params.put("Status", flag);
        LogUtils.e("setMicroPhoneStatusReq", paramsForLog(params));
        WebServiceUtil.callWebService("setMicroPhoneStatusReq", params, new WebServiceUtil.Response() {
            @Override
            public void onSuccess(JSONObject result) {
                CustomProgress.hideProgressDialog();
                LogUtils.e("setMicroPhoneStatusReq", String.valueOf(result));
                String resultCode = result.optJSONObject("Body").optJSONObject("setMicroPhoneStatusRes").optString("Result");
                if ("0".equals(resultCode)) {
                    // Same in-step update as the flip switch: the icon is set from the old state,
                    // then isMicSwitchOn is inverted.
                    if (isMicSwitchOn) {
                        btnMicSwitch.setImageResource(R.mipmap.icon_switch_off);
                    } else {
                        btnMicSwitch.setImageResource(R.mipmap.icon_switch_on);
                    }
                    isMicSwitchOn = !isMicSwitchOn;
                    ToastUtils.showToast(context, "设置成功！");
                } else if ("2".equals(resultCode) || "11".equals(resultCode)) {
                    showDialogReLogin();
                }
            }

            @Override
            public void onError(Exception e) {
                CustomProgress.hideProgressDialog();
            }
        });
    }

    /**
     * 删除摄像机
     */
    private void nullifyDev() {
        // Reached only from a confirm button in one of the delete dialogs.
        CustomProgress.show(CameraSettingActivity.this, "正在解绑", false, null);
        SimpleArrayMap<String, Object> params = new SimpleArrayMap<>();
        params.put("Account", Windows.account);
        params.put("LoginSession", Windows.loginSession);
        params.put("DevID", cameraBean.getDevID());
        params.put("DevKey", "");
        LogUtils.e("nullifyDevReq", paramsForLog(params));
        WebServiceUtil.callWebService("nullifyDevReq", params, new WebServiceUtil.Response() {
            @Override
            public void onSuccess(JSONObject result) {
                CustomProgress.hideProgressDialog();
                LogUtils.e("nullifyDevReq", String.valueOf(result));
                String resultCode = result.optJSONObject("Body").optJSONObject("nullifyDevRes").optString("Result");
                // "0" shows a toast and closes the screen. "5" shows a toast and stays. "2" or
                // "11" opens re-login. Any other code shows a failure toast and also closes the
                // screen.
                if ("0".equals(resultCode)) {
                    ToastUtils.showToast(context, "已成功删除设备!");
                    finish();
                    overridePendingTransition(R.anim.hcy_in, R.anim.hcy_out);
                } else if ("5".equals(resultCode)) {
                    ToastUtils.showToast(context, "解绑失败，请拨打400电话咨询！");
                } else if ("2".equals(resultCode) || "11".equals(resultCode)) {
                    showDialogReLogin();
                } else {
                    ToastUtils.showToast(context, "与摄像机通信失败！");
                    finish();
                    overridePendingTransition(R.anim.hcy_in, R.anim.hcy_out);
                }
            }

            @Override
            public void onError(Exception e) {
                // A network error only hides the progress dialog, and the screen stays open.
                CustomProgress.hideProgressDialog();
            }
        });
    }

}
