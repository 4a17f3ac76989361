package com.android.base;

/**
 * A piece of work handed to a caller to run later (callbacks, listeners).
 */
public interface Task {
    void run();
}
