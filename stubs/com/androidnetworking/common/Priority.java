package com.androidnetworking.common;

/**
 * Stand-in for the HTTP download library (not served here).
 */
public enum Priority {
    HIGH
}
