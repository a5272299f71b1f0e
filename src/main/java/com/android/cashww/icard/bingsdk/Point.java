/*
 * Holds an x and y pixel offset as public integers, serializable along with the pushpin options
 * that contain it.
 */
package com.android.cashww.icard.bingsdk;

import java.io.Serializable;

/**
 * A point in pixels, e.g. the spot of a pushpin's icon that sits on its coordinate.
 */
public class Point implements Serializable {

	private static final long serialVersionUID = 1L;

	public int X;
	public int Y;

	public Point(int x, int y) {
		X = x;
		Y = y;
	}
}
