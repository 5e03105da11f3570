package com.cylerex.dailytunes.Activities;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProvider;

import app.databinding.ControlPanelBinding;
import app.viewmodel.PlayerViewModel;

import app.util.AppHelpers;

import com.cylerex.dailytunes.R;

/**
 * The ringing alarm, shown over the lock screen: PlayerViewModel plays the alarm's radio, and the
 * screen shows the radio, the alarm's name and the stream's title, with snooze and stop.
 */
public class AlarmActivity extends AppCompatActivity {

    public PlayerViewModel viewModel;
    public ControlPanelBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme has to be set before the layout is inflated, or the views take the manifest's
        // theme.
        setTheme(R.style.MainTheme_Blue);
        // setShowWhenLocked and setTurnScreenOn exist only from API 27; older versions need the
        // window flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
            setTurnScreenOn(true);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }
        // Without this the screen could time out while the alarm still rings.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        View view = getLayoutInflater().inflate(R.layout.activity_alarm, null, false);
        // The binding is assembled by hand from the layout's ids. The layout's root must be a
        // ConstraintLayout, or the cast throws.
        binding = new ControlPanelBinding((ConstraintLayout) view, view.findViewById(R.id.b_postpone), view.findViewById(R.id.b_stop),
                view.findViewById(R.id.iv_alarm_icon), view.findViewById(R.id.ll_ad_layout), view.findViewById(R.id.tc_time),
                view.findViewById(R.id.tv_radio_name), view.findViewById(R.id.tv_alarm_name), view.findViewById(R.id.tv_status_info));
        setContentView(binding.rootView);

        viewModel = new ViewModelProvider(this).get(PlayerViewModel.class);
        viewModel.stationName.observe(this, binding.radioName::setText);
        viewModel.alarmName.observe(this, binding.alarmName::setText);
        viewModel.statusMessage.observe(this, binding.statusInfo::setText);
        binding.postponeButton.setOnClickListener(v -> postpone());
        binding.stopButton.setOnClickListener(v -> stop());

        // Only the first creation starts the alarm; a recreated screen keeps the one that rings.
        // Without a schedule id the view model plays the fallback sound.
        if (savedInstanceState == null) {
            viewModel.scheduleId.setValue(getIntent().getIntExtra("id_schedule", -1));
        }
    }

    /**
     * Rings again after the alarm's snooze minutes; the other alarms stay set.
     */
    public void postpone() {
        if (viewModel.currentAlarm != null) {
            // The flag is set before stop() calls cancelAlarm. Without a current alarm, postponing
            // is a plain stop.
            viewModel.keepPlaying = true;
            viewModel.alarmRepository.postponeAlarm(viewModel.currentAlarm);
        }
        stop();
    }

    public void stop() {
        // The order is: stop the alarm, remove its notification, then close the screen.
        viewModel.cancelAlarm();
        AppHelpers.cancelAlarmNotification(this);
        finish();
    }
}
