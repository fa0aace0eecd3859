/*
 * Two media kinds, video and audio, as plain enum constants.
 */
package com.prilaren.nineties.export;

public enum MediaKind {
    VIDEO,
    AUDIO
}
