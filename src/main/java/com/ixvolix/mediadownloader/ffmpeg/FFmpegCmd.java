package com.ixvolix.mediadownloader.ffmpeg;

public class FFmpegCmd {
    static {
        System.loadLibrary("media-handle");
    }

    /**
     * One shared callback, so a second runAsync redirects the first run's remaining calls.
     */
    private static Callback callback;

    public static void runAsync(String[] cmd, Callback cb) {
        callback = cb;
        new Thread(() -> {
            // Both callbacks run on the worker thread, not the main thread.
            Callback startCallback = callback;
            if(startCallback != null) startCallback.onStart();
            int ret = handle(cmd);
            Callback finishCallback = callback;
            if(finishCallback != null) finishCallback.onFinish(ret);
        }).start();
    }

    public native static int handle(String[] cmd);

    public interface Callback {
        void onStart();
        void onFinish(int ret);
    }
}
