/*
 * Base model whose data methods pass the caller's Context and arguments straight to SPUtils;
 * release is an empty hook that presenters call from destroy.
 */
package net.synero.baselibrary.base.mvpbase.model;

import android.content.Context;

import net.synero.baselibrary.util.SPUtils;

/**
 * MVP Model基类
 *
 */
public class BaseModel {

    //公用数据存取方法
    public Object getData(Context context, String key, Object defValue) {
        return SPUtils.get(context, key, defValue);
    }

    public void putData(Context context, String key, Object value) {
        SPUtils.put(context, key, value);
    }

    public void clearData(Context context) {
        SPUtils.clear(context);
    }

    public void release() {

    }
}
