/*
 * Shows the screen for a failed camera Wi-Fi setup and lets the user restart it or leave it.
 * onCreate reads the camera and session extras from the launching intent into fields, then wires
 * the retry button to a custom dialog. Both the dialog's OK button and the back-press confirmation
 * send the "com.ralviria.CloseReceiver" broadcast before finishing. Only the retry path also
 * starts AddCameraPreActivity, passing the same extras back under the same keys.
 */
package com.ralviria.tykj.ui.confdev;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ralviria.tykj.R;
import com.ralviria.tykj.freamwork.ui.BasicActivity;
import com.ralviria.tykj.util.confirm.AlertCallback;
import com.ralviria.tykj.util.confirm.ConfirmUtil;

public class CameraConfFailActivity extends BasicActivity {
    /**
     * These values are filled only by getParams_2 and forwarded unchanged when the user retries; a
     * missing extra stays null and is forwarded as null.
     */
    private String cameraIdStr;
    private String cameraCodeStr;
    private String account;
    private String loginSession;
    private Button addCameraAgain;
    private String cameraType;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_conf_fail);
        // Must run before the click handler fires, because that handler reads cameraType and the
        // other fields.
        getParams_2();
        WifiConfiguration conf = new WifiConfiguration();
        conf.allowedAuthAlgorithms.clear();
        conf.allowedGroupCiphers.clear();
        conf.allowedKeyManagement.clear();
        conf.allowedPairwiseCiphers.clear();
        conf.allowedProtocols.clear();

        addCameraAgain = (Button) findViewById(R.id.add_camera_again);
        addCameraAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown first and then its window content is replaced, so the tip
                // text and OK button are looked up from that window rather than from the activity
                // layout.
                final AlertDialog alertDialog = new AlertDialog.Builder(CameraConfFailActivity.this).create();
                alertDialog.show();
                Window window = alertDialog.getWindow();
                // With FLAG_ALT_FOCUSABLE_IM cleared, the dialog window can interact with the
                // input method.
                window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                window.setContentView(R.layout.alert_dialog_install_fail);
                Button btn = (Button) window.findViewById(R.id.alert_dialog_ok_install_fail);
                TextView tvInstallFailedTip = (TextView) window.findViewById(R.id.tv_install_failed_tip);
                // This picks the LED hint for the reinstall tip. For example, "DS-2CV2Q01FD-IW"
                // gets the blue-light text, while "TC1" or any unlisted model gets the green-light
                // text. cameraType must not be null here, or equals throws.
                if (cameraType.equals("TC1") || cameraType.equals("DH-IPC-AW12") ||
                        cameraType.equals("TL-IPC10A")) {
                    tvInstallFailedTip.setText("待摄像机绿灯闪烁时重新安装");
                } else if (cameraType.equals("DS-2CV2U01FD-IW") || cameraType.equals("DS-2CV2Q01FD-IW")) {
                    tvInstallFailedTip.setText("待摄像机蓝灯闪烁时重新安装");
                } else {
                    tvInstallFailedTip.setText("待摄像机绿灯闪烁时重新安装");
                }
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 通知配置流程中的页面退出
                        Intent intentClose = new Intent();
                        // Other pages of the configuration flow listen for this action and close,
                        // so the restarted flow does not stack on top of them.
                        intentClose.setAction("com.ralviria.CloseReceiver");
                        sendBroadcast(intentClose);

                        Intent intent1 = new Intent();
                        intent1.putExtra("account", account);
                        intent1.putExtra("loginSession", loginSession);
                        intent1.putExtra("CAMERA_ID", cameraIdStr);
                        intent1.putExtra("CAMERA_CODE", cameraCodeStr);
                        intent1.putExtra("camera_type", cameraType);
                        intent1.setClass(getApplicationContext(), AddCameraPreActivity.class);
                        startActivity(intent1);
                        // The dialog is cancelled before finish() so it is not left attached to a
                        // finishing activity.
                        alertDialog.cancel();
                        finish();
                    }
                });
            }
        });

    }

    private void getParams_2(){
        Intent intent = getIntent();
        cameraIdStr = intent.getStringExtra("CAMERA_ID");
        cameraCodeStr = intent.getStringExtra("CAMERA_CODE");
        account = intent.getStringExtra("account");
        loginSession = intent.getStringExtra("loginSession");
        cameraType = intent.getStringExtra("camera_type");
    }

    @Override
    public void onBackPressed() {
        // Leaving requires confirmation. The confirm callback is empty, so that choice keeps the
        // user on this screen.
        ConfirmUtil.shortAlert2(CameraConfFailActivity.this, false, "提示", "确定退出摄像机wifi网络配置？", new AlertCallback() {
            @Override
            public void confirmCallback() {
            }

            @Override
            public void cancelCallback() {
                // Exiting closes the rest of the configuration flow through the same broadcast as
                // the retry path, but starts no new screen.
                Intent intentClose = new Intent();
                intentClose.setAction("com.ralviria.CloseReceiver");
                sendBroadcast(intentClose);
                finish();
            }
        }, "再想想", "退出");
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without any action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
