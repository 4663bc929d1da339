/*
 * Single-method callback; RateDetect's constructor calls onInit with 0 when the instance is first
 * created.
 */
package com.beldetra.sdk;

public interface InitListener {

        /**
         * @brief 初始化监听器。
         */
        void onInit(int obj);

}
