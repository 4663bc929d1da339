/*
 * Callbacks for one heart-rate run: start, first valid reading, each reading, final readings,
 * failure.
 */
package com.beldetra.music.service;

public interface IHeartRateDataListener {
    void startHeartRateDataListener();

    void firstSuccedHeartRateValueListener();

    void heartRateValueListener(Float value);

    void succedHeartRateListener(Float[] heartRateFloats);

    void failsHeartRateListener();
}
