/*
 * Stand-in for the HTTP helper library's response callback (the real library is not served).
 */
package com.android.support.http.inetworklistener;

import org.apache.http.Header;

import java.io.File;

/**
 * Receives a finished request: the body as bytes, or the file it was written to.
 */
public interface IBaseResponse {

    void onResponse(int statusCode, Header[] headers, byte[] responseBody) throws Exception;

    void onResponse(int statusCode, Header[] headers, File file) throws Exception;
}
