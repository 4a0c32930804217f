/*
 * Generic two-button prompt whose title, tip text, button labels and button colours are set from
 * outside after the layout is inflated. onCreate inflates the layout and finds the four views, and
 * the text and colour setters write straight into those views. They work only once onCreate has
 * run, for example after show(); before that they hit a null field. Button taps go to the confirm
 * and cancel callbacks, which are read at tap time and must dismiss the dialog themselves.
 */
package com.ralviria.tykj.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralviria.tykj.R;

public class DialogCommonSingle extends Dialog {

    private Context context;

    private TextView tvTitle;
    private TextView tvTip;
    private Button btnConfirm;
    private Button btnCancel;

    private OnConfirmClickListener onConfirmClickListener;
    private OnCancelClickListener onCancelClickListener;

    public DialogCommonSingle(Context context) {
        super(context, R.style.dialog_action);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_common_single);
        // Outside taps are ignored; the back key can still cancel the dialog.
        setCanceledOnTouchOutside(false);
        initView();
        initData();
        // Listeners are attached after initView, because they need btnConfirm and btnCancel to be
        // non-null.
        initListener();
    }

    private void initView() {
        tvTitle = findViewById(R.id.tv_title);
        tvTip = findViewById(R.id.tv_tip);
        btnConfirm = findViewById(R.id.btn_confirm);
        btnCancel = findViewById(R.id.btn_cancel);
    }

    private void initData() {

    }

    private void initListener() {
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onConfirmClickListener != null) {
                    onConfirmClickListener.onConfirm();
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCancelClickListener != null) {
                    onCancelClickListener.onCancel();
                }
            }
        });
    }


    /**
     * Needs tvTitle from initView; before onCreate runs the field is null and this throws
     * NullPointerException.
     */
    public void setDialogTitle(String title) {
        tvTitle.setText(title);
    }

    public void setDialogTip(String tip) {
        tvTip.setText(tip);
    }

    public void setConfirm(String confirm) {
        btnConfirm.setText(confirm);
    }

    public void setCancel(String cancel) {
        btnCancel.setText(cancel);
    }

    /**
     * Takes a resolved colour value such as 0xFFFF0000, not a colour resource id.
     */
    public void setConfirmTextColor(int color) {
        btnConfirm.setTextColor(color);
    }

    public void setCancelTextColor(int color) {
        btnCancel.setTextColor(color);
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
