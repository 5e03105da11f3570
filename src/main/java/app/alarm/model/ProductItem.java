/*
 * Plain holder for one store product and the callback that buys it; only isPurchased can change
 * after construction.
 */
package app.alarm.model;

import app.util.ValueCallback;

public class ProductItem {
    public final String sku;
    public final String title;
    public final String description;
    public final String price;
    /**
     * The one non-final field, so a product can be marked as bought in place, while its text and
     * buyAction stay fixed.
     */
    public boolean isPurchased;
    public final ValueCallback buyAction;

    public ProductItem(String sku, String title, String description, String price, boolean isPurchased, ValueCallback buyAction) {
        this.sku = sku;
        this.title = title;
        this.description = description;
        this.price = price;
        this.isPurchased = isPurchased;
        this.buyAction = buyAction;
    }
}
