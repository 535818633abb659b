/*
 * Stand-in for the gghl wheel library's com.gghl.view.wheelcity.WheelView: a small working wheel on
 * a plain vertical LinearLayout. Its children are the visible rows, top to bottom; the middle row
 * (visibleItems / 2, shaded) is the current item and the others are its neighbours (rows past
 * either end stay empty and invisible). A click on a row makes that row's item current; a drag of
 * one row's height moves one item (down: earlier items). Every change of the current item, by the
 * user or by setCurrentItem, is told to the changing listeners.
 */
package com.gghl.view.wheelcity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.gghl.view.wheelcity.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends LinearLayout {

    private static final int CURRENT_ROW_COLOR = 0x3300A0E9;

    private WheelViewAdapter viewAdapter;
    private int currentItem = 0;
    private int visibleItems = 5;
    /** Whether moving past the last item comes back to the first. */
    protected boolean cyclic = false;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final int touchSlop;
    private float lastY;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        showItems();
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        viewAdapter = adapter;
        showItems();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
        if (count == 0) {
            return;
        }
        if (cyclic) {
            index = (index % count + count) % count;
        } else if (index < 0 || index >= count) {
            return;
        }
        if (index == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        showItems();
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, old, index);
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    /** Rebuilds the visible rows around the current item. */
    protected void showItems() {
        removeAllViews();
        int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
        for (int row = 0; count > 0 && row < visibleItems; row++) {
            int index = currentItem - visibleItems / 2 + row;
            if (cyclic) {
                index = (index % count + count) % count;
            }
            View view = viewAdapter.getItem(index, null, this);
            if (view == null) {
                view = viewAdapter.getItem(0, null, this);
                view.setVisibility(INVISIBLE);
            } else {
                final int item = index;
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setCurrentItem(item);
                    }
                });
                if (row == visibleItems / 2) {
                    view.setBackgroundColor(CURRENT_ROW_COLOR);
                }
            }
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE
                && Math.abs(event.getY() - lastY) > touchSlop) {
            getParent().requestDisallowInterceptTouchEvent(true);
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int rowHeight = getHeight() / Math.max(visibleItems, 1);
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastY = event.getY();
            getParent().requestDisallowInterceptTouchEvent(true);
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && rowHeight > 0) {
            while (event.getY() - lastY >= rowHeight) {
                lastY += rowHeight;
                setCurrentItem(currentItem - 1);
            }
            while (lastY - event.getY() >= rowHeight) {
                lastY -= rowHeight;
                setCurrentItem(currentItem + 1);
            }
        }
        return true;
    }
}
