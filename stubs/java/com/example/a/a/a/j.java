package com.example.a.a.a;

/**
 * Stand-in for the in-app billing helper's inventory-query-finished listener (obfuscated name j),
 * which no registry serves. Only the member the app implements
 * (com.example.dungeons.InventoryListener).
 */
public interface j {
    /** inventory is null when the query failed. */
    void a(k result, l inventory);
}
