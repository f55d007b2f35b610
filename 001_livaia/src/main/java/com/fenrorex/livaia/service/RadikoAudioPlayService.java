/*
 * Plays a list of favorite radio channels through one media player that is built when the service
 * is created. A start command delivers the list and a position, and the chosen channel's URL is
 * made playable by fetching a value over HTTP, combining it with the URL's path in
 * StringUtil.m3u8MD5 and appending the result as a cdnkey parameter. The binder lets clients play,
 * step to the previous or next channel, pause, resume, stop, read channel details and register
 * IAudioPlayCallback listeners. Playback events, a 15-second preparation timeout and a local stop
 * broadcast all update the shared fields mPlayId, mPosition and mIsPlaySuccess.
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
import com.fenrorex.livaia.entity.RadikoFavoriteEntity;
import com.fenrorex.livaia.http.HttpApi;
import com.fenrorex.livaia.utils.StringUtil;
import com.fenrorex.logger.Logger;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class RadikoAudioPlayService extends Service {
    /**
     * Channel list from the latest start command; null until the first one arrives. mPosition
     * indexes into it and stays -1 until a channel is chosen.
     */
    private ArrayList<RadikoFavoriteEntity> mEntityList;

    private RadikoAudioBinder mRadikoAudioBinder;
    private IjkMediaPlayer mIjkMediaPlayer;

    /**
     * Listeners added and removed through the binder; each playback event is passed to every entry
     * in insertion order.
     */
    private List<IAudioPlayCallback> mCallbackCollection = new ArrayList<IAudioPlayCallback>();
    private int mPosition = -1;
    private StopPlayBroadcastReceiver mReceiver;
    /**
     * Numeric favorite id of the selected channel, -1 before any selection or after stop();
     * onStartCommand compares it to detect a repeat request.
     */
    private int mPlayId = -1;
    /**
     * True from onPrepared until a player error, the timeout or the stop broadcast clears it.
     */
    private boolean mIsPlaySuccess;
    private IMonoMediaPlayer mIMonoMediaPlayer;

    @Override
    public void onCreate() {
        super.onCreate();
        // One player instance is reused for every channel.
        mIMonoMediaPlayer = MediaPlayerFactory.buildIjkPlayer();
        mRadikoAudioBinder = new RadikoAudioBinder();
        registBroadcastReceiver();
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mRadikoAudioBinder;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Each start command replaces the whole list, and position must be a valid index into it
        // because get(position) reads it directly.
        mEntityList = (ArrayList<RadikoFavoriteEntity>) intent.getSerializableExtra("entityList");

        int position = intent.getIntExtra("position", -1);
        RadikoFavoriteEntity favoriteEntity = mEntityList.get(position);
        String favoriteid = favoriteEntity.getFavoriteid();
        // A repeat request for a channel that already prepared only tells listeners to refresh,
        // with no new fetch or restart. Any other case, including the same channel after a
        // failure, replaces mPlayId and mPosition and plays the channel anew.
        if (mPlayId == Integer.parseInt(favoriteid) && mIsPlaySuccess) {
            for (IAudioPlayCallback iAudioPlayCallback : mCallbackCollection) {
                iAudioPlayCallback.onUpdate();
            }
        } else {
            mPlayId = Integer.parseInt(favoriteid);
            mPosition = position;
            Logger.i("radiko playUrl: " + favoriteEntity.getUrl());
            if (null != favoriteEntity.getUrl()) {
                doPlay(favoriteEntity.getUrl());
            }
        }

        return START_NOT_STICKY;
    }



    private void doPlay(String prePlayUrl) {
        // As in onStartCommand, a channel without a url is selected but not played.
        if (null == prePlayUrl) {
            return;
        }
        String split = prePlayUrl.split(":")[2];
        int index = split.indexOf("/");
        String subUrl = split.substring(index, split.length());

        // The request runs on the io scheduler and its results arrive on the main thread, so the
        // binder's play and the listener calls below run there.
        HttpApi.networkIP().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ResponseBody>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ResponseBody value) {
                if (null != value) {
                    try {
                        // string() reads the whole body. If reading fails, nothing plays and
                        // listeners get error 1007, as for a failed request.
                        String networkIP = value.string();

                        // The fetched text and the URL path feed StringUtil.m3u8MD5, and its
                        // result becomes the cdnkey query value on the unchanged prePlayUrl.
                        String m3u8Url = StringUtil.m3u8MD5(networkIP, subUrl);
                        String playUrl = prePlayUrl + "?cdnkey=" + m3u8Url;
                        Logger.i("playUrl: " + playUrl);
                        mRadikoAudioBinder.play(playUrl);
                    } catch (IOException e) {
                        e.printStackTrace();
                        onError(e);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                for (IAudioPlayCallback iAudioPlayCallback : mCallbackCollection) {
                    // 1007 marks a failed fetch, unlike 0 for the buffering timeout or the
                    // player's own what codes.
                    iAudioPlayCallback.onError(1007);  //error
                }

            }

            @Override
            public void onComplete() {

            }
        });
    }


    public class RadikoAudioBinder extends Binder implements IRadikoAudioBinder {
        @Override
        public void play(String url) {
            try {
                // The timer starts before play so its window covers preparation, and onPrepared
                // cancels it.
                mCountDownTimer.start();
                mIMonoMediaPlayer.play(url);
                // A fresh callback is installed on every play, and each event is relayed to all
                // registered listeners.
                mIMonoMediaPlayer.setCallback(new IMediaPlarerCallball() {
                    @Override
                    public void onPrepared(int sessionid) {
                        mIsPlaySuccess = true;
                        mCountDownTimer.cancel();
                        for (IAudioPlayCallback iAudioPlayCallback : mCallbackCollection) {
                            iAudioPlayCallback.onPrepared();
                        }
                    }

                    @Override
                    public void onStop(int sessionid) {

                    }

                    @Override
                    public void onCompletion(int sessionid) {
                        for (IAudioPlayCallback iAudioPlayCallback : mCallbackCollection) {
                            iAudioPlayCallback.onCompletion();
                        }
                    }

                    @Override
                    public void onError(int sessionid, int what) {
                        Logger.e("live ijkplay onError: --------->" + what);
                        // Clearing the flag makes the next start command for this channel fetch
                        // and play again instead of only sending onUpdate.
                        mIsPlaySuccess = false;
                        for (IAudioPlayCallback iAudioPlayCallback : mCallbackCollection) {
                            iAudioPlayCallback.onError(what);  //error
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void playLast() {
            // Wraps backward, so with 3 channels position 0 moves to 2. This relies on mEntityList
            // having been set by a start command.
            if (mPosition == 0) {
                mPosition = mEntityList.size() - 1;
            } else {
                mPosition--;
            }

            RadikoFavoriteEntity favoriteEntity = mEntityList.get(mPosition);
            mPlayId = Integer.parseInt(favoriteEntity.getFavoriteid());
            doPlay(favoriteEntity.getUrl());
        }

        @Override
        public void playNext() {
            // Wraps forward, so with 3 channels position 2 becomes (2+1)%3 = 0.
            mPosition = (mPosition + 1) % mEntityList.size();

            RadikoFavoriteEntity favoriteEntity = mEntityList.get(mPosition);

            mPlayId = Integer.parseInt(favoriteEntity.getFavoriteid());
            // There is no same-channel check here, so with a one-item list the current channel is
            // fetched and played again.
            doPlay(favoriteEntity.getUrl());
        }


        @Override
        public void start() {
            if (null != mIMonoMediaPlayer) {
                mIMonoMediaPlayer.start();
            }
        }


        @Override
        public void pause() {
            if (null != mIMonoMediaPlayer) {
                mIMonoMediaPlayer.pause();
            }

        }

        @Override
        public void stop() {
            if (null != mIMonoMediaPlayer) {
                mIMonoMediaPlayer.stop();
                // Resetting mPlayId makes getPlayId return "-1", and the next start command is
                // never treated as a repeat.
                mPlayId = -1;
            }
        }

        @Override
        public boolean isPlaying() {
            if (null != mIMonoMediaPlayer) {
                return mIMonoMediaPlayer.isPlaying();
            }
            return false;
        }


        @Override
        public String getPlayId() {
            // Returns the id as text, for example "-1" when nothing is selected.
            return String.valueOf(mPlayId);
        }

        @Override
        public void setCallback(IAudioPlayCallback iAudioPlayCallback) {
            mCallbackCollection.add(iAudioPlayCallback);
        }

        @Override
        public void removeCallback(IAudioPlayCallback iAudioPlayCallback) {
            mCallbackCollection.remove(iAudioPlayCallback);
        }

        @Override
        public String getChannelDate() {
            // Each of the three channel getters returns null until a channel is selected. After
            // that they read the entry at mPosition, which follows playLast and playNext.
            if (null != mEntityList && mPosition != -1) {
                RadikoFavoriteEntity favoriteEntity = mEntityList.get(mPosition);
                return favoriteEntity.getDay();
            }

            return null;
        }

        @Override
        public String getChannelName() {
            if (null != mEntityList && mPosition != -1) {
                RadikoFavoriteEntity favoriteEntity = mEntityList.get(mPosition);
                return favoriteEntity.getName();
            }
            return null;
        }

        @Override
        public String getChannelImg() {
            if (null != mEntityList && mPosition != -1) {
                RadikoFavoriteEntity favoriteEntity = mEntityList.get(mPosition);
                return favoriteEntity.getImg();
            }
            return null;
        }
    }


    //播放超时15秒 停止缓冲
    private CountDownTimer mCountDownTimer = new CountDownTimer(15000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            Logger.i("timer onFinish: --->");
            // When preparation does not finish within 15000 ms, the player is stopped and
            // listeners get error 0. The 1000 ms ticks do nothing.
            mIsPlaySuccess = false;
            if (null != mIMonoMediaPlayer) {
                mIMonoMediaPlayer.stop();
            }
            for (IAudioPlayCallback iAudioPlayCallback : mCallbackCollection) {
                iAudioPlayCallback.onError(0);  //error
            }
        }
    };


    private void registBroadcastReceiver() {
        mReceiver = new StopPlayBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("livaiz_extra_action_stop_ijkplayer");
        // Registered with LocalBroadcastManager, so only in-process broadcasts sent through it
        // arrive here; onDestroy unregisters the receiver.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mReceiver, intentFilter);
    }

    private class StopPlayBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.i("rediko broadreceiver: ");
            String action = intent.getAction();
            if (action.equals("livaiz_extra_action_stop_ijkplayer")) {
                // The stop broadcast clears mIsPlaySuccess, so a later start command for the same
                // channel fetches and plays it again.
                if (null != mIMonoMediaPlayer && mIMonoMediaPlayer.isPlaying()) {
                    mIMonoMediaPlayer.stop();
                }
                mIsPlaySuccess = false;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // No timeout or player outlives the service.
        mCountDownTimer.cancel();
        mIMonoMediaPlayer.stop();
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mReceiver);
    }

}
