/*
 * Model for the unpatrolled list; adds no members to BaseModel.
 */
package net.synero.waterstandardization.patrolsummary_sms.unpatrolfragment;

import net.synero.baselibrary.base.mvpbase.model.BaseModel;

public class UnPatrolModel extends BaseModel {
}
