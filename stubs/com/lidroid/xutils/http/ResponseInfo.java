// Replacement for xUtils' ResponseInfo (that library is not served by any registry): the result
// of a finished request.
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {
    public final T result;

    ResponseInfo(T result) {
        this.result = result;
    }
}
