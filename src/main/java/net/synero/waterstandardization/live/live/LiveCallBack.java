/*
 * Declares the single callback through which the player reports int codes; LiveActivity implements
 * it.
 */
package net.synero.waterstandardization.live.live;

/**
 * player callback
 */
public interface LiveCallBack {
    public void onMessageCallback(int what);
}
