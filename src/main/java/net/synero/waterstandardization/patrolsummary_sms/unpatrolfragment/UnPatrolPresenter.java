/*
 * Presenter for UnPatrolFragment that only installs an UnPatrolModel on construction.
 */
package net.synero.waterstandardization.patrolsummary_sms.unpatrolfragment;

import net.synero.baselibrary.base.mvpbase.presenter.BasePresenterImpl;

public class UnPatrolPresenter extends BasePresenterImpl<UnPatrolView, UnPatrolModel> {

    public UnPatrolPresenter() {
        setModel(new UnPatrolModel());
    }
}
