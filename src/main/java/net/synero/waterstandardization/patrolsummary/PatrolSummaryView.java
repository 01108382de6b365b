package net.synero.waterstandardization.patrolsummary;

import net.synero.baselibrary.base.mvpbase.view.BaseView;

import org.json.JSONArray;

/**
 * 巡查概览View层抽象
 */

public interface PatrolSummaryView extends BaseView {
    /**
     * 显示概览信息
     *
     * @param totalTask  总任务数
     * @param totalPatrol 已巡查数
     */
    void showSummary(int totalTask, int totalPatrol);

    /**
     * 显示任务列表
     *
     * @param patrolTasks 任务列表
     */
    void showTaskList(JSONArray patrolTasks);

    /**
     * 显示巡查列表
     *
     * @param patrols 已巡查列表
     */
    void showPatrolList(JSONArray patrols);
}
