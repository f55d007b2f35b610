/*
 * Drives the login screen and both player activities with raw key events under Robolectric and
 * checks what short and long presses of back, B and the key held in A do. Each test first has
 * AppHost serve the shipped data. The player tests host the matching play service with the launch
 * intent, build the activity with that same intent, and then deliver the service's starts. The
 * helpers build on one another: press dispatches the down and up events and idles, longPress adds
 * repeats and checks that one new dialog shows the expected message, answer clicks a dialog
 * button, and skip waits for a title while the binder reports playing.
 */
package com.fenrorex.livaia.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.fenrorex.livaia.AppHost;
import com.fenrorex.livaia.R;
import com.fenrorex.livaia.activity.BunchProgramActivity;
import com.fenrorex.livaia.activity.LoginActivity;
import com.fenrorex.livaia.activity.ProgramAvtivity;
import com.fenrorex.livaia.entity.RadikoFavoriteEntity;
import com.fenrorex.livaia.response.BunchAudioListRes.ListBean.MusicBean;
import com.fenrorex.livaia.service.BunchAudioPlayService;
import com.fenrorex.livaia.service.IBunchAudioBinder;
import com.fenrorex.livaia.service.IRadikoAudioBinder;
import com.fenrorex.livaia.service.RadikoAudioPlayService;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

/** Long presses of back / A / B open the centre dialog; short A / B on the players skip. */
@RunWith(RobolectricTestRunner.class)
public class KeysTest {

    /**
     * Used like KEYCODE_B: on the players a short press of A steps to the previous item and B to
     * the next, and a long press of either opens the same exit prompt.
     */
    private static final int A = KeyEvent.KEYCODE_SYSTEM_NAVIGATION_UP; // 280

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so the server answers from the shipped data before any activity
        // or service is built.
        AppHost.serve(AppHost.SHIPPED_DATA);
    }

    @Test
    public void loginScreenKeys() {
        // setup() takes the activity through create, start and resume, so its views are attached
        // and isShown can be true.
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        for (int id : new int[] {R.id.et_login_username, R.id.et_login_password, R.id.btn_login, R.id.btn_login_protocal}) {
            assertTrue(login.findViewById(id).isShown());
        }
        // A one-element array lets the anonymous receiver bump a count that the test then reads;
        // it counts local broadcasts sent under the stop-player action.
        final int[] stops = {0};
        LocalBroadcastManager.getInstance(login).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                stops[0]++;
            }
        }, new IntentFilter("livaiz_extra_action_stop_ijkplayer"));

        // a short back is swallowed; a long one asks for the intercom, cancel only closes
        press(login, KeyEvent.KEYCODE_BACK, false);
        // A single down with repeat 0, then up, must not finish the login screen.
        assertFalse(login.isFinishing());
        // A long back shows the intercom prompt, and cancel closes only the dialog.
        answer(longPress(login, KeyEvent.KEYCODE_BACK, R.string.jump_intercom), R.id.livaia_tv_cancel);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A long B shows the exit prompt; cancelling it neither finishes the screen nor sends a
        // stop broadcast.
        answer(longPress(login, KeyEvent.KEYCODE_B, R.string.prompt_exit_icm_entry_dialoge), R.id.livaia_tv_cancel);
        assertFalse(login.isFinishing());
        assertEquals(0, stops[0]);

        // Confirming the exit prompt is the one step here that leaves: exactly one stop broadcast,
        // an activity started with the convsingle action, and the screen finishing.
        answer(longPress(login, A, R.string.prompt_exit_icm_entry_dialoge), R.id.livaia_tv_delete_ok);
        assertEquals(1, stops[0]);
        // getNextStartedActivity takes the recorded intent off Robolectric's queue, so each call
        // sees the next start.
        assertEquals("com.fenrorex.tpen.convsingle", shadowOf(login).getNextStartedActivity().getAction());
        assertTrue(login.isFinishing());
    }

    @Test
    public void radioPlayerKeys() {
        ArrayList<RadikoFavoriteEntity> channels = new ArrayList<>();
        for (String id : new String[] {"101", "102", "201"}) {
            RadikoFavoriteEntity channel = new RadikoFavoriteEntity();
            channel.setFavoriteid(id);
            channel.setName("ch" + id);
            // Every channel is dated today.
            channel.setDay(LocalDate.now().toString());
            channel.setUrl("http://stream.example:8080/live/ch" + id + "/playlist.m3u8");
            channels.add(channel);
        }
        // One intent both hosts the service and launches the activity, so both see the same three
        // channels and start position 0.
        Intent launch = new Intent().putExtra("entityList", channels).putExtra("position", 0);
        ServiceController<RadikoAudioPlayService> service = AppHost.host(RadikoAudioPlayService.class, launch);
        // The binder comes from calling onBind directly, with no real connection.
        IRadikoAudioBinder binder = (IRadikoAudioBinder) service.get().onBind(null);
        Activity player = Robolectric.buildActivity(ProgramAvtivity.class, launch).setup().get();
        AppHost.deliverStarts(service);
        // Reused by skip, so a title on screen is not enough and the binder must also report
        // playing.
        Callable<Boolean> playing = binder::isPlaying;
        // Code 0 presses nothing and only waits for the first channel to show and play.
        skip(player, 0, "ch101", playing);

        // From ch101, B steps forward to ch102, and A then steps back to ch101.
        skip(player, KeyEvent.KEYCODE_B, "ch102", playing);
        skip(player, A, "ch101", playing);
        // after a long press is cancelled, short presses skip again
        answer(longPress(player, A, R.string.prompt_exit_icm_entry_dialoge), R.id.livaia_tv_cancel);
        // From the first of 101, 102 and 201, A wraps to the last, 201; this shows a cancelled
        // long press leaves short presses working.
        skip(player, A, "ch201", playing);
        // The binder reports the favourite id, not the channel name.
        assertEquals("201", binder.getPlayId());

        // Confirming the intercom prompt stops playback, starts the intercom action and finishes
        // the player.
        answer(longPress(player, KeyEvent.KEYCODE_BACK, R.string.jump_intercom), R.id.livaia_tv_delete_ok);
        assertFalse(binder.isPlaying());
        assertEquals("com.fenrorex.tpen.intercom", shadowOf(player).getNextStartedActivity().getAction());
        assertTrue(player.isFinishing());
    }

    @Test
    public void audioPlayerKeys() {
        ArrayList<MusicBean> tracks = new ArrayList<>();
        for (String id : new String[] {"5001", "5002", "5003"}) {
            MusicBean track = new MusicBean();
            track.setId(id);
            track.setName("track" + id);
            track.setCdnurl("http://stream.example:8080/vod/" + id + "/playlist.m3u8");
            tracks.add(track);
        }
        // The audio player reads its list from "audioItems", not "entityList".
        Intent launch = new Intent().putExtra("audioItems", tracks).putExtra("position", 0);
        ServiceController<BunchAudioPlayService> service = AppHost.host(BunchAudioPlayService.class, launch);
        IBunchAudioBinder binder = (IBunchAudioBinder) service.get().onBind(null);
        Activity player = Robolectric.buildActivity(BunchProgramActivity.class, launch).setup().get();
        AppHost.deliverStarts(service);
        Callable<Boolean> playing = binder::isPlaying;
        skip(player, 0, "track5001", playing);

        // A on the first track wraps to the last (5001 to 5003), and B on the last wraps to the
        // first (5003 to 5001).
        skip(player, A, "track5003", playing);
        skip(player, KeyEvent.KEYCODE_B, "track5001", playing);
        // back leaves the dialog open, so it closes only through a button that clears the long press
        Dialog dialog = longPress(player, KeyEvent.KEYCODE_B, R.string.prompt_exit_icm_entry_dialoge);
        // The back key goes to the dialog itself, not to the activity.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(dialog.isShowing());
        answer(dialog, R.id.livaia_tv_cancel);
        // After the cancel, B steps from 5001 to 5002, so short presses skip again.
        skip(player, KeyEvent.KEYCODE_B, "track5002", playing);
        assertEquals("5002", binder.getAudioId());

        // On the audio player, confirming the B prompt starts the convsingle action, stops
        // playback and finishes the screen.
        answer(longPress(player, KeyEvent.KEYCODE_B, R.string.prompt_exit_icm_entry_dialoge), R.id.livaia_tv_delete_ok);
        assertFalse(binder.isPlaying());
        assertEquals("com.fenrorex.tpen.convsingle", shadowOf(player).getNextStartedActivity().getAction());
        assertTrue(player.isFinishing());
    }

    /** A short press of the key (none for 0), then waits for the title of the item that plays. */
    private static void skip(Activity player, int code, String title, Callable<Boolean> playing) {
        // Code 0 skips the press, for the first wait after launch.
        if (code != 0) {
            press(player, code, false);
        }
        // The view is looked up once, and the lambda reads its current text on each check.
        TextView shown = player.findViewById(R.id.livaia_tv_title_text);
        // Both parts must hold, so a title set before playback starts does not end the wait.
        AppHost.waitUntil(title, () -> title.equals(shown.getText().toString()) && playing.call());
    }

    /** A press: a first down, twenty more repeats if long, then the release. */
    private static void press(Activity activity, int code, boolean longPress) {
        // The bound is 20 for a long press, so 21 downs go out with repeat counts 0 to 20 and then
        // one up; a short press sends one down with repeat 0.
        for (int repeat = 0; repeat <= (longPress ? 20 : 0); repeat++) {
            // Down time and event time are both 0; only the action, code and repeat count vary.
            activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, code, repeat));
        }
        activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, code, 0));
        // Idling runs the work the key handling posted before anything is asserted.
        AppHost.idle();
    }

    /**
     * Holds the key and returns the dialog it opened, after checking that exactly one appeared and
     * that it shows the given message.
     */
    private static Dialog longPress(Activity activity, int code, int message) {
        // The count is taken first, so dialogs left from earlier steps do not matter.
        int shown = ShadowDialog.getShownDialogs().size();
        press(activity, code, true);
        // one dialog for the whole hold
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        // The dialog just opened is the latest one Robolectric recorded.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The message is checked against the string resource, not against fixed text.
        assertEquals(activity.getString(message),
                ((TextView) dialog.findViewById(R.id.livaia_tv_dialog_message)).getText().toString());
        return dialog;
    }

    private static void answer(Dialog dialog, int button) {
        // If the dialog has no view with that id, findViewById returns null and the call throws.
        dialog.findViewById(button).performClick();
        // Idling lets the click's effects finish, such as the dialog closing or the activity being
        // started.
        AppHost.idle();
    }
}
