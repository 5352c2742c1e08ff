package com.ixvovo.ucam.utils;

/**
 * Hands one object to another screen by token: put keeps it and returns the token sent as an
 * extra, get gives it back for that token (null for any other), release drops it.
 */
public class OnetimeUseObject<T> {

    private long mToken;
    private T mObject;

    public synchronized long put(T object) {
        mObject = object;
        return ++mToken;
    }

    public synchronized T get(long token) {
        return token == mToken ? mObject : null;
    }

    public synchronized void release() {
        mObject = null;
    }
}
