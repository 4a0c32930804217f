/*
 * Shows a fixed-layout dialog with a confirm button and an exit area, and forwards each tap to a
 * listener the caller registers. onCreate sets the layout, looks up the views and then attaches
 * click handlers, in that order, because the handlers need the looked-up views. A tap never
 * dismisses the dialog itself, so the registered listener has to.
 */
package com.ralviria.tykj.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.ralviria.tykj.R;

public class DialogCameraOffline extends Dialog {
	private Context context;
	
	private ImageButton btnDispatch, btnExit;
	private RelativeLayout rlExit;
	private OnConfirmClickListener onConfirmClickListener;
	private OnCancelClickListener onCancelClickListener;

	public DialogCameraOffline(Context context) {
		super(context,R.style.dialog_action);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_camera_offline);
		setCanceledOnTouchOutside(false);//点击屏幕外关闭，无效
		// initView must run after setContentView and before initListener; otherwise the lookups
		// return null and setting the listeners fails.
		initView();
		initData();
		initListener();
	}

	private void initView() {
		btnDispatch = (ImageButton) findViewById(R.id.btn_setting_wifi);
		rlExit = (RelativeLayout) findViewById(R.id.rl_setting_wifi_exit);
		btnExit = (ImageButton) findViewById(R.id.btn_dispatch_exit);

	}

	private void initData() {
	}

	private void initListener() {
		btnDispatch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Listeners are read at tap time, so the setters work before or after show(), and
				// with no listener set a tap does nothing.
				if (onConfirmClickListener != null) {
					onConfirmClickListener.onConfirm();
				}
			}
		});

		// Cancel is attached to the rlExit layout, not to btnExit.
		rlExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onCancelClickListener != null) {
					onCancelClickListener.onCancel();
				}
			}
		});
	}

	public void setOnCancelClickListener(OnCancelClickListener onCancelClickListener) {
		this.onCancelClickListener = onCancelClickListener;
	}

	public void setOnConfirmClickListener(OnConfirmClickListener onConfirmClickListener) {
		this.onConfirmClickListener = onConfirmClickListener;
	}

	public interface OnConfirmClickListener {
		void onConfirm();
	}

	public interface OnCancelClickListener {
		void onCancel();
	}
	
}
