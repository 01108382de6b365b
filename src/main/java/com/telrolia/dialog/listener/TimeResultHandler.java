/*
 * Callback that receives the date and time the user picked.
 */
package com.telrolia.dialog.listener;

import java.util.Date;

/**
 * 日期时间选择结果回调接口
 */
public interface TimeResultHandler {
    void onTimeSelected(Date timeInMills);
}
