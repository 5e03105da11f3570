/*
 * Shows a searchable list of countries as flag-and-name rows and sends the tapped Country to
 * clickListener. The full list is kept in countries and the shown list in filteredCountries.
 * filteredCountries stays null, so the list stays empty, until the filter has published a result
 * once. Filtering goes through CountryFilter: performFiltering builds the matches off the main
 * thread, and publishResults swaps them in, reports their count to resultsListener and redraws.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.alarm.model.Country;
import app.util.ValueCallback;
import app.util.ViewUtils;

import com.cylerex.dailytunes.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CountryAdapter extends RecyclerView.Adapter implements Filterable {

    public final Context context;
    public final ValueCallback clickListener;
    public final LayoutInflater inflater;
    /**
     * countries must be assigned before any filtering starts, because performFiltering reads it
     * without a null check.
     */
    public List<Country> filteredCountries, countries;
    /**
     * Must be set before the first result is published; it receives the number of matches, 0 when
     * there are none.
     */
    public ValueCallback resultsListener;
    public final CountryFilter filter = new CountryFilter();

    public CountryAdapter(Context context, ValueCallback clickListener) {
        this.inflater = LayoutInflater.from(context);
        this.clickListener = clickListener;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return (filteredCountries != null) ? filteredCountries.size() : 0;
    }

    @Override
    public CountryViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = inflater.inflate(R.layout.item_country, viewGroup, false);
        return new CountryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder rawHolder, int position) {
        CountryViewHolder holder = (CountryViewHolder) rawHolder;
        if (filteredCountries != null) {
            final Country country = (Country) filteredCountries.get(position);
            holder.flagView.setText(ViewUtils.getFlag(country));
            holder.nameView.setText(ViewUtils.getCountryName(country));
            // The click listener is set again on every bind, so a reused row reports the country
            // it shows now.
            holder.rowLayout.setOnClickListener(view -> clickListener.accept(country));
        }
    }

    /**
     * Orders two countries by their names in the given locale using String.compareTo, which
     * compares char by char and is case-sensitive; the result is negative when c1 sorts first.
     */
    public static int compareByName(Locale locale, Country c1, Country c2) {
        return c1.getLocalizedName(locale).compareTo(c2.getLocalizedName(locale));
    }

    public class CountryFilter extends Filter {
        @Override
        public FilterResults performFiltering(CharSequence constraint) {
            final Locale locale = ViewUtils.getLocale(context);
            // The query is trimmed, lower-cased and passed through ViewUtils.normalize before any
            // matching.
            final String charTransformed = ViewUtils.normalize(constraint.toString().trim().toLowerCase());
            FilterResults results = new FilterResults();
            // An empty query publishes the full countries list itself, not a copy.
            if (charTransformed.isEmpty()) {
                results.values = countries;
                results.count = countries.size();
            } else {
                int size = countries.size();
                List<Country> filtered = new ArrayList<>(size);
                Country country;
                for (int i = 0; i < size; i++) {
                    country = countries.get(i);
                    // A plain substring test on the localized name as returned, so "land" keeps
                    // every name that contains "land".
                    if (country.getLocalizedName(locale).contains(charTransformed)) {
                        filtered.add(country);
                    }
                }
                results.values = filtered;
                results.count = filtered.size();
            }
            return results;
        }

        @Override
        public void publishResults(CharSequence constraint, FilterResults results) {
            // Filter calls this on the main thread, so the list swap and the redraw happen there.
            filteredCountries = (ArrayList<Country>) results.values;
            resultsListener.accept((filteredCountries == null || filteredCountries.size() == 0)
                    ? 0 : filteredCountries.size());
            notifyDataSetChanged();
        }
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    public static class CountryViewHolder extends RecyclerView.ViewHolder {
        public final LinearLayout rowLayout;
        public final TextView nameView;
        public final TextView flagView;

        public CountryViewHolder(View rootView) {
            super(rootView);
            rowLayout = (LinearLayout) rootView.findViewById(R.id.ll_country_row);
            nameView = (TextView) rootView.findViewById(R.id.tv_country_name);
            flagView = (TextView) rootView.findViewById(R.id.tv_country_flag);
        }
    }
}
