/*
 * Controls and current-item queries that a bound client uses on the list player. The position is
 * -1 and each string getter returns null while no item is selected; callbacks must be added and
 * removed explicitly, and nothing removes duplicates.
 */
package com.fenrorex.livaia.service;

public interface IBunchAudioBinder {

    void play(String url);

    void playLast();

    void playNext();

    long getDuration();

    long getProgress();

    void seekTo(long msec);

    boolean isPlaying();

    void stop();

    void pause();

    void start();

    void setCallback(IAudioPlayCallback callback);

    void removeCallback(IAudioPlayCallback callback);

    /**
     * 获取正在播放的Item位置
     */
    int getPlayingItemPosition();

    /**
     * 获取正在播放的FID
     */
    String getFid();

    /**
     * 获取音频ID
     */
    String getAudioId();

    /**
     * 获取音频名称
     */
    String getAudioName();

    /**
     * 获取歌手名
     */
    String getSinger();

    /**
     * 获取音频创建时间
     */
    String getAudioTime();

}
