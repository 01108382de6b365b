package net.synero.waterstandardization.patrolsummary.unpatrolfragment;

import net.synero.baselibrary.base.mvpbase.model.BaseModel;

/**
 * 未巡查Model层
 */

public class UnPatrolModel extends BaseModel {
}
