package lib.net.http.callback;

import com.lzy.okgo.callback.StringCallback;

/**
 * Hands on a response body as text.
 */
public abstract class TextCallback extends StringCallback {
}
