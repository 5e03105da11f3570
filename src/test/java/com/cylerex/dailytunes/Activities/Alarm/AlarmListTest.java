/*
 * Tests the alarm list and its form end to end: startApp records the alarms purchase, waits for
 * its flag and opens the list from the player's alarm button. Helpers drive the form's time
 * picker, radio search and day buttons through its views, save through the menu item, and read
 * stored alarms back from the database through await. Each test then checks that three places
 * agree: the stored alarm with its schedules, the scheduled triggers compared with nextTimes, and
 * the texts of the list's first row.
 */
package com.cylerex.dailytunes.Activities.Alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.alarm.form.AlarmFormActivity;
import app.alarm.model.Alarm;
import app.alarm.model.AlarmDetails;
import app.testing.Host;
import app.testing.LauncherTest;

import app.util.AppHelpers;

import com.android.billingclient.api.BillingClient;
import com.cylerex.dailytunes.Database.Database;
import com.cylerex.dailytunes.R;
import com.kyleduo.switchbutton.SwitchButton;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.util.ReflectionHelpers;

import java.time.DayOfWeek;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** The alarm list, opened from the main screen with the alarms product, and its form. */
public class AlarmListTest extends LauncherTest {
    /**
     * The list opened in startApp; tests read its rows again after each change.
     */
    AlarmSettingsActivity list;

    @Before
    @Override
    public void startApp() throws Exception {
        // Recorded before super.startApp so the start-up restore sets key_inapp_alarms, which is
        // awaited below before the list is opened.
        BillingClient.recordPurchase("alarms");
        super.startApp();
        // the form's radio chooser lists the country last chosen in the lists
        setPreference("last_country_code", "US");
        waitFor(() -> "1".equals(preference("key_inapp_alarms")));
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        idle(Duration.ofMillis(100));
        player.binding.sivAlarm.performClick();
        list = (AlarmSettingsActivity) Host.open(shadowOf(app).getNextStartedActivity());
    }

    List<AlarmDetails> alarms() throws Exception {
        // The predicate accepts any list, including an empty one, so this returns the query's
        // result as it is.
        return await(Database.getDatabase(app).alarmDao().getAllAlarms(), all -> true);
    }

    AlarmFormActivity open(View button) throws Exception {
        button.performClick();
        AlarmFormActivity form = (AlarmFormActivity) Host.open(shadowOf(app).getNextStartedActivity());
        // The form counts as ready once its radio name is filled in; pickRadio and the edit test
        // change the form only after that.
        waitFor(() -> form.binding.form.radioName.getText().length() > 0, STEP);
        return form;
    }

    static void pickTime(AlarmFormActivity form, int hour, int minute) {
        form.binding.form.timeText.performClick();
        idle(Duration.ofMillis(100));
        TimePickerDialog picker = (TimePickerDialog) form.getSupportFragmentManager().findFragmentByTag("RadioStartTimepicker");
        // Sets the time on the picker's private RadialPickerLayout, then confirms with OK, in
        // place of dragging the dial.
        ReflectionHelpers.<RadialPickerLayout>getField(picker, "mTimePicker").setTime(new Timepoint(hour, minute));
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        idle(Duration.ofMillis(100));
    }

    /** Searches the form's radio chooser and picks the radio. */
    static void pickRadio(AlarmFormActivity form, String search, String name) throws Exception {
        form.binding.form.radioName.performClick();
        idle(Duration.ofMillis(100));
        ((MaterialEditText) form.dialog.findViewById(R.id.met_search)).setText(search);
        RecyclerView results = (RecyclerView) form.dialog.findViewById(R.id.rv_search_results);
        // Results come in after the search text changes, so the matching row is awaited before it
        // is clicked.
        waitFor(() -> row(results, name) != null, STEP);
        row(results, name).performClick();
        idle(Duration.ofMillis(100));
    }

    static View row(RecyclerView list, String name) {
        idle(Duration.ofMillis(50));
        for (int i = 0; i < list.getChildCount(); i++) {
            View text = list.getChildAt(i).findViewById(R.id.tv_radio_name);
            // Returns the name's TextView rather than the row, and it is what gets clicked; null
            // when no attached row has exactly this name.
            if (text != null && ((TextView) text).getText().toString().equals(name)) return text;
        }
        return null;
    }

    /** Toggles the form's day buttons of the given indices. */
    static void toggleDays(AlarmFormActivity form, int... days) {
        // Indices 0 to 6 run Monday to Sunday: toggling 1, 3, 4, 5 and 6 on a new all-days alarm
        // leaves 0 and 2, checked as Monday and Wednesday.
        for (int day : days) form.dayView(day).performClick();
    }

    static void save(AlarmFormActivity form) {
        shadowOf(form).clickMenuItem(R.id.action_save);
        // The form finishes on any save it accepts; the last test shows one with no name and no
        // day is still accepted.
        assertTrue(form.isFinishing());
    }

    /** The texts of the list's first row: time, name, radio and days. */
    List<String> shownRow() {
        // Idles 200 ms so the list shows the latest stored data before its first row is read.
        idle(Duration.ofMillis(200));
        View row = list.binding.list.getChildAt(0);
        return Arrays.asList(text(row, R.id.tv_alarm_time), text(row, R.id.tv_alarm_name), text(row, R.id.tv_radio_name), text(row, R.id.tv_alarm_days));
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void aNewAlarmForTwoWeekdaysIsStoredWithItsTriggersAndListed() throws Exception {
        AlarmFormActivity form = open(list.binding.fab);
        form.binding.form.alarmName.setText("Work");
        // a new alarm starts on every day: all but Monday and Wednesday are taken off
        toggleDays(form, 1, 3, 4, 5, 6);
        pickTime(form, 7, 15);
        pickRadio(form, "ja", "Jazz Harbor");
        save(form);

        // Waits for two schedules as well, one per chosen day, because they are stored alongside
        // the alarm and can arrive later.
        waitFor(() -> alarms().size() == 1 && alarms().get(0).schedules.size() == 2);
        AlarmDetails alarm = alarms().get(0);
        assertEquals("Work", alarm.alarm.name);
        assertEquals("Jazz Harbor", alarm.radio.name);
        assertEquals(List.of(0, 2), Arrays.asList(alarm.getDays()));
        // Triggers must equal the next 07:15 on Monday and Wednesday as nextTimes computes them.
        waitFor(() -> alarmTriggers().equals(nextTimes(7, 15, DayOfWeek.MONDAY, DayOfWeek.WEDNESDAY)));
        waitFor(() -> list.binding.list.getChildCount() == 1, STEP);
        assertEquals(List.of("07:15", "Work", "Jazz Harbor", AppHelpers.getShortWeekday(0) + "," + AppHelpers.getShortWeekday(2)), shownRow());
    }

    @Test
    public void anEditedAlarmReplacesItsTriggersItsSwitchCancelsThemAndDeleteRemovesIt() throws Exception {
        // Finds Jazz Harbor in the US country's radios so the alarm can be inserted through the
        // repository, without the form.
        long radioId = onDb(() -> Database.getDatabase(app).radioDao().findRadio(
                new app.alarm.repository.RadioRepository(app).getCountryByCode("US").id, "Jazz Harbor")).id;
        onDb(() -> {
            // Inserted as 07:15 on days 0 and 2, the same alarm the first test builds through the
            // form.
            list.viewModel.repository.insertAlarm(new Alarm(radioId, "Work", 40, 7, 15, 10, true, false), new Integer[]{0, 2});
            return null;
        });
        waitFor(() -> list.binding.list.getChildCount() == 1, STEP);

        AlarmFormActivity form = open(list.binding.list.getChildAt(0));
        waitFor(() -> "07:15".contentEquals(form.binding.form.timeText.getText()), STEP);
        pickTime(form, 8, 45);
        // Toggling 0 and 4 takes Monday off and adds Friday, leaving days 2 and 4.
        toggleDays(form, 0, 4);
        save(form);
        waitFor(() -> Arrays.asList(alarms().get(0).getDays()).equals(List.of(2, 4)) && alarms().get(0).alarm.hour == 8);
        waitFor(() -> alarmTriggers().equals(nextTimes(8, 45, DayOfWeek.WEDNESDAY, DayOfWeek.FRIDAY)));
        waitFor(() -> shownRow().get(0).equals("08:45"), STEP);

        SwitchButton onOff = list.binding.list.getChildAt(0).findViewById(R.id.sb_alarm_switch);
        // Switching off cancels every trigger and clears isActive; switching on again brings back
        // the same next times.
        onOff.performClick();
        waitFor(() -> alarmTriggers().isEmpty() && !alarms().get(0).alarm.isActive);
        onOff.performClick();
        waitFor(() -> alarmTriggers().equals(nextTimes(8, 45, DayOfWeek.WEDNESDAY, DayOfWeek.FRIDAY)) && alarms().get(0).alarm.isActive);

        View row = list.binding.list.getChildAt(0);
        // The delete item carries a menu info for position 0, as a long press on the first row
        // would give it.
        list.onContextItemSelected(new RoboMenuItem(R.id.action_alarm_delete) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(row, 0, 0);
            }
        });
        waitFor(() -> alarms().isEmpty() && alarmTriggers().isEmpty());
        waitFor(() -> list.binding.list.getChildCount() == 0, STEP);
    }

    @Test
    public void aFormWithoutANameOrADayIsSavedAsAnUnnamedAlarmThatNeverRings() throws Exception {
        AlarmFormActivity form = open(list.binding.fab);
        // Toggling all seven days of a new all-days alarm leaves none; with no name typed it is
        // stored with an empty name and no schedules, schedules no trigger and the row shows
        // never.
        toggleDays(form, 0, 1, 2, 3, 4, 5, 6);
        save(form);
        waitFor(() -> alarms().size() == 1);
        assertEquals("", alarms().get(0).alarm.name);
        assertTrue(alarms().get(0).schedules.isEmpty());
        assertTrue(alarmTriggers().isEmpty());
        waitFor(() -> list.binding.list.getChildCount() == 1, STEP);
        assertEquals(list.getString(R.string.never), shownRow().get(3));
    }
}
