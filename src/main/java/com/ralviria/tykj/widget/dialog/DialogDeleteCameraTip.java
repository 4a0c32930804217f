/*
 * A two-button confirmation dialog whose views are looked up in onCreate, which runs on the first
 * show(). Each button only calls its caller-set listener, read at click time, so a listener set
 * after show() still takes effect. The caller decides when to dismiss. setDialogTip depends on
 * onCreate having run.
 */
package com.ralviria.tykj.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralviria.tykj.R;

/**
 * Last confirmation before a camera with cloud storage is deleted; the tip is set after show().
 * Clicks are passed to the listeners and never dismiss the dialog.
 */
public class DialogDeleteCameraTip extends Dialog {

    private Button btnDelete;
    private Button btnExit;
    private TextView tvTip;

    /**
     * Either listener may stay null, in which case its button does nothing.
     */
    private OnConfirmClickListener onConfirmClickListener;
    private OnCancelClickListener onCancelClickListener;

    public DialogDeleteCameraTip(Context context) {
        super(context, R.style.dialog_action);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_delete_camera_tip);
        // Taps outside the dialog are ignored, but the dialog stays cancelable otherwise, since
        // setCancelable is not changed here.
        setCanceledOnTouchOutside(false);
        btnDelete = findViewById(R.id.btn_delete);
        btnExit = findViewById(R.id.btn_delete_exit);
        tvTip = findViewById(R.id.tv_tip);
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onConfirmClickListener != null) {
                    onConfirmClickListener.onConfirm();
                }
            }
        });
        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCancelClickListener != null) {
                    onCancelClickListener.onCancel();
                }
            }
        });
    }

    /**
     * tvTip exists only after onCreate, so call this after the first show().
     */
    public void setDialogTip(String tip) {
        tvTip.setText(tip);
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
