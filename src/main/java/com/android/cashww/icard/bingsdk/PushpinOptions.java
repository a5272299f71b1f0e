/*
 * A plain record of a pushpin's icon, size and anchor, all public fields, left at null or zero
 * until set.
 */
package com.android.cashww.icard.bingsdk;

import java.io.Serializable;

/**
 * How a pushpin looks: its icon's URL, size in pixels and anchor.
 */
public class PushpinOptions implements Serializable {

	private static final long serialVersionUID = 1L;

	public String Icon;
	public int Width;
	public int Height;
	public Point Anchor;
}
