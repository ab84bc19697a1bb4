// Stand-in for BGARefreshLayout's BGAMoocStyleRefreshViewHolder: the refresh header is the given image tinted with the given colour.
package cn.bingoogolapple.refreshlayout;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

public class BGAMoocStyleRefreshViewHolder extends BGARefreshViewHolder {

    private int mOriginalImageResId;
    private int mUltimateColorResId;
    private ImageView mRefreshHeaderView;

    public BGAMoocStyleRefreshViewHolder(Context context, boolean isLoadingMoreEnabled) {
        super(context, isLoadingMoreEnabled);
    }

    public void setOriginalImage(int resId) {
        mOriginalImageResId = resId;
    }

    public void setUltimateColor(int resId) {
        mUltimateColorResId = resId;
    }

    @Override
    public View getRefreshHeaderView() {
        if (mRefreshHeaderView == null) {
            mRefreshHeaderView = new ImageView(mContext);
            mRefreshHeaderView.setPadding(0, 20, 0, 20);
            if (mOriginalImageResId != 0) mRefreshHeaderView.setImageResource(mOriginalImageResId);
            // Tints the whole image statically, unlike the library's header, which fills it with
            // this colour while it is pulled.
            if (mUltimateColorResId != 0) mRefreshHeaderView.setColorFilter(mContext.getResources().getColor(mUltimateColorResId));
        }
        return mRefreshHeaderView;
    }
}
