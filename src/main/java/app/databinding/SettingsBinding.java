/*
 * Holds a settings screen made of a LinearLayout container, thirteen SettingBasic rows and four
 * SettingWithSwitchView rows. All of them are found elsewhere and passed in through the
 * constructor.
 */
package app.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.cylerex.dailytunes.UI.SettingBasic;
import com.cylerex.dailytunes.UI.SettingWithSwitchView;

/**
 * The order of the field declarations does not follow the screen order. Callers depend only on the
 * constructor's parameter order.
 */
public final class SettingsBinding {
  @NonNull
  public final SettingBasic eighthSetting;

  @NonNull
  public final SettingBasic eleventhSetting;

  @NonNull
  public final SettingBasic fifthSetting;

  @NonNull
  public final SettingBasic firstSetting;

  @NonNull
  public final SettingBasic fourthSetting;

  /**
   * Root container holding all seventeen rows.
   */
  @NonNull
  public final LinearLayout container;

  @NonNull
  public final SettingBasic ninthSetting;

  @NonNull
  public final SettingBasic secondSetting;

  @NonNull
  public final SettingBasic seventhSetting;

  @NonNull
  public final SettingBasic sixthSetting;

  @NonNull
  public final SettingBasic tenthSetting;

  @NonNull
  public final SettingBasic thirdSetting;

  @NonNull
  public final SettingBasic thirteenthSetting;

  @NonNull
  public final SettingBasic twelfthSetting;

  /**
   * Switch rows are numbered separately from the basic rows. In the constructor, 1 follows
   * firstSetting, 2 follows seventhSetting, 3 follows eighthSetting and 4 follows
   * thirteenthSetting.
   */
  @NonNull
  public final SettingWithSwitchView switchSetting1;

  @NonNull
  public final SettingWithSwitchView switchSetting2;

  @NonNull
  public final SettingWithSwitchView switchSetting3;

  @NonNull
  public final SettingWithSwitchView switchSetting4;

  /**
   * All thirteen basic rows share one type and the four switch rows share another, so any swap
   * within a type compiles and binds the wrong row. For example, exchanging secondSetting and
   * thirdSetting gives each field the other's view.
   */
  public SettingsBinding(@NonNull LinearLayout container,
      @NonNull SettingBasic firstSetting, @NonNull SettingWithSwitchView switchSetting1,
      @NonNull SettingBasic secondSetting, @NonNull SettingBasic thirdSetting,
      @NonNull SettingBasic fourthSetting, @NonNull SettingBasic fifthSetting,
      @NonNull SettingBasic sixthSetting, @NonNull SettingBasic seventhSetting,
      @NonNull SettingWithSwitchView switchSetting2, @NonNull SettingBasic eighthSetting,
      @NonNull SettingWithSwitchView switchSetting3, @NonNull SettingBasic ninthSetting,
      @NonNull SettingBasic tenthSetting, @NonNull SettingBasic eleventhSetting,
      @NonNull SettingBasic twelfthSetting, @NonNull SettingBasic thirteenthSetting,
      @NonNull SettingWithSwitchView switchSetting4) {
    this.eighthSetting = eighthSetting;
    this.eleventhSetting = eleventhSetting;
    this.fifthSetting = fifthSetting;
    this.firstSetting = firstSetting;
    this.fourthSetting = fourthSetting;
    this.container = container;
    this.ninthSetting = ninthSetting;
    this.secondSetting = secondSetting;
    this.seventhSetting = seventhSetting;
    this.sixthSetting = sixthSetting;
    this.tenthSetting = tenthSetting;
    this.thirdSetting = thirdSetting;
    this.thirteenthSetting = thirteenthSetting;
    this.twelfthSetting = twelfthSetting;
    this.switchSetting1 = switchSetting1;
    this.switchSetting2 = switchSetting2;
    this.switchSetting3 = switchSetting3;
    this.switchSetting4 = switchSetting4;
  }

}
