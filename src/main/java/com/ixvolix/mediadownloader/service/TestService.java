/*
 * Service that logs its lifecycle calls. On each start command it registers a clipboard listener
 * that logs the first item of every new clip. Binding returns an empty TestBinder created in
 * onCreate.
 */
package com.ixvolix.mediadownloader.service;

import android.app.Service;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

public class TestService extends Service {

    private TestBinder binder;

    public TestService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Return the communication channel to the service.
        Log.v("MYTAG", "onBind start...");
        return binder;
    }

    @Override
    public void onCreate() {
        Log.v("MYTAG", "onCreate start...");
        // Created here so that onBind, which the system calls after onCreate, never returns null.
        binder = new TestBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.v("MYTAG", "onStartCommand start...");
        // Every start command adds one more listener and none is removed, so after three starts
        // each clip change is logged three times.
        ClipboardManager clipboardManager= (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

        clipboardManager.addPrimaryClipChangedListener(() -> {
           try {
               // An empty clipboard makes getPrimaryClip() return null; the resulting exception is
               // caught and printed.
               Log.v("MYTAG", clipboardManager.getPrimaryClip().getItemAt(0).toString());
           } catch (Exception e){
               e.printStackTrace();
           }
        });
        return super.onStartCommand(intent, flags, startId);
    }

    class TestBinder extends Binder {
    }

}
