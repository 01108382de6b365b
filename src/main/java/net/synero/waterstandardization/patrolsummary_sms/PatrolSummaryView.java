/*
 * Screen calls PatrolSummaryPresenter makes on success, in order: counts, task list, patrol list;
 * arrays may be null.
 */
package net.synero.waterstandardization.patrolsummary_sms;

import net.synero.baselibrary.base.mvpbase.view.BaseView;

import org.json.JSONArray;

public interface PatrolSummaryView extends BaseView {
    void showSummary(int taskCount, int patrolCount);

    void showTaskList(JSONArray tasks);

    void showPatrolList(JSONArray patrols);
}
