/*
 * Declares a single callback that receives an int code and an object.
 */
package net.synero.waterstandardization.live.callbacks;

public interface MsgCallback {
    public void onMessage(int what, Object obj);
}
