/*
 * Shows the device's image folders as a three-column grid and turns a chosen image into an editing
 * session. onActivityCreated builds the grid first and then starts the folder scan, whose callback
 * shows the first folder on the UI thread. Tapping an image opens PhotoCanvasActivity directly.
 * The add action launches ImageProductionActivity under request code 0, and onActivityResult
 * passes the returned "path" to the same opening step.
 */
package com.telvivo.photolib.collage.editor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.picker.media.MediaLoader;
import com.blankj.utilcode.util.ThreadUtils;

import com.telvivo.photolib.R;
import com.telvivo.photolib.collage.adapter.PhotoAdapter;
import com.telvivo.photolib.collage.view.PhotoCanvasActivity;
import com.telvivo.photolib.util.SpacingItemDecoration;
import com.image.singleselector.entry.Folder;
import com.image.singleselector.ImageProductionActivity;

import java.util.ArrayList;

/**
 * 相册选照片
 */
public class AlbumPickFragment extends Fragment {
    private PhotoAdapter albumAdapter;
    private RecyclerView recyclerView;
    private ArrayList<Folder> albums;
    /**
     * Folder currently on screen, compared with equals so a repeated scan result for the same
     * folder does not reload the grid.
     */
    private Folder selectedAlbum;
    /**
     * Captured in onAttach; the adapter, the preference edit and the settings URI all depend on
     * it.
     */
    private Context context;
    /**
     * Hands the image path to PhotoCanvasActivity under the "filePath" extra. Any failure, such as
     * requireActivity throwing on a detached fragment, is swallowed, so the tap simply has no
     * effect.
     */
    private void openCanvas(String uri) {
        try {
            // 跳转到照片编辑页面进行编辑
            Intent intent = new Intent(requireActivity(), PhotoCanvasActivity.class);
            // 将原图片路径通过intent传递
            intent.putExtra("filePath", uri);
            requireActivity().startActivity(intent);
            requireActivity().overridePendingTransition(R.anim.activity_enter, 0);
        } catch (Exception e) {
            // 无法打开时忽略
        }
    }
    private void setupRecycler() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(requireContext(), 3);
        recyclerView.setLayoutManager(gridLayoutManager);//布局管理器
        recyclerView.addItemDecoration(new SpacingItemDecoration(0));

        albumAdapter = new PhotoAdapter(context,0);
        albumAdapter.setOnItemClickListener(new PhotoAdapter.OnPhotoActionListener() {
            @Override
            public void onAdd() {
                PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("select_picture_path", true)
                        .putBoolean("from_homepage_edit", true).apply();
                Intent intent = new Intent(context, ImageProductionActivity.class);
                // Request code 0 is the value onActivityResult matches; results under any other
                // code are ignored there.
                startActivityForResult(intent, 0);
                requireActivity().overridePendingTransition(R.anim.activity_enter, 0);
            }

            // Left empty, so the adapter's delete action does nothing on this screen.
            @Override
            public void onDelete() {
            }

            @Override
            public void onSelect(String path) {
                openCanvas(path);
            }
        });
        recyclerView.setAdapter(albumAdapter);
    }
    private void loadAlbums() {
        // The result is stored in albums, and the grid update is routed through
        // ThreadUtils.runOnUiThread because RecyclerView changes belong on the main thread.
        MediaLoader.loadImageFolders(requireContext(), new MediaLoader.ImagesCallback() {
            @Override
            public void onLoaded(ArrayList<Folder> result) {
                albums = result;
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showAlbum(albums.get(0));
                    }
                });
            }
        });
    }

    public static AlbumPickFragment newInstance() {
        return new AlbumPickFragment();
    }

    private void showAlbum(Folder album) {
        // A null folder, or an adapter not yet built, is ignored.
        if (album != null && albumAdapter != null) {
            if (!album.equals(selectedAlbum)) {
                selectedAlbum = album;
                albumAdapter.setImages(album.getImages());
            }
        }
    }

    private void showPermissionDialog() {
        // The dialog is not cancellable, so the user must choose: Cancel closes the host activity,
        // Ok opens this app's details page in system settings.
        new AlertDialog.Builder(requireContext()).setCancelable(false).setTitle("Tip")
                .setMessage("Storage read/write permission is required to save photos")
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    //添加取消按钮
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                        requireActivity().finish();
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

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // setupRecycler must run first, because showAlbum, called from the loadAlbums callback,
        // silently skips while albumAdapter is null.
        setupRecycler();
        loadAlbums();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only a successful result from the picker launched with code 0 is handled; a cancel or a
        // missing "path" leaves the screen unchanged.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            String path = intent.getStringExtra("path");
            if (path != null) {
                openCanvas(path);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_album_images, container, false);
        recyclerView = (RecyclerView)rootView.findViewById(R.id.album_recycler_view);
        return rootView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A grant under code 1 rescans the folders, while an empty or denied result opens the
        // explanatory dialog.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadAlbums();
            } else {
                this.showPermissionDialog();
            }
        }
    }
}
