/*
 * Shows favourite radios as rows of flag, name and heart icon, and reports user actions through
 * callbacks. A tap on the flag or name reports that row; a tap on the heart first removes the row
 * from items and then reports it. The list is set from outside and may be null, which shows no
 * rows. The view holder supplies the drag highlight that FavouriteMoveCallback applies, and that
 * callback also reorders items directly.
 */
package app.ui.favourites;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.alarm.model.RadioCountry;
import app.util.ValueCallback;
import app.util.ViewUtils;

import com.cylerex.dailytunes.R;

import java.util.List;

public class FavouriteRadioAdapter extends RecyclerView.Adapter implements MovableAdapter {
    public final LayoutInflater inflater;
    public final Context context;
    /**
     * Shared with FavouriteMoveCallback, which swaps entries in it on drop; this adapter removes
     * entries from it. Null counts as an empty list.
     */
    public List<RadioCountry> items;
    public ValueCallback removeListener;
    public ValueCallback reorderListener;
    public ValueCallback clickListener;

    public FavouriteRadioAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FavouriteRadioViewHolder vh = (FavouriteRadioViewHolder) holder;

        if (items != null) {
            RadioCountry rc = items.get(position);

            if (rc != null) {
                // A radio without a country gets a fixed emoji instead of a flag.
                if (rc.country != null) {
                    vh.countryFlagView.setText(ViewUtils.getFlag(rc.country));
                } else {
                    vh.countryFlagView.setText(ViewUtils.getEmoji(0x1F4BE));
                }

                vh.countryFlagView.setOnClickListener(v -> {
                    if (clickListener != null) clickListener.accept(rc);
                });

                // rc.radio must be non-null here, since name and isFavourite are read without a
                // check.
                vh.radioNameView.setText(rc.radio.name);
                vh.radioNameView.setOnClickListener(v -> {
                    if (clickListener != null) clickListener.accept(rc);
                });
                vh.radioNameView.setOnTouchListener(ViewUtils.getTouchListener(context));

                vh.favouriteIconView.setImageResource(rc.radio.isFavourite ? R.drawable.ic_heart : R.drawable.ic_heart_o);
                vh.favouriteIconView.setOnClickListener(v -> {
                    // Uses the holder's current position rather than the bound position, because
                    // earlier removals shift rows after binding. NO_POSITION means the row is
                    // already leaving the list.
                    int itemPosition = vh.getAdapterPosition();
                    if (itemPosition != RecyclerView.NO_POSITION) {
                        // Disabling the click stops a second tap on the same row;
                        // setOnClickListener makes the view clickable again when the holder is
                        // rebound.
                        v.setClickable(false);
                        items.remove(itemPosition);
                        FavouriteRadioAdapter.this.notifyItemRemoved(itemPosition);
                        if (removeListener != null) removeListener.accept(rc);
                    }
                });
            } else {
                // The placeholder clears the listeners a recycled holder kept from its previous item.
                vh.countryFlagView.setText(ViewUtils.getEmoji(0x1F4BE));
                vh.radioNameView.setText(R.string.no_radio);
                vh.countryFlagView.setOnClickListener(null);
                vh.radioNameView.setOnClickListener(null);
                vh.favouriteIconView.setOnClickListener(null);
            }
        } else {
            vh.countryFlagView.setText(ViewUtils.getEmoji(0x1F4BE));
            vh.radioNameView.setText(R.string.no_radio);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.item_favourite_radio, parent, false);
        return new FavouriteRadioViewHolder(v);
    }

    public class FavouriteRadioViewHolder extends RecyclerView.ViewHolder implements DragVisualState {
        public final TextView countryFlagView;
        public final TextView radioNameView;
        public final ImageView favouriteIconView;

        public FavouriteRadioViewHolder(View itemView) {
            super(itemView);
            countryFlagView = (TextView) itemView.findViewById(R.id.tv_country_flag);
            radioNameView = (TextView) itemView.findViewById(R.id.tv_radio_name);
            favouriteIconView = (ImageView) itemView.findViewById(R.id.iv_favourite);
        }

        @Override
        public void resetBackground() {
            itemView.setBackgroundColor(Color.TRANSPARENT);
        }

        @Override
        public void applyDragBackground() {
            // The highlight colour is a resource looked up in the adapter's context;
            // resetBackground sets the row back to transparent.
            itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.daynight_background));
        }
    }
}
