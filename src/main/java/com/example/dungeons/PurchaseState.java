package com.example.dungeons;

public enum PurchaseState {
	PURCHASED, CANCELED, REFUNDED;

	// Converts from an ordinal value to the PurchaseState
	public static PurchaseState fromOrdinal(int orderId) {
		PurchaseState[] values = PurchaseState.class.getEnumConstants();
		if (orderId >= 0 && orderId < values.length) {
			return values[orderId];
		}
		return CANCELED;
	}
};
