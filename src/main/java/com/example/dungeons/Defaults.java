/*
 * Holds a single mutable static long, unsetTime, initialised to -1.
 */
package com.example.dungeons;

public class Defaults {
	public static long unsetTime = -1;
}
