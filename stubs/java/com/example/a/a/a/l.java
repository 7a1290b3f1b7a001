package com.example.a.a.a;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the in-app billing helper's inventory (obfuscated name l), which no registry
 * serves: the purchases owned, by sku. Only the member com.example.dungeons calls.
 */
public class l {
    private final Map<String, m> purchases = new HashMap<String, m>();

    l(Iterable<m> owned) {
        for (m purchase : owned) {
            purchases.put(purchase.c(), purchase);
        }
    }

    /** The purchase of sku, or null when it is not owned. */
    public m a(String sku) {
        return purchases.get(sku);
    }
}
