/*
 * Holds a row's id, name and description, and an optional colour; there are no setters, so the
 * fields keep their constructor values.
 */
package com.android.cashww.icard.objects;

/**
 * One row of SimpleListAdapter: a name and a description, with an optional row layout and colour.
 */
public class SimpleItem {

	private int id;
	private String name;
	private String description;
	private Integer displayLayout = null;
	/**
	 * Boxed so that null can mean no colour; getDisplayColor returns null for items made with the
	 * three-argument constructor.
	 */
	private Integer displayColor = null;
	private Float value = null;

	public SimpleItem(int id, String name, String description) {
		this.id = id;
		this.name = name;
		this.description = description;
	}

	/**
	 * @param displayColor an R.color id
	 */
	public SimpleItem(int id, String name, String description, int displayColor) {
		this(id, name, description);
		this.displayColor = displayColor;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * A layout that replaces the adapter's row layout, or null.
	 */
	public Integer getDisplayLayout() {
		return displayLayout;
	}

	public Integer getDisplayColor() {
		return displayColor;
	}

	/**
	 * The value the list is sorted by, or null.
	 */
	public Float getValue() {
		return value;
	}
}
