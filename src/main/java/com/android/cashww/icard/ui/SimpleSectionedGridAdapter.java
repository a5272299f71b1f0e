/*
 * Wraps a BaseAdapter in a cell list where item cells point at the wrapped positions and header
 * and filler cells are added around them. build rebuilds that list whenever the sections, the
 * wrapped data or the grid's column count change. Every lookup goes through the cells list, so the
 * wrapped positions never need shifting.
 */
package com.android.cashww.icard.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Puts section headers into a GridView over another adapter's items. Each header starts a row of its own:
 * the header cell is followed by empty cells to the row's end, and the row before it is filled up with
 * empty cells too.
 */
public class SimpleSectionedGridAdapter extends BaseAdapter {

	/**
	 * Negative, so they can never be mistaken for a wrapped position, which is 0 or more.
	 */
	private static final int HEADER = -1;
	private static final int FILLER = -2;

	/**
	 * A header titled title, shown before the item at firstPosition of the wrapped adapter.
	 */
	public static class Section {
		int firstPosition;
		CharSequence title;

		public Section(int firstPosition, CharSequence title) {
			this.firstPosition = firstPosition;
			this.title = title;
		}
	}

	private final Context context;
	private final BaseAdapter baseAdapter;
	private final int sectionResourceId;
	private final int headerLayoutResId;
	private final int headerTextViewResId;
	private final LayoutInflater inflater;
	private GridView gridView;
	/**
	 * The column count of the last build, starting at 1; it is kept while the grid reports no
	 * positive count, so it is never 0 and the modulo in build stays valid.
	 */
	private int columns = 1;
	private Section[] sections = new Section[0];
	/** Per cell: the wrapped adapter's position, HEADER or FILLER. */
	private List<Integer> cells = new ArrayList<Integer>();
	/** Per cell: the section of a header cell, else null. */
	private List<Section> cellSections = new ArrayList<Section>();

	public SimpleSectionedGridAdapter(Context context, BaseAdapter baseAdapter, int sectionResourceId,
			int headerLayoutResId, int headerTextViewResId) {
		this.context = context;
		this.baseAdapter = baseAdapter;
		this.sectionResourceId = sectionResourceId;
		this.headerLayoutResId = headerLayoutResId;
		this.headerTextViewResId = headerTextViewResId;
		this.inflater = LayoutInflater.from(context);
		// Rebuilds the cells before notifying this adapter's own observers, so the grid never
		// reads stale cells.
		baseAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				build();
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				build();
				notifyDataSetInvalidated();
			}
		});
	}

	/**
	 * The grid this adapter fills; its number of columns decides where rows end.
	 */
	public void setGridView(GridView gridView) {
		this.gridView = gridView;
		gridView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
					int oldRight, int oldBottom) {
				// Only a change in column count rebuilds; other layout passes keep the cells.
				if (columns() != columns) {
					build();
					notifyDataSetChanged();
				}
			}
		});
	}

	public void setSections(Section[] sections) {
		// A sorted copy, so the caller's array keeps its order and build can walk the sections by
		// position.
		this.sections = sections.clone();
		Arrays.sort(this.sections, new Comparator<Section>() {
			@Override
			public int compare(Section a, Section b) {
				return a.firstPosition - b.firstPosition;
			}
		});
		build();
		notifyDataSetChanged();
	}

	private int columns() {
		if (gridView != null && gridView.getNumColumns() > 0) {
			return gridView.getNumColumns();
		}
		return columns;
	}

	/**
	 * With 3 columns, 5 items and sections at 0 and 2, build yields: a header and two fillers,
	 * items 0 and 1, one filler to end that row, a header and two fillers, then items 2 to 4, 12
	 * cells in all. A section past the last item gets its header after all the items.
	 */
	private void build() {
		columns = columns();
		List<Integer> newCells = new ArrayList<Integer>();
		List<Section> newSections = new ArrayList<Section>();
		int next = 0;
		int count = baseAdapter.getCount();
		for (Section section : sections) {
			while (next < section.firstPosition && next < count) {
				add(newCells, newSections, next++, null);
			}
			while (newCells.size() % columns != 0) {
				add(newCells, newSections, FILLER, null);
			}
			add(newCells, newSections, HEADER, section);
			for (int i = 1; i < columns; i++) {
				add(newCells, newSections, FILLER, null);
			}
		}
		while (next < count) {
			add(newCells, newSections, next++, null);
		}
		// Both lists are replaced together, so they stay the same length and line up by index.
		cells = newCells;
		cellSections = newSections;
	}

	private static void add(List<Integer> cells, List<Section> sections, int cell, Section section) {
		cells.add(cell);
		sections.add(section);
	}

	@Override
	public int getCount() {
		return cells.size();
	}

	@Override
	public Object getItem(int position) {
		int cell = cells.get(position);
		if (cell >= 0) {
			return baseAdapter.getItem(cell);
		}
		return cell == HEADER ? cellSections.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		int cell = cells.get(position);
		// A non-item cell gets an id derived from its position, so each one has its own id.
		return cell >= 0 ? baseAdapter.getItemId(cell) : Integer.MAX_VALUE - position;
	}

	@Override
	public int getViewTypeCount() {
		return baseAdapter.getViewTypeCount() + 2;
	}

	@Override
	public int getItemViewType(int position) {
		int cell = cells.get(position);
		if (cell >= 0) {
			return baseAdapter.getItemViewType(cell);
		}
		// A header takes type base count and a filler base count plus one, matching the two extra
		// types counted above.
		return baseAdapter.getViewTypeCount() + (cell == HEADER ? 0 : 1);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		int cell = cells.get(position);
		return cell >= 0 && baseAdapter.isEnabled(cell);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int cell = cells.get(position);
		if (cell >= 0) {
			return baseAdapter.getView(cell, convertView, parent);
		}
		if (cell == FILLER) {
			return convertView != null ? convertView : new View(context);
		}
		View header = convertView != null ? convertView : inflater.inflate(sectionResourceId, parent, false);
		((TextView) header.findViewById(headerTextViewResId)).setText(cellSections.get(position).title);
		// the title may use the whole row, not only the header's own cell
		View headerLayout = header.findViewById(headerLayoutResId);
		// Skipped until the grid has a width; after that the header spans the grid's width less
		// its padding.
		if (gridView != null && gridView.getWidth() > 0 && headerLayout.getLayoutParams() != null) {
			headerLayout.getLayoutParams().width = gridView.getWidth() - gridView.getPaddingLeft()
					- gridView.getPaddingRight();
		}
		return header;
	}
}
