package net.synero.waterstandardization.patrolsummary.unpatrolfragment;

import net.synero.baselibrary.base.mvpbase.view.BaseView;

/**
 * 未巡查View层接口类
 */

public interface UnPatrolView extends BaseView {
}
