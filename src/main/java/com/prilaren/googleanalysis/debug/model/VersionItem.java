/*
 * One version within a named group, with a selection flag that is left out of serialisation.
 */
package com.prilaren.googleanalysis.debug.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

// One version entry belonging to a named group
public class VersionItem {

    public String groupName;
    public String version;
    @JsonIgnore
    public boolean selected;

    public VersionItem(){}

    public VersionItem(String groupName, String version) {
        this.groupName = groupName;
        this.version = version;
    }

    @JsonIgnore
    public boolean matches(VersionItem v){
        // Both group name and version must be non-null and equal; a null on either side never
        // matches.
        if(v == null) return false;
        return (groupName != null && groupName.equals(v.groupName)) &&
                (version != null && version.equals(v.version));
    }
}
