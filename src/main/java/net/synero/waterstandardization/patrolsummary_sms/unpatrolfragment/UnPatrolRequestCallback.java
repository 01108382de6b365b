/*
 * Empty interface in the unpatrolled-list package; it declares no callback methods.
 */
package net.synero.waterstandardization.patrolsummary_sms.unpatrolfragment;

public interface UnPatrolRequestCallback {
}
