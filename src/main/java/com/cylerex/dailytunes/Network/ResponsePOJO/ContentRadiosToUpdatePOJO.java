/*
 * Holds the lists of RadioCountry entries to edit and to delete from a response, with a plain
 * getter and setter for each list.
 */
package com.cylerex.dailytunes.Network.ResponsePOJO;

import app.alarm.model.RadioCountry;
import com.google.gson.annotations.Expose;

import java.util.List;

public class ContentRadiosToUpdatePOJO {

    /**
     * Both lists start as null, so a key missing from the response leaves null, not an empty list.
     */
    @Expose
    public List<RadioCountry> edit = null;
    @Expose
    public List<RadioCountry> delete = null;

    public List<RadioCountry> getDelete() {
        return delete;
    }

    public void setDelete(List<RadioCountry> delete) {
        this.delete = delete;
    }

    public List<RadioCountry> getEdit() {
        return edit;
    }

    public void setEdit(List<RadioCountry> edit) {
        this.edit = edit;
    }
}
