package V;

import BI.CellValue;
import BI.TextBuffer;

import java.util.ArrayList;

/**
 * A pivot range: the area of its sheet it covers and the values of its body, each found by its
 * data field and the items of the row and column fields it sums over.
 */
public class PivotRange extends BI.TrackedObject {
	public final R.CellRange m_area;
	/**
	 * One entry per cell of m_area, row by row; null where the cell holds no body value.
	 */
	final ArrayList<Entry> m_body = new ArrayList<Entry>();
	final ArrayList<PivotField> m_fields = new ArrayList<PivotField>();
	int m_nRowFields;
	int m_nColFields;
	/** the report layout settings */
	final PivotLayout m_layout = new PivotLayout(this);

	static class Entry {
		String m_dataField;
		String m_sourceField;
		String[] m_fields;
		CellValue[] m_items;
		CellValue m_value;
	}

	public PivotRange(R.CellRange area) {
		m_area = area;
	}

	@Override
	protected BI.InstanceCopyable newCopy(BI.CopyContext info) {
		// Starts with an empty area; copyFields fills it from the source.
		return new PivotRange(new R.CellRange());
	}

	@Override
	protected void copyFields(BI.Copyable source, BI.CopyContext info) {
		PivotRange range = (PivotRange) source;
		m_area.copy(range.m_area);
		m_body.clear();
		// The lists are new, but their Entry and PivotField objects are shared with the source
		// range.
		m_body.addAll(range.m_body);
		m_fields.clear();
		m_fields.addAll(range.m_fields);
		m_nRowFields = range.m_nRowFields;
		m_nColFields = range.m_nColFields;
		m_layout.copy(range.m_layout, info);
	}

	/**
	 * The number of fields of the range.
	 */
	int getFieldCount() {
		return m_fields.size();
	}

	PivotField getField(int index) {
		return m_fields.get(index);
	}

	/**
	 * The number of row fields.
	 */
	int getRowFieldCount() {
		return m_nRowFields;
	}

	/**
	 * The number of column fields.
	 */
	int getColFieldCount() {
		return m_nColFields;
	}

	public R.CellRange getBounds() {
		return m_area;
	}

	/**
	 * The names of the fields and items of the range, for building GETPIVOTDATA calls.
	 */
	public PivotNameSource getBuilderNameSource() {
		return new PivotNameSource(this);
	}

	/**
	 * The listener for the field drop-downs of the range in popup; the range shows no field
	 * drop-downs, so there is none.
	 */
	public R.ComboBoxListener getFilterControlListener(R.DropDown.View popup) {
		return null;
	}

	/**
	 * GETPIVOTDATA(pivot, name): the grand total of the data field called name; null when the
	 * range has no such field.
	 */
	public CellValue findBodyEntry(TextBuffer name, CellValue pivot) {
		// With n 0, only entries that name no fields match, which is the grand total.
		return findBodyEntry(0, name, null, null);
	}

	/**
	 * The value of dataField (its name or its source field's) for the first n field names and
	 * items, all of which must match (names and texts ignoring case); null when there is no such value.
	 */
	public CellValue findBodyEntry(int n, TextBuffer dataField, TextBuffer[] fields, CellValue[] items) {
		String data = dataField.toString();
	body:
		for (Entry entry : m_body) {
			// The field count must equal n exactly, so a grand total does not match an entry with
			// more fields, such as a subtotal. The data field matches by its own name or by its
			// source field's name.
			if (entry == null || entry.m_fields.length != n
					|| !entry.m_dataField.equalsIgnoreCase(data) && !entry.m_sourceField.equalsIgnoreCase(data))
				continue;
			for (int i = 0; i < n; i++) {
				int j = entry.m_fields.length;
				// Searches the entry's fields for fields[i] from the end, so the caller's field
				// order need not match the entry's.
				while (--j >= 0 && !entry.m_fields[j].equalsIgnoreCase(fields[i].toString()))
					;
				// Items match when they are equal, or when both are text that is equal ignoring
				// case.
				if (j < 0 || !entry.m_items[j].equals(items[i]) && !(entry.m_items[j].isText() && items[i].isText()
						&& entry.m_items[j].m_text.equalsIgnoreCase(items[i].m_text)))
					continue body;
			}
			// When several entries match, the first in body order wins.
			return entry.m_value;
		}
		return null;
	}
}
