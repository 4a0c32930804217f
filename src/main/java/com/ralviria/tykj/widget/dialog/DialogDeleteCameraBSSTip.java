/*
 * Delete-confirmation tip with two image buttons: the delete button fires the confirm callback and
 * the exit button fires the cancel callback. The layout is inflated and both buttons are found in
 * onCreate before their click handlers are attached. The handlers look up the callback fields on
 * each tap, so a callback can be set or replaced at any time. The dialog stays open after either
 * tap unless the callback closes it.
 */
package com.ralviria.tykj.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.ralviria.tykj.R;

public class DialogDeleteCameraBSSTip extends Dialog {

    private Context context;
    private ImageButton btnDelete;
    private ImageButton btnExit;

    private OnConfirmClickListener onConfirmClickListener;
    private OnCancelClickListener onCancelClickListener;

    public DialogDeleteCameraBSSTip(Context context) {
        super(context, R.style.dialog_action);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_delete_bbs_tip);
        // Keeps an outside tap from cancelling, so the user has to pick a button or use the back
        // key.
        setCanceledOnTouchOutside(false);
        initView();
        initData();
        initListener();
    }

    private void initView() {
        btnDelete = findViewById(R.id.btn_delete);
        btnExit = findViewById(R.id.btn_delete_exit);
    }

    private void initData() {
    }

    private void initListener() {
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null callback turns the tap into a no-op rather than an error.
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
