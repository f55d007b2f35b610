/*
 * Calls HttpApi methods directly, with no activity, against the server AppHost starts from the
 * shipped data, and checks each reply: raw bodies by substring, parsed responses by their fields.
 * The test has no Robolectric runner and checks server state only through the AppServer it is
 * given, here its bindings.
 */
package com.fenrorex.livaia.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenrorex.livaia.AppHost;
import com.fenrorex.livaia.http.HttpApi;
import com.fenrorex.livaia.response.FavoriteResponse;
import com.fenrorex.livaia.response.LoginRes;
import com.fenrorex.livaia.response.WebRes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import server.AppServer;

/** The HttpApi calls no screen makes reach the server and parse its answers. */
public class ServerCallsTest {

    /**
     * An account in the shipped data, used for every per-user call.
     */
    private static final String USER = "demo.user@mail.example";

    @Test
    public void callsWithNoScreen() throws Exception {
        AppServer server = AppHost.serve(AppHost.SHIPPED_DATA);

        // blockingFirst waits for the observable's first item. The validity check answers success
        // 0 for this user and serial, binding answers 1, and the server then holds exactly that
        // one user-to-serial pair.
        assertTrue(HttpApi.getValidity(USER, "SN-1").blockingFirst().string().contains("\"success\":0"));
        assertTrue(HttpApi.bindDevice(USER, "SN-1").blockingFirst().string().contains("\"success\":1"));
        assertEquals(Collections.singletonMap(USER, "SN-1"), server.getBindings());
        assertTrue(HttpApi.livaiaProgramListTime().blockingFirst().string().contains("2024-04-22"));

        FavoriteResponse favorites = HttpApi.favoritelist().blockingFirst();
        List<String> ids = new ArrayList<>();
        // Ids are collected in the order the reply lists them, so the string comparison also
        // checks that order.
        for (LoginRes.FavoriteBean.CategoryBean channel : favorites.getCategory()) {
            ids.add(channel.getId());
        }
        assertEquals(1, favorites.getSuccess());
        assertEquals("[101, 201, 301]", ids.toString());

        WebRes help = HttpApi.redikoHelp(USER, "help").blockingFirst();
        assertEquals("1", help.getResult());
        assertEquals("file:///android_asset/html/help/index.html", help.getAbout());
        assertEquals("file:///android_asset/html/Instructions/index.html",
                HttpApi.useInstruction().blockingFirst().getAbout());

        // a remark adds the notices meant for it
        assertEquals(2, HttpApi.radikoNotice(USER, "radiko").blockingFirst().getNewslist().size());
        assertEquals("【新着】ライブ配信が始まりました。",
                HttpApi.radikoNotice(USER, "livaia").blockingFirst().getNewslist().get(2).getContent());
    }
}
