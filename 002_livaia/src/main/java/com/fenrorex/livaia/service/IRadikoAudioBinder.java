/*
 * Playback controls for channel audio: play by URL, step back and forward, pause and resume,
 * register listeners, and read the playing id and the channel's date, name and image.
 */
package com.fenrorex.livaia.service;

/**
 * Controls channel playback; listeners can be removed through removeCallback.
 */
public interface IRadikoAudioBinder {

    void play(String url);

    void playLast();

    void playNext();

    void start();

    void pause();

    void stop();

    boolean isPlaying();

    String getPlayId();

    void setCallback(IAudioPlayCallback callback);

    void removeCallback(IAudioPlayCallback callback);

    String getChannelDate();

    String getChannelName();

    String getChannelImg();
}
