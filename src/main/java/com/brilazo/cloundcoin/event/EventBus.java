/*
 * Process-wide registry, created on first getInstance call, that maps string tags to listener
 * lists. post calls onEvent on each listener under the tag, in registration order, on the calling
 * thread.
 */
package com.brilazo.cloundcoin.event;

import java.util.ArrayList;
import java.util.List;

/**
 * event bus
 */
public class EventBus {
    public static String TAG_MAKE = "make";
    public static String TAG_FAV = "fav";
    private static EventBus instance;

    public static EventBus getInstance() {
        if (instance == null) {
            instance = new EventBus();
        }
        return instance;
    }

    private android.support.v4.util.ArrayMap<String, List<EventListener>> listeners = new android.support.v4.util.ArrayMap<>();

    private List<EventListener> getListeners(String tag) {
        List<EventListener> ls = listeners.get(tag);
        if (ls == null) {
            ls = new ArrayList<>();
            listeners.put(tag, ls);
        }
        return ls;
    }

    private void dispatch(String tag, Object data) {
        // A listener must not register or unregister under the same tag from inside onEvent, since
        // changing the ArrayList mid-loop can throw ConcurrentModificationException.
        for (EventListener l : getListeners(tag)) {
            l.onEvent(data, tag);
        }
    }

    /**
     * Registering twice under one tag means two calls per post, and unregister removes one
     * occurrence.
     */
    public void register(EventListener l, String tag) {
        getListeners(tag).add(l);
    }

    public void post(String tag, Object data) {
        dispatch(tag, data);
    }

    public void unregister(EventListener l, String tag) {
        getListeners(tag).remove(l);
    }

    public interface EventListener {
        public void onEvent(Object data, String tag);
    }
}
