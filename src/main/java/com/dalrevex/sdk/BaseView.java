/*
 * A view that is handed its presenter, of type T, through setPersenter.
 */
package com.dalrevex.sdk;

public interface BaseView<T> {
    void setPersenter(T persenter);
}
