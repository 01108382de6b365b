/*
 * Gives the unpatrolled list a presenter, with an UnPatrolModel set in its constructor.
 */
package net.synero.waterstandardization.patrolsummary.unpatrolfragment;

import net.synero.baselibrary.base.mvpbase.presenter.BasePresenterImpl;

/**
 * 未巡查Presenter层实现类
 */
public class UnPatrolPresenter extends BasePresenterImpl<UnPatrolView, UnPatrolModel> {

    public UnPatrolPresenter() {
        setModel(new UnPatrolModel());
    }
}
