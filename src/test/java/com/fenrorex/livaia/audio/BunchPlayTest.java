/*
 * Exercises the audio player screen and its service under Robolectric, where AppHost's media
 * faking makes each track prepare after 100 ms and last 60 s. setUp serves the shipped data, hosts
 * the service, keeps its binder and fetches album 1201 through HttpApi. open builds the player
 * with those tracks and delivers its start to the service, while start calls onStartCommand
 * directly. Tests advance the main looper by whole seconds to drive progress, completion and the
 * prepare timeout, then check state through the binder, the screen text and toasts.
 */
package com.fenrorex.livaia.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenrorex.livaia.AppHost;
import com.fenrorex.livaia.R;
import com.fenrorex.livaia.activity.BunchProgramActivity;
import com.fenrorex.livaia.activity.BunchProgramDetailActivity;
import com.fenrorex.livaia.http.HttpApi;
import com.fenrorex.livaia.response.BunchAudioListRes.ListBean.MusicBean;
import com.fenrorex.livaia.service.BunchAudioPlayService;
import com.fenrorex.livaia.service.IAudioPlayCallback;
import com.fenrorex.livaia.service.IBunchAudioBinder;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The audio player: BunchProgramActivity on BunchAudioPlayService, and its rules. */
@RunWith(RobolectricTestRunner.class)
public class BunchPlayTest {

    private ServiceController<BunchAudioPlayService> mService;
    private IBunchAudioBinder mBinder;
    /** Album 1201 as its track list passes it on: 月の光, エリーゼのために, トロイメライ. */
    private ArrayList<MusicBean> mTracks;
    /**
     * Kept so a test can destroy the player screen while the service plays on.
     */
    private ActivityController<BunchProgramActivity> mPlayer;

    @Before
    public void setUp() throws Exception {
        AppHost.serve(AppHost.SHIPPED_DATA);
        mService = AppHost.host(BunchAudioPlayService.class);
        mBinder = (IBunchAudioBinder) mService.get().onBind(null);
        // blockingFirst waits for the request, so the list is ready before any test runs.
        mTracks = new ArrayList<>(HttpApi.livAiaList("listener@mail.example", "1201").blockingFirst().getList().getMusic());
        // Index 0 is dropped, as the track screen drops the album's own header entry.
        mTracks.remove(0);
    }

    @Test
    public void playerPlaysSeeksPausesSkipsAndTimesOut() {
        // Opens at index 2, the last track, so next wraps below.
        Activity player = open(2);
        // 01:00 is the faked 60000 ms duration.
        assertEquals("トロイメライ 山田ピアノ 2024-04-25 10:00:00 01:00", text(player, R.id.tv_bunch_program_title) + " "
                + text(player, R.id.tv_bunch_program_singer) + " " + text(player, R.id.tv_bunch_program_time) + " "
                + text(player, R.id.tv_bunch_program_voice_end_time));
        // the shown progress follows the player; a pause holds it
        idleFor(5);
        CheckBox play = player.findViewById(R.id.cb_bunch_program_play);
        press(play);
        assertFalse(mBinder.isPlaying());
        idleFor(1);
        // Shown one second after the pause, the time still reads the paused position.
        assertEquals("00:05", text(player, R.id.tv_bunch_program_voice_playing_time));
        SeekBar bar = player.findViewById(R.id.sb_bunch_program_voice_seekBar);
        // Calls the listener directly with fromUser true, as a drag would; 30000 ms shows as
        // 00:30.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 30000, true);
        idleFor(1);
        assertEquals(30000, mBinder.getProgress());
        assertEquals("00:30", text(player, R.id.tv_bunch_program_voice_playing_time));
        press(play);
        assertTrue(mBinder.isPlaying());

        // next wraps from the last track to the first, previous back; completion moves on (and wraps)
        player.findViewById(R.id.iv_bunch_program_play_next).performClick();
        waitForTitle(player, "月の光");
        player.findViewById(R.id.iv_bunch_program_play_last).performClick();
        waitForTitle(player, "トロイメライ");
        // 61 s outlasts the 60 s track, so completion moves from the last track to the first.
        idleFor(61);
        waitForTitle(player, "月の光");
        player.findViewById(R.id.btn_bunch_program_detail).performClick();
        Intent detail = shadowOf(player).getNextStartedActivity();
        assertEquals(BunchProgramDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail button sends the current track's audio id as an int.
        assertEquals(5001, detail.getIntExtra("audioId", 0));

        // a track that never prepares is given up after 15 s
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mTracks.get(1).getCdnurl()),
                new ShadowMediaPlayer.MediaInfo(60000, -1));
        player.findViewById(R.id.iv_bunch_program_play_next).performClick();
        // No toast at 14 s; the following second crosses the 15 s limit.
        idleFor(14);
        assertNull(ShadowToast.getTextOfLatestToast());
        idleFor(1);
        assertEquals(player.getString(R.string.error_netword), ShadowToast.getTextOfLatestToast());
        assertFalse(mBinder.isPlaying());
    }

    @Test
    public void serviceRepeatsOnlyUpdateAndStopResets() {
        // One-element arrays let the anonymous callback count.
        final int[] prepared = {0};
        final int[] updated = {0};
        final int[] errors = {0};
        mBinder.setCallback(new IAudioPlayCallback() {
            @Override
            public void onPrepared() {
                prepared[0]++;
            }

            @Override
            public void onCompletion() {
            }

            @Override
            public void onUpdate() {
                updated[0]++;
            }

            @Override
            public void onError(int what) {
                errors[0]++;
            }
        });
        // Drives the service directly, with no screen bound.
        start(1);
        AppHost.waitUntil("prepared", () -> prepared[0] == 1);
        assertEquals("エリーゼのために 1201", mBinder.getAudioName() + " " + mBinder.getFid());
        idleFor(3);
        // the same track again is not restarted
        start(1);
        AppHost.idle();
        // The repeated start reports one onUpdate instead of preparing again.
        assertEquals(1, updated[0]);
        assertEquals(1, prepared[0]);
        // Progress is in ms and carries the 3 s already played.
        assertTrue(mBinder.getProgress() >= 3000);

        mBinder.stop();
        // -1 means there is no current track.
        assertEquals(-1, mBinder.getPlayingItemPosition());
        assertNull(mBinder.getFid());
        assertFalse(mBinder.isPlaying());
        // previous from no track plays the last one
        mBinder.playLast();
        AppHost.waitUntil("last", () -> prepared[0] == 2);
        // 2 is the last index of the three tracks.
        assertEquals(2, mBinder.getPlayingItemPosition());
        mBinder.stop();
        // After stop, the same position plays again, unlike the repeated start above.
        start(1);
        AppHost.waitUntil("replayed", () -> prepared[0] == 3);
        assertTrue(mBinder.isPlaying());

        // the service destroyed while a track prepares: no timeout follows
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mTracks.get(0).getCdnurl()),
                new ShadowMediaPlayer.MediaInfo(60000, -1));
        start(0);
        // Destroyed while index 0 can never prepare; 16 s of idling passes the 15 s limit, yet no
        // error is reported.
        mService.destroy();
        idleFor(16);
        assertEquals(0, errors[0]);
    }

    @Test
    public void playBoxOnlyOnPressAndPlayerErrorToast() {
        Activity player = open(0);
        CheckBox play = player.findViewById(R.id.cb_bunch_program_play);
        // a change that is no press leaves the player alone
        play.setChecked(false);
        assertTrue(mBinder.isPlaying());
        // a player error (not the prepare timeout) is a play error
        ShadowMediaPlayer.addException(DataSource.toDataSource(mTracks.get(1).getCdnurl()), new IOException("gone"));
        player.findViewById(R.id.iv_bunch_program_play_next).performClick();
        AppHost.idle();
        assertEquals(player.getString(R.string.play_error), ShadowToast.getTextOfLatestToast());

        // a closed player is no longer told of the tracks the service goes on to
        mPlayer.destroy();
        mBinder.playNext();
        AppHost.waitUntil("next track", mBinder::isPlaying);
        idleFor(1);
        // The title still names index 0, the last track this screen showed.
        assertEquals(mTracks.get(0).getName(), text(player, R.id.tv_bunch_program_title));
    }

    private Activity open(int position) {
        // The same extras the track list sends: album name, start position and the track list.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BunchProgramActivity.class)
                .putExtra("name", "ピアノ名曲集").putExtra("position", position).putExtra("audioItems", mTracks);
        mPlayer = Robolectric.buildActivity(BunchProgramActivity.class, intent).setup();
        Activity player = mPlayer.get();
        // The player's start request reaches the service only through deliverStarts.
        AppHost.deliverStarts(mService);
        waitForTitle(player, mTracks.get(position).getName());
        return player;
    }

    private void start(int position) {
        // Passes flags 0 and start id 1 on every call.
        mService.get().onStartCommand(new Intent().putExtra("position", position).putExtra("audioItems", mTracks), 0, 1);
    }

    private static void waitForTitle(Activity player, String name) {
        // Waits on the shown title, which changes only after the service reports back to the
        // screen.
        AppHost.waitUntil(name, () -> name.equals(text(player, R.id.tv_bunch_program_title)));
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void press(CheckBox box) {
        box.setPressed(true);
        box.performClick();
    }

    private static void idleFor(int seconds) {
        // Advances the main looper's clock by simulated seconds, so the due tasks run without real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
