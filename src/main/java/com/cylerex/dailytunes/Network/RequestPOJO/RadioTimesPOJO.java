/*
 * Gson body carrying a country code, an installation id and a list of RadioProgram entries under
 * country_code, id_installation and radio_times.
 */
package com.cylerex.dailytunes.Network.RequestPOJO;

import app.alarm.model.RadioProgram;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RadioTimesPOJO {

  @SerializedName("country_code")
  @Expose
  public String countryCode;
  /**
   * The Java field is camel case, while SerializedName keeps the JSON key as id_installation.
   */
  @SerializedName("id_installation")
  @Expose
  public String idInstallation;
  /**
   * Holds the given list itself; a null list stays null, and Gson leaves null fields out of its
   * output by default.
   */
  @SerializedName("radio_times")
  @Expose
  public List<RadioProgram> radioTimes = null;

  public RadioTimesPOJO(String countryCode, String idInstallation, List<RadioProgram> radioTimes) {
    this.countryCode = countryCode;
    this.idInstallation = idInstallation;
    this.radioTimes = radioTimes;
  }

  public String getCountryCode() {
    return countryCode;
  }

  public void setCountryCode(String countryCode) {
    this.countryCode = countryCode;
  }

  public String getIdInstallation() {
    return idInstallation;
  }

  public void setIdInstallation(String idInstallation) {
    this.idInstallation = idInstallation;
  }

  public List<RadioProgram> getRadioTimes() {
    return radioTimes;
  }

  public void setRadioTimes(List<RadioProgram> radioTimes) {
    this.radioTimes = radioTimes;
  }
}
