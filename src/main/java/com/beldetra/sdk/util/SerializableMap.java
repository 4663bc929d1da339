package com.beldetra.sdk.util;

import java.io.Serializable;
import java.util.Map;

/**
 * Carries a map of settings as one Serializable extra in an Intent; the values must be
 * Serializable too.
 */
public class SerializableMap implements Serializable {

    /**
     * A fixed id keeps already serialized maps readable while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The map's own class must also be Serializable (HashMap is), or writing the extra fails.
     */
    private Map<String, Object> mMap;

    public Map<String, Object> getMap() {
        return mMap;
    }

    public void setMap(Map<String, Object> map) {
        mMap = map;
    }
}
