/*
 * Fills a spinner with catalog item names and disables managed items that are already owned. Rows
 * are added as names in the same order as the items vector, so a row position is also an index
 * into that vector. isEnabled uses this to look up the item, and getDropDownView then shows
 * enabled rows in bold and disabled ones in italic.
 */
package com.example.dungeons;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import milator.storage.CatalogItem;
import milator.storage.ManagementMode;

class ItemAdapter extends ArrayAdapter {

	private Vector items;
	/**
	 * Starts empty so isEnabled works before setOwned is first called; after that it holds the
	 * activity's own set.
	 */
	private Set ownedSkus = new HashSet();

	public ItemAdapter(final Context context, final Vector items) {
		super(context, android.R.layout.simple_spinner_item);
		populate(items);
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}

	/**
	 * Rows must only be added here, so that row positions stay aligned with items.
	 */
	private void populate(final Vector items) {
		this.items = items;
		for (Enumeration e = items.elements(); e.hasMoreElements();) {
			CatalogItem item = (CatalogItem) e.nextElement();
			this.add(item.name);
		}
	}

	public void setOwned(Set ownedSkus) {
		this.ownedSkus = ownedSkus;
		notifyDataSetChanged();
	}

	public void replaceItems(final Vector newItems) {
		// Old rows are cleared first; otherwise the new names would be appended after them and row
		// positions would no longer match items.
		this.clear();
		populate(newItems);
		notifyDataSetChanged();
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Returning false makes the list ask isEnabled for each row, so owned managed items cannot
		// be picked.
		return false;
	}

	@Override
	public View getDropDownView(final int position, View convertView,
			final ViewGroup parent) {
		View view = super.getDropDownView(position, convertView, parent);

		final boolean enabled = isEnabled(position);
		if (view instanceof TextView) {
			final TextView textView = (TextView) view;
			if (enabled) {
				// Set the enabled items to be bold.
				textView.setTypeface(Typeface.DEFAULT_BOLD);
			} else {
				// Set the disabled items to be italic.
				textView.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
			}
		}
		// Set the enabled state of the view.
		view.setEnabled(enabled);
		return view;
	}

	@Override
	public boolean isEnabled(int position) {
		CatalogItem item = (CatalogItem) items.elementAt(position);
		return !(item.managedType == ManagementMode.MANAGED && ownedSkus
				.contains(item.sku));
	}
}
