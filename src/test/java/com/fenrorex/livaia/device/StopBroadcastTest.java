/*
 * Starts both play services at once with one item each, waits until both binders report playing,
 * then sends the stop-player broadcast through BroadcastUtil and checks that both stopped. It then
 * sends the radio service a second start with the same list and waits for it to play again, so
 * stopping does not leave the service unable to take the same channel.
 */
package com.fenrorex.livaia.device;

import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.fenrorex.livaia.AppHost;
import com.fenrorex.livaia.entity.RadikoFavoriteEntity;
import com.fenrorex.livaia.response.BunchAudioListRes.ListBean.MusicBean;
import com.fenrorex.livaia.service.BunchAudioPlayService;
import com.fenrorex.livaia.service.IBunchAudioBinder;
import com.fenrorex.livaia.service.IRadikoAudioBinder;
import com.fenrorex.livaia.service.RadikoAudioPlayService;
import com.fenrorex.livaia.utils.BroadcastUtil;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The stop-player broadcast stops both services' players while they play; the channel can be played again. */
@RunWith(RobolectricTestRunner.class)
public class StopBroadcastTest {

    @Test
    public void stopBroadcastStopsBothPlayers() throws Exception {
        // The server is up before either service is hosted.
        AppHost.serve(AppHost.SHIPPED_DATA);
        ArrayList<RadikoFavoriteEntity> channels = new ArrayList<>();
        RadikoFavoriteEntity channel = new RadikoFavoriteEntity();
        channel.setFavoriteid("101");
        channel.setUrl("http://stream.example:8080/live/ch101/playlist.m3u8");
        channels.add(channel);
        ArrayList<MusicBean> tracks = new ArrayList<>();
        MusicBean track = new MusicBean();
        track.setId("5001");
        track.setCdnurl("http://stream.example:8080/vod/5001/playlist.m3u8");
        tracks.add(track);

        // Hosted without an intent, unlike in the key tests, so each start is given here through
        // withIntent and startCommand.
        ServiceController<RadikoAudioPlayService> radio = AppHost.host(RadikoAudioPlayService.class);
        ServiceController<BunchAudioPlayService> audio = AppHost.host(BunchAudioPlayService.class);
        // startCommand takes flags 0 and start id 1.
        radio.withIntent(new Intent().putExtra("entityList", channels).putExtra("position", 0)).startCommand(0, 1);
        audio.withIntent(new Intent().putExtra("audioItems", tracks).putExtra("position", 0)).startCommand(0, 1);
        IRadikoAudioBinder radioBinder = (IRadikoAudioBinder) radio.get().onBind(null);
        IBunchAudioBinder audioBinder = (IBunchAudioBinder) audio.get().onBind(null);
        // Both must be playing, so the broadcast is tested against two live players.
        AppHost.waitUntil("both playing", () -> radioBinder.isPlaying() && audioBinder.isPlaying());

        // Sent with the application context; the idle that follows lets the receivers run before
        // the checks.
        BroadcastUtil.sendStopPlayerBoastcasts(BroadcastUtil.LIVAIZ_EXTRA_ACTION_STOP_IJKPLAYER,
                RuntimeEnvironment.getApplication());
        AppHost.idle();
        assertFalse(radioBinder.isPlaying());
        assertFalse(audioBinder.isPlaying());

        // the same channel, asked for again, plays again
        radio.withIntent(new Intent().putExtra("entityList", channels).putExtra("position", 0)).startCommand(0, 2);
        AppHost.waitUntil("the channel playing again", radioBinder::isPlaying);
    }
}
