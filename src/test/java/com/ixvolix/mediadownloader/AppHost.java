/*
 * A test harness that sets up a Robolectric process the way a device would before MainActivity
 * runs, and then drives the app. A test calls startInstagram to serve a copy of stubs/site, then
 * prepare to reset library state and wire up providers and services, then launch. download and
 * runUntil then advance the main looper in step with real time while the download threads work.
 * Several kinds of static state outlive a single test in the same JVM: the server field, the
 * system properties set here, and FileDownloader's singletons. That is why startInstagram and
 * prepare reset them each time.
 */
package com.ixvolix.mediadownloader;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import androidx.core.content.FileProvider;

import com.ixvolix.mediadownloader.service.MyService;
import com.liulishuo.filedownloader.FileDownloadMessageStation;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.liulishuo.filedownloader.util.FileDownloadHelper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.function.BooleanSupplier;

import stubs.instagram.HostRouter;
import stubs.instagram.StubServer;

/**
 * The host's part, as Android does it, for the launcher and the tests: grants the storage
 * permissions, binds the services the app and FileDownloader bind, routes Instagram to the
 * stand-in server, launches MainActivity from the launcher intent and runs the main looper.
 */
public class AppHost {

    /**
     * The only running server. Each startInstagram call replaces it.
     */
    private static StubServer server;

    /**
     * Starts the stand-in Instagram server on a fresh copy of stubs/site and routes the app's
     * requests to it. Returns the copy, where a test may add pages.
     */
    public static File startInstagram() throws Exception {
        // Stops the earlier test's server so that only one serves at a time.
        if (server != null) server.stop();
        // A fresh temporary copy per call, so pages one test writes never reach the next.
        File site = Files.createTempDirectory("site").toFile();
        copy(new File("stubs/site"), site);
        // The site path is set before the server is built, and the address only afterwards,
        // because address() needs the built server. Keep this order if more settings are added.
        System.setProperty("instagram.stub.site", site.getPath());
        server = new StubServer();
        System.setProperty("instagram.stub.address", server.address());
        HostRouter.install();
        return site;
    }

    /** Writes a page of the stand-in site, for example page(site, "p/X", html). */
    public static void page(File site, String path, String html) throws Exception {
        // The path may hold slashes, and mkdirs creates every level. page(site, "p/X", html)
        // writes site/p/X/index.html and overwrites any page already there.
        File dir = new File(site, path);
        dir.mkdirs();
        Files.write(new File(dir, "index.html").toPath(), html.getBytes(StandardCharsets.UTF_8));
    }

    private static void copy(File from, File to) throws Exception {
        // Recurses into directories. The target is a fresh, empty temporary directory, so no copy
        // collides with an existing file.
        for (File f : from.listFiles()) {
            File target = new File(to, f.getName());
            if (f.isDirectory()) {
                target.mkdirs();
                copy(f, target);
            } else {
                Files.copy(f.toPath(), target.toPath());
            }
        }
    }

    /** Types the link on the download page, taps Download and runs until the result shows. */
    public static boolean download(MainActivity activity, String link) {
        ((EditText) activity.findViewById(R.id.et_path)).setText(link);
        activity.findViewById(R.id.bt_down).performClick();
        TextView user = activity.findViewById(R.id.home_username);
        // The result counts as shown once the username view is visible and non-empty. Returns
        // false if that does not happen within 60 s.
        return runUntil(() -> user.isShown() && user.getText().length() > 0);
    }

    /**
     * Grants the storage permissions, creates the manifest's content providers and registers the
     * services the app binds, as Android does when it starts the app's process. FileProvider's
     * cached roots and FileDownloader's downloads, undelivered messages and connection from an
     * earlier test are dropped first, as a new process would have none of them: a download still
     * running from that test would otherwise hold its file, and the same download here would
     * never start.
     */
    public static void prepare(boolean grant) {
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // The app context is set only if an earlier test in this JVM started FileDownloader. On
        // the first test there is nothing to drop.
        if (FileDownloadHelper.getAppContext() != null) {
            try {
                FileDownloader.getImpl().pauseAll();
                FileDownloader.getImpl().unBindService();
            } catch (RuntimeException e) {
                // the earlier test's application is gone
            }
            // A batch of download messages that the earlier test's main looper never handed over
            // would hold every later message back.
            FileDownloadMessageStation station = FileDownloadMessageStation.getImpl();
            ReflectionHelpers.<List<?>>getField(station, "disposingList").clear();
            ReflectionHelpers.<Queue<?>>getField(station, "waitingQueue").clear();
        }
        Application app = RuntimeEnvironment.getApplication();
        // Passing false lets a test run the app without the storage permissions.
        if (grant) {
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        try {
            // Every provider declared in the manifest is loaded by class name. Any failure is
            // rethrown as IllegalStateException, so the test fails during setup.
            for (ProviderInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                Robolectric.setupContentProvider(Class.forName(info.name).asSubclass(ContentProvider.class));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // The binder registered here is what bindService returns to the app for an intent naming
        // MyService.
        bind(app, MyService.class, Robolectric.buildService(MyService.class).create().get().onBind(null));
        ServiceController<FileDownloadService.SeparateProcessService> downloader =
                Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create();
        bind(app, FileDownloadService.SeparateProcessService.class, downloader.get().onBind(new Intent()));
        // Android runs that service in its own process, with its own message flow. Here both
        // sides share one JVM, and the service just took the flow over; hand the app's side back.
        MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
    }

    private static void bind(Application app, Class<?> service, IBinder binder) {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(app, service), new ComponentName(app, service), binder);
    }

    /** Launches MainActivity as the launcher does, or with the given intent, and runs it until it is idle. */
    public static ActivityController<MainActivity> launch(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        if (intent == null) {
            // A null intent means the launcher intent, which carries ACTION_MAIN and the launcher
            // category, as a tap on the icon would.
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        }
        // setup() runs the activity through create, start, postCreate, resume and visible.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        // Window focus is given by hand so that code waiting for it runs. Idling before and after
        // lets the work posted by each step finish.
        controller.get().onWindowFocusChanged(true);
        idle();
        return controller;
    }

    /**
     * Taps the item with the id in the popup menu just opened, as a finger does, and returns it;
     * returns null, and closes the menu, when the menu lacks it.
     */
    public static MenuItem tapPopupItem(int id) {
        idle();
        // Assumes the latest popup is the menu just opened and that its content is a ListView of
        // MenuItems; the casts fail otherwise.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            MenuItem item = (MenuItem) adapter.getItem(i);
            if (item.getItemId() == id) {
                // performItemClick goes through the list's item-click listener, the same path a
                // real tap takes.
                list.performItemClick(null, i, adapter.getItemId(i));
                idle();
                return item;
            }
        }
        popup.dismiss();
        return null;
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        // Runs only tasks that are already due; the looper's clock does not move.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper while background threads work, as a device's main thread does: what
     * they post runs within a millisecond, and the looper's clock moves on with real time. Stops
     * when the condition holds or 60 s pass.
     */
    public static boolean runUntil(BooleanSupplier condition) {
        return runUntil(condition, 60000);
    }

    /** The same, for at most the given milliseconds. */
    public static boolean runUntil(BooleanSupplier condition, long millis) {
        // Each pass advances the looper's clock by the real time elapsed since the last pass, so a
        // task posted 500 ms ahead runs after about 500 ms of real time. The condition is checked
        // after each advance.
        long last = System.currentTimeMillis();
        long end = last + millis;
        while (last < end) {
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                // An interrupt ends the wait and reports false.
                return false;
            }
        }
        return false;
    }
}
