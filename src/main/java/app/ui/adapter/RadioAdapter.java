/*
 * Shows radios as rows with a name and a heart, and asks loadMoreListener for more items as
 * scrolling nears the end of a long list. Paging is wired only when the RecyclerView already has a
 * CustomLinearLayoutManager at construction time. loadingMore stops a second request, and this
 * class only ever sets it to true. Name taps go to clickListener and heart taps to
 * favouriteListener.
 */
package app.ui.adapter;

import android.content.Context;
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
import com.cylerex.dailytunes.UI.CustomLinearLayoutManager;

import java.util.List;

public class RadioAdapter extends RecyclerView.Adapter {
    public final Context context;
    public final LayoutInflater inflater;
    public List<Radio> radios;
    public ValueCallback favouriteListener;
    public ValueCallback clickListener;
    public LoadMoreListener loadMoreListener;
    /**
     * The scroll listener stores the layout manager's total item count in firstVisible and the
     * last visible position in lastVisible.
     */
    public int firstVisible, lastVisible;
    /**
     * Set to true when a page is requested and never cleared here, so no further request fires
     * until it is set back to false.
     */
    public boolean loadingMore;

    public RadioAdapter(Context context, RecyclerView recyclerView) {
        this.inflater = LayoutInflater.from(context);

        if (recyclerView.getLayoutManager() instanceof CustomLinearLayoutManager) {
            final CustomLinearLayoutManager layoutManager = (CustomLinearLayoutManager) recyclerView.getLayoutManager();
            // Ask for more items once the end of a long list comes near
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    firstVisible = layoutManager.getItemCount();
                    // Lists shorter than 30 items never ask for more.
                    if (firstVisible < 30)
                        return;
                    lastVisible = layoutManager.findLastVisibleItemPosition();
                    if (!loadingMore) {
                        // A page is requested once the last visible row is within 20 of the item
                        // count: with 50 items, position 30 triggers (50 <= 50) and 29 does not.
                        // The count itself is passed to onLoadMore.
                        if (firstVisible
                                <= lastVisible + 20) {
                            loadingMore = true;
                            // The flag is set even when no listener is attached, so scrolling then
                            // stops checking.
                            if (loadMoreListener != null)
                                loadMoreListener.onLoadMore(firstVisible);
                        }
                    }
                }
            });
        }
        this.context = context;
    }

    @Override
    public RadioViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View radioView;
        radioView = inflater.inflate(R.layout.item_radio, parent, false);
        return new RadioViewHolder(radioView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder rawHolder, int position) {
        RadioViewHolder holder = (RadioViewHolder) rawHolder;
        if (radios != null) {
            final Radio radio = radios.get(position);
            if (radio != null) {
                holder.nameView.setText(radio.name);
                holder.nameView.setOnClickListener(v -> clickListener.accept(radio));
                // A touch listener from ViewUtils is added alongside the click listener on the
                // name.
                holder.nameView.setOnTouchListener(ViewUtils.getTouchListener(context));
                if (favouriteListener != null) {
                    holder.favouriteView.setImageResource((radio.isFavourite) ? R.drawable.ic_heart : R.drawable.ic_heart_o);
                    // The listener runs first and the heart is redrawn from radio.isFavourite()
                    // afterwards, so the icon follows whatever the listener did to the flag.
                    holder.favouriteView.setOnClickListener(
                            view -> {
                                favouriteListener.accept(radio);
                                RadioViewHolder.getFavouriteView(holder).setImageResource(
                                        (radio.isFavourite()) ? R.drawable.ic_heart : R.drawable.ic_heart_o);
                            });
                } else {
                    // Without a favouriteListener the heart is hidden.
                    holder.favouriteView.setVisibility(View.GONE);
                }
            } else {
                // A null radio shows the no-radio text and loses its listeners, so a reused holder
                // cannot act on an earlier radio.
                holder.nameView.setText(R.string.no_radio);
                holder.nameView.setOnClickListener(null);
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

    public static class RadioViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameView;
        public final ImageView favouriteView;

        public RadioViewHolder(View rootView) {
            super(rootView);
            nameView = (TextView) rootView.findViewById(R.id.tv_radio_name);
            favouriteView = (ImageView) rootView.findViewById(R.id.iv_favourite);
        }

        public static ImageView getFavouriteView(RadioViewHolder holder) {
            return holder.favouriteView;
        }
    }

    public interface LoadMoreListener {
        void onLoadMore(int i);
    }
}
