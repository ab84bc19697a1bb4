// Stand-in for BGARefreshLayout's BGARefreshViewHolder: makes the refresh header and the "loading more" footer views.
package cn.bingoogolapple.refreshlayout;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public abstract class BGARefreshViewHolder {

    protected Context mContext;
    private final boolean mIsLoadingMoreEnabled;
    private TextView mLoadMoreFooterView;

    public BGARefreshViewHolder(Context context, boolean isLoadingMoreEnabled) {
        mContext = context;
        mIsLoadingMoreEnabled = isLoadingMoreEnabled;
    }

    public boolean isLoadingMoreEnabled() {
        return mIsLoadingMoreEnabled;
    }

    public abstract View getRefreshHeaderView();

    public View getLoadMoreFooterView() {
        if (!mIsLoadingMoreEnabled) return null;
        if (mLoadMoreFooterView == null) {
            mLoadMoreFooterView = new TextView(mContext);
            // Fixed text with no spinner, unlike the library's footer, which shows a progress
            // indicator beside setLoadingMoreText's text.
            mLoadMoreFooterView.setText("加载中...");
            mLoadMoreFooterView.setGravity(Gravity.CENTER);
            mLoadMoreFooterView.setPadding(0, 20, 0, 20);
        }
        return mLoadMoreFooterView;
    }
}
