/*
 * Lists the radios the user added, from MainViewModel.ownRadios, with tap to play, a favourite
 * toggle and a context menu for editing or deleting. The view is bound by hand, onViewCreated
 * wires the adapter listeners and registers the list for context menus, and onContextItemSelected
 * acts on the row the adapter recorded in selectedPosition.
 */
package app.fragment;

import com.afollestad.materialdialogs.MaterialDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.alarm.model.Radio;
import app.databinding.OwnRadiosBinding;
import app.dialog.DayNightTheme;
import app.dialog.LineDividerDecoration;
import app.ui.adapter.RadioContextAdapter;
import app.util.ViewUtils;
import app.viewmodel.MainViewModel;

import com.cylerex.dailytunes.Activities.MainActivity;
import com.cylerex.dailytunes.R;
import com.cylerex.dailytunes.UI.CustomLinearLayoutManager;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.List;

public class OwnRadiosFragment extends BaseFragment {
    public RadioContextAdapter adapter;
    public OwnRadiosBinding binding;
    public MainViewModel viewModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_own_radios, container, false);
        // Binds the inflated layout, failing fast when a required view is missing
        int id = R.id.rv_own_radios;
        RecyclerView recyclerView = (RecyclerView) root.findViewById(R.id.rv_own_radios);
        if (recyclerView != null) {
            id = R.id.tv_own_radios_label;
            TextView labelText = (TextView) root.findViewById(R.id.tv_own_radios_label);
            if (labelText != null) {
                id = R.id.v_search_underline;
                View searchUnderline = root.findViewById(R.id.v_search_underline);
                if (searchUnderline != null) {
                    this.binding = new OwnRadiosBinding((LinearLayout) root, recyclerView, labelText, searchUnderline);
                    return this.binding.root;
                }
            }
        }
        String resourceName = root.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.binding = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        this.binding.recyclerView.setLayoutManager(new CustomLinearLayoutManager(getContext()));
        this.binding.recyclerView.addItemDecoration(new LineDividerDecoration(getContext()));
        this.adapter = new RadioContextAdapter(getContext());
        // The favourite toggle is routed to the activity-scoped view model, not handled by the
        // adapter.
        this.adapter.favouriteListener = obj -> getViewModel().toggleFavourite((Radio) obj);
        this.adapter.clickListener = this::onRadioClicked;
        this.binding.recyclerView.setAdapter(this.adapter);
        // Lets the list raise the context menu handled in onContextItemSelected().
        this.binding.recyclerView.setOnCreateContextMenuListener(this);
        getViewModel().ownRadios.observe(getViewLifecycleOwner(), this::onOwnRadiosChanged);
        ViewUtils.applyInsets(getContext(), view);
    }

    public final MainViewModel getViewModel() {
        if (this.viewModel == null && getActivity() != null) {
            this.viewModel = new ViewModelProvider(getActivity()).get(MainViewModel.class);
        }
        return this.viewModel;
    }

    /**
     * Swaps in the new list reference and redraws every row; an empty list simply shows no rows.
     */
    public void onOwnRadiosChanged(List<Radio> own) {
        this.adapter.radios = own;
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Needs an attached MainActivity host; activity is cleared on detach.
     */
    public void onRadioClicked(Object obj) {
        ((MainActivity) this.activity).onRadioSelected((Radio) obj);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // selectedPosition must index the row whose menu was opened; radios.get throws if it is
        // out of range.
        int position = this.adapter.selectedPosition;
        int i = item.getItemId();
        if (i == R.id.action_own_radio_edit) {
            MainActivity mainActivity = (MainActivity) this.activity;
            Radio radio = this.adapter.radios.get(position);
            // The dialog view is inflated with no parent, then prefilled with the radio's name and
            // its urlHq.
            View dialogView = LayoutInflater.from(mainActivity).inflate(R.layout.dialog_own_stream, null);
            ((MaterialEditText) dialogView.findViewById(R.id.met_radio_name)).setText(radio.name);
            // The Radio rides along as the name field's tag, so whoever reads the dialog view can
            // tell which radio is being edited.
            dialogView.findViewById(R.id.met_radio_name).setTag(radio);
            ((MaterialEditText) dialogView.findViewById(R.id.met_url)).setText(radio.urlHq);
            MaterialDialog.Builder builder = new DayNightTheme(mainActivity);
            builder.title(R.string.edit);
            builder.customView(dialogView, true);
            builder.positiveText(R.string.ok);
            // The positive button hands the dialog and action to the activity's view model
            // addRadio.
            MainViewModel model = mainActivity.getViewModel();
            builder.onPositive((dialog, action) -> model.addRadio(dialog, action));
            // negativeText returns the fluent builder, so backBuilder is the same builder, now
            // also given a back button that closes through MainActivity.dismissDialog.
            MaterialDialog.Builder backBuilder = builder.negativeText(R.string.back);
            backBuilder.onNegative(MainActivity::dismissDialog);
            // With autoDismiss off, pressing a button no longer closes the dialog by itself; each
            // button's handler decides.
            backBuilder.autoDismiss(false);
            // The built dialog is kept in mainActivity.dialog before being passed to
            // prepareDialog.
            ViewUtils.prepareDialog(mainActivity.dialog = backBuilder.build());
            return true;
        } else if (i == R.id.action_own_radio_delete) {
            MainViewModel model = getViewModel();
            Radio radio = this.adapter.radios.get(position);
            // Like reordering favourites, this runs on the database executor.
            model.radioRepo.saveRadioAsync(radio);
            return true;
        } else {
            // Returning false leaves menu items this fragment doesn't handle to other handlers.
            return false;
        }
    }
}
