/*
 * Bound service that, once startClipboardMonitor is called, watches the clipboard and feeds each
 * new https link into the download screen. Clients get the service instance through
 * LocalBinder.getService, since no lifecycle method here starts the monitor. The listener shares
 * state through the MainActivity statics running, sharedText and filesDir, and through the
 * DownloadFragment statics pathEditText and downloadButton. It stores the last handled link in
 * info.txt so the same link is not downloaded twice in a row.
 */
package com.ixvolix.mediadownloader.service;

import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.ixvolix.mediadownloader.MainActivity;
import com.ixvolix.mediadownloader.MediaDownloaderApplication;
import com.ixvolix.mediadownloader.base.CrashLogger;
import com.ixvolix.mediadownloader.base.MediaUtils;
import com.ixvolix.mediadownloader.down.fragment.DownloadFragment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

public class MyService extends Service {

    /**
     * Created with the service and returned from every onBind, so all clients share one
     * LocalBinder.
     */
    private IBinder binder = new LocalBinder();

    public MyService() {
    }

    /**
     * Each call registers another listener and this class never removes one, so two calls make
     * every clip change be handled twice.
     */
    public void startClipboardMonitor () {
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

        if (clipboardManager==null){
            return;
        }

        clipboardManager.addPrimaryClipChangedListener(() -> {
            try {
                // Clips are ignored unless MainActivity.running is 1.
                if (MainActivity.running!=1) {
                    return;
                }

                ClipData clipData = clipboardManager.getPrimaryClip();
                if (clipData == null) {
                    return;
                }

                // Only the first clip item is read. A clip without text makes getText() return
                // null, and the outer catch swallows the exception.
                String data = clipData.getItemAt(0).getText().toString();
                if (!data.contains("http")) {
                    return;
                }
                data = data.substring(data.lastIndexOf("https:"));
                data = data.trim();
                MainActivity.sharedText=data.trim();

                String lastLink = "";
                File infoFile = new File(MainActivity.filesDir, "info.txt");
                // The first line of info.txt holds the last link handled. If the file is missing
                // or empty, lastLink stays empty and the link goes through.
                if (infoFile.exists() && infoFile.length() > 0) {
                    try {
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(infoFile)));
                        lastLink = bufferedReader.readLine();
                        bufferedReader.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // If the link matches the last one, stop here so copying it again does not start a
                // second download.
                if (lastLink.equals(MainActivity.sharedText)) {
                    return;
                }

                // A new link resets the shared failure count before its download starts.
                MediaDownloaderApplication.failureCount =0;

                // Opening without append truncates info.txt, so it holds only this link for the
                // next comparison.
                FileOutputStream newInfoStream=new FileOutputStream(new File(MainActivity.filesDir, "info.txt"));
                newInfoStream.write(MainActivity.sharedText.getBytes());
                newInfoStream.close();

                CrashLogger.writeCrashLog("下载页面-Server启动解析方法");
                MediaUtils.noOp(MediaUtils.mainActivityName, "Service"+" download Image");

                // Drives the download through the fragment's static views, as if the user typed
                // the link and pressed the button. Those views must already exist, or the catch
                // below absorbs the failure.
                DownloadFragment.pathEditText.setText(data);
                DownloadFragment.downloadButton.performClick();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

    }


    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }


    /**
     * Lets bound clients in the same process reach this service directly, for example to call
     * startClipboardMonitor.
     */
    public class LocalBinder extends Binder {
        LocalBinder() {
        }

        public MyService getService(){
            return MyService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);

    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
