/*
 * Callback that receives the position of a clicked item.
 */
package com.telrolia.dialog.listener;

/**
 * 单击事件回调
 */
public interface OnItemClickListener {
    void onItemClick(int position);
}
