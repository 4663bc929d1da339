package com.beldetra.music.musictag.hylibtool;

/**
 * A complex number. MusicProcess only creates them (as 0); nothing reads their parts.
 */
public class Complex {

    /**
     * Holds no state, so all instances are alike.
     */
    public Complex() {
    }
}
