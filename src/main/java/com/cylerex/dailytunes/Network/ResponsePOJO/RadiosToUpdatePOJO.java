/*
 * Holds a response's radio changes in three lists, Radio objects to add and to edit and plain
 * strings for deletions, each read and set through a plain getter and setter.
 */
package com.cylerex.dailytunes.Network.ResponsePOJO;

import app.alarm.model.Radio;
import com.google.gson.annotations.Expose;

import java.util.List;

public class RadiosToUpdatePOJO {

    @Expose
    public List<Radio> add = null;
    @Expose
    public List<Radio> edit = null;
    /**
     * Deletions hold only strings, not Radio objects; like the other two lists, this stays null
     * unless it is set.
     */
    @Expose
    public List<String> delete = null;

    public List<Radio> getAdd() {
        return add;
    }

    public List<String> getDelete() {
        return delete;
    }

    public List<Radio> getEdit() {
        return edit;
    }

    public void setAdd(List<Radio> add) {
        this.add = add;
    }

    public void setDelete(List<String> delete) {
        this.delete = delete;
    }

    public void setEdit(List<Radio> edit) {
        this.edit = edit;
    }
}
