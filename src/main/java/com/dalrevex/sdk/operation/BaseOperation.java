/*
 * Base of SDK operations; each subclass implements close.
 */
package com.dalrevex.sdk.operation;

public abstract class BaseOperation {
    public abstract void close();
}
