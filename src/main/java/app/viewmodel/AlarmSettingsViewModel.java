package app.viewmodel;

import android.app.Application;

import app.alarm.model.AlarmDetails;
import app.alarm.model.Radio;
import app.alarm.repository.AlarmRepository;
import app.alarm.repository.RadioRepository;

import lib.timepicker.TimeSelector;
import support.lifecycle.AppViewModel;
import support.lifecycle.MutableData;

public class AlarmSettingsViewModel extends AppViewModel {

    public final RadioRepository settingsRepository;
    public final AlarmRepository repository;
    public MutableData<AlarmDetails> alarmLiveData;
    public Integer[] selectedIndices;

    public AlarmSettingsViewModel(Application application) {
        super(application);
        this.repository = new AlarmRepository(application);
        this.settingsRepository = new RadioRepository(application);
    }

    /**
     * The setters below do nothing until alarm details have been loaded.
     */
    public final boolean isLoaded() {
        return alarmLiveData != null && alarmLiveData.getValue() != null;
    }

    /**
     * The picker and seconds are not used; only the hour and minute are stored.
     */
    public void setAlarmTime(TimeSelector timePicker, int hour, int minute, int second) {
        if (isLoaded()) {
            alarmLiveData.getValue().alarm.setHour(hour);
            alarmLiveData.getValue().alarm.setMinute(minute);
            refreshState();
        }
    }

    /**
     * Unlike updateRadio this does not check isLoaded, so it needs loaded details first.
     */
    public void assignRadio(Radio radio) {
        alarmLiveData.getValue().radio = radio;
        alarmLiveData.getValue().alarm.idRadio = radio.id;
        refreshState();
    }

    public void setAlarmData(AlarmDetails details) {
        //Day selection
        selectedIndices = details.getDays();
        alarmLiveData.l(details);
    }

    /**
     * Re-posts the same object so observers see changes made to it in place.
     */
    public final void refreshState() {
        alarmLiveData.l(alarmLiveData.getValue());
    }

    /**
     * Vibrate and repeat change the alarm without notifying observers.
     */
    public void setVibrateEnabled(boolean checked) {
        if (isLoaded()) {
            alarmLiveData.getValue().alarm.vibrate = checked;
        }
    }

    public void setRepeatEnabled(boolean checked) {
        if (isLoaded()) {
            alarmLiveData.getValue().alarm.repeat = checked;
        }
    }

    public void updateRadio(Radio radio) {
        if (isLoaded()) {
            alarmLiveData.getValue().alarm.idRadio = radio.id;
            alarmLiveData.getValue().radio = radio;
            refreshState();
        }
    }
}
