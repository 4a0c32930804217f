/*
 * Builds and shows confirm dialogs from one shared layout that holds a two-button row and a
 * single-button row. Each static method creates an AlertDialog and shows it. It then replaces the
 * dialog's window content with that layout and toggles visibility to pick the two-button or the
 * single-button form. A button tap calls the AlertCallback and then cancels the dialog. The
 * methods ending in 2 also set the button labels.
 */
package com.ralviria.tykj.util.confirm;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralviria.tykj.R;

/**
 * Description:确认对话框
 */
public class ConfirmUtil {

    private static AlertDialog.Builder builder;
    /**
     * Two-button dialog: confirm calls confirmCallback and cancel calls cancelCallback, and each
     * then cancels the dialog. Closing it by touching outside (when canceledOnTouchOutside is
     * true) or with back calls neither callback, because no cancel listener is set.
     */
    public static void shortAlert(final Context context, boolean canceledOnTouchOutside, String title, String msg, final AlertCallback alertCallback) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        // show() comes before the window is configured so that the AlertDialog has already
        // installed its own content; the custom layout set afterwards replaces that content
        // instead of being overwritten by it.
        dialog.show();

        Window window = dialog.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // All four methods inflate this one layout, so the visibility calls below are what decide
        // which button row appears.
        window.setContentView(R.layout.confirm_dialog_two);

        TextView txt_title=(TextView)window.findViewById(R.id.confirm_dialog_title);
        TextView txt_msg=(TextView)window.findViewById(R.id.confirm_dialog_msg);
        LinearLayout btn_confirm=(LinearLayout) window.findViewById(R.id.confirm_dialog_ok);
        LinearLayout btn_cancel=(LinearLayout) window.findViewById(R.id.confirm_dialog_cancel);
        LinearLayout btn_confirm_single=(LinearLayout) window.findViewById(R.id.confirm_dialog_ok_single);

        // Both rows exist in the layout, so each is set explicitly: the confirm/cancel pair shows
        // and the single confirm button hides.
        btn_cancel.setVisibility(View.VISIBLE);
        btn_confirm.setVisibility(View.VISIBLE);
        btn_confirm_single.setVisibility(View.GONE);


        // A null title shows a fixed default title, and a null message shows empty text.
        txt_title.setText(title==null?"温馨提示":title);
        txt_msg.setText(msg==null?"":msg);

        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // alertCallback is called without a null check, so a null callback throws on the
                // first tap. The callback runs before cancel(), so it still sees the dialog open.
                alertCallback.confirmCallback();
                dialog.cancel();
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same order as confirm: the callback runs first, then the dialog is cancelled.
                alertCallback.cancelCallback();
                dialog.cancel();

            }
        });
    }
    /**
     * Single-button form of shortAlert. Only the single confirm button is visible and wired, so
     * this dialog never calls cancelCallback.
     */
    public static void shortAlertSingle(final Context context, boolean canceledOnTouchOutside, String title, String msg, final AlertCallback alertCallback) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.show();

        Window window = dialog.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setContentView(R.layout.confirm_dialog_two);

        TextView txt_title=(TextView)window.findViewById(R.id.confirm_dialog_title);
        TextView txt_msg=(TextView)window.findViewById(R.id.confirm_dialog_msg);
        LinearLayout btn_confirm=(LinearLayout) window.findViewById(R.id.confirm_dialog_ok);
        LinearLayout btn_cancel=(LinearLayout) window.findViewById(R.id.confirm_dialog_cancel);
        LinearLayout btn_confirm_single=(LinearLayout) window.findViewById(R.id.confirm_dialog_ok_single);

        btn_cancel.setVisibility(View.GONE);
        btn_confirm.setVisibility(View.GONE);
        btn_confirm_single.setVisibility(View.VISIBLE);


        txt_title.setText(title==null?"温馨提示":title);
        txt_msg.setText(msg==null?"":msg);

        btn_confirm_single.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertCallback.confirmCallback();
                dialog.cancel();
            }
        });
    }
    /**
     * Like shortAlert, but confirm and cancel set the button labels. Unlike title and msg, no
     * default is applied to these labels, so a null label shows as empty text.
     */
    public static void shortAlert2(final Context context, boolean canceledOnTouchOutside, String title, String msg, final AlertCallback alertCallback,String confirm,String cancel) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.show();

        Window window = dialog.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setContentView(R.layout.confirm_dialog_two);

        TextView txt_title=(TextView)window.findViewById(R.id.confirm_dialog_title);
        TextView txt_msg=(TextView)window.findViewById(R.id.confirm_dialog_msg);
        LinearLayout btn_confirm=(LinearLayout) window.findViewById(R.id.confirm_dialog_ok);
        LinearLayout btn_cancel=(LinearLayout) window.findViewById(R.id.confirm_dialog_cancel);
        LinearLayout btn_confirm_single=(LinearLayout) window.findViewById(R.id.confirm_dialog_ok_single);

        TextView txt_dialog_ok=(TextView) window.findViewById(R.id.txt_dialog_ok);
        TextView txt_dialog_cancel=(TextView) window.findViewById(R.id.txt_dialog_cancel);
        TextView txt_dialog_ok_single=(TextView) window.findViewById(R.id.txt_dialog_ok_single);

        txt_dialog_ok.setText(confirm);
        txt_dialog_cancel.setText(cancel);
        // The hidden single button also gets the confirm label, which has no visible effect in
        // this two-button form.
        txt_dialog_ok_single.setText(confirm);

        btn_cancel.setVisibility(View.VISIBLE);
        btn_confirm.setVisibility(View.VISIBLE);
        btn_confirm_single.setVisibility(View.GONE);


        txt_title.setText(title==null?"温馨提示":title);
        txt_msg.setText(msg==null?"":msg);

        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertCallback.confirmCallback();
                dialog.cancel();
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertCallback.cancelCallback();
                dialog.cancel();

            }
        });
    }
    /**
     * Single-button form of shortAlert2. confirm labels the one visible button, while cancel only
     * labels the hidden cancel button, and cancelCallback is never called.
     */
    public static void shortAlertSingle2(final Context context, boolean canceledOnTouchOutside, String title, String msg, final AlertCallback alertCallback,String confirm,String cancel) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.show();

        Window window = dialog.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setContentView(R.layout.confirm_dialog_two);

        TextView txt_title=(TextView)window.findViewById(R.id.confirm_dialog_title);
        TextView txt_msg=(TextView)window.findViewById(R.id.confirm_dialog_msg);
        LinearLayout btn_confirm=(LinearLayout) window.findViewById(R.id.confirm_dialog_ok);
        LinearLayout btn_cancel=(LinearLayout) window.findViewById(R.id.confirm_dialog_cancel);
        LinearLayout btn_confirm_single=(LinearLayout) window.findViewById(R.id.confirm_dialog_ok_single);

        TextView txt_dialog_ok=(TextView) window.findViewById(R.id.txt_dialog_ok);
        TextView txt_dialog_cancel=(TextView) window.findViewById(R.id.txt_dialog_cancel);
        TextView txt_dialog_ok_single=(TextView) window.findViewById(R.id.txt_dialog_ok_single);

        txt_dialog_ok.setText(confirm);
        txt_dialog_cancel.setText(cancel);
        txt_dialog_ok_single.setText(confirm);


        btn_cancel.setVisibility(View.GONE);
        btn_confirm.setVisibility(View.GONE);
        btn_confirm_single.setVisibility(View.VISIBLE);


        txt_title.setText(title==null?"温馨提示":title);
        txt_msg.setText(msg==null?"":msg);

        // Only this button is wired; touching outside or pressing back closes the dialog without
        // any callback.
        btn_confirm_single.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertCallback.confirmCallback();
                dialog.cancel();
            }
        });
    }
}
