/*
 * Wraps a Context so that a toast's window is added through a guarded window manager.
 * getApplicationContext returns a new AppContextWrapper on each call, and that wrapper replaces
 * only the window service with a WindowManagerWrapper, passing every other service through. The
 * wrapper's addView catches BadTokenException and hands the held Toast to the failure listener if
 * one is set, and it silently drops every other Throwable. All other window manager calls go
 * straight to the base manager, so their exceptions still reach the caller.
 */
package com.base.common.toast;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

/* package */final class SafeToastContext extends ContextWrapper {

    private Toast toast;
    /**
     * Notified with the held toast when addView hits BadTokenException; while it is null, that
     * failure is only swallowed.
     */
    private ToastFailureListener callback;

    /* package */SafeToastContext(Context base, Toast toast) {
        super(base);
        this.toast = toast;
    }

    @Override
    public Context getApplicationContext() {
        // Each call makes a new wrapper around the real application context, so callers never get
        // the unwrapped window manager from here.
        return new AppContextWrapper(getBaseContext().getApplicationContext());
    }

    private final class AppContextWrapper extends ContextWrapper {

        private AppContextWrapper(Context base) {
            super(base);
        }

        @Override
        public Object getSystemService(String name) {
            // Only the window service is replaced; any other name resolves through the base
            // context unchanged.
            if (Context.WINDOW_SERVICE.equals(name)) {
                return new WindowManagerWrapper((WindowManager)
                        getBaseContext().getSystemService(name));
            }
            return super.getSystemService(name);
        }
    }

    private final class WindowManagerWrapper implements WindowManager {

        private final WindowManager base;

        private WindowManagerWrapper(WindowManager base) {
            this.base = base;
        }

        @Override
        public Display getDefaultDisplay() {
            return base.getDefaultDisplay();
        }

        @Override
        public void addView(View view, ViewGroup.LayoutParams params) {
            try {
                // Only this call is guarded: a BadTokenException goes to the listener, and
                // anything else is swallowed so that showing a toast cannot crash the caller.
                base.addView(view, params);
            } catch (BadTokenException e) {
                if (callback != null){
                    callback.onFailure(toast);
                }
            } catch (Throwable throwable){

            }
        }

        @Override
        public void updateViewLayout(View view, ViewGroup.LayoutParams params) {
            // Not guarded, unlike addView, so exceptions from updating or removing a view reach
            // the caller.
            base.updateViewLayout(view, params);
        }

        @Override
        public void removeView(View view) {
            base.removeView(view);
        }

        @Override
        public void removeViewImmediate(View view) {
            base.removeViewImmediate(view);
        }

        // Hidden members of WindowManager in the platform classes; they go straight to the base
        // manager like the rest.
        public void requestAppKeyboardShortcuts(KeyboardShortcutsReceiver receiver, int deviceId) {
            base.requestAppKeyboardShortcuts(receiver, deviceId);
        }

        public android.graphics.Region getCurrentImeTouchRegion() {
            return base.getCurrentImeTouchRegion();
        }
    }


}
