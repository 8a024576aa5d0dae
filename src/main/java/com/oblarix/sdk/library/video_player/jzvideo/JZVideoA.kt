/*
 * Defines a top-level log tag constant for this package.
 */
package com.oblarix.sdk.library.video_player.jzvideo

const val TAG = "JZVD"
