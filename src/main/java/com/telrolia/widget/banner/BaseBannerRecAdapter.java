package com.telrolia.widget.banner;

import android.support.v7.widget.RecyclerView;

/**
 * 必须实现该抽象类的抽象方法，方法返回的item数量为RecyclerView真实的itemCount
 */
public abstract class BaseBannerRecAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    /**
     * 实际的出示Item数量
     *
     * @return item数量
     */
    public abstract int getRealItemCount();
}
