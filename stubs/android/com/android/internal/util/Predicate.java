package com.android.internal.util;

/**
 * Stand-in: Fresco 0.8.1 calls this interface of the Android framework, which SDK 35 no longer
 * holds. It is compiled with the app so that Fresco's classes load.
 */
public interface Predicate<T> {

    boolean apply(T t);
}
