/*
 * Shows the photos of the first image folder found on the device in a three-column grid and
 * announces the chosen photo to the rest of the app. A tap on a photo, or a path returned to
 * onActivityResult under request code 0, goes out as an app-local "receiver_change_picture"
 * broadcast carrying the path and the mode. The adapter's delete action asks for the camera
 * permission and calls the OnPermissionGrantedListener once it is granted, either at once or later
 * in onRequestPermissionsResult under request code 2. onActivityCreated builds the adapter before
 * loading folders, because selectAlbum skips its work while the adapter is null.
 */
package com.telvivo.photolib.collage.editor;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.picker.media.MediaLoader;
import com.blankj.utilcode.util.ThreadUtils;
import com.telvivo.photolib.ResourceIds2;
import com.telvivo.photolib.ViewIds;
import com.telvivo.photolib.collage.adapter.PhotoAdapter;
import com.telvivo.photolib.util.SpacingItemDecoration;
import com.image.singleselector.entry.Folder;

import java.util.ArrayList;

public class PhotoPickerFragment extends Fragment {

    /**
     * Found in onCreateView and configured in initRecyclerView.
     */
    private RecyclerView recyclerView;

    private PhotoAdapter adapter;

    private Context context;

    /**
     * Passed to PhotoAdapter and copied into every broadcast. Call setMode before onActivityCreated so the
     * adapter gets the right value.
     */
    private int mode;

    /**
     * Last folder list delivered by MediaLoader, replaced on each load.
     */
    private ArrayList<Folder> albums;
    /**
     * Folder currently shown. selectAlbum compares against it with equals so the same folder is
     * not set twice.
     */
    private Folder selectedAlbum;

    /**
     * Told when the camera permission is held. While it is null, grants are ignored.
     */
    private OnPermissionGrantedListener callback;

    public static PhotoPickerFragment newInstance() {
        return new PhotoPickerFragment();
    }

    /**
     * Creates the adapter with the mode held at this moment. A later setMode changes the
     * broadcasts but not this adapter.
     */
    private void initRecyclerView() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new SpacingItemDecoration(0));

        adapter = new PhotoAdapter(context, mode);
        adapter.setOnItemClickListener(new PhotoAdapter.OnPhotoActionListener() {
            // Nothing happens for this action here.
            @Override
            public void onAdd() {
            }

            @Override
            public void onSelect(String path) {
                sendPictureChangedBroadcast(path);
            }

            // If the permission is already granted, requestCameraPermission asks nothing and the
            // callback fires at once. Otherwise the system prompt opens, the check below fails,
            // and the callback waits for onRequestPermissionsResult with code 2.
            @Override
            public void onDelete() {
                requestCameraPermission(context);

                if (callback != null && ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    callback.onPermissionGranted();
                }
            }
        });

        recyclerView.setAdapter(adapter);
    }

    /**
     * Asks only when the device has a camera and runs API 23 or later. It uses request code 2,
     * which onRequestPermissionsResult matches. The result is delivered to this fragment.
     */
    private void requestCameraPermission(Context context) {
        // 当设备的版本不低于23
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA) && Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            // 检查当前app是否拥有被授予的权限
            int ret = ContextCompat.checkSelfPermission(this.context, Manifest.permission.CAMERA);
            if (ret != PackageManager.PERMISSION_GRANTED) {
                // 没有权限，申请相机权限
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 2);
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initRecyclerView();

        loadAlbums();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only code 0 with RESULT_OK is handled. The intent is read only in that case, and a
        // missing path extra sends nothing.
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                String path = data.getStringExtra("path");
                if (path != null) {
                    sendPictureChangedBroadcast(path);
                }
            }
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(ResourceIds2.fragmentPhotoPicker, container, false);
        recyclerView = rootView.findViewById(ViewIds.photoRecyclerView);

        return rootView;
    }

    /**
     * The loader's callback stores the list at once but moves the folder choice onto the UI
     * thread, where the adapter is touched.
     */
    private void loadAlbums() {
        MediaLoader.loadImageFolders(getContext(), new MediaLoader.ImagesCallback() {
            @Override
            public void onLoaded(ArrayList<Folder> albums) {
                PhotoPickerFragment.this.albums = albums;

                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Always shows the first folder of the list.
                        selectAlbum(PhotoPickerFragment.this.albums.get(0));
                    }
                });
            }
        });
    }

    /**
     * Does nothing without an album or an adapter, and leaves the grid as it is when the same
     * folder is chosen again.
     */
    private void selectAlbum(Folder album) {
        if (album != null && adapter != null) {
            if (!album.equals(selectedAlbum)) {
                selectedAlbum = album;
                adapter.setImages(album.getImages());
            }
        }
    }

    /**
     * setPackage limits delivery to receivers inside this app. Both boolean flags are always false
     * from this fragment, while mode carries the value given to setMode.
     */
    private void sendPictureChangedBroadcast(String path) {
        Intent broadcast = new Intent("receiver_change_picture");
        broadcast.setPackage(context.getPackageName());
        broadcast.putExtra("path", path);
        broadcast.putExtra("mode", mode);
        broadcast.putExtra("isFromNetPicture", false);
        broadcast.putExtra("isFromColor", false);
        context.sendBroadcast(broadcast);
    }

    /**
     * With code 1, a grant reloads the folders, and a denial or an empty result from a cancelled
     * request opens the settings dialog. With code 2, only a grant matters and it reaches the
     * callback. Other codes are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadAlbums();
            } else {
                //权限申请被拒绝
                showPermissionDialog();
            }
        } else if (requestCode == 2) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (callback != null) {
                    callback.onPermissionGranted();
                }
            }
        }
    }

    private void showPermissionDialog() {
        // The dialog cannot be cancelled, so the user must choose. Cancel calls finish on getActivity(),
        // and Ok opens this app's settings.
        new AlertDialog.Builder(getContext()).setCancelable(false).setTitle("Tip")
                .setMessage("Storage read/write permission is required to save photos")
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        getActivity().finish();
                    }
                }).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                openAppSettings();
            }
        }).show();
    }

    /**
     * Opens this app's details page in system settings. The page is addressed by a package URI
     * built from the context's package name.
     */
    private void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        startActivity(intent);
    }

    /**
     * Affects broadcasts sent after the call. The adapter keeps the value it got when it was
     * created.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public interface OnPermissionGrantedListener {
        void onPermissionGranted();
    }
}
