/*
 * Screen for creating a new alarm on the shared alarm form. On first creation it fills the form's
 * ViewModel with a blank alarm, an empty schedule list, indices 0 through 6 selected and the last
 * used radio. The save menu item then inserts that alarm on the database executor and closes the
 * screen.
 */
package com.cylerex.dailytunes.Activities.Alarm;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.lifecycle.MutableLiveData;
import app.util.AppHelpers;

import com.cylerex.dailytunes.Database.Database;
import com.cylerex.dailytunes.R;
import app.alarm.form.AlarmFormActivity;
import app.alarm.model.Alarm;
import app.alarm.model.AlarmDetails;
import app.alarm.repository.AlarmRepository;
import app.databinding.AlarmFormBinding;
import app.util.ViewUtils;
import app.viewmodel.AlarmSettingsViewModel;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;

public class AlarmAddActivity extends AlarmFormActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.MainTheme_Blue);

        /*
            Binding
         */
        binding = AlarmFormBinding.inflate(getLayoutInflater());
        setContentView(binding.rootView);
        setupToolbar();
        ViewUtils.applyWindowStyle(getWindow(), getApplicationContext());

        /*
            ViewModel setup
         */
        AlarmSettingsViewModel alarmSettingsViewModel = getAlarmViewModel();
        // Fresh state is built only when the ViewModel reports it is not loaded, so values it
        // already holds are not overwritten when the activity is created again.
        if(!alarmSettingsViewModel.isLoaded()) {
            alarmSettingsViewModel.selectedIndices = new Integer[] {0, 1, 2, 3, 4, 5, 6};

            alarmSettingsViewModel.alarmLiveData = new MutableLiveData<>();

            AlarmDetails alarmDetails = new AlarmDetails();
            alarmDetails.alarm = new Alarm();
            alarmDetails.schedules = new ArrayList<>();
            alarmSettingsViewModel.alarmLiveData.setValue(alarmDetails);
            // Passes the radio from the last-radio query to assignRadio as the alarm's radio.
            AppHelpers.observeOnce(alarmSettingsViewModel.radioRepository.observeLastRadio(false),
                    radio -> alarmSettingsViewModel.assignRadio(radio));
        }
        // Listeners are bound after the ViewModel setup on every creation, whether or not state
        // was rebuilt.
        bindInputListeners();
        bindClickListeners();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch(id) {
            case R.id.action_save:
                AlarmSettingsViewModel alarmSettingsViewModel = getAlarmViewModel();
                if(alarmSettingsViewModel.isLoaded()) {
                    AlarmRepository repository = alarmSettingsViewModel.repository;
                    Alarm alarm = alarmSettingsViewModel.alarmLiveData.getValue().alarm;
                    Integer[] selectedIndices = alarmSettingsViewModel.selectedIndices;
                    // The insert runs off the main thread; the alarm and selectedIndices are read
                    // into locals first, so the task uses the values present at the tap.
                    Database.executor.execute(() -> repository.insertAlarm(alarm, selectedIndices));
                }
                // The screen closes and the success toast is shown whether or not the ViewModel
                // was loaded.
                finish();
                Toasty.success(this, getString(R.string.alarm_created_toast)).show();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
