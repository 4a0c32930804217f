/*
 * Shows a fixed-layout tip dialog with a dispatch button and an exit area, and passes taps on each
 * to a callback the caller sets. Views are looked up in onCreate and the click handlers are
 * attached right after. The handlers read the callback fields at tap time, so a callback set
 * before or after show() is honoured. Neither tap dismisses the dialog; the callback has to do
 * that.
 */
package com.ralviria.tykj.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.ralviria.tykj.R;

public class DialogCloudDispatchYearTip extends Dialog {

    private Context context;

    private ImageButton btnDispatch;
    private RelativeLayout rlExit;
    private ImageButton btnExit;

    private OnConfirmClickListener onConfirmClickListener;
    private OnCancelClickListener onCancelClickListener;

    public DialogCloudDispatchYearTip(Context context) {
        super(context, R.style.dialog_action);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_cloud_dispatch_year_tip);
        // Taps outside the window do not cancel it, but the back key still can, since
        // setCancelable is left at its default.
        setCanceledOnTouchOutside(false);
        initView();
        initData();
        initListener();
    }

    private void initView() {
        btnDispatch = findViewById(R.id.btn_dispatch);
        // The cancel callback is bound to this container rather than to btnExit, so a tap anywhere
        // inside rl_dispatch_exit triggers it.
        rlExit = findViewById(R.id.rl_dispatch_exit);
        btnExit = findViewById(R.id.btn_dispatch_exit);
    }

    private void initData() {
    }

    private void initListener() {
        btnDispatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a tap does nothing.
                if (onConfirmClickListener != null) {
                    onConfirmClickListener.onConfirm();
                }
            }
        });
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

    public interface OnCancelClickListener {
        void onCancel();
    }

    public interface OnConfirmClickListener {
        void onConfirm();
    }

}
