/*
 * Plays channels through ProgramAvtivity and RadikoAudioPlayService under Robolectric. A
 * ShadowMediaPlayer provider records each data source asked for and answers with a 60-second
 * medium that prepares after prepareDelay milliseconds. onAir reads the shipped data to find the
 * programme that should be shown now. play() builds two favourites, hosts the service, builds the
 * player, registers a callback that logs prepared, update and error events, and waits for channel
 * 101. The tests then check the stream url, the play toggle, the intents to detail and schedule,
 * wrap-around, an unreachable address page, a prepare timeout and the detail screen.
 */
package com.fenrorex.livaia.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fenrorex.livaia.AppHost;
import com.fenrorex.livaia.R;
import com.fenrorex.livaia.activity.ProgramAvtivity;
import com.fenrorex.livaia.activity.ProgramDetailActivity;
import com.fenrorex.livaia.activity.ProgramListActivity;
import com.fenrorex.livaia.entity.RadikoFavoriteEntity;
import com.fenrorex.livaia.service.IAudioPlayCallback;
import com.fenrorex.livaia.service.IRadikoAudioBinder;
import com.fenrorex.livaia.service.RadikoAudioPlayService;
import com.fenrorex.livaia.utils.StringUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

/** Playing a channel, the programme detail and the player service's rules. */
@RunWith(RobolectricTestRunner.class)
public class RadikoPlayTest {

    /**
     * %s takes the channel id; the path part of the result also feeds the cdnkey.
     */
    private static final String URL = "http://stream.example:8080/live/ch%s/playlist.m3u8";
    /**
     * Holds sources with consecutive repeats removed, so its size counts stream switches.
     */
    private final List<DataSource> sources = new ArrayList<>();
    /**
     * The callback log, in order; tests read its last entry or search it.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Milliseconds before a stream finishes preparing; one test sets -1 for a stream that never
     * prepares.
     */
    private final int[] prepareDelay = {100};
    /**
     * Counts every provider call, including the repeats that sources skips.
     */
    private final int[] asked = {0};
    private ServiceController<RadikoAudioPlayService> service;
    private ProgramAvtivity player;
    private Intent launch;

    @Before
    public void setUp() throws Exception {
        AppHost.serve(AppHost.SHIPPED_DATA);
    }

    /** The programme of the shipped data on air now on the channel. */
    private static JsonObject onAir(String channelId) throws Exception {
        // LocalTime.toString starts with zero-padded "HH:mm", so plain string comparison orders
        // times correctly, for example "09:05" before "10:00".
        String now = LocalTime.now().toString().substring(0, 5);
        try (Reader reader = Files.newBufferedReader(AppHost.SHIPPED_DATA.toPath())) {
            for (JsonElement channel : JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("channels")) {
                if (channel.getAsJsonObject().get("id").getAsString().equals(channelId)) {
                    for (JsonElement p : channel.getAsJsonObject().getAsJsonArray("programs")) {
                        JsonObject program = p.getAsJsonObject();
                        // Start is inclusive and end exclusive: at "10:00" a 09:00–10:00 programme
                        // is over and a 10:00–11:00 one is on air.
                        if (program.get("start").getAsString().compareTo(now) <= 0 && now.compareTo(program.get("end").getAsString()) < 0) {
                            return program;
                        }
                    }
                }
            }
        }
        // The test fails if no programme on the channel covers the current minute.
        throw new AssertionError("nothing on air on " + channelId);
    }

    /** Opens the player on channel 101 of the two favourites 101, 102, as the channel lists do. */
    private void play() throws Exception {
        ArrayList<RadikoFavoriteEntity> list = new ArrayList<>();
        String[][] channels = {{"101", "さっぽろこだまラジオ"}, {"102", "ゆきぐにFM"}};
        for (String[] c : channels) {
            RadikoFavoriteEntity entity = new RadikoFavoriteEntity();
            entity.setFavoriteid(c[0]);
            entity.setName(c[1]);
            entity.setImg("channel/" + c[0] + ".png");
            entity.setUrl(String.format(URL, c[0]));
            entity.setDay(LocalDate.now().toString());
            list.add(entity);
        }
        // The intent names ProgramAvtivity and is used both to host the service and to launch the
        // player.
        launch = new Intent(RuntimeEnvironment.getApplication(), ProgramAvtivity.class)
                .putExtra("entityList", list).putExtra("position", 0);
        service = AppHost.host(RadikoAudioPlayService.class, launch);
        // The provider is set before the player is built, so the first stream is recorded too.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            asked[0]++;
            // asked more than once a url: keep each url played once in a row
            if (sources.isEmpty() || !sources.get(sources.size() - 1).equals(source)) {
                sources.add(source);
            }
            // The medium is 60000 ms long and prepares after the current delay.
            return new MediaInfo(60000, prepareDelay[0]);
        });
        player = Robolectric.buildActivity(ProgramAvtivity.class, launch).setup().get();
        AppHost.deliverStarts(service);
        ((IRadikoAudioBinder) service.get().onBind(null)).setCallback(new IAudioPlayCallback() {
            public void onPrepared() {
                events.add("prepared");
            }

            public void onCompletion() {
            }

            public void onUpdate() {
                events.add("update");
            }

            public void onError(int what) {
                events.add("error " + what);
            }
        });
        // Waits until channel 101 shows both its name and its current programme.
        waitForChannel("101", "さっぽろこだまラジオ");
    }

    /** Waits for the channel's name and the programme on air on it. */
    private void waitForChannel(String id, String name) throws Exception {
        // The programme name is read once, before polling starts.
        String program = onAir(id).get("name").getAsString();
        AppHost.waitUntil(name, () -> name.equals(text(R.id.livaia_tv_title_text)) && program.equals(text(R.id.tv_program_title)));
    }

    /**
     * Returns the current text of a TextView on the player.
     */
    private String text(int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    @Test
    public void playChannel() throws Exception {
        play();
        IRadikoAudioBinder binder = (IRadikoAudioBinder) service.get().onBind(null);
        // the stream url carries the cdnkey of the address the ip page answered
        assertEquals(DataSource.toDataSource(String.format(URL, "101") + "?cdnkey="
                + StringUtil.m3u8MD5("127.0.0.1", "/live/ch101/playlist.m3u8")), sources.get(0));
        // The shadow player prepared within the wait in play(), so the channel is already playing
        // here.
        assertTrue(binder.isPlaying());
        JsonObject program = onAir("101");
        String time = text(R.id.tv_program_time);
        // The time line must read as today's date, an opening bracket, anything, then ") start -
        // end" with the programme's own times.
        assertTrue(time, time.startsWith(LocalDate.now() + "(") && time.endsWith(") "
                + program.get("start").getAsString() + " - " + program.get("end").getAsString()));

        CheckBox box = player.findViewById(R.id.cb_program_play);
        assertTrue(box.isChecked());
        box.setPressed(true);
        // The first click pauses and the second resumes; both are checked on the binder right
        // away, with no idle.
        box.performClick();
        assertFalse(binder.isPlaying());
        box.performClick();
        assertTrue(binder.isPlaying());

        // The detail screen receives the channel id under "programId".
        player.findViewById(R.id.btn_program_detail).performClick();
        Intent detail = shadowOf(player).getNextStartedActivity();
        assertEquals(ProgramDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("101", detail.getStringExtra("programId"));
        // The title icon opens the schedule for today's date and the current channel.
        player.findViewById(R.id.iv_title_right_icon).performClick();
        Intent schedule = shadowOf(player).getNextStartedActivity();
        assertEquals(ProgramListActivity.class.getName(), schedule.getComponent().getClassName());
        assertEquals(LocalDate.now().toString(), schedule.getStringExtra("date"));
        assertEquals("101", schedule.getStringExtra("channelId"));

        // previous from the first wraps to the last, next from the last to the first
        player.findViewById(R.id.iv_program_play_last).performClick();
        waitForChannel("102", "ゆきぐにFM");
        player.findViewById(R.id.iv_program_play_next).performClick();
        waitForChannel("101", "さっぽろこだまラジオ");
        // Three sources, 101, 102 and then 101 again, because each switch changed the url.
        assertEquals(3, sources.size());

        // a channel without a url is stepped onto, but nothing is fetched or played
        ((List<?>) launch.getSerializableExtra("entityList")).stream()
                .map(RadikoFavoriteEntity.class::cast).forEach(channel -> channel.setUrl(null));
        player.findViewById(R.id.iv_program_play_next).performClick();
        player.findViewById(R.id.iv_program_play_last).performClick();
        AppHost.idle();
        // After a next and a previous the player is back on 101, and no url was fetched.
        assertEquals("101", binder.getPlayId());
        assertEquals(3, sources.size());
    }

    @Test
    public void sameChannelTimeoutAndIpFailure() throws Exception {
        play();
        // the playing channel asked again only updates the screens
        service.get().onStartCommand(new Intent(launch), 0, 2);
        // Only an update is logged, with no new prepare.
        assertEquals("update", events.get(events.size() - 1));

        // a stream that never prepares: stopped after 15 s with error 0
        prepareDelay[0] = -1;
        player.findViewById(R.id.iv_program_play_next).performClick();
        // The second source is the 102 stream, which never prepares.
        AppHost.waitUntil("next stream", () -> sources.size() == 2);
        // At 14 s nothing has fired; after 2 more seconds, 16 in all, the 15-second limit has
        // passed and error 0 is logged.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
        assertFalse(events.contains("error 0"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("error 0", events.get(events.size() - 1));
        // The timeout also shows the play_error toast.
        assertEquals(player.getString(R.string.play_error), ShadowToast.getTextOfLatestToast());

        // the ip page does not answer: error 1007, the network toast
        AppHost.serve(AppHost.SHIPPED_DATA).stop();
        player.findViewById(R.id.iv_program_play_next).performClick();
        AppHost.waitUntil("ip failure", () -> events.contains("error 1007"));
        assertEquals(player.getString(R.string.error_netword), ShadowToast.getTextOfLatestToast());
        // Still two sources: the failure comes before any stream is asked for.
        assertEquals(2, sources.size());

        // the service destroyed while a stream prepares: no timeout follows
        AppHost.serve(AppHost.SHIPPED_DATA);
        // asked is used here because sources may skip a url that repeats the last one.
        int before = asked[0];
        player.findViewById(R.id.iv_program_play_next).performClick();
        AppHost.waitUntil("stream", () -> asked[0] > before);
        // The service is destroyed while the stream is still preparing; 16 s later the count of
        // error 0 is still the 1 from before.
        service.destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertEquals(1, events.stream().filter("error 0"::equals).count());
    }

    @Test
    public void programmeDetail() throws Exception {
        // The detail screen is built on its own, from the programme id alone, with no player
        // running.
        ProgramDetailActivity detail = Robolectric.buildActivity(ProgramDetailActivity.class,
                new Intent().putExtra("programId", "101")).setup().get();
        JsonObject program = onAir("101");
        // Waits until the description text has arrived and is not empty.
        AppHost.waitUntil("detail", () -> ((TextView) detail.findViewById(R.id.tv_program_detail)).length() > 0);
        assertEquals(program.get("name").getAsString(), ((TextView) detail.findViewById(R.id.tv_program_detail_title)).getText().toString());
        assertEquals(program.get("desc").getAsString(), ((TextView) detail.findViewById(R.id.tv_program_detail)).getText().toString());
    }
}
