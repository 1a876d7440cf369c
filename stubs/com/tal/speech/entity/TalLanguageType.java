/*
 * Plain stand-in for TAL's speech SDK (not served by any registry): the language evaluated.
 */
package com.tal.speech.entity;

public enum TalLanguageType {
    LANG_TYPE_ZH
}
