/*
 * A two-step lifecycle contract for presenters: start and detach.
 */
package com.dalrevex.sdk;

public interface BasePersenter {
    void start();

    void detach();
}
