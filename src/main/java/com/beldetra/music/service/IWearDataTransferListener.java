/*
 * Callbacks for the phone exchange: upload done, result received, transfer error.
 */
package com.beldetra.music.service;

public interface IWearDataTransferListener {
    void sendHeartRateDataSucced();

    void getHeartRateEmoResult(String emoResultJson);

    void mobileTransferWearDataError(String message);
}
