/*
 * Callback fired by VideoFrameLayout when a touch ends as a tap.
 */
package com.ai.privatephone;

public interface IVideoFrameListener {
    void onVideoFrameClicked();
}
