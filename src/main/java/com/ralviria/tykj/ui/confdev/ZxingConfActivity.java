/*
 * Opens the default camera for a preview on the layout's surface and tries to read a QR code from
 * every preview frame. The first decoded text is split into an ID and a code and handed to
 * CameraManualConfActivity. The camera is opened from onResume or from the permission result. The
 * preview starts once both the camera and the surface exist, whichever comes last, and onPause
 * releases the camera. The activity stays open after starting the next screen and finishes only on
 * back or when the close broadcast arrives.
 */
package com.ralviria.tykj.ui.confdev;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ralviria.tykj.R;
import com.ralviria.tykj.freamwork.ui.BaseActivity;
import com.ralviria.tykj.model.Windows;

import java.io.IOException;

/**
 * 扫描摄像机标签上的二维码（内容为“摄像机ID,验证码”），把ID和验证码交给 CameraManualConfActivity；
 * 没有摄像头可用时，“手动输入”进入同一界面自己填写。
 */
public class ZxingConfActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private Camera camera;
	private SurfaceHolder holder;
	private TextView txtScanTip;
	private CloseReceiver closeReceiver;
	private final QRCodeReader reader = new QRCodeReader();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zxing_conf);
		closeReceiver = new CloseReceiver();
		// Any broadcast with this action finishes the activity. It is unregistered only in
		// onDestroy, so it also acts while this activity is in the background.
		registerReceiver(closeReceiver, new IntentFilter("com.ralviria.CloseReceiver"));
		txtScanTip = (TextView) findViewById(R.id.txt_scan_tip);
		((SurfaceView) findViewById(R.id.surface_scan)).getHolder().addCallback(this);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.hcy_in, R.anim.hcy_out);
			}
		});
		findViewById(R.id.btn_manual_input).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoManualConf(null, null);
			}
		});
		// If permission is missing, the result for request code 1 either opens the camera or shows
		// the manual-input hint. If permission is already granted, onResume opens the camera.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CAMERA }, 1);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
			openCamera();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			openCamera();
		} else {
			txtScanTip.setText("无法使用摄像头，请手动输入摄像机ID和验证码");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		closeCamera();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(closeReceiver);
	}

	private void openCamera() {
		// The early return lets both onResume and the permission result call this while the camera
		// is opened only once.
		if (camera != null) {
			return;
		}
		try {
			camera = Camera.open();
			camera.setPreviewCallback(this);
			if (holder != null) {
				startPreview();
			}
		} catch (Exception e) {
			// On any failure, such as the camera being busy, whatever was opened is released and
			// only manual input is left.
			closeCamera();
			txtScanTip.setText("无法使用摄像头，请手动输入摄像机ID和验证码");
		}
	}

	private void startPreview() throws IOException {
		camera.setPreviewDisplay(holder);
		camera.setDisplayOrientation(90);
		camera.startPreview();
	}

	private void closeCamera() {
		if (camera != null) {
			// The frame callback is removed before release so that no frame reaches onPreviewFrame
			// after the camera is gone.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		holder = surfaceHolder;
		if (camera != null) {
			try {
				startPreview();
			} catch (IOException e) {
				closeCamera();
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		holder = null;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		Camera.Size size = cam.getParameters().getPreviewSize();
		try {
			// The luminance comes from the first width*height bytes of the frame, unrotated by the
			// 90-degree display setting; QR decoding does not depend on that rotation.
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(
					data, size.width, size.height, 0, 0, size.width, size.height, false))));
			// Splits on runs of commas, semicolons or whitespace: "A123, 4567" gives ID A123 and
			// code 4567. With no separator, the code passed on is null.
			String[] label = result.getText().trim().split("[,;\\s]+");
			// Closing first stops further frames, so a successful scan starts the next screen
			// once.
			closeCamera();
			gotoManualConf(label[0], label.length > 1 ? label[1] : null);
		} catch (ReaderException e) {
			// 这一帧里没有读得出的二维码，等下一帧
		}
	}

	private void gotoManualConf(String cameraId, String cameraCode) {
		Intent intent = new Intent(this, CameraManualConfActivity.class);
		intent.putExtra("account", Windows.account);
		intent.putExtra("loginSession", Windows.loginSession);
		if (cameraId != null) {
			intent.putExtra("CAMERA_ID", cameraId);
			intent.putExtra("CAMERA_CODE", cameraCode);
		}
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	public class CloseReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	}
}
