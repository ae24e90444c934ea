/*
 * Shows device image folders in a three-column grid for replacing a collage piece, and reports the
 * chosen path to an OnPieceChangeListener. onActivityCreated checks the storage permission, which
 * either loads folders at once or asks under request code 1, then attaches the adapter created in
 * onCreateView and wires its actions. Tapping an image goes straight to the listener, and the add
 * action routes a picked path back through onActivityResult code 1. The camera action asks for the
 * camera permission under code 2 before notifying OnCameraRequestListener. The host is kept as a
 * PuzzleActivity only when onAttach finds one.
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
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.picker.media.MediaLoader;
import com.blankj.utilcode.util.ThreadUtils;

import com.telvivo.photolib.R;
import com.telvivo.photolib.collage.PuzzleActivity;
import com.telvivo.photolib.collage.adapter.GalleryImageAdapter;
import com.telvivo.photolib.collage.adapter.PhotoAdapter;
import com.telvivo.photolib.util.SpacingItemDecoration;
import com.image.singleselector.entry.Folder;
import com.image.singleselector.ImageProductionActivity;

import java.util.ArrayList;

/**
 * 本地拼图碎片
 */
public class PieceAlbumFragment extends Fragment {
    /**
     * Built in onCreateView, which runs before onActivityCreated, so it already exists when
     * setupRecycler attaches it and when showAlbum checks it.
     */
    private GalleryImageAdapter pieceAdapter;
    private RecyclerView recyclerView;
    /**
     * Set only when the host is a PuzzleActivity; permission checks, the picker intent and the
     * dialog's Cancel action use it.
     */
    private PuzzleActivity activity;
    private ArrayList<Folder> albums;
    private Folder selectedAlbum;
    private Context context;

    // 更改碎片监听
    private OnPieceChangeListener pieceListener;

    // 设置碎片拍照页面监听
    private OnCameraRequestListener cameraListener;

    // 新建一个拼图页面实例
    public static PieceAlbumFragment newInstance() {
        return new PieceAlbumFragment();
    }

    /**
     * Requests only when the device reports a camera, the API level is above 22, and CAMERA is not
     * yet granted. The answer arrives in onRequestPermissionsResult under code 2.
     */
    private void requestCameraPermission(Context context) {
        PackageManager pm = context.getPackageManager();

        // 检测是否拥有相机功能
        boolean hasCameraFeature = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
        if (hasCameraFeature) {
            // 有相机功能时
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                // 判断权限
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, 2);
                }
            }
        }
    }

    // 动态申请读写手机存储的权限，获取权限后加载列表
    private void checkStoragePermission() {
        // Without mounted external storage the method returns, and no folders are loaded.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return;
        }

        // WRITE_EXTERNAL_STORAGE is checked only on API 23 to 32. Below 23 and from 33 on, folders
        // load without asking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                loadAlbums();
            } else {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        } else {
            loadAlbums();
        }
    }

    private void setupRecycler() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(requireContext(), 3);
        recyclerView.setLayoutManager(gridLayoutManager);//布局管理器
        recyclerView.addItemDecoration(new SpacingItemDecoration(0));//设置Item图片间距
        recyclerView.setAdapter(pieceAdapter);

        pieceAdapter.setOnItemClickListener(new PhotoAdapter.OnPhotoActionListener() {
            @Override
            public void onAdd() {
                PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("select_picture_path", true)
                        .putBoolean("from_homepage_edit", true).apply();
                Intent intent = new Intent(activity, ImageProductionActivity.class);
                // This code 1 is an activity result, handled in onActivityResult, and is distinct
                // from the storage permission's code 1, which arrives in
                // onRequestPermissionsResult.
                startActivityForResult(intent, 1);
                requireActivity().overridePendingTransition(R.anim.activity_enter, 0);
            }

            @Override
            public void onDelete() {
                // The listener is notified right away only when the permission is already held.
                // Otherwise a grant under code 2 notifies it.
                requestCameraPermission(activity);
                if (cameraListener != null && ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    cameraListener.onCameraRequested();
                }
            }

            @Override
            public void onSelect(String url) {
                if (pieceListener != null) {
                    pieceListener.onPieceSelected(url);
                }
            }
        });
    }

    // 加载手机相册中的图片资源
    private void loadAlbums() {
        // The folder list is stored, and its first folder is shown through
        // ThreadUtils.runOnUiThread so the RecyclerView is updated on the main thread.
        MediaLoader.loadImageFolders(requireContext(), new MediaLoader.ImagesCallback() {
            @Override
            public void onLoaded(ArrayList<Folder> albums) {
                PieceAlbumFragment.this.albums = albums;
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showAlbum(PieceAlbumFragment.this.albums.get(0));
                    }
                });
            }
        });
    }

    private void showAlbum(Folder album) {
        if (album != null && pieceAdapter != null) {
            // A new folder first scrolls the grid to the top and then swaps the images; an equal
            // folder skips both steps.
            if (!album.equals(selectedAlbum)) {
                selectedAlbum = album;
                recyclerView.scrollToPosition(0);
                pieceAdapter.setImages(album.getImages());
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading may start before setupRecycler, since pieceAdapter already exists from
        // onCreateView and showAlbum only needs it and recyclerView.
        checkStoragePermission();
        setupRecycler();
    }

    // 修改拼图的回调接口
    public interface OnPieceChangeListener {
        void onPieceSelected(String imagePath);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        if (context instanceof PuzzleActivity) {
            this.activity = (PuzzleActivity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_album_images, container, false);
        recyclerView = (RecyclerView)rootView.findViewById(R.id.album_recycler_view);
        pieceAdapter = new GalleryImageAdapter(this.context);
        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1 follows checkStoragePermission: a grant loads folders, while an empty or denied
        // result shows the dialog. Code 2 notifies the camera listener only on a grant, and an
        // empty result array does nothing.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                this.loadAlbums();
            } else {
                this.showPermissionDialog();
            }
        } else if (requestCode == 2 && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 相机权限已授予
                if (cameraListener != null) {
                    cameraListener.onCameraRequested();
                }
            }
        }
    }

    // 相机请求监听
    public interface OnCameraRequestListener {
        void onCameraRequested();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A successful pick with a non-null "path" goes to the piece listener, just like a tap in
        // the grid.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            String path = intent.getStringExtra("path");
            if (path != null) {
                OnPieceChangeListener listener = this.pieceListener;
                if (listener != null) {
                    listener.onPieceSelected(path);
                }
            }
        }
    }

    // 设置碎片监听
    public void setOnChangePieceListener(OnPieceChangeListener listener) {
        pieceListener = listener;
    }

    // 设置拍照监听
    public void setOnCameraRequestListener(OnCameraRequestListener listener) {
        cameraListener = listener;
    }

    private void showPermissionDialog() {
        // The dialog is not cancellable. Cancel finishes the host activity, and Ok opens this
        // app's details page in system settings through a "package:" URI.
        new AlertDialog.Builder(requireContext()).setCancelable(false).setTitle("Tip")
                .setMessage("Storage read/write permission is required to save photos")
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    //添加取消按钮
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                        activity.finish();
                    }
                }).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    //添加"Ok"按钮
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                        openAppSettings();
                    }
                }).show();
    }
    private void openAppSettings() {
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        Uri uri = Uri.parse("package:" + context.getPackageName());
        intent.setData(uri);
        startActivity(intent);
    }

}
