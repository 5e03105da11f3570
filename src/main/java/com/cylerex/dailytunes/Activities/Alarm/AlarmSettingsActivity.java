/*
 * Lists the stored alarms with their radios and lets the user add or delete them. It binds the
 * layout by hand and feeds the list adapter from the ViewModel's alarmsWithRadios LiveData through
 * setAlarms. The floating button opens the add screen, and the list's context menu deletes an
 * alarm on the database executor. The adapter's acceptsNextList flag, read and reset in setAlarms,
 * decides whether an emitted list reaches the list view.
 */
package com.cylerex.dailytunes.Activities.Alarm;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.LiveData;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.cylerex.dailytunes.Database.Database;
import com.cylerex.dailytunes.R;
import app.ui.adapter.AlarmListAdapter;
import app.alarm.model.AlarmDetails;
import app.alarm.repository.AlarmRepository;
import app.databinding.ListFabBinding;
import app.util.ViewUtils;
import app.viewmodel.AlarmListViewModel;
import com.getbase.floatingactionbutton.FloatingActionButton;

import es.dmoral.toasty.Toasty;

import java.util.List;

/**
 * Activity to view scheduled alarms
 */
public class AlarmSettingsActivity extends AppCompatActivity {

    /**
     * Created lazily by getViewModel; read it through that method.
     */
    public AlarmListViewModel viewModel;
    public ListFabBinding binding;
    public AlarmListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.MainTheme_Blue);

        /*
            Binding, fails with the id of the first missing view
         */
        View view = getLayoutInflater().inflate(R.layout.activity_alarm_settings, null, false);
        // missingId moves forward before each lookup and the checks stop at the first null. When a
        // view is absent, the exception therefore names the first missing id.
        int missingId = R.id.fab_add_alarm;
        FloatingActionButton fab = view.findViewById(R.id.fab_add_alarm);
        if (fab != null) {
            missingId = R.id.iv_bottom_layer;
            ImageView ivBottomLayer = view.findViewById(R.id.iv_bottom_layer);
            if (ivBottomLayer != null) {
                missingId = R.id.lv_alarms;
                ListView lvAlarms = view.findViewById(R.id.lv_alarms);
                if (lvAlarms != null) {
                    binding = new ListFabBinding((ConstraintLayout) view, fab, ivBottomLayer, lvAlarms);
                }
            }
        }
        // Stays null unless all three views were found.
        if (binding == null) {
            String resourceName = view.getResources().getResourceName(missingId);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        setContentView(binding.rootView);

        Toolbar toolbar = findViewById(R.id.t_app_toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());
        ViewUtils.applyWindowStyle(getWindow(), getApplicationContext());

        /*
            Setup list
         */
        adapter = new AlarmListAdapter(this, getViewModel().repository, R.layout.item_alarm);
        // Registering the list makes a long press on an item open the context menu built in
        // onCreateContextMenu.
        registerForContextMenu(binding.list);
        binding.list.setAdapter(adapter);
        // Every emitted list goes through setAlarms, which drops the one a switch toggle brings.
        getViewModel().alarmsWithRadios.observe(this, list -> {
            setAlarms(list);
        });

        /*
            Setup float action button
         */
        binding.fab.setOnClickListener(this::startAlarmAddActivity);
    }

    /**
     * Creates context menu with alarm options
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View parent, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, parent, menuInfo);

        // Only the alarm list gets the alarm menu; other views keep whatever the superclass added.
        if(parent.getId() == R.id.lv_alarms) {
            this.getMenuInflater().inflate(R.menu.alarm_context_menu, menu);
        }
    }

    /**
     * Performs action after context menu item selection.
     * Deletes selected alarm.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();
        if (item.getItemId() == R.id.action_alarm_delete) {
            AlarmListViewModel alarmListViewModel = getViewModel();
            // info.position is the pressed row, for example 2 for the third row. It is used as the
            // index into the ViewModel's current list.
            int position = info.position;
            LiveData<List<AlarmDetails>> alarms = alarmListViewModel.alarmsWithRadios;
            if (alarms != null && alarms.getValue() != null) {
                AlarmRepository repository = alarmListViewModel.repository;
                AlarmDetails alarmDetails = alarmListViewModel.alarmsWithRadios.getValue().get(position);
                // Deletion runs off the main thread on the database executor.
                Database.executor.execute(() -> repository.deleteAlarm(alarmDetails));
            }
            // The toast is shown even when the list had no value and nothing was deleted.
            Toasty.success(this, getString(R.string.alarm_deleted_toast)).show();
            return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Opens AlarmAddActivity
     */
    public void startAlarmAddActivity(View parent) {
        startActivity(new Intent(this, AlarmAddActivity.class));
    }

    public final AlarmListViewModel getViewModel() {
        // ViewModelProvider returns the same instance for this activity, so caching it only saves
        // repeated lookups.
        if (viewModel == null) {
            viewModel = new ViewModelProvider(this).get(AlarmListViewModel.class);
        }
        return viewModel;
    }

    /**
     * Sets alarms into adapter. The list that follows a switch toggle is skipped, so the toggled
     * row is not rebound.
     */
    public void setAlarms(List<AlarmDetails> alarms) {
        // When the flag is true, the new list replaces the adapter's list and the whole view is
        // redrawn. When it is false, the list is dropped and the adapter keeps its previous rows.
        if (adapter.acceptsNextList) {
            adapter.alarms = alarms;
            adapter.notifyDataSetChanged();
        }
        // The lists after the skipped one are shown again.
        adapter.acceptsNextList = true;
    }
}
