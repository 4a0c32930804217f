package com.ralviria.tykj.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.ralviria.tykj.R;

/**
 * The loading dialog shown while a screen refreshes: a spinner and "加载中…".
 */
public class DialogLoading extends Dialog {

    public DialogLoading(Context context) {
        super(context, R.style.dialog_action);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
        setCanceledOnTouchOutside(false);
    }
}
