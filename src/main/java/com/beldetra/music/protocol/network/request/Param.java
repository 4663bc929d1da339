package com.beldetra.music.protocol.network.request;

import org.apache.http.message.BasicNameValuePair;

/**
 * One form field of a request.
 */
public class Param extends BasicNameValuePair {

    /**
     * Encoding of name and value is left to the form entity.
     */
    public Param(String name, String value) {
        super(name, value);
    }
}
