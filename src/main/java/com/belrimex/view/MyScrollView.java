/*
 * ScrollView that passes each new vertical scroll offset to every registered listener, in the
 * order the listeners were added.
 */
package com.belrimex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * 可监听滚动位置的 ScrollView
 */
public class MyScrollView extends ScrollView {

    private final List<onScrollChangedListener> listeners = new ArrayList<onScrollChangedListener>();

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addOnScrollChangedListener(onScrollChangedListener listener) {
        // Null and already registered listeners are ignored, so each listener is called at most
        // once per scroll change.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        for (onScrollChangedListener listener : listeners) {
            // Only the new top offset t is passed on; the horizontal offset and the old offsets
            // are dropped.
            listener.onScrollChanged(t);
        }
    }

    public interface onScrollChangedListener {
        void onScrollChanged(int scrollY);
    }
}
