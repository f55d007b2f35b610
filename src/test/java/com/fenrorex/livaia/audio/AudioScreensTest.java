/*
 * Drives the audio screens end to end under Robolectric against the local server serving the
 * shipped data. setUp runs before each test: it serves the data, hosts BunchAudioPlayService and
 * keeps its binder. Each test can then open screens that bind to that service and check playback
 * through the binder. Tests click views, wait with AppHost.waitUntil until rows arrive, and read
 * started-activity intents from the application shadow. Favourites are seeded and read back
 * through LivaiaFavoriteDbHelper. playFromRow is the shared path: it opens the player from a row,
 * waits for playback and returns to check the row's play box.
 */
package com.fenrorex.livaia.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrorex.livaia.AppHost;
import com.fenrorex.livaia.R;
import com.fenrorex.livaia.activity.BunchAlbumActivity;
import com.fenrorex.livaia.activity.BunchAudioActivity;
import com.fenrorex.livaia.activity.BunchAudioTwoActivity;
import com.fenrorex.livaia.activity.BunchChannelActivity;
import com.fenrorex.livaia.activity.BunchProgramActivity;
import com.fenrorex.livaia.activity.BunchProgramDetailActivity;
import com.fenrorex.livaia.database.LivaiaFavoriteDbHelper;
import com.fenrorex.livaia.entity.FavoriteEntity;
import com.fenrorex.livaia.fragment.BunchLikeFragment;
import com.fenrorex.livaia.fragment.BunchTypeFragment;
import com.fenrorex.livaia.fragment.NewestFragment;
import com.fenrorex.livaia.service.BunchAudioPlayService;
import com.fenrorex.livaia.service.IBunchAudioBinder;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The audio screens, their lists, favourites and the playing row. */
@RunWith(RobolectricTestRunner.class)
public class AudioScreensTest {

    /**
     * Read straight from the service, so playback checks need no ServiceConnection callback.
     */
    private IBunchAudioBinder mBinder;
    private ServiceController<BunchAudioPlayService> mService;

    @Before
    public void setUp() throws Exception {
        AppHost.serve(AppHost.SHIPPED_DATA);
        // Host is called with no launch intents, so only the plain service intent is registered
        // for bindService.
        mService = AppHost.host(BunchAudioPlayService.class);
        mBinder = (IBunchAudioBinder) mService.get().onBind(null);
    }

    @Test
    public void audioHomeTabsAndNotice() {
        // the newest tab left before its request runs: the request is dropped, nothing crashes
        TestScheduler io = new TestScheduler();
        // Any error RxJava sends to its global handler lands here; the assertion below expects
        // none.
        List<Throwable> crashes = new ArrayList<>();
        // Io work is queued on a TestScheduler and runs only at triggerActions, so the request is
        // still pending when the tab switches.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> io);
        RxJavaPlugins.setErrorHandler(crashes::add);
        Robolectric.buildActivity(BunchChannelActivity.class).setup().get().findViewById(R.id.tv_nav_like).performClick();
        AppHost.idle();
        // The newest tab's request now runs after that tab has been left.
        io.triggerActions();
        AppHost.idle();
        // Restores the default schedulers and error handler before the part below, which uses the
        // real server.
        RxJavaPlugins.reset();
        // Comparing the list's text puts any captured throwable in the failure message.
        assertEquals("[]", crashes.toString());

        FragmentActivity home = Robolectric.buildActivity(BunchChannelActivity.class).setup().get();
        assertTrue(tab(home) instanceof NewestFragment);
        RecyclerView newest = home.findViewById(R.id.rc_newest_recyclerView);
        AppHost.waitUntil("newest rows", () -> newest.getChildCount() > 0);
        // Counts the bound connections while the newest tab shows, so the check after leaving it
        // can require exactly one fewer.
        int connections = shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size();
        home.findViewById(R.id.tv_nav_like).performClick();
        AppHost.idle();
        // the newest tab, once left, is no longer bound to the player
        assertEquals(connections - 1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
        assertTrue(tab(home) instanceof BunchLikeFragment);
        assertTrue(home.findViewById(R.id.tv_nav_like).isSelected());
        assertFalse(home.findViewById(R.id.tv_nav_newest).isSelected());
        home.findViewById(R.id.tv_nav_type).performClick();
        TextView marquee = home.findViewById(R.id.tv_marquee_title_text);
        // The notice arrives by request, so this waits on its text instead of idling once.
        AppHost.waitUntil("notice", () -> marquee.getText().toString().startsWith("【お知らせ】"));
        // A TextView only scrolls its marquee while selected, so the screen must select it.
        assertTrue(marquee.isSelected());
        assertTrue(tab(home) instanceof BunchTypeFragment);
    }

    @Test
    public void newestRowsOpenPlayerAndPlayBox() {
        FragmentActivity home = Robolectric.buildActivity(BunchChannelActivity.class).setup().get();
        RecyclerView list = home.findViewById(R.id.rc_newest_recyclerView);
        // More than one row is needed, because row 1 is read below.
        AppHost.waitUntil("newest rows", () -> list.getChildCount() > 1);
        assertEquals("かぐや姫", text(list, 0, R.id.tv_newest_item_voice_name));
        assertEquals("港の灯 佐藤トリオ 2024-05-03", text(list, 1, R.id.tv_newest_item_voice_name) + " "
                + text(list, 1, R.id.tv_newest_item_voice_singer) + " " + text(list, 1, R.id.tv_newest_item_voice_time));
        // Row 1 is played through the player screen; the box comes back already ticked.
        CheckBox box = playFromRow(home, list, 1, "港の灯");
        // The press flag makes the click count as a user press, which
        // playBoxOnlyOnPressAndPlayerErrorToast shows the box requires.
        box.setPressed(true);
        // The first click unticks and pauses; the second ticks and resumes.
        box.performClick();
        assertFalse(mBinder.isPlaying());
        box.performClick();
        assertTrue(mBinder.isPlaying());
    }

    @Test
    public void typesOpenAlbumsOrLiveTracks() {
        FragmentActivity home = Robolectric.buildActivity(BunchChannelActivity.class).setup().get();
        RecyclerView newest = home.findViewById(R.id.rc_newest_recyclerView);
        AppHost.waitUntil("newest rows", () -> newest.getChildCount() > 0);
        home.findViewById(R.id.tv_nav_type).performClick();
        AppHost.idle();
        ListView types = home.findViewById(R.id.lv_bunch_type_listView);
        // The shipped data gives three types; the count is exact, so an extra or missing type
        // fails here.
        AppHost.waitUntil("types", () -> types.getCount() == 3);
        assertEquals("音楽", types.getItemAtPosition(1));
        // the live type (Constant.BUNCH_TYPE_KEY) goes straight to its tracks, the others to albums
        types.performItemClick(null, 0, 0);
        // Each next() consumes one started intent, oldest first, so clicks and reads must stay in
        // step.
        Intent live = next();
        assertEquals(BunchAudioTwoActivity.class.getName(), live.getComponent().getClassName());
        // The extras are joined into one string, so a mismatch shows both values.
        assertEquals("11 ライブ", live.getStringExtra("id") + " " + live.getStringExtra("name"));
        types.performItemClick(null, 1, 1);
        Intent albums = next();
        assertEquals(BunchAlbumActivity.class.getName(), albums.getComponent().getClassName());
        assertEquals("12 音楽", albums.getStringExtra("id") + " " + albums.getStringExtra("name"));
    }

    @Test
    public void albumsTickedSavedAndOpened() {
        // Seeded before the screen binds, so row 1 starts ticked.
        like("1202", "ジャズの夜");
        Activity albums = Robolectric.buildActivity(BunchAlbumActivity.class,
                new Intent().putExtra("id", "12").putExtra("name", "音楽")).setup().get();
        RecyclerView list = albums.findViewById(R.id.rc_bunch_album_recyclerView);
        // An exact count, so a header entry that slipped through would show as a third row.
        AppHost.waitUntil("albums", () -> list.getChildCount() == 2);
        // the type's own header entry is dropped; the stored favourite is ticked
        assertEquals("ピアノ名曲集", text(list, 0, R.id.tv_bunch_like_item_name));
        assertEquals("ジャズの夜", text(list, 1, R.id.tv_bunch_like_item_name));
        assertFalse(likeBox(list, 0).isChecked());
        assertTrue(likeBox(list, 1).isChecked());
        // Ticking 1201 adds it and unticking 1202 removes it, which leaves only 1201 stored.
        press(likeBox(list, 0));
        press(likeBox(list, 1));
        assertEquals("[1201]", likedIds());
        // rows bound again keep the ticks as they now stand
        list.getAdapter().notifyDataSetChanged();
        AppHost.idle();
        assertTrue(likeBox(list, 0).isChecked());
        assertFalse(likeBox(list, 1).isChecked());
        // Tapping the row body, not its box, opens that album's tracks.
        list.getChildAt(0).performClick();
        Intent tracks = next();
        assertEquals(BunchAudioActivity.class.getName(), tracks.getComponent().getClassName());
        assertEquals("1201 ピアノ名曲集", tracks.getStringExtra("id") + " " + tracks.getStringExtra("name"));
    }

    @Test
    public void likedAlbumsUntickAndOpen() {
        like("1201", "ピアノ名曲集");
        like("1301", "日本の昔話");
        FragmentActivity home = Robolectric.buildActivity(BunchChannelActivity.class).setup().get();
        home.findViewById(R.id.tv_nav_like).performClick();
        AppHost.idle();
        RecyclerView list = home.findViewById(R.id.rc_bunch_like_recyclerView);
        // No wait is needed: the liked rows come from the local database, not from a request, and
        // are laid out after the tab switch is idled.
        assertEquals(2, list.getChildCount());
        // Every row in the liked tab shows ticked, since each one is a stored favourite.
        assertTrue(likeBox(list, 1).isChecked());
        // Unticking here removes both the row and the stored favourite.
        press(likeBox(list, 0));
        AppHost.idle();
        assertEquals(1, list.getChildCount());
        assertEquals("日本の昔話", text(list, 0, R.id.tv_bunch_like_item_name));
        assertEquals("[1301]", likedIds());
        list.getChildAt(0).performClick();
        Intent tracks = next();
        assertEquals(BunchAudioActivity.class.getName(), tracks.getComponent().getClassName());
        assertEquals("1301", tracks.getStringExtra("id"));
    }

    @Test
    public void tracksMarkPlayingRowAndOpenPlayer() {
        FragmentActivity album = Robolectric.buildActivity(BunchAudioActivity.class,
                new Intent().putExtra("id", "1201").putExtra("name", "ピアノ名曲集")).setup().get();
        RecyclerView list = album.findViewById(R.id.rc_bunch_audio_recyclerView);
        AppHost.waitUntil("tracks", () -> list.getChildCount() == 3);
        // the album's own header entry is dropped
        assertEquals("月の光", text(list, 0, R.id.tv_newest_item_voice_name));
        // Plays the last row, so playFromRow's check that row 0 stays unmarked applies.
        playFromRow(album, list, 2, "トロイメライ");

        // The live screen has its own list but reuses the track row ids, and it binds to the same
        // service, so its track replaces the album track.
        FragmentActivity live = Robolectric.buildActivity(BunchAudioTwoActivity.class,
                new Intent().putExtra("id", "11").putExtra("name", "ライブ")).setup().get();
        RecyclerView liveList = live.findViewById(R.id.rc_bunch_audio_two_recyclerView);
        AppHost.waitUntil("live rows", () -> liveList.getChildCount() == 2);
        assertEquals("夜のアコースティックライブ", text(liveList, 1, R.id.tv_newest_item_voice_name));
        playFromRow(live, liveList, 1, "夜のアコースティックライブ");
    }

    @Test
    public void trackDetail() {
        // audioId goes in as an int extra, unlike the string ids of the list screens.
        Activity detail = Robolectric.buildActivity(BunchProgramDetailActivity.class,
                new Intent().putExtra("audioId", 5002)).setup().get();
        TextView title = detail.findViewById(R.id.tv_bunch_program_detail_title);
        // The detail is fetched by request, so this waits for a non-empty title.
        AppHost.waitUntil("detail", () -> title.getText().length() > 0);
        assertEquals("エリーゼのために", title.getText().toString());
        assertEquals("誰もが知るピアノ小品です。",
                ((TextView) detail.findViewById(R.id.tv_bunch_program_detail_content)).getText().toString());
    }

    /** Taps the row, plays it in the player it opens, comes back: the row's play box is shown and ticked. */
    private CheckBox playFromRow(Activity screen, RecyclerView list, int row, String name) {
        list.getChildAt(row).performClick();
        Intent player = next();
        assertEquals(BunchProgramActivity.class.getName(), player.getComponent().getClassName());
        // The player gets the tapped row's index as its position; -1 would mean the extra is
        // missing.
        assertEquals(row, player.getIntExtra("position", -1));
        // Built from the very intent the row sent, so the player sees the same extras.
        Robolectric.buildActivity(BunchProgramActivity.class, player).setup();
        // The player's start request reaches the service only through deliverStarts.
        AppHost.deliverStarts(mService);
        AppHost.waitUntil("playing", () -> mBinder.isPlaying());
        assertEquals(name, mBinder.getAudioName());
        // Simulates backing out of the player; the row checks below depend on the screen handling
        // this result.
        shadowOf(screen).receiveResult(player, Activity.RESULT_CANCELED, null);
        AppHost.idle();
        CheckBox box = list.getChildAt(row).findViewById(R.id.cb_newest_item_isplay);
        assertEquals(View.VISIBLE, box.getVisibility());
        assertTrue(box.isChecked());
        // Callers must pass a row above 0: for row 0 this would contradict the VISIBLE check
        // above.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.cb_newest_item_isplay).getVisibility());
        return box;
    }

    private static Fragment tab(FragmentActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.fl_content);
    }

    private static String text(RecyclerView list, int row, int id) {
        // getChildAt counts laid-out children, not adapter positions, so the row must be on
        // screen.
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    private static CheckBox likeBox(RecyclerView list, int row) {
        return list.getChildAt(row).findViewById(R.id.cb_bunch_like_item_islike);
    }

    private static void press(CheckBox box) {
        // Marks the box pressed so the click counts as a user press.
        box.setPressed(true);
        box.performClick();
    }

    private static Intent next() {
        // Returns and removes the oldest started-activity intent not yet read, or null when there
        // is none.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void like(String id, String name) {
        FavoriteEntity album = new FavoriteEntity();
        album.setFavoriteid(id);
        album.setName(name);
        // Writes to the database directly, so the screens only see the row when they next query.
        LivaiaFavoriteDbHelper.INSTANCE(RuntimeEnvironment.getApplication()).insert(album);
    }

    private static String likedIds() {
        List<String> ids = new ArrayList<>();
        // Stored ids in queryAll's order, as text for a single equality check.
        for (FavoriteEntity album : LivaiaFavoriteDbHelper.INSTANCE(RuntimeEnvironment.getApplication()).queryAll()) {
            ids.add(album.getFavoriteid());
        }
        return ids.toString();
    }
}
