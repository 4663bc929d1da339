/*
 * Checks a server answer and runs onSuccess only when its code is 0, dropping any data; a body
 * that is not an answer, a nonzero code or a file answer all throw.
 */
package com.beldetra.music.protocol.network.response;

import com.android.support.http.inetworklistener.IBaseResponse;

import org.apache.http.Header;

import java.io.File;
import java.io.IOException;

/**
 * For answers whose data is not needed: onSuccess runs when the server's code is 0.
 */
public abstract class BaseSuccessResponse implements IBaseResponse {

    public abstract void onSuccess() throws Exception;

    @Override
    public void onResponse(int statusCode, Header[] headers, byte[] responseBody) throws Exception {
        // parseData throws before onSuccess can run, and its returned data is discarded.
        BaseEntityResponse.parseData(responseBody);
        onSuccess();
    }

    @Override
    public void onResponse(int statusCode, Header[] headers, File file) throws Exception {
        throw new IOException("a file was not expected");
    }
}
