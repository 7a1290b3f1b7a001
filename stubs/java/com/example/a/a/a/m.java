package com.example.a.a.a;

/**
 * Stand-in for the in-app billing helper's purchase record (obfuscated name m), which no registry
 * serves. Only the members com.example.dungeons calls. The billing stand-in never makes one: only
 * a test makes one, and hands it to d.setOwnedPurchases.
 */
public class m {
    private final String orderId;
    private final String sku;
    private final long purchaseTime;
    private final int purchaseState;
    private final String developerPayload;

    /** purchaseState: 0 purchased, 1 cancelled, 2 refunded. */
    public m(String orderId, String sku, long purchaseTime, int purchaseState,
            String developerPayload) {
        this.orderId = orderId;
        this.sku = sku;
        this.purchaseTime = purchaseTime;
        this.purchaseState = purchaseState;
        this.developerPayload = developerPayload;
    }

    /** order id */
    public String b() {
        return orderId;
    }

    /** product id (sku) */
    public String c() {
        return sku;
    }

    /** purchase time, ms since the epoch */
    public long d() {
        return purchaseTime;
    }

    /** purchase state: 0 purchased, 1 cancelled, 2 refunded */
    public int e() {
        return purchaseState;
    }

    /** developer payload */
    public String f() {
        return developerPayload;
    }
}
