package net.synero.equippatrol.list;

import net.synero.baselibrary.base.mvpbase.view.BaseView;

/**
 * 设备巡视页面
 */
public interface EquipPatrolListView extends BaseView {
}
