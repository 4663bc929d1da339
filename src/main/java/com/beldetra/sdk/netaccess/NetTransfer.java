package com.beldetra.sdk.netaccess;

/**
 * Client of the emotion server.
 */
public class NetTransfer {

    public String recognizeFace(String type, String imagePath) {
        throw new UnsupportedOperationException("not written yet");
    }

    public String getRate(double[] bpm, String rcType) {
        throw new UnsupportedOperationException("not written yet");
    }
}
