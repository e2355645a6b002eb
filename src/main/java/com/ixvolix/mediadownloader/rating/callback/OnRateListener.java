/*
 * Callback that RateDialog invokes, if set, after its Rate step rates the app.
 */
package com.ixvolix.mediadownloader.rating.callback;

public interface OnRateListener {

    void onConfirm();

}
