/*
 * Lets the user bind a camera by entering its ID and verification code, or by receiving them in
 * the launching intent. The code sends them to the addDevReq web service and turns the reply into
 * one of several dialogs. onClick checks the two fields and calls addDevRequest. Its callback
 * reduces the reply to a result string, a device number and an online flag, then hands them to
 * doAddDevice, which picks a dialog by result code. Success paths lead on to AddCameraPreActivity;
 * the others lead to login, the about screen, or closing. Closing goes through the
 * com.ralviria.CloseReceiver broadcast, which this activity's own CloseReceiver answers by
 * finishing, so the receiver must stay registered from onCreate until onDestroy.
 */
package com.ralviria.tykj.ui.confdev;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.SimpleArrayMap;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.ralviria.tykj.R;
import com.ralviria.tykj.freamwork.ui.BaseActivity;
import com.ralviria.tykj.model.Windows;
import com.ralviria.tykj.ui.AboutActivity;
import com.ralviria.tykj.ui.LoginActivity;
import com.ralviria.tykj.util.AppUtils;
import com.ralviria.tykj.util.LogUtils;
import com.ralviria.tykj.util.SharedPreferenceUtils;
import com.ralviria.tykj.util.WsUtil;
import com.ralviria.tykj.util.confirm.AlertCallback;
import com.ralviria.tykj.util.confirm.ConfirmUtil;
import com.ralviria.tykj.util.webservice.WebServiceUtil;
import com.ralviria.tykj.widget.dialog.DialogCommon;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements OnClickListener only for the bind button; the back button and the two text fields get
 * their own anonymous listeners in initView.
 */
public class CameraManualConfActivity extends BaseActivity implements View.OnClickListener {
    private EditText cameraId;
    private EditText cameraCode;
    private Button bindCameraBtn;

    /**
     * Filled by onClick from the trimmed field text and read later by the dialog callbacks, which
     * forward them as CAMERA_ID and CAMERA_CODE.
     */
    private String cameraIdStr;
    private String cameraCodeStr;
    private ImageButton bckBtn;

    /**
     * Both values come from the launching intent and are only forwarded or compared with the bound
     * owner; the web request itself sends Windows.account and Windows.loginSession instead.
     */
    private String loginSession;
    private String account;

    private Handler handler;

    private CloseReceiver closeReceiver;
    private DialogCommon dialogBindCameraOnline;

    /**
     * Holds the code chosen by doAddDevice; the default dialog's callback reads this field when
     * the button is pressed rather than capturing it.
     */
    private int regDevRet;

    /**
     * Maps a result code to the message shown for it; -1 is also the fallback for network errors
     * and unmapped codes. Key 99 is a local code that addDevRequest produces, and key 7 only
     * exists after doAddDevice inserts it. Because the map is static, every instance shares it,
     * and the entry for 7 keeps the last owner name until it is overwritten.
     */
    private static Map<Integer, String> msgMap = new HashMap<Integer, String>();
    static {
        msgMap.put(-1, "网络通信失败，请检查手机网络");

        msgMap.put(0, "您是否要继续进行wifi无线网络配置？");
        msgMap.put(1, "用户名不存在，请重新登录客户端");
        msgMap.put(2, "您的账户已在其他手机或平板上登录，请重新登录客户端");
        msgMap.put(3, "设备不存在，请联系客服");
        msgMap.put(4, "设备验证码错误，请重新扫描或者手动输入摄像机验证码");
        msgMap.put(5, "超过绑定限制个数，请联系客服");
        msgMap.put(6, "您是否要继续进行wifi无线网络配置？");
        msgMap.put(11, "您的账户已在其他手机或平板上登录，请重新登录客户端");

        msgMap.put(99, "设备已绑定成功");

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_manual_conf);
        Intent intent = getIntent();
        account = intent.getStringExtra("account");
        loginSession = intent.getStringExtra("loginSession");

        //退出时关闭全部界面
        closeReceiver = new CloseReceiver();
        IntentFilter intentFilter = new IntentFilter("com.ralviria.CloseReceiver");
        intentFilter.addAction("com.ralviria.CloseReceiverPart");
        // One receiver handles both actions; it is paired with the unregisterReceiver call in
        // onDestroy.
        registerReceiver(closeReceiver, intentFilter);

        initHandler();
        initView();
    }
    private void initHandler(){
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case 12301:
                        String account = (String) msg.obj;
                        int onlineCamera = msg.arg1;
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Shown for result 0 or 6 when the device reports itself online. The cancel button closes the
     * whole flow by broadcast, and the confirm button continues to AddCameraPreActivity to change
     * the camera's wifi. Unlike the offline path, this one does not save key_last_bing_camera_id.
     */
    private void showDialogDispatchConfirm(final int devCode){
        dialogBindCameraOnline = new DialogCommon(this);
        dialogBindCameraOnline.setOnCancelClickListener(new DialogCommon.OnCancelClickListener() {
            @Override
            public void onCancel() {
                dialogBindCameraOnline.dismiss();
                Intent intentClose = new Intent();
                intentClose.setAction("com.ralviria.CloseReceiver");
                sendBroadcast(intentClose);
            }
        });
        dialogBindCameraOnline.setOnConfirmClickListener(new DialogCommon.OnConfirmClickListener() {
            @Override
            public void onConfirm() {
                dialogBindCameraOnline.dismiss();
                final Intent data = new Intent();
                // Reverses the DevCode mapping in addDevRequest: for example, DH-IPC-AW12 becomes
                // 2 there and turns back into DH-IPC-AW12 here. Code 0, meaning an unrecognised
                // model, is passed on as "unknown" rather than as the model's own name.
                if (devCode == 1){
                    data.putExtra("camera_type", "TC1");
                }
                else if (devCode == 2){
                    data.putExtra("camera_type", "DH-IPC-AW12");
                }
                else if (devCode == 3){
                    data.putExtra("camera_type", "DS-2CV2U01FD-IW");
                }
                else if (devCode == 4){
                    data.putExtra("camera_type", "DS-2CV2Q01FD-IW");
                }
                else if(devCode == 5){
                    data.putExtra("camera_type", "TL-IPC10A");
                }else{
                    data.putExtra("camera_type", "unknown");
                }
                data.putExtra("account", account);
                data.putExtra("loginSession", loginSession);
                data.putExtra("CAMERA_ID", cameraIdStr);
                data.putExtra("CAMERA_CODE", cameraCodeStr);
                data.setClass(getApplicationContext(), AddCameraPreActivity.class);
                startActivity(data);
            }
        });
        // With cancelable false, back or a touch outside cannot dismiss the dialog, so the user
        // has to pick one of the two buttons.
        dialogBindCameraOnline.setCancelable(false);
        dialogBindCameraOnline.show();
        dialogBindCameraOnline.setDialogTitle("该摄像机绑定成功！");
        dialogBindCameraOnline.setDialogTip("检测到摄像头已成功连接网络，您可直接使用~");
        dialogBindCameraOnline.setCancel("立即体验");
        dialogBindCameraOnline.setCancelTextColor(getResources().getColor(R.color.theme_color));
        dialogBindCameraOnline.setConfirm("更换wifi");
        dialogBindCameraOnline.setConfirmTextColor(Color.BLACK);
    }
    /**
     * rs is either a bare number or "6,<bindAccount>", as built by addDevRequest. devCode is 0 to
     * 5, and onlineFlag is 1 only when the server said the device is online.
     */
    private void doAddDevice(String rs, final int devCode,final int onlineFlag){
        // Created once here but filled only inside the confirm callbacks, so nothing is put on it
        // unless the user chooses to go on.
        final Intent data = new Intent();
        // substring(2) removes the "6," prefix, so "6,acc1" gives "acc1". If that equals this
        // user's account, the result stays 6 and is handled like a fresh success; if another user
        // owns the camera, it becomes 7.
        if (rs != null && rs.startsWith("6,")){
            String bindAccount = rs.substring(2, rs.length());
            if (account.equals(bindAccount)){
                regDevRet = 6;
            }else {
                regDevRet = 7;
                // Must be stored before the switch, because case 7 reads the message back from the
                // map.
                msgMap.put(7, "摄像机已被用户:" + WsUtil.setPassName(bindAccount) + "绑定,请先使用该用户解绑");
            }
        }else {
            // A null or non-numeric rs makes Integer.parseInt throw NumberFormatException here,
            // before any dialog is shown.
            regDevRet = Integer.parseInt(rs);
        }
        Log.d("ceshi", "" + regDevRet);
        switch (regDevRet){
            // Cases 0 and 6 behave the same way: online devices get showDialogDispatchConfirm,
            // offline ones get this alert.
            case 0:
                if (onlineFlag == 1){
                    showDialogDispatchConfirm(devCode);
                }else {
                    // Remembers the ID of the camera just bound, under a shared-preference key,
                    // before asking whether to configure wifi.
                    SharedPreferenceUtils.saveData(CameraManualConfActivity.this, "key_last_bing_camera_id", cameraIdStr);
                    ConfirmUtil.shortAlert2(CameraManualConfActivity.this, false, "该摄像机绑定成功！", msgMap.get(regDevRet), new AlertCallback() {
                        @Override
                        public void confirmCallback() {
                            if (devCode == 1){
                                data.putExtra("camera_type", "TC1");
                            }
                            else if (devCode == 2){
                                data.putExtra("camera_type", "DH-IPC-AW12");
                            }
                            else if (devCode == 3){
                                data.putExtra("camera_type", "DS-2CV2U01FD-IW");
                            }
                            else if (devCode == 4){
                                data.putExtra("camera_type", "DS-2CV2Q01FD-IW");
                            }
                            else if(devCode == 5){
                                data.putExtra("camera_type", "TL-IPC10A");
                            }else{
                                data.putExtra("camera_type", "unknown");
                            }
                            data.putExtra("account", account);
                            data.putExtra("loginSession", loginSession);
                            data.putExtra("CAMERA_ID", cameraIdStr);
                            data.putExtra("CAMERA_CODE", cameraCodeStr);
                            data.setClass(getApplicationContext(), AddCameraPreActivity.class);
                            startActivity(data);
                        }

                        @Override
                        public void cancelCallback() {
                            Intent intentClose = new Intent();
                            intentClose.setAction("com.ralviria.CloseReceiver");
                            sendBroadcast(intentClose);
                        }
                    }, "配置wifi", "取消");
                }
                break;
            // The over-limit case closes the flow on either button; the second button also opens
            // the dialer with the support number.
            case 5:
                ConfirmUtil.shortAlert2(CameraManualConfActivity.this, false, "提示", msgMap.get(regDevRet), new AlertCallback() {
                    @Override
                    public void confirmCallback() {
                        Intent intentClose = new Intent();
                        intentClose.setAction("com.ralviria.CloseReceiver");
                        sendBroadcast(intentClose);
                    }

                    @Override
                    public void cancelCallback() {
                        Intent intentClose = new Intent();
                        intentClose.setAction("com.ralviria.CloseReceiver");
                        sendBroadcast(intentClose);
                        dialPhoneNumber("4000000000");
                    }
                }, "我知道了", "拨打400电话");
                break;
            case 6:
                if (onlineFlag == 1){
                    showDialogDispatchConfirm(devCode);
                }else {
                    SharedPreferenceUtils.saveData(CameraManualConfActivity.this, "key_last_bing_camera_id", cameraIdStr);
                    ConfirmUtil.shortAlert2(CameraManualConfActivity.this, false, "该摄像机绑定成功！", msgMap.get(regDevRet), new AlertCallback() {
                        @Override
                        public void confirmCallback() {
                            if (devCode == 1){
                                data.putExtra("camera_type", "TC1");
                            }
                            else if (devCode == 2){
                                data.putExtra("camera_type", "DH-IPC-AW12");
                            }
                            else if (devCode == 3){
                                data.putExtra("camera_type", "DS-2CV2U01FD-IW");
                            }
                            else if (devCode == 4){
                                data.putExtra("camera_type", "DS-2CV2Q01FD-IW");
                            }
                            else if(devCode == 5){
                                data.putExtra("camera_type", "TL-IPC10A");
                            }else{
                                data.putExtra("camera_type", "unknown");
                            }
                            data.putExtra("account", account);
                            data.putExtra("loginSession", loginSession);
                            data.putExtra("CAMERA_ID", cameraIdStr);
                            data.putExtra("CAMERA_CODE", cameraCodeStr);
                            data.setClass(getApplicationContext(), AddCameraPreActivity.class);
                            startActivity(data);
                        }

                        @Override
                        public void cancelCallback() {
                            Intent intentClose = new Intent();
                            intentClose.setAction("com.ralviria.CloseReceiver");
                            sendBroadcast(intentClose);
                        }
                    }, "配置wifi", "取消");
                }
                break;
            // Single-button notice naming the other owner; pressing it closes the flow.
            case 7:
                ConfirmUtil.shortAlertSingle(CameraManualConfActivity.this, false, "提示", msgMap.get(regDevRet), new AlertCallback() {
                    @Override
                    public void confirmCallback() {
                        Intent intentClose = new Intent();
                        intentClose.setAction("com.ralviria.CloseReceiver");
                        sendBroadcast(intentClose);
                    }

                    @Override
                    public void cancelCallback() {

                    }
                });
                break;
            // Covers codes 1 to 4, 11, 99 and anything unmapped. An unmapped value such as 8 falls
            // back to the network-failure text under key -1.
            default:
                String msg;
                if (msgMap.containsKey(regDevRet)){
                    msg = msgMap.get(regDevRet);
                }else{
                    msg = msgMap.get(-1);
                }
                ConfirmUtil.shortAlertSingle(this, false, "提示", msg, new AlertCallback() {
                    @Override
                    public void confirmCallback() {
                        // Codes 1, 2 and 11 are account or session problems, so this branch opens
                        // LoginActivity before closing. Code 3 opens AboutActivity, and every
                        // other code, such as 4 or 99, just closes this screen.
                        if (regDevRet == 1 || regDevRet == 2 || regDevRet == 11){
                            Intent regLoginIntent = new Intent(CameraManualConfActivity.this, LoginActivity.class);
                            startActivity(regLoginIntent);
                            Intent intentClose = new Intent();
                            intentClose.setAction("com.ralviria.CloseReceiver");
                            sendBroadcast(intentClose);
                        }else if (regDevRet == 3 || regDevRet == 5){
                            startActivity(new Intent(CameraManualConfActivity.this, AboutActivity.class));
                            Intent intentClose = new Intent();
                            intentClose.setAction("com.ralviria.CloseReceiver");
                            sendBroadcast(intentClose);
                        }else {
                            Intent intentClose = new Intent();
                            intentClose.setAction("com.ralviria.CloseReceiver");
                            sendBroadcast(intentClose);
                            finish();
                        }
                    }

                    @Override
                    public void cancelCallback() {

                    }
                });
                break;
        }
    }
    //摄像机信息录入
    private void initView() {
        bckBtn = (ImageButton) findViewById(R.id.btn_bck_input);
        // The on-screen back button finishes at once with a custom transition, unlike the hardware
        // back key, which asks for confirmation first.
        bckBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.hcy_in, R.anim.hcy_out);
            }
        });
        cameraId = (EditText) findViewById(R.id.camera_id_input);
        // Clears the hint while the field has focus and restores it when focus leaves.
        cameraId.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    cameraId.setHint("");
                }else {
                    cameraId.setHint("请输入摄像机ID");
                }
            }
        });
        cameraCode = (EditText) findViewById(R.id.camera_code_input);
        cameraCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    cameraCode.setHint("");
                }else {
                    cameraCode.setHint("请输入摄像机验证码");
                }
            }
        });
        // The ID and the verification code can be pre-filled by the caller (the scanned label).
        if (getIntent().hasExtra("CAMERA_ID")){
            cameraId.setText( getIntent().getStringExtra("CAMERA_ID") );
            cameraCode.setText( getIntent().getStringExtra("CAMERA_CODE") );
        }
        bindCameraBtn = (Button) findViewById(R.id.bind_camera_input);
        bindCameraBtn.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        try{
            cameraIdStr = cameraId.getText().toString().trim();
            cameraCodeStr = cameraCode.getText().toString().trim();
            if (cameraIdStr.equals("")){
                Toast.makeText(getApplicationContext(), "请输入摄像机摄像机ID", Toast.LENGTH_SHORT).show();
            }else if(cameraCodeStr.equals("")){
                Toast.makeText(getApplicationContext(), "请输入摄像机摄像机验证码", Toast.LENGTH_SHORT).show();
            }else{
                addDevRequest(cameraIdStr, cameraCodeStr);
            }
        }catch (Exception e){

        }
    }
    /**
     * ACTION_DIAL opens the dialer with the number filled in but does not place the call; if no
     * app can handle it, nothing happens.
     */
    public void dialPhoneNumber(String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phoneNumber));
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    //绑定设备
    private void addDevRequest(String devID, String devKey){
        SimpleArrayMap<String,Object> params = new SimpleArrayMap<>();
        params.put("Account", Windows.account);
        params.put("LoginSession", Windows.loginSession);
        params.put("DevID", devID);
        params.put("DevKey", devKey);
        LogUtils.e("addDevReq", "DevID=" + devID);
        // The reply is read from Body.addDevRes; the fields used are Result, ApFlag, OnlineFlag,
        // BindAccount and DevCode.
        WebServiceUtil.callWebService("addDevReq", params, new WebServiceUtil.Response() {
            @Override
            public void onSuccess(JSONObject result) {
                LogUtils.e("addDevReq", String.valueOf(result));
                JSONObject body = result.optJSONObject("Body");
                JSONObject addDevRes = body.optJSONObject("addDevRes");
                String resultCode = addDevRes.optString("Result");
                // An empty Result leaves the screen unchanged, with no dialog and no toast.
                if (!AppUtils.isEmpty(resultCode)){
                    int returnVal = Integer.parseInt(resultCode);
                    String rs;
                    String apFlag = addDevRes.optString("ApFlag");
                    addDevRes.optString("BarCodeSetFlag");
                    String onlineFlag = addDevRes.optString("OnlineFlag");
                    String bindAccount = addDevRes.optString("BindAccount");
                    String devCode = addDevRes.optString("DevCode");
                    // Turns an empty ApFlag into "" so that the equals check below compares
                    // against a definite value.
                    if (AppUtils.isEmpty(apFlag)){
                        apFlag = "";
                    }
                    // With ApFlag N, a success (0) or an own-account bind (6) becomes 99, so
                    // doAddDevice shows the already-bound message and closes. For example, Result
                    // 6 with ApFlag N gives 99, and BindAccount is dropped.
                    if (apFlag.equals("N") && (returnVal == 0 || returnVal == 6)){
                        returnVal = 99;
                    }
                    // Only code 6 carries the owning account, so doAddDevice can tell the user's
                    // own camera from someone else's.
                    if (returnVal == 6){
                        rs = returnVal + "," + bindAccount;
                    }else {
                        rs = "" + returnVal;
                    }
                    // A DevCode outside these five models stays 0, which later becomes camera_type
                    // "unknown".
                    int deviceCode = 0;
                    if (devCode.equals("TC1")){
                        deviceCode = 1;
                    }
                    else if (devCode.equals("DH-IPC-AW12")){
                        deviceCode = 2;
                    }
                    else if (devCode.equals("DS-2CV2U01FD-IW")){
                        deviceCode = 3;
                    }
                    else if (devCode.equals("DS-2CV2Q01FD-IW")){
                        deviceCode = 4;
                    }
                    else if(devCode.equals("TL-IPC10A")){
                        deviceCode = 5;
                    }
                    // Only the exact value Y counts as online; anything else, including an empty
                    // value, counts as offline.
                    int deviceOnlineFlag = 0;
                    if (onlineFlag.equals("Y")){
                        deviceOnlineFlag = 1;
                    }
                    doAddDevice(rs, deviceCode, deviceOnlineFlag);
                }
            }

            @Override
            public void onError(Exception e) {
                // A transport error shows only the network-failure toast and leaves the form open
                // so the user can try again.
                Toast.makeText(getApplicationContext(), msgMap.get(-1), Toast.LENGTH_SHORT).show();
            }
        });
    }
    @Override
    public void onBackPressed() {
        ConfirmUtil.shortAlert(CameraManualConfActivity.this, false, "提示",
                "确定要退出安装吗？",
                new AlertCallback() {
                    @Override
                    public void confirmCallback() {
                        Intent intentClose = new Intent();
                        intentClose.setAction("com.ralviria.CloseReceiver");
                        sendBroadcast(intentClose);
                    }

                    @Override
                    public void cancelCallback() {
                    }
                });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate; after this the activity no longer reacts to close
        // broadcasts.
        unregisterReceiver(closeReceiver);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings item is consumed without doing anything.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    //接收器
    public class CloseReceiver extends BroadcastReceiver {
        public CloseReceiver() {
        }
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.ralviria.CloseReceiver")) {
                finish();
            }
            if (intent.getAction().equals("com.ralviria.CloseReceiverPart")) {
                finish();
            }
        }

    }

}
