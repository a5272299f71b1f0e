/*
 * Keeps the layers of one map in the order they were added, and ties each added layer to that map
 * so the layer can redraw it.
 */
package com.android.cashww.icard.bingsdk;

import java.util.ArrayList;
import java.util.List;

/**
 * The layers of pushpins of one map, by name.
 */
public class LayerManager {

	private final ICardBingMapsView map;
	private final List<EntityLayer> layers = new ArrayList<EntityLayer>();

	LayerManager(ICardBingMapsView map) {
		this.map = map;
	}

	/**
	 * The layer of that name on the map, or null.
	 */
	public EntityLayer getLayerByName(String name) {
		// A linear search in the order the layers were added; the first layer whose name equals
		// the argument wins.
		for (EntityLayer layer : layers) {
			if (layer.name.equals(name)) {
				return layer;
			}
		}
		return null;
	}

	/**
	 * Puts a layer on the map; a layer already on it stays once.
	 */
	public void addLayer(EntityLayer layer) {
		if (!layers.contains(layer)) {
			layers.add(layer);
		}
		// Bound on every call, even for a layer already listed, and the map is redrawn at once.
		layer.map = map;
		map.postInvalidate();
	}
}
