// Stand-in for BGARefreshLayout: wraps a list; beginRefreshing or a downward pull at the list's top calls the delegate's refresh, and reaching the list's end (scroll or upward pull) calls its load-more once until endLoadingMore.
package cn.bingoogolapple.refreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

public class BGARefreshLayout extends LinearLayout {

    public interface BGARefreshLayoutDelegate {
        void onBGARefreshLayoutBeginRefreshing(BGARefreshLayout refreshLayout);

        boolean onBGARefreshLayoutBeginLoadingMore(BGARefreshLayout refreshLayout);
    }

    private static final int PULL_DISTANCE_DP = 60;

    private BGARefreshLayoutDelegate mDelegate;
    private BGARefreshViewHolder mRefreshViewHolder;
    private View mRefreshHeaderView;
    private View mLoadMoreFooterView;
    private AbsListView mListView;
    private boolean mIsRefreshing;
    private boolean mIsLoadingMore;
    private boolean mIsShowLoadingMoreView = true;
    private float mDownY;
    private boolean mDownAtTop;
    private boolean mDownAtEnd;

    public BGARefreshLayout(Context context) {
        this(context, null);
    }

    public BGARefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only an AbsListView is found, unlike the library, which also drives RecyclerView,
        // ScrollView and other content views; those get no pull or end detection here.
        mListView = findListView(this);
        if (mListView != null) {
            mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    if (scrollState == SCROLL_STATE_IDLE && isAtEnd()) beginLoadingMore();
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                }
            });
        }
    }

    private static AbsListView findListView(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof AbsListView) return (AbsListView) child;
            if (child instanceof ViewGroup) {
                AbsListView list = findListView((ViewGroup) child);
                if (list != null) return list;
            }
        }
        return null;
    }

    private boolean isAtTop() {
        return mListView == null || mListView.getChildCount() == 0 || !mListView.canScrollList(-1);
    }

    private boolean isAtEnd() {
        if (mListView == null) return false;
        int count = mListView.getCount();
        return count > 0 && mListView.getLastVisiblePosition() == count - 1 && !mListView.canScrollList(1);
    }

    // 下拉/上拉手势：按下时在顶部且下拉足够远则刷新，按下时在底部且上拉足够远则加载更多
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            mDownAtTop = isAtTop();
            mDownAtEnd = isAtEnd();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            float dy = ev.getY() - mDownY;
            float pull = PULL_DISTANCE_DP * getResources().getDisplayMetrics().density;
            if (dy > pull && mDownAtTop) {
                beginRefreshing();
            } else if (-dy > pull && mDownAtEnd) {
                beginLoadingMore();
            }
        }
        // Every event still reaches the children, and the header only appears after release,
        // unlike the library, which intercepts the pull and drags the header along with the
        // finger.
        return super.dispatchTouchEvent(ev);
    }

    public void setDelegate(BGARefreshLayoutDelegate delegate) {
        mDelegate = delegate;
    }

    public void setRefreshViewHolder(BGARefreshViewHolder refreshViewHolder) {
        if (mRefreshHeaderView != null) removeView(mRefreshHeaderView);
        if (mLoadMoreFooterView != null) removeView(mLoadMoreFooterView);
        mRefreshViewHolder = refreshViewHolder;
        mRefreshHeaderView = refreshViewHolder == null ? null : refreshViewHolder.getRefreshHeaderView();
        mLoadMoreFooterView = refreshViewHolder == null ? null : refreshViewHolder.getLoadMoreFooterView();
        if (mRefreshHeaderView != null) {
            mRefreshHeaderView.setVisibility(mIsRefreshing ? VISIBLE : GONE);
            addView(mRefreshHeaderView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        if (mLoadMoreFooterView != null) {
            mLoadMoreFooterView.setVisibility(GONE);
            addView(mLoadMoreFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public void setIsShowLoadingMoreView(boolean isShowLoadingMoreView) {
        mIsShowLoadingMoreView = isShowLoadingMoreView;
    }

    public void beginRefreshing() {
        if (mIsRefreshing) return;
        mIsRefreshing = true;
        if (mRefreshHeaderView != null) mRefreshHeaderView.setVisibility(VISIBLE);
        if (mDelegate != null) mDelegate.onBGARefreshLayoutBeginRefreshing(this);
    }

    public void endRefreshing() {
        mIsRefreshing = false;
        if (mRefreshHeaderView != null) mRefreshHeaderView.setVisibility(GONE);
    }

    // 代理返回 true 时进入加载中，直到 endLoadingMore
    public void beginLoadingMore() {
        if (mIsLoadingMore || mIsRefreshing || mDelegate == null) return;
        if (mRefreshViewHolder != null && !mRefreshViewHolder.isLoadingMoreEnabled()) return;
        if (mDelegate.onBGARefreshLayoutBeginLoadingMore(this)) {
            mIsLoadingMore = true;
            if (mLoadMoreFooterView != null && mIsShowLoadingMoreView) mLoadMoreFooterView.setVisibility(VISIBLE);
        }
    }

    public void endLoadingMore() {
        mIsLoadingMore = false;
        if (mLoadMoreFooterView != null) mLoadMoreFooterView.setVisibility(GONE);
    }
}
