/*
 * Shows one full-screen interstitial ad over a solid background and then closes. onCreate reads
 * the ad unit id and a background color from the launching intent, sizes the window to the display
 * and starts a short worker thread. That thread posts message 2 to a main-looper handler, which
 * builds the ad and requests it; when the ad loads it is shown and the activity finishes at once.
 * Back press, the back key and an exception while showing also end the activity, and onDestroy
 * clears queued messages and drops the ad.
 */
package com.ixvolix.mediadownloader.ads;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.ixvolix.mediadownloader.R;

import java.util.Random;

public class AdSnowActivity extends Activity {

    /**
     * Intent extra keys a launcher must fill. The color value goes straight to Color.parseColor in
     * onCreate, so a missing or unparsable string throws there.
     */
    public static String appKeyExtra = "getappkey";
    public static String adKeyExtra = "getadkey";
    public static String colorKeyExtra = "getcolor";
    private RelativeLayout rootLayout;


    /**
     * Set from the intent in onCreate before the worker thread is started, so loadAndShowAd always
     * sees the intent value.
     */
    private String adUnitId = "";

    private InterstitialAd interstitialAd;

    @Override
    public void onBackPressed() {
        closeAd();
    }

    private Handler handler;

    public AdSnowActivity() {
        new Random();
        // Bound to the main looper, so loadAndShowAd and the ad calls inside it run on the UI
        // thread even though the messages come from a worker thread.
        handler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Only what value 2 does anything; 0 and 1 are received and dropped.
                switch (msg.what) {
                    case 0:
                        break;

                    case 1:


                        break;

                    case 2:
                        loadAndShowAd();
                        break;
                }
            }
        };
    }

    private void loadAndShowAd() {
        MobileAds.initialize(this);
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(adUnitId);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // Every failure immediately requests another ad, with no retry limit or delay,
                // until onDestroy has released the ad.
                if (interstitialAd != null) {
                    interstitialAd.loadAd(new AdRequest.Builder().build());
                }
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Shows the ad if isLoaded() reports true, otherwise requests it again and shows. Either
                // way, and on any exception, the activity finishes right after.
                try {
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    } else {
                        interstitialAd.loadAd(new AdRequest.Builder().build());
                        interstitialAd.show();
                    }
                    closeAd();
                } catch (Exception e) {
                    e.printStackTrace();
                    closeAd();
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });

        // Starts the first request; every later step is driven by the listener above.
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }


    /**
     * Finishing alone would not stop a load message still in the queue; clearing the handler
     * afterwards keeps one from starting a new ad once the activity is going away.
     */
    private void closeAd() {
        finish();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(Color.BLACK);
        }
        setContentView(R.layout.activity_ad_test);
        Intent intent = getIntent();
        final String appId = intent.getStringExtra(appKeyExtra);
        final String adId = intent.getStringExtra(adKeyExtra);
        final String bgColor = intent.getStringExtra(colorKeyExtra);

        adUnitId = adId;

        Display display = getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The window is stretched to the display's full width and height, in the pixel values
        // Display reports.
        params.width = display.getWidth();
        params.height = display.getHeight();
        getWindow().setAttributes(params);

        rootLayout = findViewById(R.id.root);
        rootLayout.setBackgroundColor(Color.parseColor(bgColor));

        // Posts what=2 first, then 0 and 1 about 5 ms apart; only the first has an effect, so the
        // ad load starts as soon as the main thread handles it.
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    Message loadMessage = Message.obtain();
                    loadMessage.what = 2;
                    handler.sendMessage(loadMessage);

                    Thread.sleep(5);
                    Message firstIgnoredMessage = Message.obtain();
                    firstIgnoredMessage.what = 0;
                    handler.sendMessage(firstIgnoredMessage);

                    Thread.sleep(5);
                    Message secondIgnoredMessage = Message.obtain();
                    secondIgnoredMessage.what = 1;
                    handler.sendMessage(secondIgnoredMessage);

                } catch (InterruptedException e) {
                    // An interrupt during a sleep skips the remaining messages; the load message
                    // has already been sent by then.
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }


    /**
     * The ad reference is released here rather than in onStop, so a load that fails while the
     * screen is stopped can still ask for another ad.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        interstitialAd = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back finishes the activity and the event is still handed to the superclass.
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * These lifecycle overrides only call through to the superclass.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
