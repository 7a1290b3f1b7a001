package com.example.a.a.a;

/**
 * Stand-in for the in-app billing helper's result (obfuscated name k), which no registry serves:
 * a billing response code (0 = OK) and its message. Only the members com.example.dungeons calls.
 */
public class k {
    static final int OK = 0;
    static final int BILLING_UNAVAILABLE = 3;
    static final int ERROR = 6;

    private final int response;
    private final String message;

    k(int response, String message) {
        this.response = response;
        this.message = message;
    }

    /** true when the operation succeeded. */
    public boolean b() {
        return response == OK;
    }

    /** true when the operation failed. */
    public boolean c() {
        return !b();
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (response: " + response + ")";
    }
}
