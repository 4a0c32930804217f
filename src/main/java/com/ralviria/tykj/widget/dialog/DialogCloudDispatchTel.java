/*
 * Shows a fixed-layout dialog with a confirm button and an exit button, and forwards each tap to a
 * listener set by the caller. onCreate sets the layout, finds both buttons and then attaches click
 * handlers; this order matters because the handlers use the found views. A tap does not dismiss
 * the dialog, so the registered listener must do so when needed.
 */
package com.ralviria.tykj.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.ralviria.tykj.R;

public class DialogCloudDispatchTel extends Dialog {
	private Context context;
	
	private ImageButton btnDispatchTel, btnExit;
	private OnConfirmClickListener onConfirmClickListener;
	private OnCancelClickListener onCancelClickListener;

	public DialogCloudDispatchTel(Context context) {
		super(context,R.style.dialog_action);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_cloud_dispatch_tel);
		setCanceledOnTouchOutside(false);//点击屏幕外关闭，无效
		// The view lookups need the content set just above, and initListener needs the views that
		// initView finds.
		initView();
		initData();
		initListener();
	}

	private void initView() {
		btnDispatchTel = (ImageButton) findViewById(R.id.btn_dispatch_tel);
		btnExit = (ImageButton) findViewById(R.id.btn_dispatch_exit);

	}

	private void initData() {
	}

	private void initListener() {
		btnDispatchTel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The field is read when tapped, so the listener can be set before or after
				// show(); with none set, the tap is ignored.
				if (onConfirmClickListener != null) {
					onConfirmClickListener.onConfirm();
				}
			}
		});

		btnExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The exit tap only notifies the cancel listener and leaves the dialog open.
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
