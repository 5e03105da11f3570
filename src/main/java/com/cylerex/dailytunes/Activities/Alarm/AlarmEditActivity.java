/*
 * Screen for editing an existing alarm on the shared alarm form. The alarm id comes from the
 * idAlarm intent extra. On first creation it queries that alarm joined with its radio and hands
 * the result to the ViewModel. The save menu item updates the alarm on the database executor and
 * closes the screen.
 */
package com.cylerex.dailytunes.Activities.Alarm;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.lifecycle.MutableLiveData;
import app.util.AppHelpers;
import androidx.room.RoomSQLiteQuery;

import com.cylerex.dailytunes.Database.Database;
import com.cylerex.dailytunes.R;
import app.alarm.form.AlarmFormActivity;
import app.alarm.dao.AlarmDaoImpl;
import app.alarm.dao.AlarmDetailsLiveData;
import app.alarm.model.Alarm;
import app.alarm.model.AlarmDetails;
import app.alarm.repository.AlarmRepository;
import app.databinding.AlarmFormBinding;
import app.util.ViewUtils;
import app.viewmodel.AlarmSettingsViewModel;

import es.dmoral.toasty.Toasty;

/**
 * Activity to edit pre-existing alarm.
 */
public class AlarmEditActivity extends AlarmFormActivity {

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
            Load alarmID.
         */
        AlarmSettingsViewModel alarmSettingsViewModel = getAlarmViewModel();
        // A missing extra gives id 0.
        long idAlarm = getIntent().getLongExtra("idAlarm", 0);

        if(!alarmSettingsViewModel.isLoaded()) {
            // Starts with an empty selection before the alarm is loaded.
            alarmSettingsViewModel.selectedIndices = new Integer[0];

            alarmSettingsViewModel.alarmLiveData = new MutableLiveData<>();

            /*
                Query the alarm together with its radio
             */
            AlarmDaoImpl alarmDao = (AlarmDaoImpl) alarmSettingsViewModel.repository.alarmDao;
            // Radio columns get an r_ prefix so they do not clash with alarm columns of the same
            // name from a.*, such as id. Because of the inner join, an alarm whose idRadio matches
            // no radio returns no row. The query declares one argument, which is bound on the next
            // line.
            RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT a.*, r.id AS r_id, r.idCountry AS r_idCountry, r.name AS r_name, r.filterString AS r_filterString, r.urlLq AS r_urlLq, r.urlHq AS r_urlHq, r.website AS r_website, r.isFavourite AS r_isFavourite, r.isRecommended AS r_isRecommended, r.recommendedPosition AS r_recommendedPosition, r.isOwn AS r_isOwn, r.favouriteOrder AS r_favouriteOrder FROM alarms a JOIN radios r ON a.idRadio=r.id WHERE a.id= ?",
                    1);
            query.bindLong(1, idAlarm);

            // The joined row arrives through LiveData and is passed to setAlarmData once.
            AppHelpers.observeOnce(new AlarmDetailsLiveData(alarmDao, alarmDao.database.getQueryExecutor(), query).getLiveData(), alarmDetails -> {
                alarmSettingsViewModel.setAlarmData((AlarmDetails) alarmDetails);
            });
        }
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
                    // As on the add screen, but this calls updateAlarm with the current alarm and
                    // selection on the database executor.
                    Database.executor.execute(() -> repository.updateAlarm(alarm, selectedIndices));
                }
                finish();
                Toasty.success(this, getString(R.string.alarm_edited_toast)).show();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
