/*
 * Reports a confirmed selection with its skip flag, or that none exists.
 */
package com.base.common.popup;

public interface SelectCallback {

    void onSelected(Selection selection, boolean isSkip);

    void onEmpty();

}
