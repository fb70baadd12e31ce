/*
 * Callback that takes one value and returns nothing; TbBTFutureTask uses it for its result and
 * error handlers.
 */
package com.quarelor.sdk.utils;

public interface SingleArgFunction<T> {
    void apply(T value);
}
