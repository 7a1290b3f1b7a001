package com.example.a.a.a;

/**
 * Stand-in for the in-app billing helper's purchase-finished listener (obfuscated name h), which
 * no registry serves. Only the member the app implements (com.example.dungeons.PurchaseListener).
 */
public interface h {
    /** The purchase flow ended with result; purchase is null when it failed. */
    void a(k result, m purchase);
}
