package com.ixvolix.mediadownloader.listener;

/**
 * Events for one download; onResult passes its input and output paths.
 */
public interface DownloadListener {
     void setProgress(int progressCur);
     void onStart();
     void onComplete();
     void onCancel();
     void onResult(String inputPath,String outputPath);
     void onStatus(int status);
}
