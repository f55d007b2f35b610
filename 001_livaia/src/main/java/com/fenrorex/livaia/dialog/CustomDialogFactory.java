/*
 * Builds the app's two dialogs, a loading spinner and the confirm dialog with a message, but shows
 * neither; the caller calls show() and dismiss().
 */
package com.fenrorex.livaia.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

public class CustomDialogFactory {

    /**
     * A spinner on a transparent window; back and outside touches do not close it, only dismiss().
     */
    public static Dialog createLoadingDialog(Context context) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(context));
        Window window = dialog.getWindow();
        if (window != null) {
            // Clears the default window background so only the spinner is visible.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public static CenterDialog createCenterDialog(Context context, CenterDialog.onCenterItemClickListener listener, String message) {
        // CenterDialog keeps the message and puts it on its text view in its own onCreate.
        return new CenterDialog(context, listener, message);
    }
}
