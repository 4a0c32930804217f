/*
 * Shows a fixed-layout dialog with a confirm button and an exit button, and forwards each tap to a
 * listener the caller registers. onCreate sets the layout, looks up both buttons and then attaches
 * click handlers, in that order, because the handlers use those views. Neither tap closes the
 * dialog itself, so the registered listener must dismiss it if that is wanted.
 */
package com.ralviria.tykj.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.ralviria.tykj.R;

public class DialogCloudDispatchUpdate extends Dialog {
	private Context context;
	
	private ImageButton btnDispatchUpdate, btnExit;
	private OnConfirmClickListener onConfirmClickListener;
	private OnCancelClickListener onCancelClickListener;

	public DialogCloudDispatchUpdate(Context context) {
		super(context,R.style.dialog_action);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_cloud_dispatch_update);
		setCanceledOnTouchOutside(false);//点击屏幕外关闭，无效
		// initView depends on the content set above, and initListener depends on the buttons that
		// initView finds.
		initView();
		initData();
		initListener();
	}

	private void initView() {
		btnDispatchUpdate = (ImageButton) findViewById(R.id.btn_dispatch_update);
		btnExit = (ImageButton) findViewById(R.id.btn_dispatch_exit);

	}

	private void initData() {
	}

	private void initListener() {
		btnDispatchUpdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is read at tap time, so it may be set before or after show(), and a
				// tap with none set is ignored.
				if (onConfirmClickListener != null) {
					onConfirmClickListener.onConfirm();
				}
			}
		});

		btnExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The exit button only reports through the cancel listener and leaves the dialog
				// showing.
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
