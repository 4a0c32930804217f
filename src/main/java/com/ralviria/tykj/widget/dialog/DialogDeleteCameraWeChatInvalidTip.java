/*
 * Camera delete tip that shows the dialog_delete_wechat_invalid_tip layout with a delete button
 * and an exit button. onCreate inflates it, finds the two buttons and the tip text view, then
 * wires each button to its callback: delete to onConfirm, exit to onCancel. The tip text shown is
 * whatever the inflated layout holds.
 */
package com.ralviria.tykj.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralviria.tykj.R;

public class DialogDeleteCameraWeChatInvalidTip extends Dialog {

    private Context context;
    private ImageButton btnDelete;
    private ImageButton btnExit;
    private TextView tvWeChatTip;

    private OnConfirmClickListener onConfirmClickListener;
    private OnCancelClickListener onCancelClickListener;

    public DialogDeleteCameraWeChatInvalidTip(Context context) {
        super(context, R.style.dialog_action);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_delete_wechat_invalid_tip);
        // An outside tap leaves the dialog open; the back key can still cancel it.
        setCanceledOnTouchOutside(false);
        initView();
        initData();
        // initListener must follow initView, because it calls setOnClickListener on the buttons
        // found there.
        initListener();
    }

    private void initView() {
        btnDelete = findViewById(R.id.btn_delete);
        btnExit = findViewById(R.id.btn_delete_exit);
        tvWeChatTip = findViewById(R.id.tv_wechat_tip);
    }

    private void initData() {

    }

    private void initListener() {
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
                // Does not dismiss the dialog; the cancel callback must do that if needed.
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
