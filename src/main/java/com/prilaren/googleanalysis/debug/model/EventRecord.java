package com.prilaren.googleanalysis.debug.model;

// A recorded event entry
public class EventRecord {

    /**
     * Plain public fields with no checks; any of them may be left unset.
     */
    public String name;
    public String value;
    public long timestamp;
}
