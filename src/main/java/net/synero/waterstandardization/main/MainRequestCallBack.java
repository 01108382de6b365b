/*
 * Notice that a newer app version exists; MainPresenter implements it and VersionCheckCallback
 * calls it.
 */
package net.synero.waterstandardization.main;

public interface MainRequestCallBack {
    void onNeedUpdate();
}
