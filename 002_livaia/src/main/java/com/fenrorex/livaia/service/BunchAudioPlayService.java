/*
 * Plays a list of audio items through one player built in onCreate, as a service that is both
 * started and bound. onStartCommand takes the list and a position from intent extras, then either
 * sends onUpdate to listeners, when the same id already prepared successfully, or records the
 * position and id and plays that item's URL. Each play starts a 15-second timeout that onPrepared
 * cancels and that otherwise ends as onError(0), while completion moves on to the next item,
 * wrapping to the first. The binder, the timer and the local stop receiver all read and change
 * mPosition, mAudioId and mIsPlaySuccess, and every registered IAudioPlayCallback hears each
 * event.
 */
package com.fenrorex.livaia.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import com.fenrorex.ijkplayer.contracts.IMediaPlarerCallball;
import com.fenrorex.ijkplayer.contracts.IMonoMediaPlayer;
import com.fenrorex.ijkplayer.factory.MediaPlayerFactory;
import com.fenrorex.livaia.response.BunchAudioListRes;
import com.fenrorex.livaia.utils.EmptyUtils;
import com.fenrorex.logger.Logger;

import java.util.ArrayList;
import java.util.List;

public class BunchAudioPlayService extends Service {

    /**
     * Playlist replaced by each onStartCommand from the audioItems extra; it stays null until
     * then, so playLast, playNext and completion need a start command first.
     */
    private ArrayList<BunchAudioListRes.ListBean.MusicBean> mAudioItems;
    /**
     * Index of the current item in mAudioItems; -1 means none, which is the value stop and the
     * stop broadcast set.
     */
    private int mPosition = -1;
    /**
     * Numeric id of the current item, compared in onStartCommand to avoid replaying the same
     * audio; each item id must parse as an int or Integer.parseInt throws.
     */
    private int mAudioId = -1;
    private BunchAudioBinder mBunchAudioBinder;
    /**
     * Listeners run in the order they were added; being a list, it keeps duplicates.
     */
    private List<IAudioPlayCallback> mCallbackCollection = new ArrayList<>();
    private StopPlayBroadcastReceiver mReceiver;
    private IMonoMediaPlayer mIMonoMediaPlayer;
    /**
     * Set true in onPrepared and cleared by onError and by the timeout.
     */
    private boolean mIsPlaySuccess;

    @Override
    public void onCreate() {
        super.onCreate();
        // The player and the binder must exist before any start command or bind, since both use
        // them.
        mIMonoMediaPlayer = MediaPlayerFactory.buildIjkPlayer(getApplicationContext());
        mBunchAudioBinder = new BunchAudioBinder();
        registBroadcastReceiver();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mBunchAudioBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Position defaults to -1 when the extra is missing, and the list lookup below then
        // throws, so callers must pass a valid position together with the list.
        int position = intent.getIntExtra("position", -1);
        mAudioItems = (ArrayList<BunchAudioListRes.ListBean.MusicBean>) intent.getSerializableExtra("audioItems");
        BunchAudioListRes.ListBean.MusicBean musicBean = mAudioItems.get(position);
        String id = musicBean.getId();
        if (mAudioId == Integer.parseInt(id) && mIsPlaySuccess) { //如果请求播放相同音频并且该音频播放成功
            // For example, asking again for id 42 after 42 prepared only sends onUpdate and
            // playback carries on; asking for 42 after it failed plays it again.
            for (IAudioPlayCallback callback : mCallbackCollection) {
                callback.onUpdate();
            }
        } else {
            mPosition = position;
            mAudioId = Integer.parseInt(id);
            mBunchAudioBinder.play(musicBean.getCdnurl());
        }
        // With START_NOT_STICKY the system does not recreate the service with a null intent after
        // killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // stop() also cancels the prepare timeout.
        mBunchAudioBinder.stop();
        // Pairs with the registration made in onCreate.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mReceiver);
    }

    public class BunchAudioBinder extends Binder implements IBunchAudioBinder {
        public void play(String url) {
            Logger.d("ijkplay bunch play url: " + url);
            // An empty URL, as EmptyUtils judges it, is replaced by the bare scheme prefix before
            // the checks below.
            if (EmptyUtils.isEmpty(url)) {
                url = "http://";
            }
            if (!url.startsWith("http")) {
                int index = url.indexOf("h");
                url = url.substring(index, url.length());
            }
            try {
                // The timeout starts before play, so a prepare that never arrives ends in onFinish
                // 15 s later.
                mCountDownTimer.start();
                mIMonoMediaPlayer.play(url);
                // A new callback object is attached after each play; each of its events reads and
                // changes the shared service fields.
                mIMonoMediaPlayer.setCallback(new IMediaPlarerCallball() {
                    @Override
                    public void onPrepared(int sessionid) {
                        // Success is recorded and the timeout cancelled before any listener is
                        // told.
                        mIsPlaySuccess = true;
                        mCountDownTimer.cancel();
                        for (IAudioPlayCallback callback : mCallbackCollection) {
                            callback.onPrepared();
                        }
                    }

                    @Override
                    public void onStop(int sessionid) {
                    }

                    @Override
                    public void onCompletion(int sessionid) {
                        Logger.i("bunch ijkplay onCompletion: -------->");
                        // Auto-advance wraps: with 3 items, position 2 gives (2+1)%3 = 0, and
                        // listeners get onCompletion only after the next play has begun.
                        mPosition = (mPosition + 1) % mAudioItems.size();
                        BunchAudioListRes.ListBean.MusicBean musicBean = mAudioItems.get(mPosition);
                        mAudioId = Integer.parseInt(musicBean.getId());
                        play(musicBean.getCdnurl());
                        for (IAudioPlayCallback callback : mCallbackCollection) {
                            callback.onCompletion();
                        }
                    }

                    @Override
                    public void onError(int sessionid, int what) {
                        Logger.e("bunch ijkplay onError: -------->" + what);
                        // Clearing the flag lets a later start command for the same id play it
                        // again rather than only sending onUpdate.
                        mIsPlaySuccess = false;
                        for (IAudioPlayCallback callback : mCallbackCollection) {
                            callback.onError(what);
                        }
                    }
                });
            } catch (Exception e) {
                // Player exceptions are only logged, and the timer started above keeps running, so
                // listeners still get onError(0) unless something cancels it.
                Logger.e("play Exception: " + e.toString());
                e.printStackTrace();
            }
        }

        public void playLast() {
            // Wraps backward from position 0, or from none (-1), to the last item.
            if (mPosition <= 0) {
                mPosition = mAudioItems.size() - 1;
            } else {
                mPosition--;
            }
            // With 4 items, position 2 steps back to 1 and position 0 wraps to 3.
            BunchAudioListRes.ListBean.MusicBean bean = mAudioItems.get(mPosition);
            mAudioId = Integer.parseInt(bean.getId());
            play(bean.getCdnurl());
        }

        public void playNext() {
            // From -1, after a stop, this gives 0, the first item; from the last item it wraps to
            // 0.
            mPosition = (mPosition + 1) % mAudioItems.size();
            BunchAudioListRes.ListBean.MusicBean bean = mAudioItems.get(mPosition);
            mAudioId = Integer.parseInt(bean.getId());
            play(bean.getCdnurl());
        }

        @Override
        public long getDuration() {
            // These getters return 0 or false, or do nothing, when the player field is null;
            // seekTo takes milliseconds.
            if (null != mIMonoMediaPlayer) {
                return mIMonoMediaPlayer.getDuration();
            }
            return 0;
        }

        @Override
        public long getProgress() {
            if (null != mIMonoMediaPlayer) {
                return mIMonoMediaPlayer.getCurrentPosition();
            }
            return 0;
        }

        @Override
        public void seekTo(long msec) {
            if (null != mIMonoMediaPlayer) {
                mIMonoMediaPlayer.seekTo(msec);
            }
        }

        @Override
        public boolean isPlaying() {
            if (null != mIMonoMediaPlayer) {
                return mIMonoMediaPlayer.isPlaying();
            }
            return false;
        }

        public void stop() {
            // A stream still preparing is not reported as timed out later.
            mCountDownTimer.cancel();
            if (null != mIMonoMediaPlayer) {
                mIMonoMediaPlayer.stop();
                // With the position and id cleared, the metadata getters return null and the next
                // start command plays even the same id again.
                mPosition = -1;
                mAudioId = -1;
            }
        }

        public void pause() {
            if (null != mIMonoMediaPlayer) {
                mIMonoMediaPlayer.pause();
            }
        }

        public void start() {
            if (null != mIMonoMediaPlayer) {
                mIMonoMediaPlayer.start();
            }
        }

        @Override
        public void setCallback(IAudioPlayCallback callback) {
            // Adding one twice notifies it twice; a screen removes its own when it is destroyed.
            mCallbackCollection.add(callback);
        }

        @Override
        public void removeCallback(IAudioPlayCallback callback) {
            // List.remove drops a single equal entry, so a callback added twice needs two
            // removals.
            mCallbackCollection.remove(callback);
        }

        @Override
        public int getPlayingItemPosition() {
            return mPosition;
        }

        @Override
        public String getFid() {
            // Each metadata getter returns null until a start command sets the list and position,
            // and again after stop; the list check matters because a client can bind without a
            // start command.
            if (null != mAudioItems && mPosition != -1) {
                BunchAudioListRes.ListBean.MusicBean musicBean = mAudioItems.get(mPosition);
                return musicBean.getFid();
            }
            return null;
        }

        @Override
        public String getAudioId() {
            if (null != mAudioItems && mPosition != -1) {
                BunchAudioListRes.ListBean.MusicBean musicBean = mAudioItems.get(mPosition);
                return musicBean.getId();
            }
            return null;
        }

        @Override
        public String getAudioName() {
            if (null != mAudioItems && mPosition != -1) {
                BunchAudioListRes.ListBean.MusicBean musicBean = mAudioItems.get(mPosition);
                return musicBean.getName();
            }
            return null;
        }

        @Override
        public String getSinger() {
            if (null != mAudioItems && mPosition != -1) {
                BunchAudioListRes.ListBean.MusicBean musicBean = mAudioItems.get(mPosition);
                return musicBean.getSinger();
            }
            return null;
        }

        @Override
        public String getAudioTime() {
            if (null != mAudioItems && mPosition != -1) {
                BunchAudioListRes.ListBean.MusicBean musicBean = mAudioItems.get(mPosition);
                return musicBean.getCreateTime();
            }
            return null;
        }
    }

    /**
     * 15000 ms total with 1000 ms ticks; ticks are ignored and only the timeout matters. It is
     * cancelled in onPrepared, stop and onDestroy.
     */
    private CountDownTimer mCountDownTimer = new CountDownTimer(15000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            // The timeout reaches listeners as onError(0), which they cannot tell apart from a
            // player error whose code is 0; position and id are left as they were.
            Logger.i("timer onFinish: --->");
            mIsPlaySuccess = false;
            if (null != mIMonoMediaPlayer) {
                mIMonoMediaPlayer.stop();
            }
            for (IAudioPlayCallback callback : mCallbackCollection) {
                callback.onError(0);
            }
        }
    };

    private void registBroadcastReceiver() {
        // LocalBroadcastManager delivers only broadcasts sent through it within this app, and
        // onDestroy unregisters the receiver.
        mReceiver = new StopPlayBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("livaiz_extra_action_stop_ijkplayer");
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mReceiver, filter);
    }

    private class StopPlayBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.i("livaia broadreceiver: ");
            String action = intent.getAction();
            if (action.equals("livaiz_extra_action_stop_ijkplayer")) {
                // When nothing is playing, the broadcast does nothing and the position and id are
                // kept.
                if (null != mIMonoMediaPlayer && mIMonoMediaPlayer.isPlaying()) {
                    mIMonoMediaPlayer.stop();
                    mPosition = -1;
                    mAudioId = -1;
                }

            }
        }
    }
}
