package com.fenrorex.livaia.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.fenrorex.livaia.R;

/**
 * Confirm dialog in the middle of the screen: a message with OK and cancel, both reported to the
 * listener, which decides what each does (including closing the dialog). Back doesn't close it.
 */
public class CenterDialog extends Dialog implements View.OnClickListener {

    private onCenterItemClickListener mListener;
    private String mMessage;

    public interface onCenterItemClickListener {
        void OnCenterItemClick(CenterDialog dialog, View view);
    }

    public CenterDialog(Context context, onCenterItemClickListener listener, String message) {
        super(context);
        mListener = listener;
        mMessage = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_center);
        setCancelable(false);
        TextView message = findViewById(R.id.livaia_tv_dialog_message);
        message.setText(mMessage);
        findViewById(R.id.livaia_tv_delete_ok).setOnClickListener(this);
        findViewById(R.id.livaia_tv_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            mListener.OnCenterItemClick(this, v);
        }
    }
}
