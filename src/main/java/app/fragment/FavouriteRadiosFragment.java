/*
 * Lists the favourite radios from the activity-scoped MainViewModel, letting the user play, remove
 * and reorder them, and in portrait shows the radio currently selected. onViewCreated builds the
 * adapter, hooks its remove, reorder and click listeners, and observes favouriteRadios, which
 * onFavouritesChanged filters down to entries marked favourite. A MusicServiceHelper created there
 * is connected in onStart and disconnected in onStop. Reordered radios are written back through
 * the repository on the database executor.
 */
package app.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.alarm.model.Radio;
import app.alarm.model.RadioCountry;
import app.alarm.repository.RadioRepository;
import app.databinding.EmptyStateBinding;
import app.dialog.LineDividerDecoration;
import app.playback.session.MusicServiceHelper;
import app.ui.favourites.FavouriteMoveCallback;
import app.ui.favourites.FavouriteRadioAdapter;
import app.util.ViewUtils;
import app.viewmodel.MainViewModel;

import com.cylerex.dailytunes.Activities.MainActivity;
import com.cylerex.dailytunes.Database.Database;
import com.cylerex.dailytunes.R;
import com.cylerex.dailytunes.Service.MusicService;
import com.cylerex.dailytunes.UI.CustomLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class FavouriteRadiosFragment extends BaseFragment {
    public FavouriteRadioAdapter adapter;
    public EmptyStateBinding binding;
    public MusicServiceHelper serviceHelper;
    public MainViewModel viewModel;

    /**
     * Rebuilds the adapter list from scratch on every update, keeping only entries whose radio is
     * marked favourite: of three entries with two favourites, two rows are shown.
     */
    public void onFavouritesChanged(List<RadioCountry> list) {
        FavouriteRadioAdapter favouriteAdapter = this.adapter;
        favouriteAdapter.items = new ArrayList<>();
        for (RadioCountry radioCountry : list) {
            if (radioCountry.radio.isFavourite) {
                favouriteAdapter.items.add(radioCountry);
            }
        }
        favouriteAdapter.notifyDataSetChanged();
    }

    /**
     * The radio is saved on Database.executor rather than the calling thread; the repository is
     * read from the view model before the task is queued.
     */
    public void onFavouriteReordered(Object obj) {
        MainViewModel model = getViewModel();
        Radio radio = ((RadioCountry) obj).radio;
        RadioRepository repository = model.radioRepo;
        Database.executor.execute(() -> repository.updateRadio(radio));
    }

    /**
     * Assumes the host activity is a MainActivity and is still attached, since activity is null
     * after onDetach.
     */
    public void onPlayRadio(Object obj) {
        ((MainActivity) this.activity).onRadioSelected(((RadioCountry) obj).radio);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_favourite_radios, container, false);
        // Binds the inflated layout, failing fast when a required view is missing
        int id = R.id.rv_favourite_radios;
        RecyclerView recyclerView = (RecyclerView) root.findViewById(R.id.rv_favourite_radios);
        if (recyclerView != null) {
            id = R.id.tv_currently_playing;
            TextView titleText = (TextView) root.findViewById(R.id.tv_currently_playing);
            if (titleText != null) {
                id = R.id.tv_currently_playing_label;
                TextView messageText = (TextView) root.findViewById(R.id.tv_currently_playing_label);
                if (messageText != null) {
                    this.binding = new EmptyStateBinding((LinearLayout) root, recyclerView, titleText, messageText);
                    return this.binding.container;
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
    public void onStart() {
        super.onStart();
        // Connects to the music service here and disconnects in onStop, so the two calls always come
        // in pairs.
        this.serviceHelper.connect();
    }

    @Override
    public void onStop() {
        super.onStop();
        this.serviceHelper.disconnect();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Created here because onStart, which runs after onViewCreated, connects it.
        this.serviceHelper = new MusicServiceHelper(getContext(), MusicService.class);
        this.binding.recyclerView.setLayoutManager(new CustomLinearLayoutManager(getContext()));
        this.binding.recyclerView.addItemDecoration(new LineDividerDecoration(getContext()));
        this.adapter = new FavouriteRadioAdapter(getContext());
        // Removing a row is routed to toggleFavourite on the view model rather than editing the
        // adapter list here.
        this.adapter.removeListener = obj -> getViewModel().toggleFavourite(((RadioCountry) obj).radio);
        this.adapter.reorderListener = this::onFavouriteReordered;
        this.adapter.clickListener = this::onPlayRadio;
        this.binding.recyclerView.setAdapter(this.adapter);
        // onFavouritesChanged needs the adapter, so it is created before this subscription.
        getViewModel().favouriteRadios.observe(getViewLifecycleOwner(), this::onFavouritesChanged);
        // Touch gestures on the list are handled by an ItemTouchHelper driven by
        // FavouriteMoveCallback over the same adapter.
        FavouriteMoveCallback callback = new FavouriteMoveCallback(this.adapter);
        new ItemTouchHelper(callback).attachToRecyclerView(this.binding.recyclerView);
        // Landscape: hide the currently playing bar
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.binding.titleText.setVisibility(View.GONE);
            this.binding.messageText.setVisibility(View.GONE);
        } else {
            getViewModel().selectedRadio.observe(getViewLifecycleOwner(), this::updateCurrentlyPlaying);
            this.binding.titleText.setSelected(true);
            // Tapping either the title or its label opens the main page through the host
            // MainActivity.
            this.binding.titleText.setOnClickListener(v -> getMainActivity().showMainPage());
            this.binding.messageText.setOnClickListener(v -> getMainActivity().showMainPage());
        }
        ViewUtils.applyInsets(getContext(), view);
    }

    /**
     * Lazily fetches the ViewModel scoped to getActivity(); it stays null while getActivity() is null, so callers
     * before that would fail.
     */
    public final MainViewModel getViewModel() {
        if (this.viewModel == null && getActivity() != null) {
            this.viewModel = new ViewModelProvider(getActivity()).get(MainViewModel.class);
        }
        return this.viewModel;
    }

    /**
     * A null radio hides both texts and clears the title; otherwise the title shows the radio's
     * name and both become visible.
     */
    public void updateCurrentlyPlaying(Radio currentRadio) {
        if (currentRadio != null) {
            this.binding.titleText.setVisibility(View.VISIBLE);
            this.binding.titleText.setText(currentRadio.name);
            this.binding.messageText.setVisibility(View.VISIBLE);
            return;
        }
        this.binding.titleText.setVisibility(View.GONE);
        this.binding.titleText.setText("");
        this.binding.messageText.setVisibility(View.GONE);
    }
}
