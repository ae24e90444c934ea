/*
 * Hosts the picture picker. onCreate marks the result as cancelled and, on a fresh start only,
 * shows ImageGridFragment. showBucket swaps in a BucketFragment for a single bucket id.
 * finishWithResult hands the chosen path, date and size back to the caller and closes the
 * activity.
 */
package com.brinelin.imageeditlibrary.picchooser;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.brinelin.imageeditlibrary.BaseActivity;

public class SelectPictureActivity extends BaseActivity {
  private void returnImage(String imgPath, String dateTaken, long imageSize) {
    Intent result = new Intent();
    result.putExtra("imgPath", imgPath);
    result.putExtra("dateTaken", dateTaken);
    result.putExtra("imageSize", imageSize);
    // Replaces the RESULT_CANCELED set in onCreate, so the caller gets RESULT_OK only when a
    // picture was actually returned.
    setResult(RESULT_OK, result);

    finish();
  }

  void finishWithResult(String imgPath, String dateTaken, long imageSize) {
    returnImage(imgPath, dateTaken, imageSize);
  }

  void showBucket(int bucketId) {
    Bundle args = new Bundle();
    args.putInt("bucket", bucketId);

    Fragment fragment = new BucketFragment();
    fragment.setArguments(args);
    // The back stack entry lets Back pop the bucket view and bring back the fragment it replaced.
    getSupportFragmentManager().beginTransaction()
        .replace(android.R.id.content, fragment)
        .addToBackStack((String) null)
        .commit();
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    initActivity();
    setResult(RESULT_CANCELED);

    // On recreation the fragment manager restores the fragment it already had, so adding another
    // here would stack a duplicate.
    if (savedInstanceState == null) {
      ImageGridFragment fragment = new ImageGridFragment();
      FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
      transaction.replace(android.R.id.content, fragment);
      transaction.commit();
    }
  }
}
