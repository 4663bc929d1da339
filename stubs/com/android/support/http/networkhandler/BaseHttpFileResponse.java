/*
 * Stand-in for the HTTP helper library's file download response (the real library is not served).
 */
package com.android.support.http.networkhandler;

import com.android.support.http.inetworklistener.IBaseResponse;

import org.apache.http.Header;

import java.io.File;

/**
 * Response of a download: the file that the body was written to.
 */
public abstract class BaseHttpFileResponse implements IBaseResponse {

    public abstract void onSuccess(int statusCode, Header[] headers, File response) throws Exception;

    @Override
    public void onResponse(int statusCode, Header[] headers, byte[] responseBody) throws Exception {
        throw new IllegalStateException("a file response needs a target file");
    }

    @Override
    public void onResponse(int statusCode, Header[] headers, File file) throws Exception {
        onSuccess(statusCode, headers, file);
    }
}
