package com.sohu.supermarie

import android.app.Activity

/**
 * The main screen. Its content is the Flutter UI, which this code does not hold; widget taps and
 * deep links open it.
 */
class MainActivity : Activity()
