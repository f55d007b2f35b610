/*
 * Listener for playback events; onError gets the player's code, or 0 when preparing times out.
 */
package com.fenrorex.livaia.service;

public interface IAudioPlayCallback {

    void onPrepared();

    void onCompletion();

    void onUpdate();

    void onError(int what);
}
