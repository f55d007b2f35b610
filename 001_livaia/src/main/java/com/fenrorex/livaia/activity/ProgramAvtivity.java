/*
 * Shows the programme now airing on the channel that the bound audio service plays, and keeps that
 * display current. bindData binds to and starts the service with this activity's intent. Once the
 * service connects, the binder gets mAudioPlayCallback, and each onPrepared or onUpdate reads the
 * channel data from the binder and requests that channel's programme list. The response picks the
 * programme whose time range holds the current clock time, and a Timer then steps mProgramId to
 * each following programme as the previous one ends. Buttons and the device Back, A and B keys
 * drive previous, next, the detail and list screens, and the exit dialogs.
 */
package com.fenrorex.livaia.activity;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrorex.livaia.R;
import com.fenrorex.livaia.dialog.CenterDialog;
import com.fenrorex.livaia.dialog.CustomDialogFactory;
import com.fenrorex.livaia.http.HttpApi;
import com.fenrorex.livaia.response.RedikoProgramListRes;
import com.fenrorex.livaia.service.IAudioPlayCallback;
import com.fenrorex.livaia.service.IRadikoAudioBinder;
import com.fenrorex.livaia.service.RadikoAudioPlayService;
import com.fenrorex.livaia.utils.BroadcastUtil;
import com.fenrorex.livaia.utils.DateFormatUtil;
import com.fenrorex.livaia.utils.GlideUtil;
import com.fenrorex.livaia.utils.TimeUtil;
import com.fenrorex.livaia.utils.UIUtils;
import com.fenrorex.logger.Logger;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.joda.time.DateTime;

public class ProgramAvtivity extends HeaderActivity implements View.OnClickListener{


    private ImageView mChannel_icon;
    private CheckBox mProgram_play;
    private ImageView mPlay_last;
    private ImageView mPlay_next;
    private TextView mProgram_title;
    private TextView mProgram_time;
    private Button mProgram_detail;

    /**
     * Null until onServiceConnected runs. The click and key handlers check it before calling
     * playLast or playNext.
     */
    private IRadikoAudioBinder mAudioBinder;
    /**
     * These three fields are filled from the binder in onPrepared and onUpdate. The header button
     * forwards them to ProgramListActivity, and mChannelId also goes to the detail screen.
     */
    private String mChannelId;
    private String mChannelDate;
    private String mChannelName;
    /**
     * Holds the subscription of the most recent list request, so that onDestroy can dispose it.
     */
    private Disposable mDisposable;
    /**
     * Replaced with a new Timer each time a list response finds an airing programme. MyTimerTask
     * schedules its follower on whatever instance is current at that moment.
     */
    Timer mTimer = new Timer();
    /**
     * The last programme list received for the playing channel, in response order. mProgramId
     * indexes into it.
     */
    List<RedikoProgramListRes.ListBean.ProgramsBean.ProgramBean> mProgramList;
    /**
     * Starts at -1 and is set to the list index of the airing program. MyTimerTask increments it
     * and uses the result as an index into mProgramList.
     */
    private int mProgramId = -1;
    /**
     * Set when a long press on A or B opens a dialog, so the ACTION_UP that follows does not also
     * skip tracks. Cancelling a dialog resets it.
     */
    private boolean mIsLongPress;
    private TextView mTv_title_text;

    @Override
    public int initContextView(Bundle savedInstanceState) {
        return R.layout.activity_program_avtivity;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        //头部数据
        setTitle("", R.drawable.listing_icon, false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent  intent = new Intent(mContext, ProgramListActivity.class);
                intent.putExtra("channelId", mChannelId);
                intent.putExtra("date", mChannelDate);
                intent.putExtra("name", mChannelName);
                startActivity(intent);
            }
        });

        // Views must be looked up before listeners are attached and before the service callbacks
        // start writing to them.
        bindView();
        bindListener();
        bindData();
    }

    private void bindView() {
        mChannel_icon = (ImageView) findViewById(R.id.iv_program_channel_icon);
        mProgram_play = (CheckBox) findViewById(R.id.cb_program_play);
        mPlay_last = (ImageView) findViewById(R.id.iv_program_play_last);
        mPlay_next = (ImageView) findViewById(R.id.iv_program_play_next);
        mProgram_title = (TextView) findViewById(R.id.tv_program_title);
        mProgram_time = (TextView) findViewById(R.id.tv_program_time);
        mProgram_detail = (Button) findViewById(R.id.btn_program_detail);
        mTv_title_text = (TextView) findViewById(R.id.livaia_tv_title_text);
    }

    private void bindListener() {
        mProgram_detail.setOnClickListener(this);
        mPlay_last.setOnClickListener(this);
        mPlay_next.setOnClickListener(this);
        mProgram_play.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // isPressed is false for the setChecked calls made in onServiceConnected and
                // onPrepared. Only a user tap therefore starts or pauses playback, and syncing the
                // box does not toggle the player.
                if(!buttonView.isPressed()){
                    return;
                }
                if(isChecked){
                    mAudioBinder.start();
                }else{
                    mAudioBinder.pause();
                }
            }
        });

    }

    private void bindData() {
        showLoading();
        // A copy of the launching intent, pointed at the service, so the service receives this
        // activity's extras. The service is both bound and started.
        Intent intent = new Intent(getIntent());
        intent.setClass(mContext, RadikoAudioPlayService.class);
        bindService(intent,mServiceConnection, Service.BIND_AUTO_CREATE);
        startService(intent);
        mProgramList = new ArrayList<>();
    }



    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.i("zer,onServiceConnected: ");
            // The cast expects the service to return an IRadikoAudioBinder from onBind. The
            // checkbox is then synced to the current play state, without a press.
            mAudioBinder = (IRadikoAudioBinder) service;
            mAudioBinder.setCallback(mAudioPlayCallback);
            if(mAudioBinder.isPlaying()){
                mProgram_play.setChecked(true);
            }else{
                mProgram_play.setChecked(false);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.i("zer,onServiceDisconnected: ");
        }
    };

    private IAudioPlayCallback mAudioPlayCallback= new IAudioPlayCallback() {
        @Override
        public void onPrepared() {
            // The loading indicator shown in bindData stays up until the list request started here
            // reaches onError or onComplete.
            mProgram_play.setChecked(true);
            mChannelId = mAudioBinder.getPlayId();
            mChannelDate = mAudioBinder.getChannelDate();
            String channelImg = mAudioBinder.getChannelImg();
            mChannelName = mAudioBinder.getChannelName();
            mTv_title_text.setText(mChannelName);
            // The channel image path from the binder is appended to a fixed base address and
            // loaded with rounded corners, with a placeholder shown until it arrives.
            String imgUrl ="http://cms.example/"+ channelImg;
            GlideUtil.loadCornerImage(getApplicationContext(),imgUrl,mChannel_icon,R.drawable.img_placeholder);
            requestProgramListData(mChannelDate,mChannelId);
        }

        @Override
        public void onCompletion() {

        }

        @Override
        public void onUpdate() {
            // Same as onPrepared except that the play checkbox is left as it is.
            mChannelId = mAudioBinder.getPlayId();
            mChannelDate = mAudioBinder.getChannelDate();
            String channelImg = mAudioBinder.getChannelImg();
            mChannelName = mAudioBinder.getChannelName();
            mTv_title_text.setText(mChannelName);
            String imgUrl ="http://cms.example/"+ channelImg;
            GlideUtil.loadCornerImage(getApplicationContext(),imgUrl,mChannel_icon,R.drawable.img_placeholder);
            requestProgramListData(mChannelDate,mChannelId);
        }

        @Override
        public void onError(int what) {
            Logger.i("--------->" + Thread.currentThread().getName());
            // Error code 1007 shows the network-error toast. Every other code shows the general
            // play-error toast.
            hideLoading();
            if(what == 1007){
                UIUtils.showToast(mContext, getString(R.string.error_netword));
            }else{
                UIUtils.showToast(mContext,getString(R.string.play_error));
            }

        }

    };

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_program_detail:
                // The channel id is sent under the key "programId", which ProgramDetailActivity
                // parses as an integer.
                Intent intent=new Intent(mContext,ProgramDetailActivity.class);
                intent.putExtra("programId",mChannelId);
                startActivity(intent);
                break;
            case R.id.iv_program_play_last: //playLast
                if(null != mAudioBinder) {
                    // The loading indicator is hidden again by the list request that the resulting
                    // onUpdate starts, or by onError.
                    showLoading();
                    mAudioBinder.playLast();
                }
                break;
            case R.id.iv_program_play_next: //playNext
                if(null != mAudioBinder) {
                    showLoading();
                    mAudioBinder.playNext();
                }
                break;
        }
    }


    /**
     * 获取节目列表 信息
     * @param date 日期
     * @param channelId 频道id
     */
    private void requestProgramListData(String date, String channelId) {
        // channelId must be a decimal integer string, because Integer.parseInt throws on anything
        // else. The request runs on an IO thread and its results arrive on the main thread.
        HttpApi.radikoProgramList(date,Integer.parseInt(channelId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RedikoProgramListRes>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        // Overwrites the reference to any earlier request.
                        mDisposable = d;
                    }

                    @Override
                    public void onNext(RedikoProgramListRes value) {
                        if (null != value) {
                            // Only a result of "1" is used. Any other result leaves the screen
                            // unchanged, and onComplete still hides the loading indicator.
                            if (value.getResult().equalsIgnoreCase("1")) {
                                if(null != value.getList()) {
                                    List<RedikoProgramListRes.ListBean.ProgramsBean.ProgramBean> programs = value.getList().getPrograms().getProgram();

                                    // Only the channel now played: previous/next load another list.
                                    mProgramList.clear();
                                    mProgramList.addAll(programs);

                                    // The clock time is rendered as "HH:mm" and passed through the
                                    // same TimeUtil.formatStringTime as the start and end strings,
                                    // so all three values compare on one scale. The range is
                                    // half-open: when one programme ends at the time the next
                                    // starts, that boundary minute picks the later programme.
                                    for (RedikoProgramListRes.ListBean.ProgramsBean.ProgramBean programBean : programs) {
                                        try {
                                            String startTime = programBean.getStartTime();
                                            String endTime = programBean.getEndTime();

                                            long lStartTime = TimeUtil.formatStringTime(startTime);
                                            long lEndTime = TimeUtil.formatStringTime(endTime);

                                            DateTime nowTime = new DateTime();
                                            String nowTimeStr = nowTime.toString("HH:mm");
                                            long lNowTime = TimeUtil.formatStringTime(nowTimeStr);


                                            if (lNowTime >= lStartTime && lNowTime < lEndTime) {
                                                Logger.i("endTime: " + endTime);

                                                mProgram_title.setText(programBean.getName());
                                                String week = DateFormatUtil.transWeek(mChannelDate);
                                                mProgram_time.setText(mChannelDate + "(" + week + ") " + startTime + " - " + endTime);
                                                // Returns the position of this same element in
                                                // mProgramList, which was just filled from programs.
                                                mProgramId = mProgramList.indexOf(programBean);
                                                // Always positive, because this branch requires
                                                // lNowTime < lEndTime.
                                                long intervalTime = lEndTime - lNowTime;
                                                // The timer of the channel played before goes.
                                                mTimer.cancel();
                                                mTimer = new Timer();
                                                mTimer.schedule(new MyTimerTask(), intervalTime);

                                                // Stops at the first match. If no programme covers
                                                // the current time, the title is not updated and no
                                                // timer is armed.
                                                return;
                                            }

                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed list request only hides the indicator and shows no message.
                        hideLoading();
                    }

                    @Override
                    public void onComplete() {
                        hideLoading();
                    }
                });
    }

    /**
     * Runs on the Timer's own thread. It advances and bounds-checks the index there, then updates
     * the views through runOnUiThread.
     */
    private class MyTimerTask extends TimerTask {

        @Override
        public void run() {
            Logger.i("timerTask: ");
            // The index is incremented first, so the task shows the programme after the one that
            // just ended. For example, if index 3 was airing, the task shows index 4.
            mProgramId++;
            // The chain stops after the last programme of the list.
            if (mProgramId >= mProgramList.size()) {
                return;
            }
            final RedikoProgramListRes.ListBean.ProgramsBean.ProgramBean programBean = mProgramList.get(mProgramId);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String startTime = programBean.getStartTime();
                        String endTime = programBean.getEndTime();

                        mProgram_title.setText(programBean.getName());
                        // Unlike the display built in onNext, this time text has no weekday.
                        mProgram_time.setText(mChannelDate + " " +startTime + " - " + endTime);

                        DateTime nowTime = new DateTime();
                        String nowTimeStr = nowTime.toString("HH:mm");
                        long lNowTime = TimeUtil.formatStringTime(nowTimeStr);
                        long lEndTime = TimeUtil.formatStringTime(endTime);

                        long intervalTime = lEndTime - lNowTime;
                        // Timer.schedule rejects a negative delay, and a timer cancelled in
                        // onDestroy. If the end time has already passed, or the screen is gone,
                        // the chain of tasks stops here.
                        if(intervalTime > 0 && !isDestroyed()){
                            // The next task is chained onto the current mTimer, so one task fires
                            // per programme until the list ends.
                            mTimer.schedule(new MyTimerTask(), intervalTime);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                };
            });

        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // Back is always consumed, so it never closes this screen. Holding it past 10 repeats
        // offers the intercom jump instead, once per hold.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            // The repeat count passes exactly 11 only once during a hold, so the dialog opens once
            // per hold.
            if(event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 11) {
                showIntercomDialog();
            }
            return true;
        }else if(keyCode == KeyEvent.KEYCODE_SYSTEM_NAVIGATION_UP){ // device key "A"
            if(event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount()==11){
                mIsLongPress = true;
                showConvsingleDialog();
            }
            // A short press of A, released without a long press, plays the previous channel.
            if(event.getAction()==KeyEvent.ACTION_UP && !mIsLongPress){
                Logger.i("ACTION_UP A: ");
                if(null != mAudioBinder){
                    showLoading();
                    mAudioBinder.playLast();
                }
            }
            return true;
        }else if(keyCode == KeyEvent.KEYCODE_B){
            if(event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount()==11){
                mIsLongPress = true;
                showConvsingleDialog();
            }
            if(event.getAction()==KeyEvent.ACTION_UP && !mIsLongPress){
                // A short press of B plays the next channel.
                Logger.i("ACTION_UP B: ");
                if(null != mAudioBinder){
                    showLoading();
                    mAudioBinder.playNext();
                }
            }
            return true;
        }else{
            // Every other key gets the default handling.
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    protected void showIntercomDialog() {
        CustomDialogFactory.createCenterDialog(mContext, new CenterDialog.onCenterItemClickListener() {
            @Override
            public void OnCenterItemClick(CenterDialog dialog, View view) {
                if(view.getId() == R.id.livaia_tv_delete_ok){
                    // Confirming clears the long-press flag, broadcasts a player-stop action,
                    // opens the intercom screen and closes this one.
                    mIsLongPress = false;
                    BroadcastUtil.sendStopPlayerBoastcasts("livaiz_extra_action_stop_ijkplayer", mContext);
                    Intent intent = new Intent("com.fenrorex.tpen.intercom");
                    launchActivity(intent);
                    ProgramAvtivity.this.finish();
                }else if(view.getId() == R.id.livaia_tv_cancel){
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
                    // Confirming stops the player and opens the convsingle screen, then finishes
                    // this activity. Cancelling clears the long-press flag so that short presses
                    // work again.
                    BroadcastUtil.sendStopPlayerBoastcasts("livaiz_extra_action_stop_ijkplayer", mContext);
                    Intent intent = new Intent("com.fenrorex.tpen.convsingle");
                    launchActivity(intent);
                    ProgramAvtivity.this.finish();
                } else if (view.getId() == R.id.livaia_tv_cancel) {
                    mIsLongPress = false;
                    dialog.cancel();
                }
            }
        }, getString(R.string.prompt_exit_icm_entry_dialoge)).show();
    }


    @Override
    protected void onDestroy() {
        // Cancels the programme timer and disposes the pending request so neither touches this
        // activity's views. The callback is removed before unbinding; the started service keeps
        // running.
        super.onDestroy();
        // Timer.cancel also discards any task still scheduled, which ends the MyTimerTask chain.
        mTimer.cancel();
        if(null != mDisposable){
            mDisposable.dispose();
        }
        if(null != mAudioBinder){
            mAudioBinder.removeCallback(mAudioPlayCallback);
        }
        unbindService(mServiceConnection);
    }
}
