package com.nordano.flipnote.billing.util;

/**
 * Stand-in for a purchase made at the store's billing service (see IabHelper).
 */
public class Purchase {
    private final String sku;

    Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
