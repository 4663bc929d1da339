package com.beldetra.music;

import com.umeng.socialize.media.WBShareCallBackActivity;

/**
 * <p>描述：空Activity</p>
 */
public class WBShareActivity extends WBShareCallBackActivity {
}
