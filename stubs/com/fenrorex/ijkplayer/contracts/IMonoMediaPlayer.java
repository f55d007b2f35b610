package com.fenrorex.ijkplayer.contracts;

/**
 * Stand-in for the maker's player interface, which can't be had.
 */
public interface IMonoMediaPlayer {

    void play(String url);

    void setCallback(IMediaPlarerCallball callback);

    void start();

    void pause();

    void stop();

    boolean isPlaying();

    long getDuration();

    long getCurrentPosition();

    void seekTo(long msec);
}
