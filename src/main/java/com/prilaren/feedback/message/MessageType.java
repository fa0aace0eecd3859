/*
 * Maps each message kind to an integer code and back: an unmatched code yields UNKNOWN, and
 * typeValueByType returns 0 when no constant matches, as with null.
 */
package com.prilaren.feedback.message;

public enum MessageType {
    UNKNOWN(0), TEXT(10001), IMAGE(10002), TIP(10003), OPTION(10004), ASK(10005);

    public int typeValue;

    MessageType(int type) {
        this.typeValue = type;
    }

    /**
     * Linear search over values(), so 10004 returns OPTION while 42 falls through to UNKNOWN.
     */
    public static MessageType typeForInt(int value) {
        for (MessageType msgType : MessageType.values()) {
            if (msgType.typeValue == value) {
                return msgType;
            }
        }
        return UNKNOWN;
    }

    public static int typeValueByType(MessageType type) {
        for (MessageType msgType : MessageType.values()) {
            if (msgType == type) {
                return msgType.typeValue;
            }
        }
        return 0;
    }
}
