package net.synero.baselibrary.base.mvpbase.presenter;

import android.support.annotation.NonNull;

import net.synero.baselibrary.base.mvpbase.view.BaseView;

/**
 * MVP Presenter基接口
 *
 */
public interface BasePresenter {

    /**
     * 初始化并启动Presenter
     */
    void start();

    /**
     * 依附到view
     * @param view
     */
    void attachView(@NonNull BaseView view);

    /**
     * 解除依附操作
     */
    void destroy();
}
