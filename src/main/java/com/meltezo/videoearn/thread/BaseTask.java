package com.meltezo.videoearn.thread;

/**
 * A unit of background work run by ThreadPool. An exception thrown by execute is printed, so the
 * pool thread keeps running.
 */
public abstract class BaseTask implements Runnable {

    protected abstract void execute();

    @Override
    public final void run() {
        try {
            execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
