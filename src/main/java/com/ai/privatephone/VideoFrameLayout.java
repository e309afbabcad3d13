/*
 * A frame layout that watches every touch passing through it and reports taps to one registered
 * listener. A gesture counts as a tap when it goes down and comes up with no cancel and no
 * movement of more than SCROLL_THRESHOLD on either axis. Events are never consumed, so child views
 * still receive them.
 */
package com.ai.privatephone;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class VideoFrameLayout extends FrameLayout {
    private IVideoFrameListener mListener;
    /**
     * Compared with MotionEvent coordinates, which are in pixels.
     */
    private final float SCROLL_THRESHOLD = 10;
    private boolean isOnClick;
    private float mDownX;
    private float mDownY;

        public VideoFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
            super(context, attrs);
        }

        /**
         * Must be called before the first tap; an ACTION_UP that counts as a tap calls mListener
         * directly.
         */
        public void Register(IVideoFrameListener listener) {
            mListener = listener;
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            // Masking drops the pointer-index bits, so multi-touch actions map to their base
            // action.
            switch (ev.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN: {
                    mDownX = ev.getX();
                    mDownY = ev.getY();
                    isOnClick = true;
                    break;
                }
                case MotionEvent.ACTION_CANCEL:
                    isOnClick = false;
                    break;
                case MotionEvent.ACTION_UP:
                    if (isOnClick) {
                        mListener.onVideoFrameClicked();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A press at (100,100) that moves to (105,112) changes y by 12, which exceeds
                    // 10, so the gesture stops counting as a tap.
                    if (isOnClick && (Math.abs(mDownX - ev.getX()) > SCROLL_THRESHOLD ||
                            Math.abs(mDownY - ev.getY()) > SCROLL_THRESHOLD)) {
                        isOnClick = false;
                    }
                    break;
            }

            // Always passes the event on, so children and normal dispatch are unaffected.
            return super.dispatchTouchEvent(ev);
        }

}
