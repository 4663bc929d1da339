package com.beldetra.music.musictag.hylibtool;

/**
 * A complex number.
 */
public class Complex {

    public Complex() {
        throw new UnsupportedOperationException("not written yet");
    }
}
