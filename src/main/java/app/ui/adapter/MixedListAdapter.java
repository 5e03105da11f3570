/*
 * Shows a list of radios followed by one "suggest a radio" row, using view type 1 for radio rows
 * and 2 for the suggestion row. setRadios builds allItems from a radio list and shows it whole.
 * MixedListFilter narrows the list by title and publishes the result into filteredItems. Radio
 * rows forward taps to itemClickListener and favouriteListener, and the suggestion row calls
 * addRadioListener with null. suggestListener is called whenever a published result holds no radio
 * row.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.alarm.model.Radio;
import app.menu.TypedItem;
import app.util.ValueCallback;
import app.util.ViewUtils;

import com.cylerex.dailytunes.R;

import java.util.ArrayList;
import java.util.List;

public class MixedListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    public final Context context;
    public final LayoutInflater inflater;
    /**
     * allItems stays null until setRadios runs, which is what isLoaded checks; filteredItems is
     * what counting and binding read.
     */
    public List<TypedItem> filteredItems, allItems;
    public ValueCallback suggestListener;
    public ValueCallback addRadioListener;
    public ValueCallback favouriteListener;
    public ValueCallback itemClickListener;
    public final MixedListFilter filter = new MixedListFilter();

    public MixedListAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view;
        // The type number comes from TypedItem.type through getItemViewType; any type other than 1
        // or 2 gets no holder.
        switch (i) {
            case 1:
                view = inflater.inflate(R.layout.item_radio, viewGroup, false);
                return new RadioItemViewHolder(view);
            case 2:
                view = inflater.inflate(R.layout.item_additional, viewGroup, false);
                // The click is wired once at creation rather than at bind, since this row carries
                // no per-item data.
                view.setOnClickListener(v -> addRadioListener.accept(null));
                return new SuggestionViewHolder(view);
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder rawHolder, int position) {
        if (filteredItems != null) {
            TypedItem item = filteredItems.get(position);
            if (rawHolder instanceof RadioItemViewHolder) {
                final Radio radio = (Radio) item.payload;
                RadioItemViewHolder holder = (RadioItemViewHolder) rawHolder;
                if (radio != null) {
                    holder.nameView.setText(radio.name);
                    holder.nameView.setOnClickListener(v -> itemClickListener.accept(radio));

                    // Without a favouriteListener the heart is hidden instead of drawn.
                    if (favouriteListener != null) {
                        holder.favouriteView.setImageResource((radio.isFavourite) ? R.drawable.ic_heart : R.drawable.ic_heart_o);
                        holder.favouriteView.setOnClickListener(v -> onFavouriteClick(radio, holder, v));
                    } else {
                        holder.favouriteView.setVisibility(View.GONE);
                    }
                } else {
                    // A row with a null payload shows the no-radio text and drops both listeners,
                    // so a reused holder cannot act on the radio it showed before.
                    holder.nameView.setText(R.string.no_radio);
                    holder.nameView.setOnClickListener(null);
                    holder.favouriteView.setOnClickListener(null);
                }
            } else if (rawHolder instanceof SuggestionViewHolder) {
                ((SuggestionViewHolder) rawHolder).textView.setText(item.payload.toString());
            }
        }
    }

    /**
     * The listener runs first and the heart is redrawn afterwards from radio.isFavourite, so the
     * icon shows whatever value the listener left in that flag.
     */
    public void onFavouriteClick(Radio radio, RadioItemViewHolder holder, View v) {
        favouriteListener.accept(radio);
        holder.favouriteView.setImageResource((radio.isFavourite) ?
                R.drawable.ic_heart : R.drawable.ic_heart_o);
    }

    @Override
    public int getItemViewType(int position) {
        // RecyclerView asks only for positions below getItemCount, which is 0 while filteredItems
        // is null.
        return filteredItems.get(position).type;
    }

    @Override
    public int getItemCount() {
        return (filteredItems != null) ? filteredItems.size() : 0;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    public boolean isLoaded() {
        return allItems != null;
    }

    /**
     * Radio rows keep the input order and one suggestion row is always appended last; allItems and
     * filteredItems then point to the same new list.
     */
    public void setRadios(List<Radio> refined) {
        List<TypedItem> radioItems = new ArrayList<>();
        for (Radio radio : refined) {
            radioItems.add(new TypedItem(1, radio));
        }

        String msg = context.getString(R.string.suggest_radio);
        radioItems.add(new TypedItem(2, msg));

        allItems = radioItems;
        filteredItems = allItems;
        notifyDataSetChanged();
    }

    public static class RadioItemViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameView;
        public final ImageView favouriteView;

        public RadioItemViewHolder(View rootView) {
            super(rootView);
            nameView = (TextView) rootView.findViewById(R.id.tv_radio_name);
            favouriteView = (ImageView) rootView.findViewById(R.id.iv_favourite);
        }
    }

    public static class SuggestionViewHolder extends RecyclerView.ViewHolder {
        public final TextView textView;

        public SuggestionViewHolder(View view) {
            super(view);
            textView = (TextView) view.findViewById(R.id.tv_item_simple);
        }
    }

    public class MixedListFilter extends Filter {
        @Override
        public FilterResults performFiltering(CharSequence constraint) {
            final String charSequence = ViewUtils.normalize(constraint.toString().trim().toLowerCase());
            // Everything except ASCII letters and digits is removed, so "rock fm!" becomes
            // "rockfm", and a query made only of punctuation counts as empty.
            final String charTransformed = charSequence.replaceAll("[^a-zA-Z0-9]", "");
            TypedItem typedItem;
            FilterResults results = new FilterResults();
            // Before setRadios has run, this returns results whose values are null, and publishing
            // them leaves the list empty.
            if (allItems == null)
                return results;
            if (charTransformed.isEmpty()) {
                results.values = allItems;
                results.count = allItems.size();
            } else {
                int size = allItems.size();
                List<TypedItem> filtered = new ArrayList<>(size);
                for (int i = 0; i < size; i++) {
                    typedItem = allItems.get(i);
                    // Only radio rows are tested. The suggestion row from allItems is dropped here
                    // and added again at the end only when addRadioListener is set.
                    if (1 == typedItem.type
                            &&
                            typedItem.title.contains(charTransformed)) {
                        filtered.add(typedItem);
                    }
                }
                if (addRadioListener != null)
                    filtered.add(new TypedItem(2, context.getString(R.string.suggest_radio)));

                results.values = filtered;
                results.count = filtered.size();
            }
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void publishResults(CharSequence constraint, FilterResults results) {
            filteredItems = (ArrayList<TypedItem>) results.values;
            // The suggestion row is always last, so a first row of type 2 means no radio matched:
            // [suggestion] calls suggestListener, [radio, suggestion] does not. suggestListener
            // must be set before any filtering.
            if (filteredItems == null || filteredItems.size() == 0 || 2 == filteredItems.get(0).type) {
                suggestListener.accept(null);
            }
            notifyDataSetChanged();
        }
    }
}
