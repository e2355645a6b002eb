package com.ixvolix.mediadownloader.ffmpeg;

public class FFmpegCmd {
    static {
        System.loadLibrary("media-handle");
    }

    /**
     * Each run reports to the callback it was given, so a second runAsync does not take over the
     * first run's calls.
     */
    public static void runAsync(String[] cmd, Callback cb) {
        new Thread(() -> {
            // Both callbacks run on the worker thread, not the main thread.
            if(cb != null) cb.onStart();
            int ret = handle(cmd);
            if(cb != null) cb.onFinish(ret);
        }).start();
    }

    public native static int handle(String[] cmd);

    public interface Callback {
        void onStart();
        void onFinish(int ret);
    }
}
