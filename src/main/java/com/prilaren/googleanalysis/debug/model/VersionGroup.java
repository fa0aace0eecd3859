/*
 * Holds a named group's version items and the selection state the filter uses, with a flag for the
 * whole group and one on each item.
 */
package com.prilaren.googleanalysis.debug.model;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.LinkedList;
import java.util.List;

// A named group of version items
public class VersionGroup {

    public String name;
    /**
     * Created on the first add and null until then, which every method here checks.
     */
    public List<VersionItem> items;
    @JsonIgnore
    public boolean selected;

    @JsonIgnore
    public void addItem(VersionItem v){
        // Both add methods lock the group, so between them the check-then-add keeps each version
        // in the list only once.
        synchronized (this){
            if(items == null){
                items = new LinkedList<>();
            }
            if(!containsVersion(v.version)){
                items.add(v);
            }
        }
    }

    @JsonIgnore
    public void addVersion(String version){
        synchronized (this){
            if(items == null){
                items = new LinkedList<>();
            }
            if(!containsVersion(version)) {
                items.add(new VersionItem(name, version));
            }
        }
    }

    @JsonIgnore
    public void setAllSelected(boolean selected){
        this.selected = selected;
        if(items == null) return;
        // Selecting keeps an existing partial item selection, and selects all items only when none
        // was selected; deselecting clears every item.
        if(selected && hasSelected()){ // keep the existing sub-selection when selecting
            return;
        }
        for(VersionItem item : items){
            item.selected = selected;
        }
    }

    @JsonIgnore
    public boolean hasSelected(){
        if(items != null){
            for(VersionItem item : items){
                if(item.selected){
                    return true;
                }
            }
        }
        return false;
    }

    @JsonIgnore
    public List<VersionItem> getSelectedItems(){
        List<VersionItem> ret = new LinkedList();
        if(items != null){
            for(VersionItem item : items){
                if(item.selected) {
                    ret.add(item);
                }
            }
        }
        // With no item selected the list itself is returned, or null if there is none: items A
        // (selected) and B give [A]; with neither selected the result is items.
        return ret.size() > 0 ? ret : items;
    }

    @JsonIgnore
    public boolean containsVersion(String version){
        if(items == null) return false;
        for(VersionItem item : items){
            // Items without a version never match.
            if(!TextUtils.isEmpty(item.version) &&
                    item.version.equals(version)){
                return true;
            }
        }
        return false;
    }

}
