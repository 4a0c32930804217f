/*
 * Confirmation dialog for a dispatch action whose tip names a camera and a day count and
 * highlights two runs of text in orange. onCreate inflates the layout and finds the title, tip and
 * two buttons; setDialogTitle and setDialogTip write into those views, so both need the dialog
 * created first. setDialogTip turns the space type id into a day count, fills the
 * dialog_dispatch_tip template, and places the two colour spans at offsets computed from the
 * camera name's length. The dispatch button fires the confirm callback and the think-about button
 * fires the cancel callback.
 */
package com.ralviria.tykj.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralviria.tykj.R;
import com.ralviria.tykj.util.ESpaceTypeUtil;

public class DialogDispatchConfirm extends Dialog {

    private Context context;

    private TextView tvTitle;
    private TextView tvTip;
    private Button btnDispatch;
    private Button btnThinkAbout;

    private OnConfirmClickListener onConfirmClickListener;
    private OnCancelClickListener onCancelClickListener;

    public DialogDispatchConfirm(Context context) {
        super(context, R.style.dialog_action);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_cloud_dispatch_confirm);
        setCanceledOnTouchOutside(false);
        initView();
        initData();
        initListener();
    }

    private void initView() {
        tvTitle = findViewById(R.id.tv_title);
        tvTip = findViewById(R.id.tv_tip);
        btnDispatch = findViewById(R.id.btn_dispatch);
        btnThinkAbout = findViewById(R.id.btn_think_about);
    }

    private void initData() {
    }

    private void initListener() {
        btnDispatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onConfirmClickListener != null) {
                    onConfirmClickListener.onConfirm();
                }
            }
        });
        btnThinkAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCancelClickListener != null) {
                    onCancelClickListener.onCancel();
                }
            }
        });
    }


    public void setDialogTitle(String title) {
        tvTitle.setText(title);
    }

    public void setDialogTip(String cameraName, String spaceTypeID) {
        // The result is used as a plain number and written into the template as decimal text.
        int spaceTypeDay = ESpaceTypeUtil.getESpaceType(spaceTypeID);
        // 摄像机名称的高亮区间
        int cameraLength = cameraName.length();
        int startCameraIndex = 3;
        // The span covers the name plus two more characters after it, so for a name "Cam1" (length
        // 4) it runs from 3 to 9.
        int endCameraIndex = startCameraIndex + cameraLength + 2;
        // 确认部分的高亮区间
        int startConfirmIndex = endCameraIndex + 18;
        // Continuing the "Cam1" example, the confirm span runs from 27 to 35. Both spans use fixed
        // offsets, and setSpan throws IndexOutOfBoundsException if an end passes the text length,
        // so a short tip or a long name can fail here.
        int endConfirmIndex = startConfirmIndex + 8;

        // The day count goes in first, so a "7" in the camera name is kept. The template's "7"
        // lies after both spans, so its length does not move them.
        String tip = context.getResources().getString(R.string.dialog_dispatch_tip)
                .replace("7", String.valueOf(spaceTypeDay)).replace("摄像机", cameraName);

        SpannableStringBuilder mSpannableString = new SpannableStringBuilder(tip);
        // Each region needs its own span object, because setting the same span a second time moves
        // it rather than adding a copy.
        ForegroundColorSpan foregroundColorSpanCamera = new ForegroundColorSpan(context.getResources().getColor(R.color.btn_orange));
        // SPAN_EXCLUSIVE_INCLUSIVE means text later inserted at the end of the range takes the
        // colour, while text inserted at the start does not.
        mSpannableString.setSpan(foregroundColorSpanCamera, startCameraIndex, endCameraIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        ForegroundColorSpan foregroundColorSpanConfirm = new ForegroundColorSpan(context.getResources().getColor(R.color.btn_orange));
        mSpannableString.setSpan(foregroundColorSpanConfirm, startConfirmIndex, endConfirmIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);


        tvTip.setText(mSpannableString);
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
