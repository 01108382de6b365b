/*
 * The calls a presenter makes on its screen to show or hide loading and to show text, resource or
 * error messages.
 */
package net.synero.baselibrary.base.mvpbase.view;

/**
 * MVP View基接口
 *
 */
public interface BaseView {

    void showLoading();

    void hideLoading();

    void showMessage(String msg);

    void showMessageRes(int resId);

    void showErrorRes(int resId);
}
