/*
 * Plain stand-in for TAL's speech SDK (not served by any registry): where an evaluation is scored.
 */
package com.tal.speech.entity;

public enum TalServerType {
    SERVER_TYPE_NATIVE,
    SERVER_TYPE_CLOUD
}
