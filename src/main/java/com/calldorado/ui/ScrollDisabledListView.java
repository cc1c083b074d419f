package com.calldorado.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A ListView that ignores move events, so it does not scroll.
 */
public class ScrollDisabledListView extends ListView {

    private int lastPressedPosition;

    /**
     * Move events are swallowed, so the list never scrolls. A tap only counts if it is released on
     * the same row it was pressed on.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean returnValue = true;

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Get the row under the finger
                lastPressedPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
                // Run the super method to initiate the touch
                returnValue = super.dispatchTouchEvent(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                // Get the row under the finger
                int pos = pointToPosition((int) ev.getX(), (int) ev.getY());
                // Abort the press if the position is different
                if (pos != lastPressedPosition) {
                    // Reset the currently pressed selection
                    setPressed(false);
                    invalidate();
                    return returnValue;
                }
                // On a matching release, super receives ACTION_UP once and its result is returned.
                returnValue = super.dispatchTouchEvent(ev);
                break;
            default:
                returnValue = super.dispatchTouchEvent(ev);
                break;
        }

        return returnValue;
    }

    /**
     * Passes the given Context on to the ListView constructor.
     */
    protected ScrollDisabledListView(Context context) {
        super(context);
    }
}
