/*
 * Base grid for picking pictures. Each entry of the displayed list gets a cell with a delete
 * button, and one add cell follows while the list is below the cap. Deleting keeps the lists in
 * step: the URL leaves the displayed list and then either the uploaded list or, at the matching
 * index, the local originals. The getters return the live lists, so callers read the current
 * selection from them after edits.
 */
package com.belrimex.eatinczmerchant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belrimex.eatinczmerchant.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 图片网格：urlList 的每张图一格（右上角可删除），未满 max 时最后一格为添加（position == urlList.size()）
 * urlList 里 http 开头的是已上传的网络图片，其它是本地路径；picList 是已上传的图片，imagePaths 是本地图片的原图路径
 * 传入的列表直接使用并修改，不复制
 */
abstract class PicGridAdapter extends BaseAdapter {

    protected final Context mContext;
    protected final ArrayList<String> urlList;
    protected final ArrayList<String> picList;
    protected final ArrayList<String> imagePaths;
    private final int max;

    PicGridAdapter(Context context, ArrayList<String> urlList, ArrayList<String> picList, ArrayList<String> imagePaths, int max) {
        this.mContext = context;
        // Null lists are replaced with fresh empty ones so size and remove calls work; such a list
        // is then reachable only through the getters.
        this.urlList = urlList != null ? urlList : new ArrayList<String>();
        this.picList = picList != null ? picList : new ArrayList<String>();
        this.imagePaths = imagePaths != null ? imagePaths : new ArrayList<String>();
        this.max = max;
    }

    public ArrayList<String> geturlLists() {
        return urlList;
    }

    public ArrayList<String> getpicLists() {
        return picList;
    }

    public ArrayList<String> getimagePaths() {
        return imagePaths;
    }

    @Override
    public int getCount() {
        // Example: with max 3, two pictures give three cells (the last one is add), and three
        // pictures give three cells with no add cell.
        return urlList.size() < max ? urlList.size() + 1 : urlList.size();
    }

    @Override
    public Object getItem(int position) {
        return position < urlList.size() ? urlList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_pic, parent, false);
        }
        ImageView iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic_adapter);
        View tv_add = convertView.findViewById(R.id.tv_add_adapter);
        View tv_del = convertView.findViewById(R.id.tv_del_adapter);
        // The add cell sits at index size; no click handler is set on it here.
        if (position == urlList.size()) {
            // 添加
            iv_pic.setVisibility(View.GONE);
            tv_del.setVisibility(View.GONE);
            tv_add.setVisibility(View.VISIBLE);
            return convertView;
        }
        tv_add.setVisibility(View.GONE);
        iv_pic.setVisibility(View.VISIBLE);
        tv_del.setVisibility(View.VISIBLE);
        String url = urlList.get(position);
        ImageLoader.getInstance().displayImage(url.startsWith("http") ? url : "file://" + url, iv_pic);
        // A recycled cell gets a new listener on each bind, so the captured position always
        // matches the current row.
        tv_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remove(position);
            }
        });
        return convertView;
    }

    // 删除一张：已上传的从 picList 去掉，本地的同时去掉对应的原图路径
    private void remove(int position) {
        if (position >= urlList.size()) {
            return;
        }
        // Counted before the removal: local pictures are the displayed entries beyond the uploaded
        // ones.
        int localCount = urlList.size() - picList.size();
        String url = urlList.remove(position);
        // If the URL was an uploaded picture, removing it from picList finishes the job; otherwise
        // the entry was local.
        if (!picList.remove(url)) {
            // Assumes uploaded pictures come first in the displayed list. Example: with 2 uploaded
            // and 3 local, deleting position 3 gives localIndex 1, the second original path.
            int localIndex = position - picList.size();
            // Originals are removed only when their count matches the local entries, so a list
            // that is out of step is left as it is rather than shifted.
            if (imagePaths.size() == localCount && localIndex >= 0 && localIndex < imagePaths.size()) {
                imagePaths.remove(localIndex);
            }
        }
        notifyDataSetChanged();
    }
}
