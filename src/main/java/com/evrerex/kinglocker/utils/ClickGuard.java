package com.evrerex.kinglocker.utils;

import android.os.SystemClock;
import android.view.View;

import java.lang.reflect.Field;

/**
 * Stops double taps: after guard(view), a click that comes within GUARD_MILLIS of the last one
 * that went through is ignored. The screens call guard right after setOnClickListener, so guard
 * wraps the listener the view already has; that listener stays the one that runs. A view with no
 * listener yet is left as it is.
 */
public class ClickGuard {

    public static final long GUARD_MILLIS = 1000;

    public static void guard(View... views) {
        for (View view : views) {
            View.OnClickListener listener = getOnClickListener(view);
            if (listener != null && !(listener instanceof GuardedListener)) {
                view.setOnClickListener(new GuardedListener(listener));
            }
        }
    }

    /**
     * View keeps its click listener in a private holder and has no public getter, so it is read
     * through reflection. Any failure leaves the view unguarded.
     */
    private static View.OnClickListener getOnClickListener(View view) {
        try {
            Field infoField = View.class.getDeclaredField("mListenerInfo");
            infoField.setAccessible(true);
            Object listenerInfo = infoField.get(view);
            if (listenerInfo == null) {
                return null;
            }
            Field listenerField = listenerInfo.getClass().getDeclaredField("mOnClickListener");
            listenerField.setAccessible(true);
            return (View.OnClickListener) listenerField.get(listenerInfo);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static class GuardedListener implements View.OnClickListener {

        private final View.OnClickListener listener;
        private long lastClick;
        private boolean clicked;

        GuardedListener(View.OnClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            long now = SystemClock.elapsedRealtime();
            if (clicked && now - lastClick < GUARD_MILLIS) {
                return;
            }
            clicked = true;
            lastClick = now;
            listener.onClick(v);
        }
    }
}
