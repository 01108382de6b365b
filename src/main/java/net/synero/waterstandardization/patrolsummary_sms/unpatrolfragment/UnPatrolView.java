/*
 * View contract for UnPatrolFragment, adding nothing beyond BaseView's methods.
 */
package net.synero.waterstandardization.patrolsummary_sms.unpatrolfragment;

import net.synero.baselibrary.base.mvpbase.view.BaseView;

public interface UnPatrolView extends BaseView {
}
