/*
 * Shows and hides itself through visibility alone, with isOpened reading that visibility back, and
 * reports each change to an optional listener just before and just after it happens.
 */
package com.nordano.flipnote;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A layer over the note page that is hidden until opened.
 */
public class SlidingLayer extends FrameLayout {

    public interface OnInteractListener {
        void onOpen();

        void onClose();

        void onOpened();

        void onClosed();
    }

    private OnInteractListener mOnInteractListener;

    public SlidingLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Starts GONE, so isOpened is false until openLayer is first called.
        setVisibility(GONE);
    }

    public void setOnInteractListener(OnInteractListener listener) {
        mOnInteractListener = listener;
    }

    public boolean isOpened() {
        return getVisibility() == VISIBLE;
    }

    /** Shown at once; smoothAnimation is taken but there is no animation. */
    public void openLayer(boolean smoothAnimation) {
        if (mOnInteractListener != null) mOnInteractListener.onOpen();
        setVisibility(VISIBLE);
        if (mOnInteractListener != null) mOnInteractListener.onOpened();
    }

    public void closeLayer(boolean smoothAnimation) {
        // Nothing checks the current state, so closing a layer that is already closed still fires
        // onClose and onClosed.
        if (mOnInteractListener != null) mOnInteractListener.onClose();
        setVisibility(GONE);
        if (mOnInteractListener != null) mOnInteractListener.onClosed();
    }
}
