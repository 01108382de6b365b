/*
 * Keeps the banner's indicator and currentPosition in step with manual scrolling by judging how
 * much of the first visible item is still shown.
 */
package com.telrolia.widget.banner;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

class RecBannerScrollListener extends RecyclerView.OnScrollListener {

    BaseBannerRecAdapter adapter;
    RecBanner banner;
    LinearLayoutManager layoutManager;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // With fewer than two real items there is nothing to track.
        if (adapter.getRealItemCount() < 2)
            return;
        int position = layoutManager.findFirstVisibleItemPosition();
        View firstView = layoutManager.findViewByPosition(position);

        float bannerWidth = banner.getWidth();
        if (bannerWidth == 0 || firstView == null) {
            return;
        }
        // ratio is the share of the banner width that the first visible item still covers. Above
        // 0.8 that item counts as current, below 0.2 the next one does, and in between nothing
        // changes. Example: width 1000 and a right edge at 150 give 0.15, so position + 1 is
        // taken.
        float ratio = firstView.getRight() / bannerWidth;
        int index = position % adapter.getRealItemCount();
        if (ratio > 0.8) {
            banner.indicator.setSelectedItemIndex(index);
            banner.currentPosition = position;
        } else if (ratio < 0.2) {
            if (banner.indicator.getPageTotolCount() > 0) {
                banner.indicator.setSelectedItemIndex((index + 1) % banner.indicator.getPageTotolCount());
            }
            banner.currentPosition = position + 1;
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
    }
}
