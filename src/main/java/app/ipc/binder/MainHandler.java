/*
 * A Handler subclass whose two constructors pass the looper, and the optional callback, on to
 * Handler and also store the process's main looper.
 */
package app.ipc.binder;

import android.os.Handler;
import android.os.Looper;

public class MainHandler extends Handler {
    private final Looper mainLooper;

    public MainHandler(android.os.Looper looper) {
        super(looper);
        this.mainLooper = Looper.getMainLooper();
    }

    public MainHandler(android.os.Looper looper, Callback callback) {
        super(looper, callback);
        this.mainLooper = Looper.getMainLooper();
    }
}
