// Stand-in for the Mobvoi watch link SDK (com.mobvoi.android.common.MobvoiApiManager): in-process link, no service to pick.
package com.mobvoi.android.common;

import android.content.Context;

/**
 * Chooses the watch link service. The stand-in link lives in this process, so it is always available.
 */
public class MobvoiApiManager {

    private static final MobvoiApiManager sInstance = new MobvoiApiManager();

    public static MobvoiApiManager getInstance() {
        return sInstance;
    }

    /**
     * Nothing to adapt: the in-process link needs no outside service, so this never throws.
     */
    public void adaptService(Context context) throws NoAvailableServiceException {
    }
}
