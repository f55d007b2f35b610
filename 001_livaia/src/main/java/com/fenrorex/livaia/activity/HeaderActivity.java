/*
 * Base class for the module's screens. It provides a loading dialog made on first use, several
 * ways to set up the header bar, helpers for reading intent extras and closing the keyboard, and
 * key handling that turns long holds into confirm dialogs. Each header variant also makes the back
 * area finish the screen. On confirm, a dialog stops playback by broadcast, launches another
 * screen by intent action and finishes this one.
 */
package com.fenrorex.livaia.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrorex.livaia.R;
import com.fenrorex.livaia.dialog.CenterDialog;
import com.fenrorex.livaia.dialog.CustomDialogFactory;
import com.fenrorex.livaia.utils.BroadcastUtil;
import com.fenrorex.livaia.utils.GlideUtil;
import com.fenrorex.livaia.utils.KeyBoardUtils;
import com.fenrorex.universal.activity.BaseActivity;
import com.fenrorex.universal.dagger.component.AppComponent;
import com.fenrorex.universal.mvp.IPresenter;

public  abstract class  HeaderActivity<P extends IPresenter> extends BaseActivity<P> {

    /**
     * Assigned only in setupActivityComponent and used as the context for new activities and
     * dialogs.
     */
    protected Context mContext;
    /**
     * Made on the first showLoading and reused after that; hideLoading does nothing while it is
     * null or hidden.
     */
    private Dialog mLoadingDialog;
    @Override
    public void setupActivityComponent(AppComponent appComponent) {
        mContext = this;
    }


    public void showLoading() {
        if (mLoadingDialog == null) {
            mLoadingDialog = CustomDialogFactory.createLoadingDialog(this);
        }
        mLoadingDialog.show();
    }

    public void hideLoading() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * Only hides the minor back icon and wires the back area; the title text is left as it is.
     */
    protected void setTitle(boolean visible){
        findViewById(R.id.iv_title_back_minor_icon).setVisibility(View.GONE);
        LinearLayout title_back = findViewById(R.id.ll_title_back);
        title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    protected void setTitle(String title, boolean visible){
        TextView tvTitle = findViewById(R.id.livaia_tv_title_text);
        tvTitle.setText(title);
        // false uses GONE rather than INVISIBLE, so the hidden icon gives up its layout space.
        int vis = visible?View.VISIBLE:View.GONE;
        findViewById(R.id.iv_title_back_minor_icon).setVisibility(vis);
        LinearLayout title_back = findViewById(R.id.ll_title_back);
        title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Like setTitle(String, boolean), but also shows the right icon with the given drawable and
     * click listener.
     */
    protected void setTitle(String title, int resId, boolean visible, View.OnClickListener onClickListener){
        TextView tvTitle = findViewById(R.id.livaia_tv_title_text);
        tvTitle.setText(title);
        int vis = visible?View.VISIBLE:View.GONE;
        findViewById(R.id.iv_title_back_minor_icon).setVisibility(vis);
        ImageView right_icon = findViewById(R.id.iv_title_right_icon);
        right_icon.setVisibility(View.VISIBLE);
        right_icon.setImageResource(resId);
        right_icon.setOnClickListener(onClickListener);
        LinearLayout title_back = findViewById(R.id.ll_title_back);
        title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Sets the right icon and its click listener without touching the title text, and always hides
     * the minor back icon.
     */
    protected void setTitleRight(int resId, View.OnClickListener onClickListener){
        ImageView right_icon = findViewById(R.id.iv_title_right_icon);
        right_icon.setVisibility(View.VISIBLE);
        right_icon.setImageResource(resId);
        right_icon.setOnClickListener(onClickListener);
        findViewById(R.id.iv_title_back_minor_icon).setVisibility(View.GONE);
        LinearLayout title_back = findViewById(R.id.ll_title_back);
        title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    protected void setTitleRight(String title,String imgUrl){
        TextView tvTitle = findViewById(R.id.livaia_tv_title_text);
        tvTitle.setText(title);
        findViewById(R.id.iv_title_back_minor_icon).setVisibility(View.GONE);
        ImageView right_icon = findViewById(R.id.iv_title_right_icon);
        right_icon.setVisibility(View.VISIBLE);
        // The image is loaded from the URL through GlideUtil with the application context into the
        // right icon.
        GlideUtil.loadImage(this.getApplicationContext(),imgUrl, right_icon);
        LinearLayout title_back = findViewById(R.id.ll_title_back);
        title_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    protected String getIntentData(String  flag){
        // Returns null when the extra is absent.
        return getIntent().getStringExtra(flag);
    }

    protected int getIntentData(String flag,int defaultValue){
        // Returns defaultValue when the extra is absent.
        return getIntent().getIntExtra(flag,defaultValue);
    }

    protected void startNewActivity(Class<?> clazz, boolean isfinish){
        Intent intent = new Intent(mContext,clazz);
        startActivity(intent);
        // With isfinish true, the current screen is closed after the new one starts, so back does
        // not return to it.
        if (isfinish){
            finish();
        }
    }

    /**
     * Closes the keyboard and moves focus from the edit field to editView; this variant also hides
     * the clear button.
     */
    protected void hideKeybord(Context context, EditText editText, View editView, View clean) {
        KeyBoardUtils.closeKeybord(editText, context);
        editText.clearFocus();
        editView.requestFocus();
        editView.setFocusableInTouchMode(true);
        clean.setVisibility(View.GONE);
    }

    protected void hideKeybord(Context context, EditText editText, View editView) {
        KeyBoardUtils.closeKeybord(editText, context);
        editText.clearFocus();
        editView.requestFocus();
        editView.setFocusableInTouchMode(true);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        final int keyCode = event.getKeyCode();
        // Back, navigation-up and B are always consumed. A short press does nothing here, and
        // holding past ten repeats opens a confirm dialog, once per hold. All other keys get the
        // normal handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(event.getAction() == KeyEvent.ACTION_DOWN&& event.getRepeatCount()==11) {
                showIntercomDialog();
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_SYSTEM_NAVIGATION_UP ) {
            if(event.getAction() == KeyEvent.ACTION_DOWN&& event.getRepeatCount()==11) {
                showConvsingleDialog();
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_B ) {
            if(event.getAction() == KeyEvent.ACTION_DOWN&& event.getRepeatCount()==11) {
                showConvsingleDialog();
            }
            return true;
        }else{
            // Keys other than back, navigation-up and B get the normal dispatch.
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    protected void onDestroy() {
        // A loading dialog still showing would leak its window once this screen is gone.
        hideLoading();
        super.onDestroy();
    }

    /**
     * Confirm stops the player by broadcast, opens the intercom screen by action and closes this
     * one; cancel only closes the dialog.
     */
    protected void showIntercomDialog() {
        CustomDialogFactory.createCenterDialog(mContext, new CenterDialog.onCenterItemClickListener() {
            @Override
            public void OnCenterItemClick(CenterDialog dialog, View view) {
                if (view.getId() == R.id.livaia_tv_delete_ok) {
                    BroadcastUtil.sendStopPlayerBoastcasts("livaiz_extra_action_stop_ijkplayer",mContext);
                    Intent intent = new Intent("com.fenrorex.tpen.intercom");
                    launchActivity(intent);
                    finish();
                }else if (view.getId() == R.id.livaia_tv_cancel) {
                    dialog.cancel();
                }
            }
        }, getString(R.string.jump_intercom)).show();
    }

    /**
     * Same confirm and cancel flow as showIntercomDialog, with a different action and prompt text.
     */
    protected void showConvsingleDialog() {
        CustomDialogFactory.createCenterDialog(mContext, new CenterDialog.onCenterItemClickListener() {
            @Override
            public void OnCenterItemClick(CenterDialog dialog, View view) {
                if (view.getId() == R.id.livaia_tv_delete_ok) {
                    BroadcastUtil.sendStopPlayerBoastcasts("livaiz_extra_action_stop_ijkplayer",mContext);
                    Intent intent = new Intent("com.fenrorex.tpen.convsingle");
                    launchActivity(intent);
                    finish();
                }else if (view.getId() == R.id.livaia_tv_cancel) {
                    dialog.cancel();
                }
            }
        }, getString(R.string.prompt_exit_icm_entry_dialoge)).show();
    }
}
