package com.fenrorex.ijkplayer.contracts;

/**
 * Stand-in for the maker's player callback, which can't be had.
 */
public interface IMediaPlarerCallball {

    void onPrepared(int sessionid);

    void onStop(int sessionid);

    void onCompletion(int sessionid);

    void onError(int sessionid, int what);
}
