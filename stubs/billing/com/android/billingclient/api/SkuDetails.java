// Stand-in for Google Play Billing (stubs/billing, see README): a product of the store's catalogue.
package com.android.billingclient.api;

/**
 * Built from five separate strings here, while the library's public constructor parses one JSON
 * string.
 */
public class SkuDetails {

    private final String sku, price, title, description, type;

    SkuDetails(String sku, String price, String title, String description, String type) {
        this.sku = sku;
        this.price = price;
        this.title = title;
        this.description = description;
        this.type = type;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getType() {
        return type;
    }
}
