package com.ralnoren.nitradoservermanager.common.nitrapi;

/**
 * Receives the result of a lookup that may answer later.
 */
public interface Callback<T> {
    void finished(T result);
}
