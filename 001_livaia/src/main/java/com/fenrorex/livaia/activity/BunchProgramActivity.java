/*
 * Shows the player screen for a track played by a bound background service and keeps the screen in
 * step with it. initData reads the album image and name from the intent, binds views and
 * listeners, then binds to and starts BunchAudioPlayService with a copy of the launching intent.
 * Once connected, a callback is registered: onPrepared and onUpdate fill the labels from the
 * binder and start a 500 ms handler loop that polls the playback position into the seek bar and
 * elapsed-time label. The buttons, the play checkbox, the seek bar and the navigation-up/B keys
 * drive the binder, while a long hold opens a dialog that stops playback and switches screens.
 */
package com.fenrorex.livaia.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenrorex.livaia.R;
import com.fenrorex.livaia.dialog.CenterDialog;
import com.fenrorex.livaia.dialog.CustomDialogFactory;
import com.fenrorex.livaia.service.BunchAudioPlayService;
import com.fenrorex.livaia.service.IAudioPlayCallback;
import com.fenrorex.livaia.service.IBunchAudioBinder;
import com.fenrorex.livaia.utils.BroadcastUtil;
import com.fenrorex.livaia.utils.StringUtil;
import com.fenrorex.livaia.utils.UIUtils;
import com.fenrorex.logger.Logger;

public class BunchProgramActivity extends HeaderActivity implements View.OnClickListener{

    private SeekBar mSeekBar;
    private TextView mPlaying_time;
    private TextView mProgram_singer;
    private TextView mEnd_time;
    private ImageView mPlay_last;
    private CheckBox mPlay_doing;
    private ImageView mPlay_next;
    private TextView mProgram_title;
    private TextView mProgram_time;
    private Button mProgram_detail;
    /**
     * Null until onServiceConnected runs; the click and key paths check it before use.
     */
    private IBunchAudioBinder mAudioBinder;
    /**
     * Parsed from the binder's string id, 0 when the binder has none; it is the id handed to the
     * detail screen, so it is 0 if Details is tapped before any track is ready.
     */
    private int mAudioId;
    private static final int MSG_UPDATE_PROGRESS = 100;
    /**
     * Album image URL from the "img" extra, kept so the header can be redrawn with each new track
     * name.
     */
    private String mAlbumUrl;
    /**
     * Set when a navigation-up or B hold reaches repeat 11, so that the ACTION_UP ending that same
     * hold does not also skip a track; the cancel buttons of the dialogs clear it.
     */
    private boolean mIsLongPress;
    /**
     * Kept so onDestroy can remove the exact instance that was registered.
     */
    private IAudioPlayCallback mAudioPlayCallback;

    /**
     * The no-argument Handler uses the looper of the thread building the activity, so ticks run on
     * the UI thread. Each MSG_UPDATE_PROGRESS calls startUpdateProgress, which posts the next one,
     * giving a self-repeating tick until onDestroy clears the queue.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what==MSG_UPDATE_PROGRESS){
               startUpdateProgress();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drop the service's callback and every pending refresh before unbinding, so no update or
        // queued tick runs after the screen is gone.
        if (null != mAudioBinder) {
            mAudioBinder.removeCallback(mAudioPlayCallback);
        }
        mHandler.removeCallbacksAndMessages(null);
        unbindService(mServiceConnection);
    }

    @Override
    public int initContextView(Bundle savedInstanceState) {
        return R.layout.activity_bunch_program;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Extras are read before the views are bound; the header is filled at once with the album
        // name and is replaced by the track name once the service reports ready.
        mAlbumUrl = getIntentData("img");
        String albumName = getIntentData("name");
        setTitleRight(albumName,mAlbumUrl);
        bindView();
        bindListener();
        bindData();
    }

    private void bindView(){
        mSeekBar = findViewById(R.id.sb_bunch_program_voice_seekBar);
        mPlaying_time = findViewById(R.id.tv_bunch_program_voice_playing_time);
        mProgram_singer = findViewById(R.id.tv_bunch_program_singer);
        mEnd_time = findViewById(R.id.tv_bunch_program_voice_end_time);
        mPlay_last = findViewById(R.id.iv_bunch_program_play_last);
        mPlay_doing = findViewById(R.id.cb_bunch_program_play);
        mPlay_next = findViewById(R.id.iv_bunch_program_play_next);
        mProgram_title = findViewById(R.id.tv_bunch_program_title);
        mProgram_time = findViewById(R.id.tv_bunch_program_time);
        mProgram_detail = findViewById(R.id.btn_bunch_program_detail);
    }

    private void bindListener() {
        mPlay_last.setOnClickListener(this);
        mPlay_next.setOnClickListener(this);
        mProgram_detail.setOnClickListener(this);
        //暂停与开始
        mPlay_doing.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                 // onPrepared and onServiceConnected call setChecked themselves, which also fires
                 // this listener; only a change the user pressed reaches start or pause, so
                 // syncing the box never restarts or pauses playback.
                 if (!buttonView.isPressed()){
                      return;
                  }
                  if (isChecked){
                     mAudioBinder.start();
                  }else{
                     mAudioBinder.pause();
                  }
            }
        });
        //进度条监听
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // setProgress from updateProgress also lands here with fromUser false; skipping it
                // keeps each poll from seeking the player back to where it already is.
                if (!fromUser) {
                    return;
                }
                if (seekBar.getId() == R.id.sb_bunch_program_voice_seekBar){
                    // Progress shares units with the max, which is the service duration, so it
                    // passes straight through; the label is updated at once rather than waiting up
                    // to 500 ms for the next tick.
                    mAudioBinder.seekTo(progress);
                    updateProgress(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private void bindData(){
        showLoading();
        // Copying the launching intent carries its extras to the service; setClass only redirects
        // the target.
        Intent intent = new Intent(getIntent());
        //首先绑定服务
        intent.setClass(mContext,BunchAudioPlayService.class);
        // The binding gives the binder used for every control. The started state keeps the service
        // alive after onDestroy unbinds, so playback can go on without this screen.
        bindService(intent,mServiceConnection,Context.BIND_AUTO_CREATE);
        //其次开启服务，保证服务在后台运行
        startService(intent);
    }

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.i("zer,onServiceConnected: ");
            // The cast holds only because the service hands back an in-process binder implementing
            // IBunchAudioBinder.
            mAudioBinder = (IBunchAudioBinder) service;
            mAudioBinder.setCallback(mAudioPlayCallback = new IAudioPlayCallback() {
                @Override
                public void onPrepared() {
                    hideLoading();
                    // This programmatic check is filtered out by the isPressed test, so it only
                    // updates the icon.
                    mPlay_doing.setChecked(true);
                    setTitleRight(mAudioBinder.getAudioName(),mAlbumUrl);
                    // A null id gives 0; otherwise the string is parsed, for example "42" becomes
                    // 42.
                    mAudioId = mAudioBinder.getAudioId() == null?0:Integer.parseInt(mAudioBinder.getAudioId());
                    mProgram_title.setText(mAudioBinder.getAudioName() == null ? "" : mAudioBinder.getAudioName());
                    //演唱者要判断是不是数据需要进行是否显示操作
                    if (mAudioBinder.getSinger()==null){
                        mProgram_singer.setVisibility(View.GONE);
                    }else{
                        mProgram_singer.setVisibility(View.VISIBLE);
                        mProgram_singer.setText(mAudioBinder.getSinger());
                    }

                    mProgram_time.setText(mAudioBinder.getAudioTime() == null ? "" : mAudioBinder.getAudioTime());
                    long duration = mAudioBinder.getDuration();
                    long progress = mAudioBinder.getProgress();
                    // Duration and position are cast to int for the seek bar, and the same value
                    // sets both the end label and the maximum, so progress and max stay on one
                    // scale.
                    mEnd_time.setText(StringUtil.parseDuration((int) duration));
                    mSeekBar.setMax((int) duration);
                    updateProgress((int) progress);
                    startUpdateProgress();
                }

                @Override
                public void onCompletion() {
                }

                @Override
                public void onUpdate() {
                    // Refreshes the same fields as onPrepared after a track change, but leaves the
                    // header, singer row and play checkbox as they were.
                    hideLoading();
                    mAudioId = mAudioBinder.getAudioId() == null?0:Integer.parseInt(mAudioBinder.getAudioId());
                    mProgram_title.setText(mAudioBinder.getAudioName() == null ? "" : mAudioBinder.getAudioName());
                    mProgram_time.setText(mAudioBinder.getAudioTime() == null ? "" : mAudioBinder.getAudioTime());
                    long duration = mAudioBinder.getDuration();
                    long progress = mAudioBinder.getProgress();
                    mEnd_time.setText(StringUtil.parseDuration((int)duration));
                    mSeekBar.setMax((int) duration);
                    updateProgress((int)progress);
                    startUpdateProgress();
                }

                @Override
                public void onError(int type) {
                    hideLoading();
                    // Type 0 gives the network error toast; any other type gives the general play
                    // error.
                    if (type==0){
                        UIUtils.showToast(mContext,getString(R.string.error_netword));
                    }else{
                        UIUtils.showToast(mContext,getString(R.string.play_error));
                    }
                }
            });
           // Brings the checkbox in line with a service that may already be playing when this
           // screen binds to it again; being programmatic, the change is ignored by the checkbox
           // listener.
           if (mAudioBinder.isPlaying()){
              mPlay_doing.setChecked(true);
           }else{
              mPlay_doing.setChecked(false);
           }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.i("zer,onServiceDisconnected: ");
        }
    };

    /**
     * Shared by both callbacks and the handler: reads the current position, shows it, then queues
     * the next tick 500 ms later.
     */
    private void startUpdateProgress(){
        long progress = mAudioBinder.getProgress();
        updateProgress((int) progress);
        mHandler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS,500);
    }

    /**
     * Updates the label and bar only, without seeking; the resulting onProgressChanged sees
     * fromUser false.
     */
    private void  updateProgress(int progress){
        mPlaying_time.setText(StringUtil.parseDuration(progress));
        mSeekBar.setProgress(progress);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId==R.id.iv_bunch_program_play_last){
            if (null != mAudioBinder) {
                // The loading dialog stays up until the service answers through onUpdate or
                // onError, which hide it.
                showLoading();
                mAudioBinder.playLast();
            }
        }else if (viewId==R.id.iv_bunch_program_play_next){
          if (null != mAudioBinder) {
              showLoading();
              mAudioBinder.playNext();
          }
        }else if (viewId==R.id.btn_bunch_program_detail){
            Intent intent = new Intent(mContext,BunchProgramDetailActivity.class);
            intent.putExtra("audioId",mAudioId);
            startActivity(intent);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        final int keyCode = event.getKeyCode();
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is always consumed. A short press does nothing; holding past ten key repeats
            // asks once whether to open the intercom screen.
            if(event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount()==11) {
                showIntercomDialog();
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_SYSTEM_NAVIGATION_UP ) {
            if(event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount()==11) {
                mIsLongPress = true;
                showConvsingleDialog();
            }
            // A short press ends here with the flag still clear, so one playLast runs on release.
            // For example, a press held for repeats 0 to 3 gives exactly one previous-track call.
            if (event.getAction() == KeyEvent.ACTION_UP && !mIsLongPress) {
                Logger.i("ACTION_UP A: ");
                //上一首
                if (null != mAudioBinder) {
                    showLoading();
                    mAudioBinder.playLast();
                }
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_B ) {
            if(event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount()==11) {
                mIsLongPress = true;
                showConvsingleDialog();
            }
            if (event.getAction() == KeyEvent.ACTION_UP && !mIsLongPress) {
                Logger.i("ACTION_UP B: ");
                //下一首
                if (null != mAudioBinder) {
                    showLoading();
                    mAudioBinder.playNext();
                }
            }
            return true;
        }else{
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    protected void showIntercomDialog() {
        CustomDialogFactory.createCenterDialog(mContext, new CenterDialog.onCenterItemClickListener() {
            @Override
            public void OnCenterItemClick(CenterDialog dialog, View view) {
                if (view.getId() == R.id.livaia_tv_delete_ok) {
                    mIsLongPress = false;
                    // Playback is stopped by broadcast before the other screen is launched by
                    // action; finishing this screen then runs onDestroy, which unbinds the
                    // service.
                    BroadcastUtil.sendStopPlayerBoastcasts("livaiz_extra_action_stop_ijkplayer",mContext);
                    Intent intent = new Intent("com.fenrorex.tpen.intercom");
                    launchActivity(intent);
                    finish();
                }else if (view.getId() == R.id.livaia_tv_cancel) {
                    mIsLongPress = false;
                    dialog.cancel();
                }
            }
        }, getString(R.string.jump_intercom)).show();
    }

    @Override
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
                    mIsLongPress = false;
                    dialog.cancel();
                }
            }
        }, getString(R.string.prompt_exit_icm_entry_dialoge)).show();
    }

}
