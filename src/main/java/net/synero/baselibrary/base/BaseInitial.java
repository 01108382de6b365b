/*
 * Hooks that BaseActivity.onCreate calls in order: initComponent, initData, onAfterInit.
 */
package net.synero.baselibrary.base;

import android.os.Bundle;

/**
 * 封装initData、initComponent、onAfterInit接口
 *
 */
public interface BaseInitial {

	void initComponent();

	void initData();

	void onAfterInit(Bundle savedInstanceState);
}
