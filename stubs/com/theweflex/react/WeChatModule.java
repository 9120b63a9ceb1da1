package com.theweflex.react;

import android.content.Intent;

/**
 * Stand-in for WeChat's sign-in and payment module, which is not rebuilt here. It takes the
 * callback and completes nothing: no login happens and nothing is ever paid.
 */
public class WeChatModule {
    public static void handleIntent(Intent intent) {
    }
}
