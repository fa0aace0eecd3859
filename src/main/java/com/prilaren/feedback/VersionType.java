package com.prilaren.feedback;

/**
 * Which store build the feedback comes from.
 */
public enum VersionType {
    VERSION_GP
}
