package net.synero.waterstandardization.patrolsummary.unpatrolfragment;

/**
 * 未巡查请求回调
 */

public interface UnPatrolRequestCallback {
}
