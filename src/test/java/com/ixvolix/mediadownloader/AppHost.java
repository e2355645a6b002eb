package com.ixvolix.mediadownloader;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.ixvolix.mediadownloader.service.MyService;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.instagram.HostRouter;
import stubs.instagram.StubServer;

/**
 * The host's part, as Android does it, for the launcher and the tests: grants the storage
 * permissions, binds the services the app and FileDownloader bind, routes Instagram to the
 * stand-in server, launches MainActivity from the launcher intent and runs the main looper.
 */
public class AppHost {

    private static StubServer server;

    /** Starts the stand-in Instagram server once and routes the app's requests to it. */
    public static void startInstagram() throws Exception {
        if (server == null) {
            server = new StubServer();
            System.setProperty("instagram.stub.address", server.address());
            HostRouter.install();
        }
    }

    /** Grants the storage permissions and registers the services the app binds. */
    public static void prepare(boolean grant) {
        Application app = RuntimeEnvironment.getApplication();
        if (grant) {
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        bind(app, MyService.class, Robolectric.buildService(MyService.class).create().get().onBind(null));
        ServiceController<FileDownloadService.SeparateProcessService> downloader =
                Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create();
        bind(app, FileDownloadService.SeparateProcessService.class, downloader.get().onBind(new Intent()));
    }

    private static void bind(Application app, Class<?> service, IBinder binder) {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(app, service), new ComponentName(app, service), binder);
    }

    /** Launches MainActivity as the launcher does, or with the given intent, and runs it until it is idle. */
    public static ActivityController<MainActivity> launch(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        if (intent == null) {
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        controller.get().onWindowFocusChanged(true);
        idle();
        return controller;
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper while background threads work, moving its clock on as real time
     * passes, until the condition holds or 20 s pass.
     */
    public static boolean runUntil(BooleanSupplier condition) {
        return runUntil(condition, 20000);
    }

    /** The same, for at most the given milliseconds. */
    public static boolean runUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }
}
