package com.beldetra.music.modules.main;

import com.beldetra.music.base.baseactivity.BaseFragmentActivity;

/**
 * The phone's main player screen.
 */
public class MainActivity extends BaseFragmentActivity {
}
