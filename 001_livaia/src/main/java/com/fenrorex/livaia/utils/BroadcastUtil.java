/*
 * Logs the given action and sends an empty local broadcast with it, such as the stop-player action
 * constant, to receivers registered within this app's process.
 */
package com.fenrorex.livaia.utils;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.fenrorex.logger.Logger;

public class BroadcastUtil {

    public static final String LIVAIZ_EXTRA_ACTION_STOP_IJKPLAYER="livaiz_extra_action_stop_ijkplayer";
    public static void sendStopPlayerBoastcasts(String action, Context context){
        Logger.i("send boastcast: "+action);
        Intent intent=new Intent(action);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

}
