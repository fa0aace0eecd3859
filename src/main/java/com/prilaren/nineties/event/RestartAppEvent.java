/*
 * Empty marker type with no fields; only its class carries meaning.
 */
package com.prilaren.nineties.event;

public class RestartAppEvent {
}
