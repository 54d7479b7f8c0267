package com.android.basesupport.connect;

/**
 * Receives the network state after it changes.
 */
public interface OnNetStateChangedListener {
    /**
     * notify the listener when current NetState changed
     * 
     * @param newState
     *            current NetState changed
     */
    public void onNetStateChange(NetStateManager.NetState newState);
}
