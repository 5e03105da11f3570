/*
 * Shows ClickItem entries as single text rows, and each row's root view takes that item's own
 * click listener. The items list is public and read directly; getItemCount reports 0 while it is
 * null.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.menu.ClickItem;

import com.cylerex.dailytunes.R;

import java.util.List;

public class SimpleListAdapter extends RecyclerView.Adapter {
    public List<ClickItem> items;

    public final LayoutInflater inflater;

    public SimpleListAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view;
        view = inflater.inflate(
                R.layout.item_simple, parent, false);
        return new SimpleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder rawHolder, int position) {
        SimpleViewHolder holder = (SimpleViewHolder) rawHolder;
        final ClickItem item = items.get(position);
        holder.textView.setText(item.label);
        // The listener is replaced on every bind, so a reused row never keeps an earlier item's
        // action, and a null listener clears it.
        holder.rootView.setOnClickListener(item.clickListener);
    }

    @Override
    public int getItemCount() {
        return (items != null) ? items.size() : 0;
    }

    public static class SimpleViewHolder extends RecyclerView.ViewHolder {
        public final TextView textView;
        public final View rootView;

        public SimpleViewHolder(View rootView) {
            super(rootView);
            textView = (TextView) rootView.findViewById(R.id.tv_item_simple);
            this.rootView = rootView;
        }
    }
}
