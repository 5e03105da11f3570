/*
 * Gson body pairing a country code with a Radio list, written as the JSON keys country_code and
 * radios.
 */
package com.cylerex.dailytunes.Network.RequestPOJO;

import app.alarm.model.Radio;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CountryRadiosPOJO {
  @SerializedName("country_code")
  @Expose
  public String countryCode;

  @SerializedName("radios")
  @Expose
  public List<Radio> radios = null;

  public CountryRadiosPOJO(String countryCode, List<Radio> radios) {
    this.countryCode = countryCode;
    this.radios = radios;
  }

  public String getCountryCode() {
    return countryCode;
  }

  public void setCountryCode(String countryCode) {
    this.countryCode = countryCode;
  }

  public List<Radio> getRadios() {
    return radios;
  }

  public void setRadios(List<Radio> radios) {
    this.radios = radios;
  }
}
