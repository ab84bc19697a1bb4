/*
 * Picture grid for the garden editor that fills all three lists of the shared grid adapter:
 * uploaded pictures, the combined displayed list and the local originals, with a limit set by the
 * caller.
 */
package com.belrimex.eatinczmerchant.adapter;

import android.content.Context;

import java.util.ArrayList;

/**
 * 菜园图片：picList 为已上传的图片（编辑时带入），urlList 为已上传的加上新选的本地图片
 */
public class GaedenPicAdapter extends PicGridAdapter {

    public GaedenPicAdapter(Context context, ArrayList<String> urlList, ArrayList<String> picList, ArrayList<String> imagePaths, int max) {
        super(context, urlList, picList, imagePaths, max);
    }
}
