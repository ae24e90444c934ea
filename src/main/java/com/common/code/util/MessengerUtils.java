/*
 * Relays bundles between processes through a bound service. Clients bind to ServerService,
 * register their reply Messenger under an id, and send messages to forward. Each forwarded message
 * is copied to every registered client and also handed to the in-process listener whose key
 * matches the bundle's "MESSENGER_UTILS" entry. A start intent with extras takes the same
 * broadcast-and-dispatch path directly.
 */
package com.common.code.util;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MessengerUtils {

    /**
     * Shared across the process and read by ServerService.dispatchMessage, keyed by the bundle's
     * "MESSENGER_UTILS" string.
     */
    private static ConcurrentHashMap<String, MessageListener> listeners = new ConcurrentHashMap<>();
    private static Map<String, ?> pending = new HashMap<>();

    public static class ServerService extends Service {

        /**
         * Reply Messengers keyed by the id each client sends in arg1; a second join with the same
         * id replaces the first.
         */
        private final ConcurrentHashMap<Integer, Messenger> clients = new ConcurrentHashMap<>();

        @SuppressLint("HandlerLeak")
        private final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // a client joins
                    case 0:
                        clients.put(msg.arg1, msg.replyTo);
                        break;
                    // a client leaves
                    case 1:
                        clients.remove(msg.arg1);
                        break;
                    // a message to forward
                    case 2:
                        ServerService.this.broadcastMessage(msg);
                        ServerService.this.dispatchMessage(msg);
                        break;
                    default:
                        super.handleMessage(msg);
                }
            }
        };

        private final Messenger messenger = new Messenger(handler);

        private void broadcastMessage(Message msg) {
            // Each client is sent its own fresh copy of this snapshot, and the snapshot is
            // recycled after the loop; a RemoteException from one client is printed and the loop
            // goes on.
            Message copy = Message.obtain(msg);
            for (Messenger it : clients.values()) {
                if (it != null) {
                    try {
                        it.send(Message.obtain(copy));
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
            copy.recycle();
        }

        private void dispatchMessage(Message message) {
            Bundle bundle = message.getData();
            if (bundle != null) {
                // Only bundles carrying a "MESSENGER_UTILS" key reach a listener; others are still
                // broadcast but dispatched nowhere.
                String key = bundle.getString("MESSENGER_UTILS");
                if (key != null) {
                    MessageListener messageListener = listeners.get(key);
                    if (messageListener != null) {
                        messageListener.onMessage(bundle);
                    }
                }
            }
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForeground(1, NotificationUtils.getNotification(NotificationUtils.ChannelConfig.DEFAULT_CONFIG, null));
            }
            if (intent != null) {
                Bundle data = intent.getExtras();
                if (data != null) {
                    // Builds the same what-2 message a client would send, with this service's own
                    // Messenger as replyTo, but runs broadcast and dispatch right here instead of
                    // through the handler.
                    Message message = Message.obtain(handler, 2);
                    message.replyTo = messenger;
                    message.setData(data);
                    broadcastMessage(message);
                    dispatchMessage(message);
                }
            }
            return START_NOT_STICKY;
        }

        @Override
        public IBinder onBind(Intent intent) {
            return messenger.getBinder();
        }

    }

    public interface MessageListener {
        void onMessage(Bundle bundle);
    }

}
