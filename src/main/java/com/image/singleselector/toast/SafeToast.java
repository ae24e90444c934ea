/*
 * Wraps a Toast's context so that adding the toast's view to the window does not throw.
 * getApplicationContext hands out a ToastContext, whose getSystemService returns a
 * SafeWindowManager for the window service; its addView catches every Throwable and reports a
 * BadTokenException to badTokenListener with the toast, while the other window operations go
 * straight to the real manager.
 */
package com.image.singleselector.toast;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

final class SafeToast extends ContextWrapper {
    private ToastBadTokenListener badTokenListener;
    private Toast toast;

    SafeToast(Context base, Toast toast) {
        super(base);
        this.toast = toast;
    }

    @Override
    public Context getApplicationContext() {
        // A new wrapper around the base context's application context is built on each call, so
        // nothing is cached.
        return new ToastContext(getBaseContext().getApplicationContext());
    }

    private final class ToastContext extends ContextWrapper {
        private ToastContext(Context base) {
            super(base);
        }

        @Override
        public Object getSystemService(String name) {
            // Only the window service is replaced, with a fresh wrapper each time; other services
            // come from the wrapped context unchanged.
            if (Context.WINDOW_SERVICE.equals(name)) {
                return new SafeWindowManager((WindowManager) getBaseContext().getSystemService(name));
            }
            return super.getSystemService(name);
        }
    }

    private final class SafeWindowManager implements WindowManager {
        private final WindowManager target;

        private SafeWindowManager(WindowManager target) {
            this.target = target;
        }

        @Override
        public void addView(View view, ViewGroup.LayoutParams layoutParams) {
            try {
                target.addView(view, layoutParams);
            } catch (BadTokenException e) {
                e.getMessage();
                // The listener is optional; when it is unset, the failed add is dropped without
                // notice.
                if (badTokenListener != null) {
                    badTokenListener.onToastBadToken(toast);
                }
            } catch (Throwable t) {
            }
        }

        @Override
        public Display getDefaultDisplay() {
            return this.target.getDefaultDisplay();
        }

        @Override
        public void removeView(View view) {
            // Removal and layout updates are not guarded, so their exceptions still reach the
            // caller.
            this.target.removeView(view);
        }

        @Override
        public void removeViewImmediate(View view) {
            this.target.removeViewImmediate(view);
        }

        @Override
        public void requestAppKeyboardShortcuts(KeyboardShortcutsReceiver receiver, int deviceId) {
            this.target.requestAppKeyboardShortcuts(receiver, deviceId);
        }

        @Override
        public android.graphics.Region getCurrentImeTouchRegion() {
            return this.target.getCurrentImeTouchRegion();
        }

        @Override
        public void updateViewLayout(View view, ViewGroup.LayoutParams layoutParams) {
            this.target.updateViewLayout(view, layoutParams);
        }
    }
}
