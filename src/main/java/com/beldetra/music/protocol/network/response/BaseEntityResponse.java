package com.beldetra.music.protocol.network.response;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.support.http.inetworklistener.IBaseResponse;

import org.apache.http.Header;

import java.io.File;
import java.io.IOException;

/**
 * Reads the server's answer {"code":0,"msg":"","data":{...}} and hands its data, as an entity of
 * the given class, to onSuccess. A code other than 0 or an unreadable body throws, which the
 * network utils pass to the error listener.
 */
public abstract class BaseEntityResponse<T> implements IBaseResponse {

    private Class<T> mEntityClass;

    public BaseEntityResponse(Class<T> entityClass) {
        mEntityClass = entityClass;
    }

    public abstract void onSuccess(T entity) throws Exception;

    @Override
    public void onResponse(int statusCode, Header[] headers, byte[] responseBody) throws Exception {
        JSONObject data = parseData(responseBody);
        // Missing or non-object data gives a fresh T from newInstance, so T needs an accessible
        // no-argument constructor.
        onSuccess(data == null ? mEntityClass.newInstance() : data.toJavaObject(mEntityClass));
    }

    @Override
    public void onResponse(int statusCode, Header[] headers, File file) throws Exception {
        // This response expects a body in memory, so a file delivery is reported as an error.
        throw new IOException("a file was not expected");
    }

    /**
     * Returns the answer's data, or null when it has none.
     */
    static JSONObject parseData(byte[] responseBody) throws IOException {
        // The body is decoded as UTF-8 whatever the response headers say.
        JSONObject answer = JSON.parseObject(new String(responseBody, "UTF-8"));
        if (answer == null || !answer.containsKey("code")) {
            throw new IOException("not an answer of the server");
        }
        if (answer.getIntValue("code") != 0) {
            throw new IOException("server code " + answer.getIntValue("code") + ": " + answer.getString("msg"));
        }
        Object data = answer.get("data");
        return data instanceof JSONObject ? (JSONObject) data : null;
    }
}
