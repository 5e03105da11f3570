/*
 * Holds the alarm being edited as LiveData and edits it in place: the setters change the held
 * AlarmDetails, then call refreshState, which sets the same object again so observers see the
 * change. While nothing is loaded, edits made through the isLoaded-guarded methods are dropped.
 */
package app.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import app.alarm.model.AlarmDetails;
import app.alarm.model.Radio;
import app.alarm.repository.AlarmRepository;
import app.alarm.repository.RadioRepository;

import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

public class AlarmSettingsViewModel extends AndroidViewModel {

    public final RadioRepository radioRepository;
    public final AlarmRepository repository;
    /**
     * The LiveData is not created here; it must be assigned before setAlarmData, assignRadio or
     * refreshState runs, because they use it without a null check.
     */
    public MutableLiveData<AlarmDetails> alarmLiveData;
    /**
     * Set from details.getDays() in setAlarmData; the other setters don't refresh it.
     */
    public Integer[] selectedIndices;

    public AlarmSettingsViewModel(Application application) {
        super(application);
        this.repository = new AlarmRepository(application);
        this.radioRepository = new RadioRepository(application);
    }

    public final boolean isLoaded() {
        return alarmLiveData != null && alarmLiveData.getValue() != null;
    }

    public void setAlarmTime(TimePickerDialog timePicker, int hour, int minute, int second) {
        if (isLoaded()) {
            alarmLiveData.getValue().alarm.setHour(hour);
            alarmLiveData.getValue().alarm.setMinute(minute);
            refreshState();
        }
    }

    /**
     * Unlike updateRadio, this method has no isLoaded check, so it needs a loaded value.
     */
    public void assignRadio(Radio radio) {
        alarmLiveData.getValue().radio = radio;
        alarmLiveData.getValue().alarm.radioId = radio.id;
        refreshState();
    }

    public void setAlarmData(AlarmDetails details) {
        //Day selection
        selectedIndices = details.getDays();
        alarmLiveData.setValue(details);
    }

    /**
     * LiveData's setValue must be called on the main thread, so the methods that call this one
     * must run there too.
     */
    public final void refreshState() {
        alarmLiveData.setValue(alarmLiveData.getValue());
    }

    /**
     * The active and increasing-volume switches change the alarm without notifying observers.
     */
    public void setActive(boolean checked) {
        if (isLoaded()) {
            alarmLiveData.getValue().alarm.isActive = checked;
        }
    }

    public void setIncreasingVolume(boolean checked) {
        if (isLoaded()) {
            alarmLiveData.getValue().alarm.isIncreasingVolume = checked;
        }
    }

    public void updateRadio(Radio radio) {
        if (isLoaded()) {
            alarmLiveData.getValue().alarm.radioId = radio.id;
            alarmLiveData.getValue().radio = radio;
            refreshState();
        }
    }
}
