/*
 * Renders each alarm as a list row with its name, station, time, a day summary and an on/off
 * switch. Rows are read from the public alarms list, which starts empty and is replaced from
 * outside. The switch asks the repository to enable or disable the alarm, clearing acceptsNextList
 * first. Tapping a row goes through openEditor, which opens the editor only when the adapter's
 * context is the alarm settings activity.
 */
package app.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.alarm.model.AlarmDetails;
import app.alarm.repository.AlarmRepository;

import com.cylerex.dailytunes.Activities.Alarm.AlarmEditActivity;
import com.cylerex.dailytunes.Activities.Alarm.AlarmSettingsActivity;
import com.cylerex.dailytunes.R;
import com.kyleduo.switchbutton.SwitchButton;

import app.util.AppHelpers;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AlarmListAdapter extends BaseAdapter {
    public final Context context;
    public final AlarmRepository scheduler;
    public final int layoutRes;
    /**
     * getCount, getItem and getView read this list on every call, so a replaced list shows once
     * notifyDataSetChanged runs.
     */
    public List<AlarmDetails> alarms;
    public boolean acceptsNextList;

    public AlarmListAdapter(Context context, AlarmRepository scheduler, int layoutRes) {
        this.alarms = new ArrayList<>();
        this.context = context;
        this.scheduler = scheduler;
        this.layoutRes = layoutRes;
        // Starts true; the switch listener sets it to false, so the list that its own change brings
        // is skipped.
        acceptsNextList = true;
    }

    @Override
    public int getCount() {
        return alarms.size();
    }

    @Override
    public Object getItem(int position) {
        return alarms.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an id does not follow an alarm when the list changes order.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // A fresh row is inflated on every call and the passed-in view is not reused, so no
        // listener or text from an earlier row carries over.
        view = inflater.inflate(layoutRes, parent, false);
        view.setLongClickable(true);
        view.setClickable(true);
        final AlarmDetails alarmTimeDetails = alarms.get(position);
        // Each field is filled only if the layout has that id, so a layout with fewer of these
        // views still works with this adapter.
        if (view.findViewById(R.id.tv_alarm_name) != null)
            ((TextView) view.findViewById(R.id.tv_alarm_name)).setText(alarmTimeDetails.alarm.name);
        if (view.findViewById(R.id.tv_radio_name) != null)
            ((TextView) view.findViewById(R.id.tv_radio_name)).setText((alarmTimeDetails.radio != null) ? alarmTimeDetails.radio.name : "");
        // Hour and minute are zero-padded to two digits: hour 7, minute 5 gives "07:05".
        if (view.findViewById(R.id.tv_alarm_time) != null)
            ((TextView) view.findViewById(R.id.tv_alarm_time)).setText(String.format("%02d:%02d", alarmTimeDetails.alarm.hour, alarmTimeDetails.alarm.minute));
        if (view.findViewById(R.id.tv_alarm_days) != null) {
            TextView tvDays = ((TextView) view.findViewById(R.id.tv_alarm_days));
            Integer[] days = alarmTimeDetails.getDays();
            StringBuilder daysText = new StringBuilder();
            // A null or empty day array shows the "never" text.
            if (days != null && days.length != 0) {
                // The size checks count entries, not distinct days, so a duplicate entry changes
                // which label is chosen.
                if (days.length == 7) {
                    daysText.append(context.getString(R.string.daily));
                } else {
                    List<Integer> dayList = new ArrayList<>();
                    for (Integer day : days) {
                        dayList.add(day);
                    }
                    // Days 5 and 6 form the weekend
                    if (dayList.size() == 2 && dayList.contains(5) && dayList.contains(6)) {
                        daysText.append(context.getString(R.string.weekend));
                    } else if (dayList.size() == 5 && !dayList.contains(5) && !dayList.contains(6)) {
                        daysText.append(context.getString(R.string.working_days));
                    } else {
                        // Any other set is sorted ascending and joined with commas and no spaces:
                        // {3, 1} gives the short name of day 1, a comma, then the short name of
                        // day 3.
                        Collections.sort(dayList);
                        String separator = "";
                        for (Integer day : dayList) {
                            daysText.append(separator);
                            daysText.append(AppHelpers.getShortWeekday(day.intValue()));
                            separator = ",";
                        }
                    }
                }
            } else {
                daysText.append(context.getString(R.string.never));
            }
            tvDays.setText(daysText.toString());
        }
        if (view.findViewById(R.id.sb_alarm_switch) != null) {
            final SwitchButton sb = (SwitchButton) view.findViewById(R.id.sb_alarm_switch);
            // The state is set before any listener is attached, so showing the stored value does
            // not call enableAlarm or disableAlarm.
            sb.setCheckedImmediately(alarmTimeDetails.alarm.isActive);
            sb.setThumbColorRes(AppHelpers.getColorResId(context, alarmTimeDetails.alarm.isActive ? "text_color" : "button_secondary_color"));
            // On a user toggle, the thumb is recoloured first, then the repository is told to
            // enable or disable this alarm.
            sb.setOnCheckedChangeListener((buttonView, isChecked) -> {
                sb.setThumbColorRes(AppHelpers.getColorResId(context, isChecked ? "text_color" : "button_secondary_color"));
                acceptsNextList = false;
                if (isChecked) {
                    scheduler.enableAlarm(alarmTimeDetails);
                    // The toast appears only when a nearest-alarm text comes back; a null result
                    // shows nothing.
                    String nearest = alarmTimeDetails.getNearestAlarmText(context);
                    if (nearest != null)
                        Toasty.info(context, nearest).show();
                } else {
                    scheduler.disableAlarm(alarmTimeDetails);
                }
            });
        }

        view.setOnClickListener(v -> openEditor(alarmTimeDetails, v));
        return view;
    }

    public void openEditor(AlarmDetails alarmTimeDetails, View v) {
        // Under any other context a row tap does nothing.
        if (context instanceof AlarmSettingsActivity) {
            Activity activity = (AlarmSettingsActivity) context;
            Intent intent = new Intent(activity, AlarmEditActivity.class);
            // The editor receives the alarm's id under the extra key "idAlarm".
            intent.putExtra("idAlarm", alarmTimeDetails.alarm.id);
            activity.startActivity(intent);
        }
    }
}
