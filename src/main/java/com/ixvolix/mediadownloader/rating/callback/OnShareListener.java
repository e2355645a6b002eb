/*
 * Callback that RateDialog invokes, if set, when its Share step's right button is pressed.
 */
package com.ixvolix.mediadownloader.rating.callback;

public interface OnShareListener {

    void onShare();

}
