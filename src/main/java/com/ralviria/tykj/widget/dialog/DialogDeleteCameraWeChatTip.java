/*
 * Camera delete tip whose message carries a number of days given by the caller. After onCreate
 * inflates the layout and finds the buttons and tip view, setDay fills the tip by text
 * substitution into a string resource. The delete and exit buttons fire the confirm and cancel
 * callbacks, which are read at tap time. Call setDay only after the dialog is created, since
 * tvWeChatTip is null before that.
 */
package com.ralviria.tykj.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ralviria.tykj.R;

public class DialogDeleteCameraWeChatTip extends Dialog {

    private Context context;
    private ImageButton btnDelete;
    private ImageButton btnExit;
    private TextView tvWeChatTip;

    private OnConfirmClickListener onConfirmClickListener;
    private OnCancelClickListener onCancelClickListener;

    public DialogDeleteCameraWeChatTip(Context context) {
        super(context, R.style.dialog_action);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_delete_wechat_tip);
        // Outside taps do not cancel.
        setCanceledOnTouchOutside(false);
        initView();
        initData();
        initListener();
    }

    private void initView() {
        btnDelete = findViewById(R.id.btn_delete);
        btnExit = findViewById(R.id.btn_delete_exit);
        tvWeChatTip = findViewById(R.id.tv_wechat_tip);
    }

    private void initData() {

    }

    /**
     * Replaces every occurrence of "30" in camera_setting_delete_wechat_tip with day, so day must
     * not be null or String.replace throws. For day "7", each "30" in the template text becomes
     * "7"; any other "30" in it, such as the start of "300", is changed too.
     */
    public void setDay(String day) {
        String deleteTip = context.getResources().getString(R.string.camera_setting_delete_wechat_tip).replace("30", day);
        tvWeChatTip.setText(deleteTip);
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
