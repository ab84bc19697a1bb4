/*
 * Picture grid capped at 15 images; it keeps the displayed list and the local originals, with no
 * uploaded list.
 */
package com.belrimex.eatinczmerchant.adapter;

import android.content.Context;

import java.util.ArrayList;

/**
 * 注册时的实力图片，最多 15 张
 */
public class RegPicAdapter extends PicGridAdapter {

    public RegPicAdapter(Context context, ArrayList<String> urlList, ArrayList<String> imagePaths) {
        super(context, urlList, null, imagePaths, 15);
    }
}
