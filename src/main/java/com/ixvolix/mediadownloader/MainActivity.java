/*
 * Runs the main screen of a media downloader. Once storage permissions are granted, it creates the
 * working folders, binds MyService and builds a two-page pager with the download page first and
 * the media list second. Links reach the download page in three ways: a text/plain share at
 * launch, a share delivered through onNewIntent, or an http link read from the clipboard after a
 * window focus change. Each link is handed over by setting DownloadFragment's path field and
 * clicking its download button. Many fields are static so other classes can reach them. A finished
 * parse resets the pager to the download page and reloads the list through the handler.
 */
package com.ixvolix.mediadownloader;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.ixvolix.mediadownloader.ads.AdSnowActivity;
import com.ixvolix.mediadownloader.ads.AdUnitIds;
import com.ixvolix.mediadownloader.base.ActivityRegistry;
import com.ixvolix.mediadownloader.base.BaseActivity;
import com.ixvolix.mediadownloader.base.CrashLogger;
import com.ixvolix.mediadownloader.base.MediaUtils;
import com.ixvolix.mediadownloader.base.Tracker;
import com.ixvolix.mediadownloader.common.MyView.ViewPager.NoScrollViewPager;
import com.ixvolix.mediadownloader.common.util.ThemeUtils;
import com.ixvolix.mediadownloader.down.fragment.DownloadFragment;
import com.ixvolix.mediadownloader.instagram.InstagramPageParser;
import com.ixvolix.mediadownloader.list.fragment.AlbumListAdapter;
import com.ixvolix.mediadownloader.list.fragment.MediaListFragment;
import com.ixvolix.mediadownloader.service.MyService;
import com.ixvolix.mediadownloader.snowingview.widgets.SnowingView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity
        implements InstagramPageParser.ParseCallback, MediaListFragment.OnAdapterReadyListener {

    public  static Activity       activity;
    public  static ImageView      myImageView;
    private static RadioButton    downloadTab;
    private static RadioButton    listTab;
    public  static int            screenWidth;
    public static File         filesDir;
    public static Intent       launchIntent;
    public static String       packageName;
    public static String       localClassName;
    public static int          running;
    public static String       sharedText;
    private static NoScrollViewPager viewPager;
    private MainPagerAdapter   pagerAdapter;
    private List<Fragment>     fragments;
    private Intent             serviceIntent;
    private MyService          service;
    public static ClipboardManager clipboardManager;
    private boolean hasSharedText = false;
    private AlbumListAdapter        listAdapter    = null;
    private SnowingView             snowingView;
    private int                     backPressCount;
    /**
     * Runs on the main looper, so onParseComplete can be called from any thread and the view
     * updates still happen on the UI thread. Only message 1 is acted on: it returns to page 0,
     * calls ActivityRegistry.finishAll, checks the download tab, shows myImageView again and
     * reloads the list.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            if (message.what != 1) return;
            viewPager.setCurrentItem(0);
            ActivityRegistry.finishAll();
            downloadTab.setChecked(true);
            myImageView.setVisibility(View.VISIBLE);
            refreshList();
        }
    };
    /**
     * Once bound, the service's clipboard monitor is started at once. A disconnect clears the
     * reference so a stale service is not used.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            service = ((MyService.LocalBinder) iBinder).getService();
            service.startClipboardMonitor();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            service = null;
        }
    };

    // ── Initialization ────────────────────────────────────────────────────────

    private void initialize() {
        Intent intent = getIntent();
        String action = intent.getAction();
        String type   = intent.getType();

        // The screen size is read only for the log line below.
        WindowManager wm = getWindowManager();
        int w = wm.getDefaultDisplay().getWidth();
        int h = wm.getDefaultDisplay().getHeight();

        CrashLogger.writeLogSeparator();
        // The log line takes appVersion before it is refreshed from the package manager further
        // down, so in a fresh process it shows the field's default.
        CrashLogger.writeCrashLog("系统信息(App Version " + MediaDownloaderApplication.appVersion
                + "," + "Model " + Build.MODEL + "," + "OS " + Build.VERSION.SDK_INT
                + "," + "Screen " + w + "*" + h + ","
                + "language " + MediaDownloaderApplication.countryCode + "）");

        // mkdir makes only the last folder level, so the parent folder must already exist.
        File downloadDir = new File(MediaUtils.getDownloadDir(this) + "/mediaDownloader/");
        if (!downloadDir.exists()) downloadDir.mkdir();

        File userFilesDir = new File(getApplicationContext().getFilesDir() + "/mediaDownloaderUser/");
        if (!userFilesDir.exists()) userFilesDir.mkdir();

        // Must run first, because viewPager, downloadTab and snowingView's sibling views are
        // looked up there and used below.
        initWidgets();
        bindMyService();
        Tracker.init(this);
        // Set to 1 here and back to 0 in onDestroy, so other classes can tell whether the main
        // screen is alive.
        running   = 1;
        fragments = new ArrayList<>();

        DownloadFragment downloadFragment = new DownloadFragment();
        // Both fragments get callbacks that open the same interstitial ad screen.
        downloadFragment.setCallback(() -> showDownloadAd());

        MediaListFragment listFragment = new MediaListFragment();
        listFragment.setAdClickListener(() -> showListAd());

        fragments.add(downloadFragment);
        fragments.add(listFragment);

        // The list order fixes the page indices: 0 is the download page and 1 is the list. The tab
        // listeners and the handler depend on these indices.
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        downloadTab.setChecked(true);
        // With only two pages, a limit of 1 keeps both fragments alive while the other page is
        // shown.
        viewPager.setOffscreenPageLimit(1);

        setTabListeners();

        try {
            MediaDownloaderApplication.appVersion =
                    getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The shared text is only stored here. checkClipboard submits it after the window gains
        // focus, once the download page's views exist.
        if (Intent.ACTION_SEND.equals(action) && type != null && "text/plain".equals(type)) {
            sharedText    = intent.getStringExtra(Intent.EXTRA_TEXT);
            hasSharedText = true;
        }

        snowingView = findViewById(R.id.snowview);
        snowingView.setSnowflakeCount(40);
    }

    /**
     * Does nothing until the list fragment has passed its adapter through onAdapterReady. The data
     * is reloaded before notifyDataSetChanged so the adapter shows the new entries.
     */
    private void refreshList() {
        if (listAdapter != null) {
            MediaListFragment.loadMediaList();
            listAdapter.notifyDataSetChanged();
        }
    }

    private void checkClipboard() {
        try {
            // A pending share takes priority over the clipboard. The flag is cleared so the share
            // is submitted only once.
            if (hasSharedText) {
                DownloadFragment.pathEditText.setText(sharedText);
                DownloadFragment.downloadButton.performClick();
                hasSharedText = false;
                return;
            }

            clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboardManager == null) return;
            ClipData clipData = clipboardManager.getPrimaryClip();
            if (clipData == null) return;

            // A clip with no text makes getText return null, and the resulting exception is caught
            // by the outer catch.
            String clipText = clipData.getItemAt(0).getText().toString();
            sharedText = clipText;
            if (!clipText.contains("http")) return;

            sharedText = sharedText.substring(sharedText.lastIndexOf("https:"));

            // info.txt holds the last link taken from the clipboard, so it is not parsed twice
            String lastSaved = "";
            File infoFile = new File(filesDir, "info.txt");
            if (infoFile.exists() && infoFile.length() > 0) {
                try {
                    FileInputStream fis  = new FileInputStream(infoFile);
                    BufferedReader  br   = new BufferedReader(new InputStreamReader(fis));
                    lastSaved = br.readLine();
                    br.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Focus changes often, so this check stops the same clipboard link from being
            // submitted again and again.
            if (lastSaved.equals(sharedText)) return;

            try {
                // The file is overwritten with the new link before submitting, so it is remembered
                // even if parsing fails.
                FileOutputStream out = new FileOutputStream(new File(filesDir, "info.txt"));
                out.write(sharedText.getBytes());
                out.close();
                DownloadFragment.pathEditText.setText(sharedText);
                DownloadFragment.downloadButton.performClick();
                try {
                    CrashLogger.writeCrashLog("下载页面-App启动解析方法");
                } catch (OutOfMemoryError oom) {
                    oom.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The list tab hides myImageView, and the handler shows it again when it returns to page 0.
     */
    private void setTabListeners() {
        downloadTab.setOnClickListener(v -> viewPager.setCurrentItem(0));
        listTab.setOnClickListener(v -> {
            try {
                if (viewPager != null) {
                    viewPager.setCurrentItem(1);
                    myImageView.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    private void bindMyService() {
        try {
            // The null check binds only once per activity instance, even if this is called again.
            if (serviceIntent == null) {
                serviceIntent = new Intent(this, MyService.class);
                bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initWidgets() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;

        filesDir       = getFilesDir();
        packageName    = getPackageName();
        localClassName = getLocalClassName();
        downloadTab    = findViewById(R.id.rb_down);
        listTab        = findViewById(R.id.rb_list);
        downloadTab.setTypeface(MediaDownloaderApplication.typeface);
        listTab.setTypeface(MediaDownloaderApplication.typeface);
        myImageView = findViewById(R.id.btn_my);
        viewPager   = findViewById(R.id.myViewPager);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        launchIntent = getIntent();
    }

    /**
     * Pauses the snow animation and opens the ad with request code 111. onActivityResult matches
     * that code to resume the snow. showListAd does the same thing.
     */
    private void showDownloadAd() {
        Intent intent = new Intent(getApplicationContext(), AdSnowActivity.class);
        intent.putExtra(AdSnowActivity.appKeyExtra, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
        intent.putExtra(AdSnowActivity.adKeyExtra, AdUnitIds.getInterstitialAdUnitId());
        intent.putExtra(AdSnowActivity.colorKeyExtra, "#00ffffff");
        snowingView.pause();
        startActivityForResult(intent, 111);
        overridePendingTransition(R.anim.alp_in, R.anim.alp_out);
    }

    private void showListAd() {
        Intent intent = new Intent(getApplicationContext(), AdSnowActivity.class);
        intent.putExtra(AdSnowActivity.appKeyExtra, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
        intent.putExtra(AdSnowActivity.adKeyExtra, AdUnitIds.getInterstitialAdUnitId());
        intent.putExtra(AdSnowActivity.colorKeyExtra, "#00ffffff");
        snowingView.pause();
        startActivityForResult(intent, 111);
        overridePendingTransition(R.anim.alp_in, R.anim.alp_out);
    }

    /**
     * The whole setup in initialize runs only after both storage permissions are granted. If they
     * are denied, the activity closes.
     */
    private void requestStoragePermissions() {
        checkPermissions("Permission：", new PermissionCallback() {
            @Override
            public void onGranted() {
                initialize();
            }

            @Override
            public void onDenied() {
                finish();
            }
        }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Until both permissions are held, focus changes skip the clipboard check. This also stops it
     * from running before initialize has set filesDir.
     */
    private void checkClipboardIfPermitted() {
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (hasAllPermissions(perms)) checkClipboard();
    }

    // ── Overrides ─────────────────────────────────────────────────────────────

    @Override
    public void onParseComplete(String result) {
        // The result string is not used. Only a message is posted for the main-thread handler.
        handler.sendEmptyMessage(1);
    }

    @Override
    public void onAdapterReady(AlbumListAdapter adapter) {
        listAdapter = adapter;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only code 111 is handled, which is the request code both ad launches use.
        if (requestCode == 111) snowingView.resume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so that the inflated
        // layout uses it.
        activity = this;
        ThemeUtils.applyTheme(this, MediaDownloaderApplication.themeIndex);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.relative_main);
        // A zero delay still defers the permission request until after onCreate returns.
        new Handler(Looper.getMainLooper()).postDelayed(() -> requestStoragePermissions(), 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the running flag, unbinds the service and ends the whole process. If
        // unbindService throws, System.exit is skipped.
        running = 0;
        try {
            unbindService(serviceConnection);
            System.exit(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Counts only Back presses, and is never reset. The first shows the hint, the second
        // finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backPressCount++;
            if (backPressCount == 1) Toast.makeText(this, R.string.exit_hint, Toast.LENGTH_SHORT).show();
            if (backPressCount == 2) finish();
        }
        return false;
    }

    @Override
    public void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        // Replaces the stored intent so that later getIntent calls return this share and not the
        // launch intent.
        setIntent(newIntent);
        Intent intent = getIntent();
        String action = intent.getAction();
        String type   = intent.getType();

        if (Intent.ACTION_SEND.equals(action) && type != null && "text/plain".equals(type)) {
            sharedText    = newIntent.getStringExtra(Intent.EXTRA_TEXT);
            hasSharedText = true;
            // If the download page is ready, the link is submitted now. Otherwise hasSharedText
            // stays set and checkClipboard submits it on the next focus change.
            if (DownloadFragment.pathEditText != null) {
                DownloadFragment.pathEditText.setText(sharedText);
                DownloadFragment.downloadButton.performClick();
                hasSharedText = false;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // needsRefresh is set elsewhere and cleared here, so each request causes only one reload.
        if (MediaDownloaderApplication.needsRefresh) {
            refreshList();
            MediaDownloaderApplication.needsRefresh = false;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs on both gaining and losing focus. The info.txt check in checkClipboard removes
        // repeated submissions.
        new Handler(Looper.getMainLooper()).postDelayed(() -> checkClipboardIfPermitted(), 0);
    }
}
