package com.beldetra.music.protocol.network.request;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * A request to the server: its address, its form body (for a POST) and, for a download, the
 * file that the body is written to.
 */
public abstract class BaseHttpRequest {

    private HttpEntity mHttpEntity;

    public abstract String getAbsoluteUrl();

    /**
     * Null unless the request downloads into a file.
     */
    public File getTargetFile() {
        return null;
    }

    public void setPostHttpEntity(List<Param> params) throws UnsupportedEncodingException {
        // Encodes the params as a UTF-8 form body and replaces any body set before.
        mHttpEntity = new UrlEncodedFormEntity(params, "UTF-8");
    }

    /**
     * Null until setPostHttpEntity has been called.
     */
    public HttpEntity getHttpEntity() {
        return mHttpEntity;
    }
}
