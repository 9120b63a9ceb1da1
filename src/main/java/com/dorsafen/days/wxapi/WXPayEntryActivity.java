/*
 * Activity that passes its launching payment intent to WeChatModule.handleIntent, then finishes
 * immediately without showing anything.
 */
package com.dorsafen.days.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.theweflex.react.WeChatModule;

public class WXPayEntryActivity extends Activity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    WeChatModule.handleIntent(getIntent());
    finish();
  }
}
