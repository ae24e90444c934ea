/*
 * Reports an operation's success or failure, each with a progress value and a local path.
 */
package com.brinelin.imageeditlibrary.editimage.fragment;

public interface ResultCallback {

	void onSuccess(int progress, String localPath);

	void onFailure(int progress, String localPath);
}
