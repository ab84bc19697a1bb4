/*
 * Picture grid with a cap set by the caller; it keeps the displayed list and the local originals
 * but no uploaded list.
 */
package com.belrimex.eatinczmerchant.adapter;

import android.content.Context;

import java.util.ArrayList;

/**
 * 菜品介绍图，最多 max 张
 */
public class PicAdapter1 extends PicGridAdapter {

    public PicAdapter1(Context context, ArrayList<String> urlList, ArrayList<String> imagePaths, int max) {
        super(context, urlList, null, imagePaths, max);
    }
}
