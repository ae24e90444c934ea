/*
 * Handles a tap on one font cell by reading and writing FontListAdapter's package-level fields
 * directly. Row 0 selects the system font. Any other row maps to downloadUrls[position - 1], and
 * the URL's last path segment names the local file under the fonts directory. A file already on
 * disk is selected at once. Otherwise the progress dialog is shown and HttpDownloader fetches the
 * file, with percentages posted to the adapter's handler as what=0 messages. showProgressDialog
 * must have run first so that activity and progressDialog are set.
 */
package com.example.fontlibs;

import android.os.Message;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

class FontItemClickListener implements View.OnClickListener {
    final FontListAdapter adapter;
    final int position;

    FontItemClickListener(FontListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (position == 0) {
            adapter.selectedPosition = position;
            if (adapter.listener != null) {
                adapter.listener.onFontSelected(position, "system");
            }
            adapter.notifyDataSetChanged();
        } else {
            // Example: a URL ending in /fonts/a.ttf gives a.ttf. A URL with no slash yields the
            // whole string, because lastIndexOf returns -1 and substring(0) follows.
            String path = FontPaths.getFontsDir(adapter.context) + File.separator + adapter.downloadUrls.get(position - 1).substring(adapter.downloadUrls.get(position - 1).lastIndexOf("/") + 1);
            if (adapter.fileExists(path)) {
                adapter.selectedPosition = position;
                if (adapter.listener != null) {
                    // The listener gets only the file name, not the full path.
                    adapter.listener.onFontSelected(position, adapter.downloadUrls.get(position - 1).substring(adapter.downloadUrls.get(position - 1).lastIndexOf("/") + 1));
                }
                adapter.notifyDataSetChanged();
            } else {
                adapter.progressDialog.show();
                adapter.progressDialog.setProgress(0);
                // Progress arrives through ProgressResponseBody's main-looper handler. The
                // Callback methods run on OkHttp's dispatcher thread.
                HttpDownloader.enqueue(adapter.downloadUrls.get(position - 1),
                        new ProgressResponseBody.ProgressListener() {
                            @Override
                            public void onProgress(long bytesWritten, long totalSize, boolean done) {
                                try {
                                    // Example: 512 of 2048 bytes gives 25. A totalSize of 0 throws
                                    // ArithmeticException, which the empty catch absorbs. An
                                    // unknown length of -1 gives a negative value.
                                    int curIndex = (int) ((bytesWritten * 100) / totalSize);
                                    Message message = adapter.handler.obtainMessage();
                                    message.what = 0;
                                    message.arg1 = curIndex;
                                    // The adapter's handler caps values above 100 before setting
                                    // the dialog.
                                    adapter.handler.sendMessage(message);

                                } catch (Exception e) {

                                }
                            }
                        },
                        new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                try {
                                    // Clears queued progress updates before the dialog is reset.
                                    adapter.handler.removeMessages(0);
                                    // onFailure runs off the UI thread, so the toast and dialog
                                    // calls are posted with runOnUiThread.
                                    adapter.activity.runOnUiThread(new Runnable() {@Override
                                    public void run() {
                                        try {
                                            Toast.makeText(adapter.context, "Network failure, please try again", Toast.LENGTH_SHORT).show();
                                            adapter.progressDialog.dismiss();
                                            adapter.progressDialog.setProgress(0);
                                        } catch (Exception e) {

                                        }
                                    }
                                    });
                                } catch (Exception ex) {
                                    // Runs the same failure UI if clearing the messages or posting
                                    // the runnable threw.
                                    adapter.activity.runOnUiThread(new Runnable() {@Override
                                    public void run() {
                                        try {
                                            Toast.makeText(adapter.context, "Network failure, please try again", Toast.LENGTH_SHORT).show();
                                            adapter.progressDialog.dismiss();
                                            adapter.progressDialog.setProgress(0);
                                        } catch (Exception e) {

                                        }
                                    }
                                    });
                                }
                            }

                            @Override
                            public void onResponse(Call call, final Response response) {
                                if (response != null) {
                                    try {
                                        adapter.handler.removeMessages(0);
                                        // A non-2xx status closes the body and becomes an
                                        // IOException, so it takes the same failure path below.
                                        if (!response.isSuccessful()) {
                                            response.close();
                                            throw new IOException("HTTP " + response.code());
                                        }
                                        // The whole body is read into memory and written under the
                                        // URL's last segment. writeFile handles its own I/O errors
                                        // and does not throw.
                                        FontListAdapter.writeFile(response.body().bytes(), FontPaths.getFontsDir(adapter.context), adapter.downloadUrls.get(position - 1).substring(adapter.downloadUrls.get(position - 1).lastIndexOf("/") + 1));
                                        // The listener is called on the network thread, before
                                        // selectedPosition changes on the UI thread.
                                        if (adapter.listener != null) {
                                            adapter.listener.onFontSelected(position, adapter.downloadUrls.get(position - 1).substring(adapter.downloadUrls.get(position - 1).lastIndexOf("/") + 1));
                                        }
                                        adapter.activity.runOnUiThread(new Runnable() {@Override
                                        public void run() {

                                            try {
                                                // Selection moves only after the file has been
                                                // written, so a downloaded row is highlighted once
                                                // its font is on disk.
                                                adapter.selectedPosition = position;
                                                adapter.notifyDataSetChanged();
                                                adapter.progressDialog.dismiss();
                                                adapter.progressDialog.setProgress(0);
                                            } catch (Exception e) {

                                            }

                                        }
                                        });
                                    } catch (Exception e) {
                                        // When the status is an error or reading or writing fails,
                                        // the user is told and the dialog closed.
                                        adapter.activity.runOnUiThread(new Runnable() {@Override
                                        public void run() {
                                            try {
                                                Toast.makeText(adapter.context, "Download failed, please try again", Toast.LENGTH_SHORT).show();
                                                adapter.progressDialog.dismiss();
                                                adapter.progressDialog.setProgress(0);
                                            } catch (Exception e) {

                                            }
                                        }
                                        });
                                    }
                                }
                            }
                        });

            }
        }

    }
}
