/*
 * Jackson type token carrying LinkedList<VersionGroup>, so saved version groups deserialize with
 * their element type.
 */
package com.prilaren.googleanalysis.debug;

import com.prilaren.googleanalysis.debug.model.VersionGroup;

import java.util.LinkedList;

class VersionGroupListType extends com.fasterxml.jackson.core.type.TypeReference<LinkedList<VersionGroup>> {
}
