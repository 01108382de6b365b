/*
 * Declares an empty interface with no constants or methods.
 */
package net.synero.waterstandardization.live.callbacks;

public interface MsgIds {
}
