/*
 * Holds the alarm form's views under the field names the form code uses, which differ from the
 * view names passed in. The constructor takes its views in alphabetical order of view name and
 * reassigns them by meaning. Only 21 of its 25 arguments become fields. Nothing is checked or
 * copied; each reference is stored as given.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Barrier;

import com.kyleduo.switchbutton.SwitchButton;
import com.rengwuxian.materialedittext.MaterialEditText;

/**
 * Binding of the alarm form's included layout, under the names the form reads. The days run from
 * Monday (day0) to Sunday (day6).
 */
public final class AlarmFormViews {
  @NonNull
  public final ScrollView root;

  @NonNull
  public final ImageView radioIcon;

  @NonNull
  public final TextView radioContainer;

  @NonNull
  public final TextView radioName;

  @NonNull
  public final MaterialEditText alarmName;

  @NonNull
  public final TextView alarmNameIcon;

  @NonNull
  public final MaterialEditText postpone;

  @NonNull
  public final TextView postponeLabel;

  @NonNull
  public final TextView postponeIcon;

  @NonNull
  public final SwitchButton activeSwitch;

  @NonNull
  public final SwitchButton increaseVolumeSwitch;

  @NonNull
  public final SeekBar volumeSeekBar;

  @NonNull
  public final TextView volumeLabel;

  @NonNull
  public final TextView timeText;

  /**
   * One declaration covers all seven day views, so the NonNull annotation applies to each of them.
   */
  @NonNull
  public final TextView day0, day1, day2, day3, day4, day5, day6;

  /**
   * Parameters run alphabetically by view name, not in field order: tvFriday comes before
   * tvMonday, and tvRadioNameLabel after tvRadioName. Callers must pass them strictly by position.
   */
  public AlarmFormViews(@NonNull ScrollView root, @NonNull ImageView ivRadioList,
      @NonNull Barrier leftBarrier, @NonNull MaterialEditText metAlarmName,
      @NonNull MaterialEditText metAlarmPostpone, @NonNull SwitchButton sbAlarmSwitch,
      @NonNull SeekBar sbAlarmVolume, @NonNull SwitchButton sbIncreaseVolume,
      @NonNull TextView tvAlarmDaysLabel, @NonNull TextView tvAlarmIncreasingVolumeLabel,
      @NonNull TextView tvAlarmNameLabel, @NonNull TextView tvAlarmPostponeLabel,
      @NonNull TextView tvAlarmTime, @NonNull TextView tvAlarmVolumeLabel,
      @NonNull TextView tvFriday, @NonNull TextView tvMonday,
      @NonNull TextView tvPostponeMinutesPlaceholder, @NonNull TextView tvRadioName,
      @NonNull TextView tvRadioNameLabel, @NonNull TextView tvSaturday, @NonNull TextView tvSunday,
      @NonNull TextView tvThursday, @NonNull TextView tvTuesday, @NonNull TextView tvWednesday,
      @NonNull View vDivider) {
    this.root = root;
    this.radioIcon = ivRadioList;
    // Three fields are renamed away from their view names: radioContainer gets tvRadioNameLabel,
    // alarmNameIcon gets tvAlarmNameLabel, and postponeIcon gets tvPostponeMinutesPlaceholder.
    this.radioContainer = tvRadioNameLabel;
    this.radioName = tvRadioName;
    this.alarmName = metAlarmName;
    this.alarmNameIcon = tvAlarmNameLabel;
    this.postpone = metAlarmPostpone;
    this.postponeLabel = tvAlarmPostponeLabel;
    this.postponeIcon = tvPostponeMinutesPlaceholder;
    this.activeSwitch = sbAlarmSwitch;
    this.increaseVolumeSwitch = sbIncreaseVolume;
    this.volumeSeekBar = sbAlarmVolume;
    this.volumeLabel = tvAlarmVolumeLabel;
    this.timeText = tvAlarmTime;
    // The days are reordered from the alphabetical parameters into calendar order, so each index
    // is the offset from Monday: day4 is tvFriday and day6 is tvSunday. This matches the 0 =
    // Monday convention of AppHelpers.nextAlarmTime and getShortWeekday.
    this.day0 = tvMonday;
    this.day1 = tvTuesday;
    this.day2 = tvWednesday;
    this.day3 = tvThursday;
    this.day4 = tvFriday;
    this.day5 = tvSaturday;
    this.day6 = tvSunday;
  }
}
