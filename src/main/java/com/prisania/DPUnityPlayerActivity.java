/*
 * Extends UnityPlayerActivity without overriding anything, so it behaves exactly like it.
 */
package com.prisania;

import com.unity3d.player.UnityPlayerActivity;

public class DPUnityPlayerActivity extends UnityPlayerActivity {
}
