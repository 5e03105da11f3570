/*
 * Drives the alarm edit screen: it copies a loaded AlarmDetails into the form widgets and writes
 * each user edit back into the alarm held by AlarmSettingsViewModel. bindInputListeners registers
 * the alarm observer and the name, postpone and volume listeners, and bindClickListeners wires the
 * time, day, radio and focus taps; both need binding to be set first. onClickDisplayRadioChooser
 * builds the radio chooser dialog. From then on, RadioListViewModel's LiveData values (the radio
 * list, the loading state and the search query) decide which of its lists, spinners and messages
 * are visible. Searches fetch results for the first two characters and narrow longer queries
 * through the search adapter's filter.
 */
package app.alarm.form;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import app.util.AppHelpers;

import com.google.android.gms.common.util.ArrayUtils;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.afollestad.materialdialogs.MaterialDialog;

import app.ui.adapter.MixedListAdapter;
import app.ui.adapter.RadioAdapter;
import app.alarm.model.AlarmDetails;
import app.alarm.model.Radio;
import app.databinding.AlarmFormBinding;
import app.dialog.DayNightTheme;
import app.dialog.LineDividerDecoration;
import app.ui.state.RadioLoadState;
import app.util.ViewUtils;
import app.viewmodel.AlarmSettingsViewModel;
import app.viewmodel.RadioListViewModel;

import com.cylerex.dailytunes.R;
import com.cylerex.dailytunes.UI.CustomLinearLayoutManager;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Objects;
import java.util.List;

public class AlarmFormActivity extends AppCompatActivity {
    /**
     * Both view models are created lazily by their getters. Read them through getAlarmViewModel
     * and getRadioViewModel rather than these fields, which stay null until the first call.
     */
    public RadioListViewModel radioViewModel;
    public AlarmSettingsViewModel alarmViewModel;
    public MixedListAdapter searchAdapter;
    public RadioAdapter radioAdapter;
    /**
     * View binding for the form. It must be assigned before bindInputListeners, bindClickListeners
     * or onAlarmLoaded run, since each reads binding.form.
     */
    public AlarmFormBinding binding;
    /**
     * The radio chooser dialog most recently built. Each onClickDisplayRadioChooser replaces it,
     * and the pick listeners and showSearchResults use it to reach its list and dismiss it.
     */
    public MaterialDialog dialog;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.alarm_form_menu, menu);
        // Returning true lets the inflated menu be displayed.
        return true;
    }

    public AlarmSettingsViewModel getAlarmViewModel() {
        if (alarmViewModel == null) {
            // A ViewModelProvider scoped to this activity hands back the same instance across
            // configuration changes, so edits held in the alarm survive a rotation.
            alarmViewModel = new ViewModelProvider(this).get(AlarmSettingsViewModel.class);
        }
        return alarmViewModel;
    }

    public RadioListViewModel getRadioViewModel() {
        if (radioViewModel == null) {
            radioViewModel = new ViewModelProvider(this).get(RadioListViewModel.class);
        }
        return radioViewModel;
    }

    public void bindInputListeners() {
        // Observing with this activity as owner ties delivery to its lifecycle, and each new
        // AlarmDetails value repopulates the whole form through onAlarmLoaded.
        getAlarmViewModel().alarmLiveData.observe(this, this::onAlarmLoaded);

        // The selected state lets the radio name TextView run a marquee if its layout sets marquee
        // ellipsizing.
        binding.form.radioName.setSelected(true);

        // Alarm Name
        binding.form.alarmName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                AlarmSettingsViewModel vm = getAlarmViewModel();
                // Edits are trimmed and written straight into the loaded alarm object, and typing
                // before isLoaded() reports true is not stored. The setText call in onAlarmLoaded
                // also passes through here.
                String alarmName = s.toString().trim();
                if (vm.isLoaded()) {
                    vm.alarmLiveData.getValue().alarm.name = alarmName;
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }

        });

        // Postpone minutes
        binding.form.postpone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 10 is the fallback whenever the text doesn't parse: an empty field, a lone minus
                // sign or a number beyond int range all store 10.
                int mins = 10;
                try {
                    mins = Integer.parseInt(s.toString());
                } catch (NumberFormatException ignore) {
                }

                AlarmSettingsViewModel vm = getAlarmViewModel();
                if (vm.isLoaded()) {
                    vm.alarmLiveData.getValue().alarm.postponeMins = mins;
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // Alarm Volume
        binding.form.volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                AlarmSettingsViewModel vm = getAlarmViewModel();
                if (vm.isLoaded()) {
                    // Progress is stored as-is, in the seek bar's own range. The setProgress call
                    // in onAlarmLoaded calls back here when the value changes.
                    vm.alarmLiveData.getValue().alarm.volume = i;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    public void onAlarmLoaded(AlarmDetails alarmDetails) {
        // Partial details are ignored, and the form stays as it was until a value with both alarm
        // and radio arrives.
        if (alarmDetails == null || alarmDetails.alarm == null || alarmDetails.radio == null) {
            return;
        }

        boolean isActive = alarmDetails.alarm.isActive;

        // Active switch
        binding.form.activeSwitch.setOnCheckedChangeListener((switchButton, isChecked) -> {
            binding.form.activeSwitch.setThumbColorRes(AppHelpers.getColorResId(AlarmFormActivity.this, isChecked ? "text_color" : "button_secondary_color"));
            getAlarmViewModel().setActive(isChecked);
        });
        binding.form.activeSwitch.setCheckedImmediately(isActive);
        binding.form.activeSwitch.setThumbColorRes(AppHelpers.getColorResId(AlarmFormActivity.this, isActive ? "text_color" : "button_secondary_color"));

        // Alarm Name
        String alarmName = alarmDetails.alarm.name;
        binding.form.alarmName.setText(alarmName);

        // Alarm Volume
        int volume = alarmDetails.alarm.volume;
        binding.form.volumeSeekBar.setProgress(volume);

        // Update timepicker functionality
        TimePickerDialog timePicker = (TimePickerDialog) getSupportFragmentManager().findFragmentByTag("RadioStartTimepicker");
        if (timePicker != null) {
            final AlarmSettingsViewModel viewModel = getAlarmViewModel();
            timePicker.setOnTimeSetListener((dialog, newHour, newMinute, newSecond) -> viewModel.setAlarmTime(dialog, newHour, newMinute, newSecond));
        }

        // Radio name
        String radioName = alarmDetails.radio.name;
        binding.form.radioName.setText(radioName);

        // Time
        int hours = alarmDetails.alarm.hour;
        int minutes = alarmDetails.alarm.minute;
        // Zero-padded text, e.g. hour 7 and minute 5 give "07:05". onClickDisplayTimePicker parses
        // this text back by splitting on the colon.
        binding.form.timeText.setText(String.format("%02d:%02d", hours, minutes));

        // Selected days
        Integer[] selectedDays = getAlarmViewModel().selectedIndices;
        for (int i = 0; i < 7; i++) {
            TextView dayView = dayView(i);
            dayView.setText(AppHelpers.getShortWeekday(i));
            updateDayToggle(i, selectedDays);
        }

        // Postpone minutes
        int postpone = alarmDetails.alarm.postponeMins;
        // Setting the text runs the postpone watcher, which writes the parsed value back into the
        // alarm when it is loaded.
        binding.form.postpone.setText(String.valueOf(postpone));

        // Increasing volume switch
        boolean isIncreasingVolume = alarmDetails.alarm.isIncreasingVolume;
        // While increasing volume is on, the fixed volume label and seek bar are hidden, and the
        // same visibility rule is applied for the loaded value below.
        binding.form.increaseVolumeSwitch.setOnCheckedChangeListener((switchButton, isChecked) -> {
            binding.form.increaseVolumeSwitch.setThumbColorRes(AppHelpers.getColorResId(AlarmFormActivity.this, isChecked ? "text_color" : "button_secondary_color"));
            getAlarmViewModel().setIncreasingVolume(isChecked);
            binding.form.volumeLabel.setVisibility(isChecked ? View.GONE : View.VISIBLE);
            binding.form.volumeSeekBar.setVisibility(isChecked ? View.GONE : View.VISIBLE);
        });
        binding.form.increaseVolumeSwitch.setCheckedImmediately(isIncreasingVolume);
        binding.form.increaseVolumeSwitch.setThumbColorRes(AppHelpers.getColorResId(AlarmFormActivity.this, isIncreasingVolume ? "text_color" : "button_secondary_color"));

        binding.form.volumeLabel.setVisibility(isIncreasingVolume ? View.GONE : View.VISIBLE);
        binding.form.volumeSeekBar.setVisibility(isIncreasingVolume ? View.GONE : View.VISIBLE);
    }

    /**
     * Highlights one day view or clears it, depending on whether dayIndex is in selectedDays. The
     * drawable and content descriptions are looked up by name. For example, index 3 uses the
     * string resources accessibility_3_enabled and accessibility_3_disabled, so these must exist
     * for indices 0 to 6, or the lookup returns 0 and getString throws.
     */
    public final void updateDayToggle(final int dayIndex, Integer[] selectedDays) {
        TextView dayView = dayView(dayIndex);
        if (ArrayUtils.contains(selectedDays, dayIndex)) {
            dayView.setBackground(ContextCompat.getDrawable(this, getResources().getIdentifier("blue_circle", "drawable", getPackageName())));
            dayView.setTextColor(ContextCompat.getColor(getApplicationContext(), AppHelpers.getColorResId(this, "primary_dark_color")));
            String id = "accessibility_" + dayIndex + "_enabled";
            dayView.setContentDescription(getString(getResources().getIdentifier(id, "string", getPackageName())));
        } else {
            // Resource id 0 removes the background.
            dayView.setBackgroundResource(0);
            dayView.setTextColor(ContextCompat.getColor(getApplicationContext(), AppHelpers.getColorResId(this, "text_color")));
            String id = "accessibility_" + dayIndex + "_disabled";
            dayView.setContentDescription(getString(getResources().getIdentifier(id, "string", getPackageName())));
        }
    }

    /**
     * Maps an index from 0 to 6 to its day view; any other index yields null.
     */
    public final TextView dayView(int dayIndex) {
        switch (dayIndex) {
            case 0:
                return binding.form.day0;
            case 1:
                return binding.form.day1;
            case 2:
                return binding.form.day2;
            case 3:
                return binding.form.day3;
            case 4:
                return binding.form.day4;
            case 5:
                return binding.form.day5;
            case 6:
                return binding.form.day6;
        }
        return null;
    }

    public void bindClickListeners() {
        binding.form.timeText.setOnClickListener(this::onClickDisplayTimePicker);

        // All seven day views share one handler, which tells them apart by their view tag, so each
        // tag must hold the day's index as text.
        binding.form.day0.setOnClickListener(this::onClickAlarmDay);
        binding.form.day1.setOnClickListener(this::onClickAlarmDay);
        binding.form.day2.setOnClickListener(this::onClickAlarmDay);
        binding.form.day3.setOnClickListener(this::onClickAlarmDay);
        binding.form.day4.setOnClickListener(this::onClickAlarmDay);
        binding.form.day5.setOnClickListener(this::onClickAlarmDay);
        binding.form.day6.setOnClickListener(this::onClickAlarmDay);

        // The name, icon and container all open the same radio chooser.
        binding.form.radioName.setOnClickListener(this::onClickDisplayRadioChooser);
        binding.form.radioIcon.setOnClickListener(this::onClickDisplayRadioChooser);
        binding.form.radioContainer.setOnClickListener(this::onClickDisplayRadioChooser);

        binding.form.postponeLabel.setOnClickListener(this::onClickFocusPostpone);
        binding.form.postponeIcon.setOnClickListener(this::onClickFocusPostpone);

        binding.form.alarmNameIcon.setOnClickListener(this::onClickFocusAlarmName);
    }

    public void onClickDisplayTimePicker(View v) {
        // Seeds the picker from the displayed text, e.g. "07:05" splits into hour 7 and minute 5,
        // so the text must already hold the form written by onAlarmLoaded. The chosen time goes to
        // the view model, and the tag lets onAlarmLoaded find the dialog again.
        String[] time = binding.form.timeText.getText().toString().split(":");
        final AlarmSettingsViewModel viewModel = getAlarmViewModel();
        TimePickerDialog timePickerDialog = TimePickerDialog.newInstance((dialog, newHour, newMinute, newSecond) -> viewModel.setAlarmTime(dialog, newHour, newMinute, newSecond),
                Integer.parseInt(time[0]), Integer.parseInt(time[1]), true);
        if (ViewUtils.isNightMode(AlarmFormActivity.this)) {
            timePickerDialog.setThemeDark(true);
        }
        timePickerDialog.setTitle(getString(R.string.alarm));
        timePickerDialog.setAccentColor(ContextCompat.getColor(AlarmFormActivity.this, AppHelpers.getColorResId(this, "primary_regular_color")));
        timePickerDialog.show(getSupportFragmentManager(), "RadioStartTimepicker");
        timePickerDialog.setOkColor(ContextCompat.getColor(AlarmFormActivity.this, R.color.daynight_text));
        timePickerDialog.setCancelColor(ContextCompat.getColor(AlarmFormActivity.this, R.color.daynight_text));
    }

    public void onClickAlarmDay(View v) {
        // The tag holds the day index as text, e.g. "3" for day3.
        int clickedDayIndex = Integer.parseInt(v.getTag().toString());
        Integer[] selectedDays = getAlarmViewModel().selectedIndices;
        Integer[] newSelection;
        // A selected day is removed and any other is appended. With {0,3,5} and a click on 3,
        // removal copies 0 and 5 into a length-3 Integer array and trims it to {0,5}. Every entry
        // equal to the clicked index is dropped.
        if (ArrayUtils.contains(selectedDays, clickedDayIndex)) {
            // Copy every selected day except the clicked one
            Integer[] removedDays = {clickedDayIndex};
            Object[] result = null;
            if (selectedDays != null) {
                Object[] keptDays = (Object[]) Array.newInstance(removedDays.getClass().getComponentType(), selectedDays.length);
                int keptCount = 0;
                for (Integer day : selectedDays) {
                    if (!Objects.equals(removedDays[0], day)) {
                        keptDays[keptCount] = day;
                        keptCount++;
                    }
                }
                if (keptDays != null) {
                    result = keptCount != keptDays.length ? Arrays.copyOf(keptDays, keptCount) : keptDays;
                }
            }
            newSelection = (Integer[]) result;
        } else {
            // Append the clicked day to the selection
            Integer addedDay = clickedDayIndex;
            if (selectedDays == null && addedDay == null) {
                throw new IllegalArgumentException("Cannot generate array of generic type w/o class info");
            }
            Object[] result;
            // With no selection yet, a one-element Integer array is created. Otherwise the array
            // grows by one, so clicking 2 on {0,5} gives {0,5,2}, with the new day appended
            // unsorted.
            if (selectedDays == null) {
                result = (Object[]) Array.newInstance(addedDay.getClass(), 1);
            } else {
                result = Arrays.copyOf(selectedDays, selectedDays.length + 1);
            }
            result[result.length - 1] = addedDay;
            newSelection = (Integer[]) result;
        }

        // The new array replaces the view model's selection, and only the clicked day view is
        // restyled, since the others are unchanged.
        getAlarmViewModel().selectedIndices = newSelection;
        updateDayToggle(clickedDayIndex, newSelection);
    }

    public void onClickFocusPostpone(View view) {
        ViewUtils.showKeyboard(binding.form.postpone, this);
    }

    public void onClickFocusAlarmName(View view) {
        ViewUtils.showKeyboard(binding.form.alarmName, this);
    }

    public void onClickDisplayRadioChooser(View view) {
        // Resets the query to empty before the observers below are attached, so they start from an
        // empty search.
        getRadioViewModel().searchQuery.setValue("");

        View dialogLayout = LayoutInflater.from(this).inflate(R.layout.alarm_form_radios_listview, null);
        RecyclerView radiosList = (RecyclerView) dialogLayout.findViewById(R.id.rv_radios);
        radiosList.setLayoutManager(new CustomLinearLayoutManager(this));
        radiosList.addItemDecoration(new LineDividerDecoration(this));
        radioAdapter = new RadioAdapter(this, radiosList);
        // Picking a radio stores it in the alarm view model and closes the dialog. The dialog is
        // the field assigned at the end of this method.
        radioAdapter.clickListener = object -> {
            getAlarmViewModel().updateRadio((Radio) object);
            dialog.dismiss();
        };
        // Paging requests pass the adapter's offset straight to the view model.
        radioAdapter.loadMoreListener = offset -> getRadioViewModel().loadMoreRadios(offset);
        radiosList.setAdapter(radioAdapter);

        // The full-list spinner shows until onRadiosLoaded receives a non-empty list.
        getRadioViewModel().loadingState.setValue(RadioLoadState.isLoadingRadios);
        // Observers are registered each time the dialog opens, so the previous dialog's are removed.
        getRadioViewModel().radioList.removeObservers(this);
        getRadioViewModel().loadingState.removeObservers(this);
        getRadioViewModel().searchQuery.removeObservers(this);
        // onRadiosLoaded writes into radioAdapter, so the adapter created above must exist before
        // this observer can fire.
        getRadioViewModel().radioList.observe(this, this::onRadiosLoaded);

        MaterialEditText searchEditText = (MaterialEditText) dialogLayout.findViewById(R.id.met_search);
        ImageView clearIcon = (ImageView) dialogLayout.findViewById(R.id.iv_clear_icon);
        // Each keystroke in the search box goes to searchQuery, which drives onSearchQueryChanged
        // once observeSearchQuery has run.
        searchEditText.addTextChangedListener(new SearchTextWatcher(this, clearIcon));

        // Clearing the text also pushes an empty query through the watcher, which returns the
        // dialog to the full list.
        clearIcon.setOnClickListener(v -> {
            searchEditText.setText("");
            clearIcon.setVisibility(View.GONE);
        });

        ImageView searchIcon = (ImageView) dialogLayout.findViewById(R.id.iv_search_icon);
        searchIcon.setOnClickListener(v -> {
            searchEditText.requestFocus();
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
        });

        final ProgressWheel loadingWheel = (ProgressWheel) dialogLayout.findViewById(R.id.pw_loading);
        final ProgressWheel lazyLoadingWheel = (ProgressWheel) dialogLayout.findViewById(R.id.pw_lazy_loading);
        final TextView tvInfo = (TextView) dialogLayout.findViewById(R.id.tv_info);
        final RecyclerView rvSearchResults = (RecyclerView) dialogLayout.findViewById(R.id.rv_search_results);
        // Every loading-state value re-applies visibility to the views of this dialog's layout.
        getRadioViewModel().loadingState.observe(this, state -> {
            updateViewVisibility(tvInfo, radiosList, rvSearchResults, loadingWheel, lazyLoadingWheel, state);
        });

        // The current query is copied into the search box first, and only then is the query
        // observer attached, through observeSearchQuery.
        AppHelpers.observeOnce(this, getRadioViewModel().searchQuery, s -> {
            searchEditText.setText(s);
            observeSearchQuery();
        });

        MaterialDialog.Builder dialogBuilder = new DayNightTheme(AlarmFormActivity.this);
        dialogBuilder.customView(dialogLayout, false);
        dialog = dialogBuilder.build();
        ViewUtils.prepareDialog(dialog);
    }

    /**
     * isRadiosLoaded falls to the default.
     */
    public void updateViewVisibility(final TextView tvInfo, final RecyclerView rvRadiosList, final RecyclerView rvSearchResults, final ProgressWheel pwLoadingWheel, final ProgressWheel pwLazyLoadingWheel, final RadioLoadState state) {
        // Only isLoadingMoreRadios and the default show the full list, and only isSearched shows
        // the search results. tvInfo appears only for isSearchedOneChar and noResults, each with
        // its own message. Only isLoadingRadios shows the main wheel, and only isLoadingMoreRadios
        // shows the lazy-loading wheel.
        switch (state) {
            case isLoadingRadios:
                tvInfo.setVisibility(View.GONE);
                rvRadiosList.setVisibility(View.GONE);
                rvSearchResults.setVisibility(View.GONE);
                pwLoadingWheel.setVisibility(View.VISIBLE);
                pwLazyLoadingWheel.setVisibility(View.GONE);
                break;
            case isLoadingMoreRadios:
                tvInfo.setVisibility(View.GONE);
                rvRadiosList.setVisibility(View.VISIBLE);
                rvSearchResults.setVisibility(View.GONE);
                pwLoadingWheel.setVisibility(View.GONE);
                pwLazyLoadingWheel.setVisibility(View.VISIBLE);
                break;
            case isSearchedOneChar:
                tvInfo.setVisibility(View.VISIBLE);
                tvInfo.setText(R.string.insert_more);
                rvRadiosList.setVisibility(View.GONE);
                rvSearchResults.setVisibility(View.GONE);
                pwLoadingWheel.setVisibility(View.GONE);
                pwLazyLoadingWheel.setVisibility(View.GONE);
                break;
            case isSearched:
                tvInfo.setVisibility(View.GONE);
                rvRadiosList.setVisibility(View.GONE);
                rvSearchResults.setVisibility(View.VISIBLE);
                pwLoadingWheel.setVisibility(View.GONE);
                pwLazyLoadingWheel.setVisibility(View.GONE);
                break;
            case noResults:
                tvInfo.setVisibility(View.VISIBLE);
                tvInfo.setText(R.string.no_results);
                rvRadiosList.setVisibility(View.GONE);
                rvSearchResults.setVisibility(View.GONE);
                pwLoadingWheel.setVisibility(View.GONE);
                pwLazyLoadingWheel.setVisibility(View.GONE);
                break;
            default:
                tvInfo.setVisibility(View.GONE);
                rvRadiosList.setVisibility(View.VISIBLE);
                rvSearchResults.setVisibility(View.GONE);
                pwLoadingWheel.setVisibility(View.GONE);
                pwLazyLoadingWheel.setVisibility(View.GONE);
                // Besides showing the full list, this branch clears loadingMore on the current
                // adapter when one exists.
                if (radioAdapter != null) {
                    radioAdapter.loadingMore = false;
                }
                break;
        }
    }

    public void onRadiosLoaded(List<Radio> radios) {
        // A null or empty list keeps the main spinner up instead of showing an empty list.
        if (radios == null || radios.isEmpty()) {
            getRadioViewModel().loadingState.setValue(RadioLoadState.isLoadingRadios);
            return;
        }

        radioAdapter.radios = radios;
        radioAdapter.notifyDataSetChanged();

        // isRadiosLoaded reaches the default branch of updateViewVisibility, which shows the full
        // list.
        getRadioViewModel().loadingState.setValue(RadioLoadState.isRadiosLoaded);
    }

    public final void observeSearchQuery() {
        getRadioViewModel().searchQuery.observe(this, this::onSearchQueryChanged);
    }

    /**
     * Chooses a state by query length: 0 returns to the full list and 1 asks for more text, and
     * both drop searchAdapter. Remote searches use only the first two characters, and longer
     * queries are narrowed by the adapter's filter. For "r", "ro", "roc": "r" shows insert_more
     * and "ro" starts a search for "ro". "roc" then filters those results if the adapter has
     * loaded, otherwise it starts a new search for "ro".
     */
    public void onSearchQueryChanged(String query) {
        RadioLoadState state = RadioLoadState.isSearched;
        if (query.length() <= 0) {
            getRadioViewModel().loadingState.setValue(RadioLoadState.isRadiosLoaded);
            searchAdapter = null;
        } else if (query.length() == 1) {
            getRadioViewModel().loadingState.setValue(RadioLoadState.isSearchedOneChar);
            searchAdapter = null;
        } else if (query.length() == 2) {
            if (searchAdapter == null) {
                // No state is set in this branch; onSearchResults sets it once results arrive.
                showSearchResults(query);
            } else {
                searchAdapter.filter.filter(query);
                getRadioViewModel().loadingState.setValue(state);
            }
        } else {
            if (searchAdapter != null && searchAdapter.isLoaded()) {
                searchAdapter.filter.filter(query);
            } else {
                showSearchResults(query);
            }
            getRadioViewModel().loadingState.setValue(state);
        }
    }

    public final void showSearchResults(String query) {
        // The chooser dialog must already be built, since the results list lives in its custom
        // view.
        RecyclerView rvSearchResults = (RecyclerView) dialog.getCustomView().findViewById(R.id.rv_search_results);
        rvSearchResults.setLayoutManager(new CustomLinearLayoutManager(AlarmFormActivity.this));
        // The divider is added only on the first search. Later calls reuse the same RecyclerView
        // and would otherwise stack dividers.
        if (rvSearchResults.getItemDecorationCount() == 0) rvSearchResults.addItemDecoration(new LineDividerDecoration(AlarmFormActivity.this));
        // A fresh adapter replaces any earlier one. Picking an item stores the radio and closes
        // the dialog, and the adapter's suggest callback marks noResults.
        searchAdapter = new MixedListAdapter(AlarmFormActivity.this);
        searchAdapter.itemClickListener = selectedObject -> {
            getAlarmViewModel().updateRadio((Radio) selectedObject);
            dialog.dismiss();
        };
        searchAdapter.suggestListener = this::onSearchNoResults;
        rvSearchResults.setAdapter(searchAdapter);
        // The search is made for the first two characters, e.g. "rock" searches "ro", and
        // onSearchResults then filters by the full current query.
        getRadioViewModel().searchRadios(query.substring(0, 2)).observe(AlarmFormActivity.this, this::onSearchResults);
    }

    public void onSearchResults(List<Radio> radios) {
        // Empty results switch to noResults unless the search was dropped since.
        if ((radios == null || radios.isEmpty()) && searchAdapter != null) {
            getRadioViewModel().loadingState.setValue(RadioLoadState.noResults);
            return;
        }

        // Shortening the query below two characters sets searchAdapter to null, and results
        // arriving after that are ignored.
        if (searchAdapter == null) {
            return;
        }

        searchAdapter.setRadios(radios);
        String query = getRadioViewModel().searchQuery.getValue();
        // Results fetched for two characters are narrowed to the full current query, e.g. results
        // for "ro" filtered by "roc".
        searchAdapter.filter.filter(query);
        getRadioViewModel().loadingState.setValue(RadioLoadState.isSearched);
    }

    /**
     * Whatever the suggest callback passes, the dialog switches to the no-results message.
     */
    public void onSearchNoResults(Object rawQuery) {
        getRadioViewModel().loadingState.setValue(RadioLoadState.noResults);
    }

    public void setupToolbar() {
        // A view with id t_app_toolbar must be in the content view, and the back arrow finishes
        // this activity.
        Toolbar myToolbar = (Toolbar) findViewById(R.id.t_app_toolbar);
        myToolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        setSupportActionBar(myToolbar);
        myToolbar.setNavigationOnClickListener(view -> finish());
    }
}
