package com.nordano.flipnote.billing.util;

import java.util.Set;

/**
 * Stand-in for the items owned at the store's billing service (see IabHelper).
 */
public class Inventory {
    private final Set<String> ownedSkus;

    Inventory(Set<String> ownedSkus) {
        this.ownedSkus = ownedSkus;
    }

    public boolean hasPurchase(String sku) {
        return ownedSkus.contains(sku);
    }
}
