/*
 * A list of pushpins with a name, which can ask the map it was added to for a redraw.
 */
package com.android.cashww.icard.bingsdk;

import java.util.ArrayList;

/**
 * A named layer of pushpins. Changes show once the layer is updated.
 */
public class EntityLayer extends ArrayList<ICardPushpin> {

	private static final long serialVersionUID = 1L;

	final String name;
	/**
	 * Set by LayerManager.addLayer; null until then, so updateLayer does nothing before the layer
	 * is added.
	 */
	ICardBingMapsView map;

	public EntityLayer(String name) {
		this.name = name;
	}

	/**
	 * Redraws the map the layer is on, if any.
	 */
	public void updateLayer() {
		if (map != null) {
			map.postInvalidate();
		}
	}
}
