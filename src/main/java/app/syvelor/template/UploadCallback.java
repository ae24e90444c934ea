/*
 * Receives the result of uploadTemplate's request: on success it broadcasts is_upload_frame_finish
 * to the package FontDirUtils names, and every other callback, errors and progress included, does
 * nothing.
 */
package app.syvelor.template;

import android.content.Context;
import android.content.Intent;

import lib.net.http.callback.ResponseCallback;

import com.common.code.util.FontDirUtils;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

class UploadCallback implements ResponseCallback<String> {
  final Context context;
  UploadCallback(Context context) {
    this.context = context;
  }
  
  @Override
  public void onSuccess(Response<String> response) {
    Intent intent = new Intent("is_upload_frame_finish");
    intent.setPackage(FontDirUtils.getAppPackageName());
    context.sendBroadcast(intent);
  }
  
  @Override
  public void onStart(Request<String, ? extends Request> request) {
  }
  
  @Override
  public void onCacheSuccess(Response<String> response) {
  }
  
  @Override
  public String convertResponse(okhttp3.Response response) {
    // convertResponse returns null, so the response body is never turned into a string and
    // onSuccess does not look at it.
    return null;
  }
  
  @Override
  public void uploadProgress(Progress progress) {
  }
  
  @Override
  public void downloadProgress(Progress progress) {
  }
  
  @Override
  public void onError(Response<String> response) {
  }
  
  @Override
  public void onFinish() {
  }
}
