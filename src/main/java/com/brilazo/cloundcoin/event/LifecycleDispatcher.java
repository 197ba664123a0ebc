/*
 * Process-wide singleton, created on first getInstance call, that keeps LifecycleListeners in
 * registration order and passes start and stop calls to each of them.
 */
package com.brilazo.cloundcoin.event;

import java.util.ArrayList;
import java.util.List;

public class LifecycleDispatcher {
    private static LifecycleDispatcher instance;

    public static LifecycleDispatcher getInstance() {
        if (instance == null) {
            instance = new LifecycleDispatcher();
        }
        return instance;
    }

    private List<LifecycleListener> listeners = new ArrayList<>();

    public void register(LifecycleListener l) {
        listeners.add(l);
    }

    public void dispatchStart() {
        for (LifecycleListener l : listeners) {
            l.onStart();
        }
    }

    public void dispatchStop() {
        for (LifecycleListener l : listeners) {
            l.onStop();
        }
    }

    /**
     * Removes one occurrence, so a listener registered twice keeps getting calls.
     */
    public void unregister(LifecycleListener l) {
        listeners.remove(l);
    }
}
