/*
 * Robolectric tests that drive the radio screens against the shipped data that AppHost serves.
 * Each test opens one screen through open() and checks its views, then reads the activity it
 * started, and that activity's extras, through next(). setUp runs before every test and stores a
 * signed-in LoginRes. Favourites are written straight into RadikoFavoriteDbHelper with save() and
 * read back with saved(), so a test can seed the database and check it around the clicks. rows()
 * and press() go through AppHost's wait and idle calls, so lists that load later, and work that a
 * click starts, are done before anything is asserted.
 */
package com.fenrorex.livaia.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrorex.livaia.AppHost;
import com.fenrorex.livaia.R;
import com.fenrorex.livaia.activity.AccountOverdueActivity;
import com.fenrorex.livaia.activity.LiveChannalActivity;
import com.fenrorex.livaia.activity.PolicyActivity;
import com.fenrorex.livaia.activity.ProgramAvtivity;
import com.fenrorex.livaia.activity.RadikoChannelListActivity;
import com.fenrorex.livaia.activity.UserInfoActivity;
import com.fenrorex.livaia.activity.WebActivity;
import com.fenrorex.livaia.database.RadikoFavoriteDbHelper;
import com.fenrorex.livaia.entity.RadikoFavoriteEntity;
import com.fenrorex.livaia.fragment.AreaFragment;
import com.fenrorex.livaia.fragment.LiveFragment;
import com.fenrorex.livaia.response.LoginRes;
import com.fenrorex.livaia.service.RadikoAudioPlayService;
import com.fenrorex.livaia.utils.LoginResUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Radio home, areas, channels, favourites, my page, payment, policy. */
@RunWith(RobolectricTestRunner.class)
public class RadioScreensTest {

    /**
     * The activity opened last by open(). text() and next() always read this one, so the
     * WebActivity pages that myPage builds directly never replace it.
     */
    private Activity screen;

    @Before
    public void setUp() throws Exception {
        AppHost.serve(AppHost.SHIPPED_DATA);
        // The stored login is what the screens show back: UserInfoActivity and
        // AccountOverdueActivity print "ID:" plus this username, and the validity screen shows
        // only its date part, "2999-01-01".
        LoginRes login = new LoginRes();
        login.setUsername("paid@mail.example");
        login.setValidityDay("2999-01-01 00:00:00");
        LoginResUtil.setLoginRes(RuntimeEnvironment.getApplication(), login);
    }

    /**
     * Sets the component on the caller's intent, so AppHost.host and the activity both get the
     * same intent with its extras. Robolectric's setup() then takes the activity through create,
     * start and resume before it is returned.
     */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), type);
        AppHost.host(RadikoAudioPlayService.class, intent);
        screen = Robolectric.buildActivity(type, intent).setup().get();
        return type.cast(screen);
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Takes the next started activity from the shadow's queue, so each call uses up one start and
     * calls must follow the order of the clicks. If nothing was started, the intent is null and
     * getComponent fails the test.
     */
    private Intent next(Class<?> type) {
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Waits until the list has exactly count child views, so a test that passes a count different
     * from what loads waits on that condition instead of failing an assertion.
     */
    private RecyclerView rows(int id, int count) {
        RecyclerView list = screen.findViewById(id);
        AppHost.waitUntil(count + " rows", () -> list.getChildCount() == count);
        return list;
    }

    /**
     * Clicks the view with this id inside the row-th child, then calls AppHost.idle, so the toast
     * and database change that the click causes can be checked on the next line.
     */
    private static void press(RecyclerView list, int row, int id) {
        View view = list.getChildAt(row).findViewById(id);
        view.setPressed(true);
        view.performClick();
        AppHost.idle();
    }

    /**
     * Every entity gets sort 1 and a stream url built from its id; for example "202" gives
     * ".../live/ch202/playlist.m3u8".
     */
    private static void save(String... ids) {
        for (String id : ids) {
            RadikoFavoriteEntity entity = new RadikoFavoriteEntity();
            entity.setFavoriteid(id);
            entity.setSort(1);
            entity.setUrl("http://stream.example:8080/live/ch" + id + "/playlist.m3u8");
            RadikoFavoriteDbHelper.INSTANCE(RuntimeEnvironment.getApplication()).insert(entity);
        }
    }

    /**
     * Ids in the order that queryAll returns them, which the assertions compare as a list.
     */
    private static List<String> saved() {
        List<String> ids = new ArrayList<>();
        for (RadikoFavoriteEntity e : RadikoFavoriteDbHelper.INSTANCE(RuntimeEnvironment.getApplication()).queryAll()) {
            ids.add(e.getFavoriteid());
        }
        return ids;
    }

    /**
     * The "entityList" extra must be a serialized List of RadikoFavoriteEntity; any other element
     * type fails the cast.
     */
    private static List<String> channelIds(Intent intent) {
        List<String> ids = new ArrayList<>();
        for (Object e : (List<?>) intent.getSerializableExtra("entityList")) {
            ids.add(((RadikoFavoriteEntity) e).getFavoriteid());
        }
        return ids;
    }

    @Test
    public void radioHomeAndAreas() {
        // With no extras, the home screen must hold LiveFragment in fl_content. Clicking the area
        // tab swaps it for AreaFragment.
        FragmentActivity home = open(LiveChannalActivity.class, new Intent());
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.fl_content) instanceof LiveFragment);
        AppHost.waitUntil("notice", () -> text(R.id.tv_marquee_title_text).startsWith("【お知らせ】"));
        assertTrue(text(R.id.tv_marquee_title_text).contains("【メンテナンス】"));
        home.findViewById(R.id.iv_title_right_icon).performClick();
        next(UserInfoActivity.class);

        home.findViewById(R.id.tv_nav_area).performClick();
        AppHost.idle();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.fl_content) instanceof AreaFragment);
        ListView areas = home.findViewById(R.id.lv_area_listView);
        // The regions arrive later, so the count is waited for. In this data, position 1 is 関東
        // with id "2" and position 2 is 関西.
        AppHost.waitUntil("regions", () -> areas.getCount() == 3);
        assertEquals("関西", areas.getItemAtPosition(2));
        shadowOf(areas).performItemClick(1);
        Intent channels = next(RadikoChannelListActivity.class);
        assertEquals("2", channels.getStringExtra("id"));
        assertEquals("関東", channels.getStringExtra("name"));
    }

    @Test
    public void channelsOfAnArea() {
        save("202");
        open(RadikoChannelListActivity.class, new Intent().putExtra("id", "2").putExtra("name", "関東"));
        assertEquals("関東", text(R.id.livaia_tv_title_text));
        RecyclerView list = rows(R.id.rc_radiko_channel_recyclerView, 3);
        // sorted by the server's sort (201, 202, 203); the stored favourite ticked
        boolean[] ticked = {false, true, false};
        // The loop pairs each row's checkbox with ticked[i], so only row 1, channel 202, may be
        // checked.
        for (int i = 0; i < 3; i++) {
            assertEquals(ticked[i], ((CheckBox) list.getChildAt(i).findViewById(R.id.cb_like_item_islike)).isChecked());
        }
        // Ticking 203 adds it and unticking 202 removes it; each shows its own toast, and saved()
        // then holds only "203".
        press(list, 2, R.id.cb_like_item_islike);
        assertEquals(screen.getString(R.string.favorite_success), ShadowToast.getTextOfLatestToast());
        press(list, 1, R.id.cb_like_item_islike);
        assertEquals(screen.getString(R.string.delete_favorite), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("203"), saved());

        // Clicking row 1 hands over all three channels in list order, with position 1 pointing at
        // the clicked one.
        list.getChildAt(1).performClick();
        Intent play = next(ProgramAvtivity.class);
        assertEquals(Arrays.asList("201", "202", "203"), channelIds(play));
        assertEquals(1, play.getIntExtra("position", -1));
        // the channels handed on are ticked as they now stand
        List<?> handed = (List<?>) play.getSerializableExtra("entityList");
        assertFalse(((RadikoFavoriteEntity) handed.get(1)).getIsFavorite());
        assertTrue(((RadikoFavoriteEntity) handed.get(2)).getIsFavorite());
    }

    @Test
    public void favouriteChannels() {
        // With 101 and 301 stored, the live list shows two rows. Unticking row 0 removes 101, so
        // the list shrinks to one row, and clicking that row hands over only 301 at position 0.
        save("101", "301");
        open(LiveChannalActivity.class, new Intent());
        RecyclerView list = rows(R.id.rc_live_recyclerView, 2);
        press(list, 0, R.id.cb_like_item_islike);
        assertEquals(Arrays.asList("301"), saved());
        rows(R.id.rc_live_recyclerView, 1).getChildAt(0).performClick();
        Intent play = next(ProgramAvtivity.class);
        assertEquals(Arrays.asList("301"), channelIds(play));
        assertEquals(0, play.getIntExtra("position", -1));
    }

    @Test
    public void myPage() throws Exception {
        open(UserInfoActivity.class, new Intent());
        assertEquals("ID:paid@mail.example", text(R.id.tv_userinfo_username));
        assertEquals("2999-01-01", text(R.id.tv_userinfo_validity));
        screen.findViewById(R.id.btn_userinfo_buy).performClick();
        next(AccountOverdueActivity.class);
        // The two rows open WebActivity on local asset pages. Opening the asset proves the file
        // exists, because AssetManager.open throws IOException if it is missing.
        String[] pages = {"Instructions", "help"};
        int[] rows = {R.id.tv_userinfo_use_desc, R.id.tv_userinfo_help};
        for (int i = 0; i < 2; i++) {
            screen.findViewById(rows[i]).performClick();
            Intent web = next(WebActivity.class);
            Activity page = Robolectric.buildActivity(WebActivity.class, web).setup().get();
            String url = shadowOf((WebView) page.findViewById(R.id.livaia_web_view)).getLastLoadedUrl();
            assertEquals("file:///android_asset/html/" + pages[i] + "/index.html", url);
            page.getAssets().open("html/" + pages[i] + "/index.html").close();
        }
    }

    @Test
    public void payment() {
        open(AccountOverdueActivity.class, new Intent());
        assertEquals("ID:paid@mail.example", text(R.id.tv_buy_username));
        // The payment text arrives after the screen opens, so the test waits for it to be
        // non-empty before comparing the whole sentence.
        AppHost.waitUntil("payment text", () -> text(R.id.tv_buy_desc).length() > 0);
        assertEquals("QRコードを読み取ってお支払いください。お支払い後、有効期限が1年間延長されます。", text(R.id.tv_buy_desc));
        assertEquals("通信環境の良い場所でご利用ください。", text(R.id.tv_buy_network));
    }

    @Test
    public void policy() {
        // Without languageId the screen shows the privacy policy; with languageId "2" it shows the
        // terms of use.
        open(PolicyActivity.class, new Intent());
        AppHost.waitUntil("policy 1", () -> text(R.id.tv_plicy).startsWith("プライバシーポリシー\n"));
        open(PolicyActivity.class, new Intent().putExtra("languageId", "2"));
        AppHost.waitUntil("policy 2", () -> text(R.id.tv_plicy).startsWith("利用規約\n"));
    }
}
