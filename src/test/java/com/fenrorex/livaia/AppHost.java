package com.fenrorex.livaia;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import server.AppServer;

/**
 * The host's part for tests and the start: the stand-in server behind the JVM proxy, the play
 * services built and handed to bindService / startService, and waits that idle the main looper.
 */
public final class AppHost {

    public static final File SHIPPED_DATA = new File("stubs/server/data.json");
    private static AppServer sServer;

    private AppHost() {
    }

    /** Serves the given data file; the app's fixed hosts reach it through the proxy setting. */
    public static synchronized AppServer serve(File dataFile) throws IOException {
        if (sServer != null) {
            sServer.stop();
        }
        sServer = AppServer.start(dataFile, 0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(sServer.getPort()));
        return sServer;
    }

    /** Builds the service and hands its binder to bindService of the plain intent and of launch's copy. */
    public static <S extends Service> ServiceController<S> host(Class<S> serviceClass, Intent... launches) {
        Application app = RuntimeEnvironment.getApplication();
        // every media url prepares after 100 ms and lasts a minute
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 100));
        ServiceController<S> controller = Robolectric.buildService(serviceClass).create();
        IBinder binder = controller.get().onBind(null);
        ComponentName name = new ComponentName(app, serviceClass);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, serviceClass), name, binder);
        for (Intent launch : launches) {
            Intent copy = new Intent(launch).setClass(app, serviceClass);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(copy, name, binder);
        }
        return controller;
    }

    /**
     * Passes the last intent given to startService for this service to its onStartCommand (the
     * players start after binding, and Robolectric lists bindService intents among started ones).
     */
    public static void deliverStarts(ServiceController<?> controller) {
        Application app = RuntimeEnvironment.getApplication();
        Intent start = null;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(controller.get().getClass().getName())) {
                start = intent;
            }
        }
        controller.get().onStartCommand(start, 0, 1);
        idle();
    }

    /** Runs the main looper's due tasks and the next frame, so lists lay out their rows. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Idles the main looper until the condition holds (requests run on RxJava's io threads). */
    public static void waitUntil(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
        fail("timed out waiting for " + what);
    }
}
