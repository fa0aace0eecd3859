package com.prilaren.crash.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * One crash or ANR as debug_crash_record.json stores it: type 0 is a Java crash (in crash), any
 * other type an ANR (in anr); count is how often it happened, time the last time (millis).
 */
public class CrashRecord {
    public int type;
    public long time;
    public int count;
    public boolean resolved;
    public Failure crash;
    public Failure anr;

    /** An exception's name and stack trace. */
    public static class Failure {
        public String name;
        public String trace;

        public String getTrace() {
            return trace;
        }
    }

    /** The name and trace of what happened, for reading in full. */
    @JsonIgnore
    public String getLogText() {
        Failure failure = type == 0 ? crash : anr;
        return failure == null ? "" : failure.name + "\n" + failure.getTrace();
    }
}
