/*
 * Robolectric tests of the radio lists page and its tabs: favourites, countries, a country's
 * radios, and own streams. Before each test the server's radio data is edited to add many Czech
 * radios, after which the main screen's RadiosFragment is found and its child fragments are looked
 * up by type. Small helpers read the visible rows of a RecyclerView by their text, drive a drag
 * through the list's ItemTouchHelper callback, and act on own streams through their dialog and
 * context menu. The tests check the database, the row order, the paging and the player's current
 * radio.
 */
package com.cylerex.dailytunes.Fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.alarm.model.Radio;
import app.alarm.repository.RadioRepository;
import app.fragment.CountriesFragment;
import app.fragment.CountryRadiosFragment;
import app.fragment.FavouriteRadiosFragment;
import app.fragment.OwnRadiosFragment;
import app.testing.LauncherTest;

import com.afollestad.materialdialogs.DialogAction;
import com.cylerex.dailytunes.Database.Database;
import com.cylerex.dailytunes.R;
import com.rengwuxian.materialedittext.MaterialEditText;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The lists page: a country's radios, the radio search, favourites and own radios. */
public class RadioListsTest extends LauncherTest {
    /**
     * This is the lists fragment found in openLists, whose child fragment manager holds the tab
     * pages.
     */
    RadiosFragment lists;

    /** The server's Czech radios: two recommended ones, then 39 others, more than a 30-row page. */
    @Before
    public void openLists() throws Exception {
        StringBuilder more = new StringBuilder();
        for (int i = 1; i <= 38; i++) {
            // For i = 1 this writes "Stanice 01" with streams under /stream/s01/ and website
            // /site/s01, none of them recommended.
            more.append(String.format(",\n      {\"name\": \"Stanice %02d\", \"lq\": \"/stream/s%02d/lq.mp3\", \"hq\": \"/stream/s%02d/hq.mp3\","
                    + " \"website\": \"/site/s%02d\", \"recommended\": false, \"position\": 0}", i, i, i, i));
        }
        // The extra entries are inserted after the last non-recommended entry that is followed by
        // the "DE" key in the server's data.
        server.edit("\"recommended\": false, \"position\": 0}\n    ],\n    \"DE\"", "\"recommended\": false, \"position\": 0}" + more + "\n    ],\n    \"DE\"");
        // Český Jazz is inserted just before Brno Beat, as recommended with position 2.
        server.edit("{\"name\": \"Brno Beat\"", "{\"name\": \"Český Jazz\", \"lq\": \"/stream/cesky-jazz/lq.mp3\", \"hq\": \"/stream/cesky-jazz/hq.mp3\","
                + " \"website\": \"/site/cesky-jazz\", \"recommended\": true, \"position\": 2},\n      {\"name\": \"Brno Beat\"");
        main.goToListPage(null);
        idle(Duration.ofMillis(500));
        // The lists fragment is found among the activity's fragments by type, and get() fails the
        // setup if it is missing.
        lists = (RadiosFragment) main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof RadiosFragment).findFirst().get();
    }

    <T extends Fragment> T child(Class<T> type) {
        // The idle gives a freshly selected tab time to attach its fragment before the search.
        idle(Duration.ofMillis(200));
        for (Fragment fragment : lists.getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The texts of a list's rows, as they are laid out. */
    static List<String> rows(RecyclerView list) {
        idle(Duration.ofMillis(100));
        List<String> names = new ArrayList<>();
        // Only laid-out children are read, so rows scrolled out of view or not yet loaded are
        // absent.
        for (int i = 0; i < list.getChildCount(); i++) names.add(text(list.getChildAt(i)));
        return names;
    }

    static String text(View row) {
        TextView name = row.findViewById(R.id.tv_radio_name);
        // Rows are read by trying a radio name, then a country name, then a plain item text such
        // as the suggestion row.
        if (name == null) name = row.findViewById(R.id.tv_country_name);
        if (name == null) name = row.findViewById(R.id.tv_item_simple);
        return name.getText().toString();
    }

    static View row(RecyclerView list, String name) {
        idle(Duration.ofMillis(100));
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i)).equals(name)) return list.getChildAt(i);
        }
        // The failure message lists the rows that are shown, to make a missing name easy to
        // diagnose.
        throw new AssertionError(name + " not in " + rows(list));
    }

    CountryRadiosFragment chooseCzechia() throws Exception {
        // Tab 1 is the countries list; choosing a country opens its radios in tab 2.
        lists.binding.tlSlidingTabs.getTabAt(1).select();
        CountriesFragment countries = child(CountriesFragment.class);
        // The country search narrows the list so that the Czechia row is laid out.
        countries.binding.searchBar.searchField.setText("cze");
        row(countries.binding.recyclerView, "Czechia").findViewById(R.id.ll_country_row).performClick();
        CountryRadiosFragment radios = child(CountryRadiosFragment.class);
        waitFor(() -> radios.radioAdapter.getItemCount() > 0, STEP);
        return radios;
    }

    @Test
    public void choosingACountryShowsItsRadiosRecommendedFirstAndScrollingLoadsTheNextPage() throws Exception {
        CountryRadiosFragment radios = chooseCzechia();
        assertEquals(2, lists.binding.tlSlidingTabs.getSelectedTabPosition());
        assertEquals("\uD83C\uDDE8\uD83C\uDDFF", lists.binding.tlSlidingTabs.getTabAt(2).getText().toString());
        // The first page holds 30 of the 41 radios, with the recommended ones first in their
        // position order.
        assertEquals(30, radios.radioAdapter.getItemCount());
        List<String> shown = rows(radios.binding.radiosList);
        assertEquals(List.of("Vltava Klasik", "Český Jazz", "Brno Beat", "Stanice 01"), shown.subList(0, 4));

        radios.binding.radiosList.scrollBy(0, 10000);
        // Scrolling to the end loads the remaining 11 rows, which gives 30 + 11 = 41.
        waitFor(() -> radios.radioAdapter.getItemCount() == 41, STEP);
        radios.binding.radiosList.scrollBy(0, 10000);
        assertTrue(rows(radios.binding.radiosList).contains("Stanice 38"));

        // a sync's edit of a loaded radio leaves the loaded pages as they are
        Radio edited = stored("CZ", "Stanice 38");
        edited.urlHq = "http://localhost:8321/stream/stanice-38/hq2.mp3";
        onDb(() -> { new RadioRepository(app).updateRadioLite(edited); return null; });
        // Real sleeps alternate with looper idles so that the background database write and its
        // observers have time to run before the count is checked.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            idle(Duration.ofMillis(100));
        }
        assertEquals(41, radios.radioAdapter.getItemCount());
    }

    @Test
    public void theRadioSearchIgnoresAccentsHintsAtOneLetterAndOffersASuggestion() throws Exception {
        CountryRadiosFragment radios = chooseCzechia();
        MaterialEditText search = radios.binding.searchBar.searchField;
        search.setText("c");
        idle(Duration.ofMillis(100));
        assertEquals(main.getString(R.string.insert_more), radios.binding.infoText.getText().toString());
        assertEquals(View.VISIBLE, radios.binding.infoText.getVisibility());

        search.setText("ce");
        search.setText("cesk");
        // The input "cesk" matches Český Jazz, so accents are ignored; the second row is the offer
        // to suggest a radio.
        waitFor(() -> rows(radios.binding.searchResults).size() == 2, STEP);
        assertEquals(List.of("Český Jazz", main.getString(R.string.suggest_radio)), rows(radios.binding.searchResults));
        assertEquals(View.VISIBLE, radios.binding.searchResults.getVisibility());

        // The field is cleared first so that "xq" is handled as a new search.
        search.setText("");
        search.setText("xq");
        waitFor(() -> radios.binding.infoText.getVisibility() == View.VISIBLE, STEP);
        assertEquals(main.getString(R.string.no_results_propose), radios.binding.infoText.getText().toString());
        radios.binding.infoText.performClick();
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The proposal mail is wrapped in a chooser, and its subject ends with the chosen
        // country's code.
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith(" (CZ)"));
    }

    Radio stored(String country, String name) throws Exception {
        long id = onDb(() -> new RadioRepository(app).getCountryByCode(country)).id;
        return onDb(() -> Database.getDatabase(app).radioDao().findRadio(id, name));
    }

    @Test
    public void aFavouriteFromACountryListJoinsTheFavouritesWhereItCanBeMovedAndRemoved() throws Exception {
        CountryRadiosFragment radios = chooseCzechia();
        row(radios.binding.radiosList, "Brno Beat").findViewById(R.id.iv_favourite).performClick();
        waitFor(() -> stored("CZ", "Brno Beat").isFavourite);

        lists.binding.tlSlidingTabs.getTabAt(0).select();
        FavouriteRadiosFragment favourites = child(FavouriteRadiosFragment.class);
        // A new favourite joins the end of the favourites list, after the two US radios.
        waitFor(() -> rows(favourites.binding.recyclerView).equals(List.of("Morning Coast FM", "Jazz Harbor", "Brno Beat")), STEP);

        // Brno Beat is dragged to the top
        drag(favourites.binding.recyclerView, 2, 0);
        // The stored favouriteOrder values must follow the new order, with Brno Beat lowest.
        waitFor(() -> stored("CZ", "Brno Beat").favouriteOrder < stored("US", "Morning Coast FM").favouriteOrder
                && stored("US", "Morning Coast FM").favouriteOrder < stored("US", "Jazz Harbor").favouriteOrder);
        waitFor(() -> rows(favourites.binding.recyclerView).equals(List.of("Brno Beat", "Morning Coast FM", "Jazz Harbor")), STEP);

        row(favourites.binding.recyclerView, "Brno Beat").findViewById(R.id.iv_favourite).performClick();
        waitFor(() -> !stored("CZ", "Brno Beat").isFavourite);
        waitFor(() -> rows(favourites.binding.recyclerView).equals(List.of("Morning Coast FM", "Jazz Harbor")), STEP);
    }

    /**
     * A drag of a row over the rows between, and its release, as the list's touch helper hands
     * them to its callback (a touch drag would keep the helper's auto-scroll running for ever here).
     */
    static void drag(RecyclerView list, int from, int to) {
        // The list must have an ItemTouchHelper among its decorations, whose callback is read from
        // its private mCallback field.
        ItemTouchHelper.Callback callback = null;
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) callback = ReflectionHelpers.getField(list.getItemDecorationAt(i), "mCallback");
        }
        RecyclerView.ViewHolder dragged = list.findViewHolderForAdapterPosition(from);
        // Selecting the holder for drag is done before any move, as the touch helper itself would
        // do.
        callback.onSelectedChanged(dragged, ItemTouchHelper.ACTION_STATE_DRAG);
        // The row moves one position per step, from 2 to 0 through holder 1 and then holder 0,
        // with an idle after each step so the adapter can update.
        for (int at = from; at != to; at += Integer.signum(to - from)) {
            callback.onMove(list, dragged, list.findViewHolderForAdapterPosition(at + Integer.signum(to - from)));
            idle(Duration.ofMillis(100));
        }
        // clearView ends the drag, which is where the new order gets stored.
        callback.clearView(list, dragged);
        idle(Duration.ofMillis(100));
    }

    void fillOwnStream(String name, String url) {
        ((MaterialEditText) main.dialog.findViewById(R.id.met_radio_name)).setText(name);
        ((MaterialEditText) main.dialog.findViewById(R.id.met_url)).setText(url);
        // The positive button submits the dialog; when the input is refused, the dialog stays
        // open.
        main.dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    void contextMenu(RecyclerView list, String name, int action) {
        View row = row(list, name);
        // The long click selects which row the context menu acts on, then the action is delivered
        // directly to the fragment as a RoboMenuItem.
        row.findViewById(R.id.tv_radio_name).performLongClick();
        OwnRadiosFragment own = child(OwnRadiosFragment.class);
        android.view.MenuItem item = new org.robolectric.fakes.RoboMenuItem(action);
        own.onContextItemSelected(item);
        idle(Duration.ofMillis(100));
    }

    @Test
    public void ownStreamsAreAddedEditedAndDeletedAndEmptyFieldsOrTakenNamesAreRefused() throws Exception {
        lists.binding.fabAddOwnStream.performClick();
        idle(Duration.ofMillis(100));
        fillOwnStream("", "");
        // Empty name and URL fields are refused and leave the dialog open.
        assertTrue(main.dialog.isShowing());
        String url = "http://localhost:8321/stream/own/hq.mp3";
        fillOwnStream("My Stream", url);
        // The first own stream adds a fourth tab and becomes the player's radio.
        waitFor(() -> lists.binding.tlSlidingTabs.getTabCount() == 4, STEP);
        waitFor(() -> "My Stream".equals(radioName(main)), STEP);
        // A second stream with the same URL but another name is accepted.
        fillOwnStream("Other Stream", url);

        lists.binding.tlSlidingTabs.getTabAt(3).select();
        OwnRadiosFragment own = child(OwnRadiosFragment.class);
        waitFor(() -> rows(own.binding.recyclerView).equals(List.of("My Stream", "Other Stream")), STEP);

        contextMenu(own.binding.recyclerView, "My Stream", R.id.action_own_radio_edit);
        fillOwnStream("Other Stream", url);
        MaterialEditText name = (MaterialEditText) main.dialog.findViewById(R.id.met_radio_name);
        // Renaming to a name that is already taken sets an error on the name field instead of
        // saving.
        waitFor(() -> main.getString(R.string.already_exists).contentEquals(String.valueOf(name.getError())), STEP);
        assertTrue(main.dialog.isShowing());
        fillOwnStream("Renamed Stream", url);
        // After the rename, Renamed Stream follows Other Stream, so the list is not kept in the
        // order the streams were added.
        waitFor(() -> rows(own.binding.recyclerView).equals(List.of("Other Stream", "Renamed Stream")), STEP);

        contextMenu(own.binding.recyclerView, "Other Stream", R.id.action_own_radio_delete);
        waitFor(() -> rows(own.binding.recyclerView).equals(List.of("Renamed Stream")), STEP);
    }

    @Test
    public void tappingARadioInAListMakesItThePlayersRadioAndPlaysIt() throws Exception {
        player.binding.ivPlayControl.performClick();
        waitFor(() -> state() == PlaybackStateCompat.STATE_PLAYING, STEP);
        main.goToListPage(null);
        CountryRadiosFragment radios = chooseCzechia();
        // Tapping the name in the row, not the favourite icon, returns to the player page (pager
        // item 1).
        row(radios.binding.radiosList, "Brno Beat").findViewById(R.id.tv_radio_name).performClick();
        assertEquals(1, main.binding.pager.getCurrentItem());
        waitFor(() -> "Brno Beat".equals(radioName(main)), STEP);
        // Playback continues with the tapped radio's hq stream, because high quality is the
        // default.
        waitFor(() -> state() == PlaybackStateCompat.STATE_PLAYING
                && player.browser.mediaController.getMetadata().getDescription().getMediaUri().toString().endsWith("/stream/brno-beat/hq.mp3"), STEP);
    }
}
