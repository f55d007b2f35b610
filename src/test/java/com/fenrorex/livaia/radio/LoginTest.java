/*
 * Exercises the login screen against the test server. signIn fills the two fields, clicks login
 * and polls until either the button leaves its in-progress label, when only a toast is expected,
 * or an activity start is recorded. It then checks which class was started. One test serves a copy
 * of the shipped data with an added paid-up account and checks what a successful sign-in saves.
 * The other serves the shipped data unchanged and walks through empty fields, a wrong password, an
 * overdue account and the protocol link.
 */
package com.fenrorex.livaia.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.fenrorex.livaia.AppHost;
import com.fenrorex.livaia.R;
import com.fenrorex.livaia.activity.AccountOverdueActivity;
import com.fenrorex.livaia.activity.LiveChannalActivity;
import com.fenrorex.livaia.activity.LoginActivity;
import com.fenrorex.livaia.activity.WebActivity;
import com.fenrorex.livaia.database.RadikoFavoriteDbHelper;
import com.fenrorex.livaia.entity.RadikoFavoriteEntity;
import com.fenrorex.livaia.utils.LoginResUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Sign in and the answers it branches on. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Each test builds its own activity before calling signIn.
     */
    private LoginActivity login;

    /** Types the account and password and presses login; null when only a toast is expected. */
    private Intent signIn(String name, String password, String startedClass) {
        ((EditText) login.findViewById(R.id.et_login_username)).setText(name);
        ((EditText) login.findViewById(R.id.et_login_password)).setText(password);
        // The click only starts the request; the answer arrives later, so the wait below is
        // needed.
        login.findViewById(R.id.btn_login).performClick();
        // A one-element array lets the lambda keep the intent it found.
        final Intent[] next = {null};
        // Example: with a wrong password no activity starts, and the wait ends once the button
        // text is no longer login_doing (back to "ログイン").
        AppHost.waitUntil("answer to login", () -> startedClass == null
                ? !login.getString(R.string.login_doing).equals(((Button) login.findViewById(R.id.btn_login)).getText().toString())
                : (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        // The expected class is null when no start should happen.
        assertEquals(startedClass, next[0] == null ? null : next[0].getComponent().getClassName());
        return next[0];
    }

    @Test
    public void signInStoresLoginAndFavourites() throws Exception {
        // a paid-up account of this test's own (the shipped data has none)
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(AppHost.SHIPPED_DATA.toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        // JsonParser parses leniently, so single quotes and unquoted names are accepted. The
        // validity is far in the future, so the account counts as paid up.
        data.getAsJsonArray("accounts").add(JsonParser.parseString(
                "{username:'paid@mail.example',password:'paid9999',validity:'2999-01-01 00:00:00',favorites:['102','201']}"));
        // The changed data goes to a temporary file, and the shipped file is left as it is.
        File file = tmp.newFile("data.json");
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        AppHost.serve(file);
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        // A successful sign-in opens LiveChannalActivity and finishes the login screen.
        signIn("paid@mail.example", "paid9999", LiveChannalActivity.class.getName());
        assertTrue(login.isFinishing());
        assertTrue(LoginResUtil.getHasLogin(login));
        assertEquals("paid@mail.example", LoginResUtil.getLoginRes(login).getUsername());
        assertEquals("2999-01-01 00:00:00", LoginResUtil.getLoginRes(login).getValidityDay());
        // the password goes out as md5(password + "forcetech") in the POST's form body (the server
        // reads it from there only), and is not kept on the device
        assertEquals("", LoginResUtil.getLoginRes(login).getPassword());
        // The account lists only the ids 102 and 201; the saved rows keep that order and get their
        // names and urls from the channel data.
        List<RadikoFavoriteEntity> saved = RadikoFavoriteDbHelper.INSTANCE(login).queryAll();
        assertEquals(2, saved.size());
        assertEquals("102", saved.get(0).getFavoriteid());
        assertEquals("ゆきぐにFM", saved.get(0).getName());
        assertEquals("201", saved.get(1).getFavoriteid());
        assertEquals("http://stream.example:8080/live/ch201/playlist.m3u8", saved.get(1).getUrl());
    }

    @Test
    public void emptyFieldsWrongPasswordOverdueAndProtocol() throws Exception {
        AppHost.serve(AppHost.SHIPPED_DATA);
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        signIn("", "demo1234", null);
        assertEquals(login.getString(R.string.please_input_account), ShadowToast.getTextOfLatestToast());
        // A password of one space gets the same toast as an empty one.
        signIn("demo.user@mail.example", " ", null);
        assertEquals(login.getString(R.string.please_input_password), ShadowToast.getTextOfLatestToast());

        // 2: wrong password
        signIn("demo.user@mail.example", "demo12345", null);
        assertEquals(login.getString(R.string.error_login), ShadowToast.getTextOfLatestToast());
        // After a failure the button shows its normal label again.
        assertEquals("ログイン", ((Button) login.findViewById(R.id.btn_login)).getText().toString());
        // A failed sign-in saves no favourites.
        assertTrue(RadikoFavoriteDbHelper.INSTANCE(login).queryAll().isEmpty());

        // 3: the account's validity is past
        signIn("demo.user@mail.example", "demo1234", AccountOverdueActivity.class.getName());
        // An overdue account opens AccountOverdueActivity but neither finishes the login screen
        // nor marks the user as logged in.
        assertTrue(!login.isFinishing() && !LoginResUtil.getHasLogin(login));

        // The protocol button opens WebActivity with flag "0".
        login.findViewById(R.id.btn_login_protocal).performClick();
        Intent web = shadowOf(login).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("0", web.getStringExtra("flag"));
    }
}
