package com.fenrorex.livaia.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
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

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Service 音频播放后台
 */
public class BunchAudioPlayService extends Service
{
    /**
     * One player instance serves the whole queue. mPosition and mAudioId stay -1 until a start
     * command selects an item, and stop() sets them back to -1.
     */
    private BunchAudioBinder mBunchAudioBinder;
    private IjkMediaPlayer mIjkMediaPlayer;
    private ArrayList<BunchAudioListRes.ListBean.MusicBean> mAudioItems; //音频队列
    private List<IAudioPlayCallback> mCallbackCollection = new ArrayList<IAudioPlayCallback>();
    private StopPlayBroadcastReceiver mReceiver;
    private int mPosition = -1;  //音频队列中的下标索引
    private int mAudioId = -1;   //唯一标识
    private IMonoMediaPlayer mIMonoMediaPlayer;


    @Override
    public void onCreate()
    {
        super.onCreate();
        mIMonoMediaPlayer = MediaPlayerFactory.buildIjkPlayer();
        // 实例化音频播放接口
        mBunchAudioBinder = new BunchAudioBinder();
        // 注册广播
        registBroadcastReceiver();
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent)
    {
        return mBunchAudioBinder;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // 获取播放索引
        int position = intent.getIntExtra("position", -1);

        // 获取要播放的列表
        mAudioItems = (ArrayList<BunchAudioListRes.ListBean.MusicBean>) intent.getSerializableExtra("audioItems");

        // The caller must pass both "audioItems" and a "position" that lies inside that list,
        // because the index is used as given. Ids must be numeric strings, since they are parsed
        // to int.
        BunchAudioListRes.ListBean.MusicBean musicBean = mAudioItems.get(position);

        // 获取要播放的唯一标识
        String id = musicBean.getId();

        // 标记position刷选具体的音频
        if (mAudioId != Integer.parseInt(id))
        {
            mPosition = position;
            mAudioId = Integer.parseInt(id);

            // 获取要播放的路径进行播放
            mBunchAudioBinder.play(musicBean.getCdnurl());
        }
        else
        {
            // If the requested item already has the current id, playback is not restarted and
            // listeners only receive onUpdate.
            for (IAudioPlayCallback iAudioPlayCallback : mCallbackCollection)
            {
                iAudioPlayCallback.onUpdate();
            }
        }

        return START_NOT_STICKY;
    }

    public class BunchAudioBinder extends Binder implements IBunchAudioBinder
    {

        @Override
        public void play(String url)
        {
            Logger.i("bunch play url: " + url);

            // A null or empty url is passed on to the player as an empty string rather than
            // skipped.
            if (EmptyUtils.isEmpty(url))
            {
                url = "";
            }
            try
            {
                mIMonoMediaPlayer.play(url);
                // The callback is set again on every play call. Its handlers read the service
                // fields when an event fires, so they always act on whichever item is current
                // then.
                mIMonoMediaPlayer.setCallback(new IMediaPlarerCallball()
                {
                    @Override
                    public void onPrepared(int sessionid)
                    {
                        for (IAudioPlayCallback iAudioPlayCallback : mCallbackCollection)
                        {
                            iAudioPlayCallback.onPrepared();
                        }
                    }

                    @Override
                    public void onStop(int sessionid)
                    {

                    }

                    @Override
                    public void onCompletion(int sessionid)
                    {
                        Logger.i("bunch ijkplay onCompletion: -------->");
                        // Completion advances through the queue in a cycle. With 3 items, index 2
                        // wraps to 0, so the queue repeats without end. mAudioId moves together
                        // with mPosition, so a later start command for this item is treated as
                        // already playing.
                        mPosition = (mPosition + 1) % mAudioItems.size();
                        BunchAudioListRes.ListBean.MusicBean musicBean = mAudioItems.get(mPosition);

                        mAudioId = Integer.parseInt(musicBean.getId());

                        play(musicBean.getCdnurl());
                        // Listeners are notified only after the next item has been started, so the
                        // getters already report the new item.
                        for (IAudioPlayCallback iAudioPlayCallback : mCallbackCollection)
                        {
                            iAudioPlayCallback.onCompletion();  //oncompletion
                        }
                    }

                    @Override
                    public void onError(int sessionid, int what)
                    {
                        Logger.e("bunch ijkplay onError: -------->" + what);
                        for (IAudioPlayCallback iAudioPlayCallback : mCallbackCollection)
                        {
                            iAudioPlayCallback.onError(what);  //error
                        }
                    }
                });
            }
            catch (Exception e)
            {
                Logger.e("play Exception: " + e.toString());
                e.printStackTrace();
            }
        }

        @Override
        public void playLast()
        {
            // Stepping back from index 0 wraps to the last item. With 3 items, 0 becomes 2.
            if (mPosition == 0)
            {
                mPosition = mAudioItems.size() - 1;
            }
            else
            {
                mPosition--;
            }

            BunchAudioListRes.ListBean.MusicBean bean = mAudioItems.get(mPosition);
            mAudioId = Integer.parseInt(bean.getId());
            play(bean.getCdnurl());
        }

        @Override
        public void playNext()
        {
            // This uses the same wrap as completion and relies on a start command having set
            // mAudioItems first.
            mPosition = (mPosition + 1) % mAudioItems.size();
            BunchAudioListRes.ListBean.MusicBean bean = mAudioItems.get(mPosition);
            mAudioId = Integer.parseInt(bean.getId());
            play(bean.getCdnurl());
        }

        @Override
        public long getDuration()
        {
            if (null != mIMonoMediaPlayer)
            {
                return mIMonoMediaPlayer.getDuration();
            }
            return 0;
        }

        @Override
        public long getProgress()
        {
            if (null != mIMonoMediaPlayer)
            {
                return mIMonoMediaPlayer.getCurrentPosition();
            }
            return 0;
        }

        @Override
        public void seekTo(long msec)
        {
            if (null != mIMonoMediaPlayer)
            {
                mIMonoMediaPlayer.seekTo(msec);
            }
        }

        @Override
        public boolean isPlaying()
        {
            if (null != mIMonoMediaPlayer)
            {
                return mIMonoMediaPlayer.isPlaying();
            }
            return false;
        }

        @Override
        public void stop()
        {
            if (null != mIMonoMediaPlayer)
            {
                mIMonoMediaPlayer.stop();
                // Resetting both markers makes the next start command for the same item play it
                // again instead of only sending onUpdate. It also makes the getters return null.
                mPosition = -1;
                mAudioId = -1;
            }
        }

        @Override
        public void pause()
        {
            if (null != mIMonoMediaPlayer)
            {
                mIMonoMediaPlayer.pause();
            }
        }

        @Override
        public void start()
        {
            if (null != mIMonoMediaPlayer)
            {
                mIMonoMediaPlayer.start();
            }
        }

        @Override
        public void setCallback(IAudioPlayCallback iAudioPlayCallback)
        {
            // Listeners are only ever added, so an instance added twice is notified twice.
            mCallbackCollection.add(iAudioPlayCallback);
        }

        @Override
        public int getPlayingItemPosition()
        {
            return mPosition;
        }

        @Override
        public String getFid() {
            // A position of -1 means nothing is selected, and every getter returns null in that
            // case.
            if (null != mAudioItems && mPosition != -1) {
                return mAudioItems.get(mPosition).getFid();
            }
            return null;
        }

        @Override
        public String getAudioId() {
            if (null != mAudioItems && mPosition != -1) {
                return mAudioItems.get(mPosition).getId();
            }
            return null;
        }

        @Override
        public String getAudioName() {
            if (null != mAudioItems && mPosition != -1) {
                return mAudioItems.get(mPosition).getName();
            }
            return null;
        }

        @Override
        public String getSinger() {
            if (null != mAudioItems && mPosition != -1) {
                return mAudioItems.get(mPosition).getSinger();
            }
            return null;
        }

        @Override
        public String getAudioTime() {
            if (null != mAudioItems && mPosition != -1) {
                return mAudioItems.get(mPosition).getCreateTime();
            }
            return null;
        }
    }

    private void registBroadcastReceiver()
    {
        mReceiver = new StopPlayBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("livaiz_extra_action_stop_ijkplayer");
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mReceiver, intentFilter);
    }

    private class StopPlayBroadcastReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            Logger.i("livaia broadreceiver: ");
            String action = intent.getAction();
            // The stop broadcast halts the player only while it is playing. It leaves mPosition
            // and mAudioId unchanged, so the getters still describe the stopped item and a start
            // command for it only sends onUpdate.
            if (action.equals("livaiz_extra_action_stop_ijkplayer"))
            {
                if (null != mIMonoMediaPlayer && mIMonoMediaPlayer.isPlaying())
                {
                    mIMonoMediaPlayer.stop();
                }
            }
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // This unregisters the receiver that onCreate registered.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mReceiver);
    }

}
