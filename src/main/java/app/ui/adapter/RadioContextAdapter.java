/*
 * Shows radios with a name and a heart, and gives each row a long-press context menu with edit and
 * delete actions. A long press on a name stores that row's position in selectedPosition and leaves
 * the event unconsumed, so the menu built by RadioMenuViewHolder can open. Whoever handles the
 * menu choice can read selectedPosition to find the radio. Name taps go to clickListener and heart
 * taps to favouriteListener, and each tap is skipped while its listener is null.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.alarm.model.Radio;
import app.util.ValueCallback;
import app.util.ViewUtils;

import com.cylerex.dailytunes.R;

import java.util.List;

public class RadioContextAdapter extends RecyclerView.Adapter {
    public final Context context;
    public final LayoutInflater inflater;
    public List<Radio> radios;
    public ValueCallback favouriteListener;
    public ValueCallback clickListener;
    /**
     * The adapter position of the row last long-pressed; RecyclerView.NO_POSITION (-1) if that
     * holder had no position at that moment.
     */
    public int selectedPosition;

    public RadioContextAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public RadioMenuViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View menuView;
        menuView = inflater.inflate(R.layout.item_radio, parent, false);
        return new RadioMenuViewHolder(menuView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder rawHolder, int position) {
        RadioMenuViewHolder holder = (RadioMenuViewHolder) rawHolder;
        if (radios != null) {
            final Radio radio = radios.get(position);
            if (radio != null) {
                holder.nameView.setText(radio.name);
                holder.nameView.setOnClickListener(v -> {
                    if (clickListener != null)
                        clickListener.accept(radio);
                });
                holder.nameView.setOnTouchListener(ViewUtils.getTouchListener(context));
                holder.nameView.setLongClickable(true);
                holder.nameView.setOnLongClickListener(v -> onItemLongClick(holder, v));
                // The heart is drawn only at bind; a tap calls the listener but does not redraw
                // it.
                holder.favouriteView.setImageResource((radio.isFavourite) ? R.drawable.ic_heart : R.drawable.ic_heart_o);
                holder.favouriteView.setOnClickListener(view -> {
                    if (favouriteListener != null)
                        favouriteListener.accept(radio);
                });
            } else {
                // A null radio shows the no-radio text and loses all three listeners, so a reused
                // holder cannot act on an earlier radio.
                holder.nameView.setText(R.string.no_radio);
                holder.nameView.setOnClickListener(null);
                holder.nameView.setOnLongClickListener(null);
                holder.favouriteView.setOnClickListener(null);
            }
        } else {
            holder.nameView.setText(R.string.no_radio);
        }
    }

    @Override
    public int getItemCount() {
        return (radios != null) ? radios.size() : 0;
    }

    public boolean onItemLongClick(RadioMenuViewHolder holder, View v) {
        // Returning false leaves the long click unconsumed, so Android goes on to show the context
        // menu for the row.
        selectedPosition = holder.getAdapterPosition();
        return false;
    }

    public static class RadioMenuViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener {
        public final TextView nameView;
        public final ImageView favouriteView;

        public RadioMenuViewHolder(View rootView) {
            super(rootView);
            nameView = (TextView) rootView.findViewById(R.id.tv_radio_name);
            favouriteView = (ImageView) rootView.findViewById(R.id.iv_favourite);
            // The menu listener is registered on the row's root view; its entries come from
            // onCreateContextMenu below.
            rootView.setOnCreateContextMenuListener(this);
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            // Both entries use group 0 and order 0, so they appear in the order added; their ids
            // tell the handler which action was picked.
            menu.add(0, R.id.action_own_radio_edit, 0, R.string.edit);
            menu.add(0, R.id.action_own_radio_delete, 0, R.string.delete);
        }
    }
}
