package com.example.a.a.a;

/**
 * Stand-in for the in-app billing helper's setup-finished listener (obfuscated name i), which no
 * registry serves. Only the member the app implements (com.example.dungeons.SetupListener).
 */
public interface i {
    void a(k result);
}
