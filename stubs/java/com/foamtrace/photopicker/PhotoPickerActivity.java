// Stand-in for the PhotoPicker library's PhotoPickerActivity: lists the image files in getExternalFilesDir(Environment.DIRECTORY_PICTURES) and returns the chosen paths as "select_result"; its camera button saves the camera's photo there and returns it.
package com.foamtrace.photopicker;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class PhotoPickerActivity extends Activity {

    public static final String EXTRA_SELECT_MODE = "select_count_mode";
    public static final String EXTRA_SELECT_COUNT = "max_select_count";
    public static final String EXTRA_SHOW_CAMERA = "show_camera";
    public static final String EXTRA_DEFAULT_SELECTED_LIST = "default_list";
    public static final String EXTRA_RESULT = "select_result";
    private static final int REQUEST_TAKE_PHOTO = 1;

    private boolean mMulti;
    private int mMaxTotal;
    private final ArrayList<String> mPaths = new ArrayList<>();
    private final ArrayList<String> mSelected = new ArrayList<>();
    private ListView lv_photos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMulti = !SelectModel.SINGLE.name().equals(getIntent().getStringExtra(EXTRA_SELECT_MODE));
        mMaxTotal = getIntent().getIntExtra(EXTRA_SELECT_COUNT, 9);
        ArrayList<String> defaults = getIntent().getStringArrayListExtra(EXTRA_DEFAULT_SELECTED_LIST);
        if (mMulti && defaults != null) mSelected.addAll(defaults);
        loadPaths();

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        if (getIntent().getBooleanExtra(EXTRA_SHOW_CAMERA, true)) {
            Button bt_camera = new Button(this);
            bt_camera.setText("拍照");
            bt_camera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    takePhoto();
                }
            });
            root.addView(bt_camera);
        }
        ArrayList<String> names = new ArrayList<>();
        for (String path : mPaths) {
            names.add(new File(path).getName());
        }
        lv_photos = new ListView(this);
        lv_photos.setChoiceMode(mMulti ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_NONE);
        // Rows show bare file names without thumbnails, unlike the library's grid of image
        // previews.
        lv_photos.setAdapter(new ArrayAdapter<>(this, mMulti ? android.R.layout.simple_list_item_multiple_choice
                : android.R.layout.simple_list_item_1, names));
        for (int i = 0; i < mPaths.size(); i++) {
            lv_photos.setItemChecked(i, mSelected.contains(mPaths.get(i)));
        }
        lv_photos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onPhotoClick(position);
            }
        });
        root.addView(lv_photos, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        if (mMulti) {
            Button bt_ok = new Button(this);
            bt_ok.setText("完成");
            bt_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishWith(mSelected);
                }
            });
            root.addView(bt_ok);
        }
        setContentView(root);
    }

    // 图片文件按文件名排序；已选中但不在目录里的路径也列出来
    private void loadPaths() {
        // Reads only this app's own pictures folder, unlike the library, which browses images
        // across the device's media store.
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File[] files = dir == null ? null : dir.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File f : files) {
                String name = f.getName().toLowerCase(Locale.US);
                if (f.isFile() && name.matches(".*\\.(jpg|jpeg|png|gif|webp|bmp)")) mPaths.add(f.getAbsolutePath());
            }
        }
        for (String path : mSelected) {
            if (!mPaths.contains(path)) mPaths.add(path);
        }
    }

    private void onPhotoClick(int position) {
        String path = mPaths.get(position);
        if (!mMulti) {
            finishWith(new ArrayList<>(Arrays.asList(path)));
            return;
        }
        if (mSelected.contains(path)) {
            mSelected.remove(path);
        } else if (mSelected.size() >= mMaxTotal) {
            showMaxToast();
        } else {
            mSelected.add(path);
        }
        lv_photos.setItemChecked(position, mSelected.contains(path));
    }

    private void takePhoto() {
        if (mMulti && mSelected.size() >= mMaxTotal) {
            showMaxToast();
            return;
        }
        try {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_TAKE_PHOTO);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "没有可用的相机", Toast.LENGTH_SHORT).show();
        }
    }

    private void showMaxToast() {
        Toast.makeText(this, "最多只能选择" + mMaxTotal + "张", Toast.LENGTH_SHORT).show();
    }

    // 相机返回的照片（extra "data"）存进图片目录，连同已选的一起返回
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_TAKE_PHOTO || resultCode != RESULT_OK || data == null) return;
        // With no EXTRA_OUTPUT on the capture intent, the camera returns only a small thumbnail in
        // "data", so the saved JPEG is that thumbnail, unlike the library, which has the camera
        // write a full-size photo to the created file.
        Bitmap photo = data.getParcelableExtra("data");
        if (photo == null) return;
        ImageCaptureManager captureManager = new ImageCaptureManager(this);
        try (FileOutputStream out = new FileOutputStream(captureManager.createImageFile())) {
            photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            Toast.makeText(this, "照片保存失败", Toast.LENGTH_SHORT).show();
            return;
        }
        captureManager.galleryAddPic();
        ArrayList<String> result = mMulti ? new ArrayList<>(mSelected) : new ArrayList<String>();
        result.add(captureManager.getCurrentPhotoPath());
        finishWith(result);
    }

    private void finishWith(ArrayList<String> paths) {
        Intent data = new Intent();
        data.putStringArrayListExtra(EXTRA_RESULT, paths);
        setResult(RESULT_OK, data);
        finish();
    }
}
