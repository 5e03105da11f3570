/*
 * Inflates the alarm form layout and gathers its views into one binding: the inflated root becomes
 * rootView, and 24 required child views are searched for inside the subtree under included_form.
 * Those children, together with that subtree cast to ScrollView, are bundled into an
 * AlarmFormViews held as form. The lookups run in a fixed order. The first view not found ends the
 * search and raises a NullPointerException that names its resource. Callers read the two final
 * fields once inflate has returned.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.cylerex.dailytunes.R;
import com.kyleduo.switchbutton.SwitchButton;
import com.rengwuxian.materialedittext.MaterialEditText;

/** View binding for activity_alarm_form */
public final class AlarmFormBinding {
  /**
   * Root of the inflated layout. inflate casts it to ConstraintLayout, so a layout whose root is
   * another type fails there with a ClassCastException.
   */
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * Views of the included form; every one of them was found before this object could be built.
   */
  @NonNull
  public final AlarmFormViews form;

  public AlarmFormBinding(@NonNull ConstraintLayout rootView, @NonNull AlarmFormViews form) {
    this.rootView = rootView;
    this.form = form;
  }

  @NonNull
  public static AlarmFormBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with a false attach flag leaves the root detached, and the root's layout_
    // attributes are not turned into layout params here.
    View root = inflater.inflate(R.layout.activity_alarm_form, null, false);
    // The included form is looked up first because every later lookup searches only inside its
    // subtree, not across the whole layout.
    View includedForm = root.findViewById(R.id.included_form);
    if (includedForm == null) {
      // The id is turned into its full resource name, in the form package:id/name, so the message
      // names the missing view.
      String missingId = root.getResources().getResourceName(R.id.included_form);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // Holds the id of the first missing child. Each check assigns it just before leaving the
    // labeled block, so it is definitely assigned when the code after the block runs.
    int id;
    // Leaving this labeled block by break means a lookup failed; the only normal exit is the
    // return inside it. For example, if both met_alarm_name and tv_sunday are absent, the
    // met_alarm_name check breaks first and the exception names that id.
    missingId: {
      ImageView ivRadioList = includedForm.findViewById(R.id.iv_radio_list);
      if (ivRadioList == null) {
        id = R.id.iv_radio_list;
        break missingId;
      }

      // A Barrier is a ConstraintLayout helper rather than a visible view, yet it must still be
      // present under this id.
      Barrier leftBarrier = includedForm.findViewById(R.id.left_barrier);
      if (leftBarrier == null) {
        id = R.id.left_barrier;
        break missingId;
      }

      MaterialEditText metAlarmName = includedForm.findViewById(R.id.met_alarm_name);
      if (metAlarmName == null) {
        id = R.id.met_alarm_name;
        break missingId;
      }

      MaterialEditText metAlarmPostpone = includedForm.findViewById(R.id.met_alarm_postpone);
      if (metAlarmPostpone == null) {
        id = R.id.met_alarm_postpone;
        break missingId;
      }

      SwitchButton sbAlarmSwitch = includedForm.findViewById(R.id.sb_alarm_switch);
      if (sbAlarmSwitch == null) {
        id = R.id.sb_alarm_switch;
        break missingId;
      }

      SeekBar sbAlarmVolume = includedForm.findViewById(R.id.sb_alarm_volume);
      if (sbAlarmVolume == null) {
        id = R.id.sb_alarm_volume;
        break missingId;
      }

      SwitchButton sbIncreaseVolume = includedForm.findViewById(R.id.sb_increase_volume);
      if (sbIncreaseVolume == null) {
        id = R.id.sb_increase_volume;
        break missingId;
      }

      TextView tvAlarmDaysLabel = includedForm.findViewById(R.id.tv_alarm_days_label);
      if (tvAlarmDaysLabel == null) {
        id = R.id.tv_alarm_days_label;
        break missingId;
      }

      TextView tvAlarmIncreasingVolumeLabel = includedForm.findViewById(R.id.tv_alarm_increasing_volume_label);
      if (tvAlarmIncreasingVolumeLabel == null) {
        id = R.id.tv_alarm_increasing_volume_label;
        break missingId;
      }

      TextView tvAlarmNameLabel = includedForm.findViewById(R.id.tv_alarm_name_label);
      if (tvAlarmNameLabel == null) {
        id = R.id.tv_alarm_name_label;
        break missingId;
      }

      TextView tvAlarmPostponeLabel = includedForm.findViewById(R.id.tv_alarm_postpone_label);
      if (tvAlarmPostponeLabel == null) {
        id = R.id.tv_alarm_postpone_label;
        break missingId;
      }

      TextView tvAlarmTime = includedForm.findViewById(R.id.tv_alarm_time);
      if (tvAlarmTime == null) {
        id = R.id.tv_alarm_time;
        break missingId;
      }

      TextView tvAlarmVolumeLabel = includedForm.findViewById(R.id.tv_alarm_volume_label);
      if (tvAlarmVolumeLabel == null) {
        id = R.id.tv_alarm_volume_label;
        break missingId;
      }

      TextView tvFriday = includedForm.findViewById(R.id.tv_friday);
      if (tvFriday == null) {
        id = R.id.tv_friday;
        break missingId;
      }

      TextView tvMonday = includedForm.findViewById(R.id.tv_monday);
      if (tvMonday == null) {
        id = R.id.tv_monday;
        break missingId;
      }

      TextView tvPostponeMinutesPlaceholder = includedForm.findViewById(R.id.tv_postpone_minutes_placeholder);
      if (tvPostponeMinutesPlaceholder == null) {
        id = R.id.tv_postpone_minutes_placeholder;
        break missingId;
      }

      TextView tvRadioName = includedForm.findViewById(R.id.tv_radio_name);
      if (tvRadioName == null) {
        id = R.id.tv_radio_name;
        break missingId;
      }

      TextView tvRadioNameLabel = includedForm.findViewById(R.id.tv_radio_name_label);
      if (tvRadioNameLabel == null) {
        id = R.id.tv_radio_name_label;
        break missingId;
      }

      TextView tvSaturday = includedForm.findViewById(R.id.tv_saturday);
      if (tvSaturday == null) {
        id = R.id.tv_saturday;
        break missingId;
      }

      TextView tvSunday = includedForm.findViewById(R.id.tv_sunday);
      if (tvSunday == null) {
        id = R.id.tv_sunday;
        break missingId;
      }

      TextView tvThursday = includedForm.findViewById(R.id.tv_thursday);
      if (tvThursday == null) {
        id = R.id.tv_thursday;
        break missingId;
      }

      TextView tvTuesday = includedForm.findViewById(R.id.tv_tuesday);
      if (tvTuesday == null) {
        id = R.id.tv_tuesday;
        break missingId;
      }

      TextView tvWednesday = includedForm.findViewById(R.id.tv_wednesday);
      if (tvWednesday == null) {
        id = R.id.tv_wednesday;
        break missingId;
      }

      // The divider is typed as plain View, so a view of any type with this id satisfies the
      // check.
      View vDivider = includedForm.findViewById(R.id.v_divider);
      if (vDivider == null) {
        id = R.id.v_divider;
        break missingId;
      }

      // Reached only when all 24 lookups succeeded. The included form must be a ScrollView or this
      // cast throws ClassCastException. Arguments are positional and many share the TextView type,
      // so reordering them still compiles but swaps views.
      AlarmFormViews form = new AlarmFormViews((ScrollView) includedForm, ivRadioList, leftBarrier,
          metAlarmName, metAlarmPostpone, sbAlarmSwitch, sbAlarmVolume, sbIncreaseVolume,
          tvAlarmDaysLabel, tvAlarmIncreasingVolumeLabel, tvAlarmNameLabel, tvAlarmPostponeLabel,
          tvAlarmTime, tvAlarmVolumeLabel, tvFriday, tvMonday, tvPostponeMinutesPlaceholder,
          tvRadioName, tvRadioNameLabel, tvSaturday, tvSunday, tvThursday, tvTuesday, tvWednesday,
          vDivider);
      return new AlarmFormBinding((ConstraintLayout) root, form);
    }
    // Turns the recorded id into its resource name for the message, matching the format of the
    // included_form check.
    String missingId = includedForm.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
