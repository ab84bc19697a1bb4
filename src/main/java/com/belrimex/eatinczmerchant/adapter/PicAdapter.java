/*
 * Picture grid capped at three images; it passes no uploaded or local-original lists, so only the
 * displayed list is kept.
 */
package com.belrimex.eatinczmerchant.adapter;

import android.content.Context;

import java.util.ArrayList;

/**
 * 菜品轮播图，最多 3 张
 */
public class PicAdapter extends PicGridAdapter {

    public PicAdapter(Context context, ArrayList<String> urlList) {
        super(context, urlList, null, null, 3);
    }
}
