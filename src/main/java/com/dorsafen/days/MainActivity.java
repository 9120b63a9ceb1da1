package com.dorsafen.days;

import android.app.Activity;

/**
 * Launcher activity that the widgets and screens open with ACTION_VIEW and a widget:// link
 * (widget://countDay?recordKey=..., widget://vip, widget://app). In the full app it hosts the
 * React Native screens, which these sources don't hold; here it is a plain Activity that opens
 * with the intent it was given.
 */
public class MainActivity extends Activity {
}
