/*
 * Gson body holding a list of RadioCountry objects under the JSON key radios; the constructor and
 * setter replace that list.
 */
package com.cylerex.dailytunes.Network.RequestPOJO;

import app.alarm.model.RadioCountry;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ContentRadiosPOJO {
  @SerializedName("radios")
  @Expose
  public List<RadioCountry> radios = null;

  public ContentRadiosPOJO(List<RadioCountry> radios) {
    this.radios = radios;
  }

  public List<RadioCountry> getRadios() {
    return radios;
  }

  public void setRadios(List<RadioCountry> radios) {
    this.radios = radios;
  }
}
