package com.beldetra.sdk.netaccess;

import android.util.Base64;
import android.util.Log;

import com.beldetra.sdk.util.SDKAppInit;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Client of the emotion server. Each call is a blocking form POST (run it off the UI thread) with
 * the account stored by SDKAppInit.registerforuid (appid, uid, secret) and rc_type; it returns the
 * server's answer text (an emotion result as JSON), or "" when the server cannot be reached or
 * answers with an HTTP error.
 */
public class NetTransfer {

    private static final String TAG = "NetTransfer";

    /**
     * Public and non-final so the base can be changed at runtime; each call appends its path, so
     * "/face" posts to this base plus "/face".
     */
    public static String URL_BELDETRA_EMOTION = "http://api-emotion.moodtunes.example/emotion";

    /**
     * The face in the picture file (JPEG or PNG), sent as base64 field "image".
     */
    public String recognizeFace(String type, String imagePath) {
        try {
            // NO_WRAP keeps the base64 on one line, with no line breaks inside the field; post
            // then URL-encodes it, so '+', '/' and '=' arrive escaped.
            return post("/face", type, "image", Base64.encodeToString(readFile(imagePath), Base64.NO_WRAP));
        } catch (IOException e) {
            Log.e(TAG, "recognizeFace: " + e);
            return "";
        }
    }

    /**
     * Pulse values in beats per minute, sent as comma list field "bpm".
     */
    public String getRate(double[] bpm, String rcType) {
        StringBuilder list = new StringBuilder();
        for (int i = 0; i < bpm.length; i++) {
            // Doubles print with a decimal point, so {72, 80.5} gives "72.0,80.5". An empty array
            // sends an empty field.
            list.append(i == 0 ? "" : ",").append(bpm[i]);
        }
        return post("/pulse", rcType, "bpm", list.toString());
    }

    /**
     * A voice recording file (16 kHz mono 16-bit little-endian PCM), sent as base64 field "audio".
     */
    public String recognizeVoice(String rcType, String audioPath) {
        try {
            return post("/voice", rcType, "audio", Base64.encodeToString(readFile(audioPath), Base64.NO_WRAP));
        } catch (IOException e) {
            Log.e(TAG, "recognizeVoice: " + e);
            return "";
        }
    }

    private String post(String path, String rcType, String name, String value) {
        HttpURLConnection connection = null;
        try {
            // A null account value is sent as an empty field, so calls made before registerforuid
            // still post. The field name itself is not encoded.
            String form = "appid=" + encode(SDKAppInit.getAppId()) + "&uid=" + encode(SDKAppInit.getUid())
                    + "&secret=" + encode(SDKAppInit.getSecret()) + "&rc_type=" + encode(rcType)
                    + "&" + name + "=" + encode(value);
            byte[] body = form.getBytes("UTF-8");
            connection = (HttpURLConnection) new URL(URL_BELDETRA_EMOTION + path).openConnection();
            connection.setConnectTimeout(10 * 1000);
            connection.setReadTimeout(30 * 1000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            // The length is in bytes after UTF-8 conversion, not in characters, and it must match
            // exactly what is written below.
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
            // Any status other than 200 counts as a failure, including other 2xx codes.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, path + ": HTTP " + connection.getResponseCode());
                return "";
            }
            return new String(readAll(connection.getInputStream()), "UTF-8");
        } catch (IOException e) {
            Log.e(TAG, path + ": " + e);
            return "";
        } finally {
            // Runs on every path, including the early return for an HTTP error.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String encode(String value) throws IOException {
        return value == null ? "" : URLEncoder.encode(value, "UTF-8");
    }

    private static byte[] readFile(String path) throws IOException {
        return readAll(new FileInputStream(new File(path)));
    }

    /**
     * Closes the stream even when reading fails; readFile relies on this to close its file.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            return bytes.toByteArray();
        } finally {
            in.close();
        }
    }
}
