package com.torbenix.fenvevio.base;

/**
 * Receives what an {@link EjoyPublisher} publishes under a title it subscribed to.
 */
public interface EjoySubscriber {
    void receiveMessage(String title, Object object);
}
