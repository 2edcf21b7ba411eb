/*
 * Publish and subscribe registry keyed by title, where each title holds weak references to
 * subscribers keyed by their hashCode. Adding and removing run under the object lock; publish
 * copies the current references under that lock and delivers outside it. A subscriber that has
 * been garbage collected is skipped when messages are sent.
 */
package com.torbenix.fenvevio.base;

import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EjoyPublisher {
    /**
     * Title to a map of subscriber hashCode to a weak reference, so registering does not keep a
     * subscriber alive.
     */
    protected Map<String, Map<Integer, WeakReference<EjoySubscriber>>> subscribers;

    public EjoyPublisher(){
        subscribers = new HashMap<>();
    }

    public synchronized void addSubsciber(String title, EjoySubscriber subscriber) {
        if (TextUtils.isEmpty(title) || subscriber == null) return;
        Map<Integer, WeakReference<EjoySubscriber>> map = subscribers.get(title);
        if(map == null) {
            map = new HashMap<>(2);
            subscribers.put(title, map);
        }
        // Keyed by hashCode, so adding the same subscriber twice keeps one entry, and a different
        // subscriber with an equal hashCode replaces the earlier one.
        map.put(subscriber.hashCode(), new WeakReference<>(subscriber));
    }

    public synchronized void removeSubscriber(String title){
        subscribers.remove(title);
    }

    public synchronized void removeSubscriber(String title, EjoySubscriber subscriber) {
        Map<Integer, WeakReference<EjoySubscriber>> map = subscribers.get(title);
        // A null subscriber, or a title with no entries, removes the whole title.
        if (subscriber == null || map == null){
            removeSubscriber(title);
            return;
        }
        map.remove(subscriber.hashCode());
    }

    protected void publish(String title, Object object) {
        List<WeakReference<EjoySubscriber>> snapshot;
        synchronized (this) {
            Map<Integer, WeakReference<EjoySubscriber>> map = subscribers.get(title);
            if (map == null || map.size() == 0) return;
            // Copying the values lets subscribers add or remove entries while receiving a message
            // without changing the list being walked.
            snapshot = new ArrayList<>(map.values());
        }
        for (WeakReference<EjoySubscriber> subscriberWeak: snapshot
             ) {
            EjoySubscriber subscriber = subscriberWeak.get();
            if(subscriber == null) continue;
            subscriber.receiveMessage(title, object);
        }
    }

    protected boolean hasSubscribe(String title){
        Map<Integer, WeakReference<EjoySubscriber>> map = subscribers.get(title);
        return map != null && map.size() > 0;
    }
}
