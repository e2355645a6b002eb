package com.ixvolix.mediadownloader.listener;

/**
 * Events for one download; onResult passes its account and its number of media.
 */
public interface DownloadListener {
     void setProgress(int progressCur);
     void onPrivateAccount();
     void onParseFailed();
     void onCancel();
     void onResult(String accountNumber,String mediaNumber);
     void onStatus(int max);
}
