/*
 * Lists purchasable products with a title, a price and an icon chosen by SKU, and passes an
 * unbought product to buyListener when it is tapped. A bought product gets a prefixed title and no
 * click action, and its price and icon are hidden.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.alarm.model.ProductItem;
import app.util.ValueCallback;

import com.cylerex.dailytunes.R;

import java.util.List;

public class PurchaseAdapter extends RecyclerView.Adapter<PurchaseAdapter.PurchaseViewHolder> {

    public final Context context;
    /**
     * The list is held as passed, and the item count is read from it on every call.
     */
    public final List<ProductItem> products;
    public final ValueCallback buyListener;

    public PurchaseAdapter(Context context, List<ProductItem> products, ValueCallback buyListener) {
        this.context = context;
        this.products = products;
        this.buyListener = buyListener;
    }

    @Override
    public PurchaseViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_purchase, viewGroup, false);
        return new PurchaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PurchaseViewHolder purchaseViewHolder, int position) {
        ProductItem currentProduct = products.get(position);
        // A bought product shows the already_bought string, then ": ", then the title.
        purchaseViewHolder.titleView.setText(currentProduct.isPurchased ? context.getString(R.string.already_bought) + ": " + currentProduct.title : currentProduct.title);
        purchaseViewHolder.priceView.setText(currentProduct.price);
        if (currentProduct.isPurchased) {
            // The listener is cleared explicitly because holders are reused; otherwise a bought
            // row could keep the buy action bound for an earlier row.
            purchaseViewHolder.itemView.setOnClickListener(null);
        } else {
            purchaseViewHolder.itemView.setOnClickListener(v ->
                    buyListener.accept(currentProduct));
        }
        // Only these three SKUs set an image and tint; any other sku leaves iconView as it is.
        switch (currentProduct.sku) {
            case "widget":
                purchaseViewHolder.iconView.setImageResource(R.drawable.ic_widgets);
                purchaseViewHolder.iconView.setColorFilter(context.getResources().getColor(R.color.daynight_text));
                break;
            case "ads_removal":
                purchaseViewHolder.iconView.setImageResource(R.drawable.ic_dnd);
                purchaseViewHolder.iconView.setColorFilter(context.getResources().getColor(R.color.heartColor));
                break;
            case "alarms":
                purchaseViewHolder.iconView.setImageResource(R.drawable.ic_alarm_on);
                purchaseViewHolder.iconView.setColorFilter(context.getResources().getColor(android.R.color.holo_orange_dark));
                break;
        }
        // Both visibilities are set in each branch, so a reused holder does not keep the other
        // state.
        if (currentProduct.isPurchased) {
            purchaseViewHolder.priceView.setVisibility(View.GONE);
            purchaseViewHolder.iconView.setVisibility(View.GONE);
        } else {
            purchaseViewHolder.priceView.setVisibility(View.VISIBLE);
            purchaseViewHolder.iconView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    public static class PurchaseViewHolder extends RecyclerView.ViewHolder {

        /**
         * Holds the same root view that the superclass keeps in its own itemView.
         */
        public View itemView;
        public TextView titleView, priceView;
        public ImageView iconView;

        public PurchaseViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            titleView = (TextView) itemView.findViewById(R.id.tv_product_name);
            priceView = (TextView) itemView.findViewById(R.id.tv_product_price);
            iconView = (ImageView) itemView.findViewById(R.id.iv_product_icon);
        }
    }
}
