/*
 * A player built on android.media.MediaPlayer. play() resets the player and prepares the url
 * asynchronously, and the prepared listener sets mPrepared and starts playback. start, pause,
 * seekTo, isPlaying and the time getters do nothing, or give false or 0, until then. Each event
 * goes to whichever callback is set when it fires.
 */
package com.fenrorex.ijkplayer.factory;

import android.content.Context;
import android.media.MediaPlayer;

import com.fenrorex.ijkplayer.contracts.IMediaPlarerCallball;
import com.fenrorex.ijkplayer.contracts.IMonoMediaPlayer;

/**
 * Stand-in for the maker's ijkplayer wrapper, which can't be had: a player on
 * android.media.MediaPlayer that prepares asynchronously, starts once prepared and reports to the
 * callback set at the time of each event.
 */
public class MediaPlayerFactory {

    public static IMonoMediaPlayer buildIjkPlayer() {
        return new MonoMediaPlayer();
    }

    public static IMonoMediaPlayer buildIjkPlayer(Context context) {
        return new MonoMediaPlayer();
    }

    private static class MonoMediaPlayer implements IMonoMediaPlayer {
        private final MediaPlayer mPlayer = new MediaPlayer();
        private IMediaPlarerCallball mCallback;
        private boolean mPrepared;

        MonoMediaPlayer() {
            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mPrepared = true;
                    mp.start();
                    if (mCallback != null) {
                        mCallback.onPrepared(mp.getAudioSessionId());
                    }
                }
            });
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (mCallback != null) {
                        mCallback.onCompletion(mp.getAudioSessionId());
                    }
                }
            });
            mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    mPrepared = false;
                    if (mCallback != null) {
                        mCallback.onError(mp.getAudioSessionId(), what);
                    }
                    return true;
                }
            });
        }

        @Override
        public void play(String url) {
            mPrepared = false;
            mPlayer.reset();
            try {
                mPlayer.setDataSource(url);
                mPlayer.prepareAsync();
            } catch (Exception e) {
                if (mCallback != null) {
                    mCallback.onError(mPlayer.getAudioSessionId(), MediaPlayer.MEDIA_ERROR_UNKNOWN);
                }
            }
        }

        @Override
        public void setCallback(IMediaPlarerCallball callback) {
            mCallback = callback;
        }

        @Override
        public void start() {
            if (mPrepared) {
                mPlayer.start();
            }
        }

        @Override
        public void pause() {
            if (mPrepared && mPlayer.isPlaying()) {
                mPlayer.pause();
            }
        }

        @Override
        public void stop() {
            mPrepared = false;
            mPlayer.reset();
            if (mCallback != null) {
                mCallback.onStop(mPlayer.getAudioSessionId());
            }
        }

        @Override
        public boolean isPlaying() {
            return mPrepared && mPlayer.isPlaying();
        }

        @Override
        public long getDuration() {
            return mPrepared ? mPlayer.getDuration() : 0;
        }

        @Override
        public long getCurrentPosition() {
            return mPrepared ? mPlayer.getCurrentPosition() : 0;
        }

        @Override
        public void seekTo(long msec) {
            if (mPrepared) {
                mPlayer.seekTo((int) msec);
            }
        }
    }
}
