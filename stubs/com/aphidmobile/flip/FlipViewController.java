package com.aphidmobile.flip;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;

/**
 * Stand-in for the page-flip renderer, which is not served here. It shows one adapter page at a
 * time, without the flip animation; a horizontal swipe moves to the next (leftwards) or previous
 * (rightwards) page while flipping by touch is enabled.
 */
public class FlipViewController extends FrameLayout {

    /** The page shown last. */
    public static View currentView;

    public interface ViewFlipListener {
        void onViewFlipped(View view, int position);
    }

    private Adapter adapter;
    private ViewFlipListener onViewFlipListener;
    private boolean flipByTouchEnabled = true;
    private int position;
    private float downX;

    /**
     * flipOrientation is ignored, and pages change only by a horizontal swipe; the real controller
     * flips along the orientation it is given.
     */
    public FlipViewController(Context context, int flipOrientation) {
        super(context);
    }

    public void setAdapter(Adapter adapter, int activeIndex) {
        this.adapter = adapter;
        showPage(activeIndex);
    }

    public void setOnViewFlipListener(ViewFlipListener onViewFlipListener) {
        this.onViewFlipListener = onViewFlipListener;
    }

    public void setFlipByTouchEnabled(boolean flipByTouchEnabled) {
        this.flipByTouchEnabled = flipByTouchEnabled;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP && flipByTouchEnabled) {
            float distance = event.getX() - downX;
            int next = distance < 0 ? position + 1 : position - 1;
            if (Math.abs(distance) > getWidth() / 4f && next >= 0 && next < adapter.getCount()) {
                event.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(event);
                showPage(next);
                return true;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    private void showPage(int index) {
        View page = adapter.getView(index, null, this);
        removeAllViews();
        addView(page);
        currentView = page;
        position = index;
        if (onViewFlipListener != null) {
            onViewFlipListener.onViewFlipped(page, index);
        }
    }
}
