/*
 * Plain stand-in for TAL's speech SDK (not served by any registry): the recording's channels.
 */
package com.tal.speech.entity;

public enum TalAudioChanel {
    CHANEL_SINGLE
}
