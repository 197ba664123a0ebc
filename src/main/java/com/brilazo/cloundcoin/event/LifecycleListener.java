/*
 * Start and stop callbacks that LifecycleDispatcher invokes on each registered listener.
 */
package com.brilazo.cloundcoin.event;

public interface LifecycleListener {
    public void onStart();

    public void onStop();
}
