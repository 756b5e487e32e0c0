/*
 * Turns taps on RecyclerView rows into item positions for a callback. Each touch is passed to a
 * GestureDetector whose single-tap handler reports true. When that happens over a child view, the
 * child's adapter position goes to OnItemClickListener. Touches are never consumed, so scrolling
 * and child views still get every event.
 */
package com.braritia.shareapps.blueappsender.apkextractor.easyshareapps;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class RecyclerItemTouchListener implements RecyclerView.OnItemTouchListener {


    private GestureDetector gestureDetector;
    private OnItemClickListener listener;


    public RecyclerItemTouchListener(Context context, final RecyclerView recyclerView, OnItemClickListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {


            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }


            @Override
            public void onLongPress(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null && listener != null) {
                    recyclerView.getChildAdapterPosition(child);
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {


        View child = rv.findChildViewUnder(e.getX(), e.getY());
        if (child != null && listener != null && gestureDetector.onTouchEvent(e)) {
            // The position can be RecyclerView.NO_POSITION when the child no longer has an adapter
            // position.
            listener.onItemClick(rv.getChildAdapterPosition(child));
        }
        // Returning false leaves the touch stream with the RecyclerView, so this listener only
        // observes it and onTouchEvent is never called.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    public interface OnItemClickListener {
        void onItemClick(int pos);
    }
}
