package com.ralviria.tykj.widget.dialog;

import android.content.Context;

/**
 * The title, tip and two buttons dialog, under the name most screens use.
 */
public class DialogCommon extends DialogCommonSingle {

    public DialogCommon(Context context) {
        super(context);
    }
}
