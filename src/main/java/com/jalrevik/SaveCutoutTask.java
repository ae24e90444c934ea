/*
 * Background task that crops the edited bitmap to the area fitBitmap drew into and saves it.
 * onPreExecute shows the activity's loading view. doInBackground crops with
 * BitmapEffects.cropRect, then writes either to a public DCIM folder chosen by the app's package,
 * when the "is_enter_from_sticker" preference is set, or to a temp file in the app's private files
 * directory. onPostExecute hides the loader and either finishes the activity or shows a failure
 * toast, and a non-null result is its only success signal.
 */
package com.jalrevik;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import com.base.common.ads.BitmapLoader;
import com.base.common.ads.ChannelChecker;
import com.base.common.ads.MediaStoreHelper;
import com.base.common.toast.ToastUtils2;
import com.common.code.util.BitmapUtil;
import com.brinelin.imageeditlibrary.AnimRes;
import com.brinelin.imageeditlibrary.StringRes;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SaveCutoutTask extends AsyncTask<Bitmap, Void, Bitmap> {

	/**
	 * Weak so a running task does not keep a finished activity alive; get() may return null, and
	 * the resulting NullPointerException is caught in each callback.
	 */
	private final WeakReference<CutOutEditActivity> activityRef;

	/**
	 * Second resolution, so two saves within one second get the same file name; on the pre-Q path
	 * saveBitmap replaces an existing file of that name.
	 */
	private SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");

	/**
	 * Holds the cropped bitmap for both destinations and is set before any write, so it is filled
	 * even when saving then fails.
	 */
	public Bitmap cutoutBitmap;

	/**
	 * Static, so it keeps the last gallery path across tasks; when no branch below matches, the
	 * previous value, or null, is used.
	 */
	public static String savePath;

	SaveCutoutTask(CutOutEditActivity activity) {
		activityRef = new WeakReference<>(activity);
	}

	@Override
	protected Bitmap doInBackground(Bitmap... params) {
		try {
			if (params[0] != null) {

				// Precondition: fitBitmap must already have set cropRect, because a null cropRect
				// throws here and the task returns null. Coordinates are rounded, e.g. a rect of
				// (75.4, 0, 224.6, 300) crops x=75, y=0, width=149, height=300.
				Bitmap saveBitmap = BitmapUtil.cropBitmap(params[0], Math.round(BitmapEffects.cropRect.left)
						, Math.round(BitmapEffects.cropRect.top), Math.round(BitmapEffects.cropRect.width())
						, Math.round(BitmapEffects.cropRect.height()));

				if (PreferenceManager.getDefaultSharedPreferences(activityRef.get()).getBoolean("is_enter_from_sticker", false)) {
					cutoutBitmap = saveBitmap;

					// The first matching check wins and names the DCIM subfolder; with no match
					// savePath is not assigned here.
					if (BitmapLoader.isManufacturerEmpty()) {
						savePath = Environment.getExternalStoragePublicDirectory(
								Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator + "IMG_" + timeStampFormat.format(new Date()) + ".png"
						).getPath();
					} else if (ChannelChecker.isOneS20Camera(activityRef.get().getPackageName())) {
						savePath = Environment.getExternalStoragePublicDirectory(
								Environment.DIRECTORY_DCIM + File.separator + "one s20 camera" + File.separator + "IMG_" + timeStampFormat.format(new Date()) + ".png"
						).getPath();
					} else if (ChannelChecker.isCoolOsCam(activityRef.get().getPackageName())) {
						savePath = Environment.getExternalStoragePublicDirectory(
								Environment.DIRECTORY_DCIM + File.separator + "cool os cam" + File.separator + "IMG_" + timeStampFormat.format(new Date()) + ".png"
						).getPath();
					} else if (ChannelChecker.isCoolMiCamera(activityRef.get().getPackageName())) {
						savePath = Environment.getExternalStoragePublicDirectory(
								Environment.DIRECTORY_DCIM + File.separator + "cool mi camera" + File.separator + "IMG_" + timeStampFormat.format(new Date()) + ".png"
						).getPath();
					} else if (ChannelChecker.isOneS24Camera(activityRef.get().getPackageName())) {
						savePath = Environment.getExternalStoragePublicDirectory(
								Environment.DIRECTORY_DCIM + File.separator + "one s24 camera" + File.separator + "IMG_" + timeStampFormat.format(new Date()) + ".png"
						).getPath();
					} else if (ChannelChecker.isS24Camera(activityRef.get().getPackageName())) {
						savePath = Environment.getExternalStoragePublicDirectory(
								Environment.DIRECTORY_DCIM + File.separator + "s24 camera" + File.separator + "IMG_" + timeStampFormat.format(new Date()) + ".png"
						).getPath();
					} else if (ChannelChecker.isSCamera2(activityRef.get().getPackageName())) {
						savePath = Environment.getExternalStoragePublicDirectory(
								Environment.DIRECTORY_DCIM + File.separator + "s camera 2" + File.separator + "IMG_" + timeStampFormat.format(new Date()) + ".png"
						).getPath();
					} else if (ChannelChecker.isMixCamera(activityRef.get().getPackageName())) {
						savePath = Environment.getExternalStoragePublicDirectory(
								Environment.DIRECTORY_DCIM + File.separator + "mix camera" + File.separator + "IMG_" + timeStampFormat.format(new Date()) + ".png"
						).getPath();
					} else if (ChannelChecker.isOneHwCamera(activityRef.get().getPackageName())) {
						savePath = Environment.getExternalStoragePublicDirectory(
								Environment.DIRECTORY_DCIM + File.separator + "one hw camera" + File.separator + "IMG_" + timeStampFormat.format(new Date()) + ".png"
						).getPath();
					} else if (ChannelChecker.isPhotoEditor(activityRef.get().getPackageName())) {
						savePath = Environment.getExternalStoragePublicDirectory(
								Environment.DIRECTORY_DCIM + File.separator + "photo editor" + File.separator + "IMG_" + timeStampFormat.format(new Date()) + ".png"
						).getPath();
					} else if (ChannelChecker.isOs14Camera(activityRef.get().getPackageName())) {
						savePath = Environment.getExternalStoragePublicDirectory(
								Environment.DIRECTORY_DCIM + File.separator + "os14 camera" + File.separator + "IMG_" + timeStampFormat.format(new Date()) + ".png"
						).getPath();
					}

					// From Android Q (API 29) the image goes through MediaStoreHelper into a
					// folder under DCIM, and savePath is rebuilt from the same file name so it
					// describes that entry. Earlier versions write the file directly with
					// saveBitmap.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
						if (BitmapLoader.isManufacturerEmpty()) {
							// savePath is built from fileName, so both name the same file.
							String fileName = "IMG_" + timeStampFormat.format(new Date()) + ".png";
							savePath = Environment.getExternalStoragePublicDirectory(
									Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator + fileName
							).getPath();
							MediaStoreHelper.savePngToGallery(activityRef.get(), cutoutBitmap, fileName, "Camera");
						} else {
							String fileName = "IMG_" + timeStampFormat.format(new Date()) + ".png";
							// Stays null when none of the package checks below matches, and is
							// then passed on as null.
							String relativeFolder = null;

							if (ChannelChecker.isOneS20Camera(activityRef.get().getPackageName())) {
								relativeFolder = "one s20 camera";
								savePath = Environment.getExternalStoragePublicDirectory(
										Environment.DIRECTORY_DCIM + File.separator + "one s20 camera" + File.separator + fileName
								).getPath();
							} else if (ChannelChecker.isCoolOsCam(activityRef.get().getPackageName())) {
								relativeFolder = "cool os cam";
								savePath = Environment.getExternalStoragePublicDirectory(
										Environment.DIRECTORY_DCIM + File.separator + "cool os cam" + File.separator + fileName
								).getPath();
							} else if (ChannelChecker.isCoolMiCamera(activityRef.get().getPackageName())) {
								relativeFolder = "cool mi camera";
								savePath = Environment.getExternalStoragePublicDirectory(
										Environment.DIRECTORY_DCIM + File.separator + "cool mi camera" + File.separator + fileName
								).getPath();
							} else if (ChannelChecker.isOneS24Camera(activityRef.get().getPackageName())) {
								relativeFolder = "one s24 camera";
								savePath = Environment.getExternalStoragePublicDirectory(
										Environment.DIRECTORY_DCIM + File.separator + "one s24 camera" + File.separator + fileName
								).getPath();
							} else if (ChannelChecker.isS24Camera(activityRef.get().getPackageName())) {
								relativeFolder = "s24 camera";
								savePath = Environment.getExternalStoragePublicDirectory(
										Environment.DIRECTORY_DCIM + File.separator + "s24 camera" + File.separator + fileName
								).getPath();
							} else if (ChannelChecker.isSCamera2(activityRef.get().getPackageName())) {
								relativeFolder = "s camera 2";
								savePath = Environment.getExternalStoragePublicDirectory(
										Environment.DIRECTORY_DCIM + File.separator + "s camera 2" + File.separator + fileName
								).getPath();
							} else if (ChannelChecker.isMixCamera(activityRef.get().getPackageName())) {
								relativeFolder = "mix camera";
								savePath = Environment.getExternalStoragePublicDirectory(
										Environment.DIRECTORY_DCIM + File.separator + "mix camera" + File.separator + fileName
								).getPath();
							} else if (ChannelChecker.isOneHwCamera(activityRef.get().getPackageName())) {
								relativeFolder = "one hw camera";
								savePath = Environment.getExternalStoragePublicDirectory(
										Environment.DIRECTORY_DCIM + File.separator + "one hw camera" + File.separator + fileName
								).getPath();
							} else if (ChannelChecker.isPhotoEditor(activityRef.get().getPackageName())) {
								relativeFolder = "photo editor";
								savePath = Environment.getExternalStoragePublicDirectory(
										Environment.DIRECTORY_DCIM + File.separator + "photo editor" + File.separator + fileName
								).getPath();
							} else if (ChannelChecker.isOs14Camera(activityRef.get().getPackageName())) {
								relativeFolder = "os14 camera";
								savePath = Environment.getExternalStoragePublicDirectory(
										Environment.DIRECTORY_DCIM + File.separator + "os14 camera" + File.separator + fileName
								).getPath();
							}

							// The helper's outcome does not affect the return value; this branch
							// returns the cropped bitmap regardless.
							MediaStoreHelper.savePngToGallery(activityRef.get(), cutoutBitmap, fileName, relativeFolder);
						}
					} else {
						// An exception or a false result here makes the task return null.
						new File(savePath).getParentFile().mkdirs();
						if (!saveBitmap(cutoutBitmap, savePath)) {
							return null;
						}
					}
				} else {
					cutoutBitmap = saveBitmap;
					// The temp file has a fixed name, so each run replaces the previous one.
					if (!saveBitmap(saveBitmap, activityRef.get().getFilesDir().getAbsolutePath() + File.separator + "cutout_temp.png")) {
						return null;
					}
				}
				// Returning the bitmap is what tells onPostExecute that the save succeeded.
				return saveBitmap;
			}
		} catch (Exception | OutOfMemoryError e) {
		}
		// Any exception or OutOfMemoryError, including one from a cleared activity reference, ends
		// here with null.
		return null;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		super.onPostExecute(result);
		try {
			// The loader is hidden before branching, so it clears on both success and failure.
			activityRef.get().loadingView.setVisibility(View.GONE);
			activityRef.get().loadingView.stop();
			if (result != null) {
				activityRef.get().finish();
				// The 0 means no enter animation for the screen being revealed, while the closing
				// activity uses AnimRes.activityExit.
				activityRef.get().overridePendingTransition(0,
						AnimRes.activityExit);
			} else {
				//save failed.
				ToastUtils2.makeText(activityRef.get(), StringRes.saveFailed
						, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception ignored) {
		}
	}

	/**
	 * Returns false for a null or recycled bitmap, or when opening or writing the stream throws;
	 * the boolean returned by compress is not consulted. PNG is lossless, so the quality value 100
	 * has no effect.
	 */
	public boolean saveBitmap(Bitmap bitmap, String path) {
		if (bitmap == null || bitmap.isRecycled()) {
			return false;
		}
		File file = new File(path);
		if (file.exists()) {
			// A failed delete is ignored; FileOutputStream truncates an existing file when it
			// opens it.
			file.delete();
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			// try-with-resources closes the stream once more after this explicit close.
			out.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		try {
			// Runs on the UI thread before doInBackground starts; onPostExecute stops the same
			// view.
			activityRef.get().loadingView.setVisibility(View.VISIBLE);
			activityRef.get().loadingView.start();
		} catch (Exception ignored) {
		}
	}
}
