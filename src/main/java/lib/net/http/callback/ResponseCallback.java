package lib.net.http.callback;

import com.lzy.okgo.callback.Callback;

/**
 * A callback that handles every report of a request itself.
 */
public interface ResponseCallback<T> extends Callback<T> {
}
