/*
 * Declares what a caller can do with a range: build it from areas and sheets, read its areas,
 * sheets and corners, read and set cell formats and entries, filter it, get and set the heading
 * selection flags, and write it to a file or stream as a given document type.
 */
package R;

import com.mirafen.CellException;

import java.io.IOException;

/**
 * A range as the component hands it to its users: areas over one or more sheets of a book.
 */
public interface RangeAPI
{
	int addArea(int row1, int col1, int row2, int col2) throws CellException;

	void addSheet(Sheet sheet) throws CellException;

	void advancedFilter(RangeAPI listRange, boolean inPlace, boolean uniqueRows, RangeAPI destRange) throws CellException;

	T.DataFilterAPI autoFilter() throws CellException;

	boolean contains(int row, int col) throws CellException;

	/**
	 * Unlike contains(row, col), this form declares no checked exception.
	 */
	boolean contains(Sheet sheet);

	RangeAPI getArea(int areaIndex) throws CellException;

	/**
	 * Same lookup as the form above, with out passed in beside the index.
	 */
	RangeAPI getArea(RangeAPI out, int areaIndex) throws CellException;

	int getAreaCount();

	RangeCellFormat getCellFormat() throws CellException;

	RangeCellFormat getCellFormat(int row, int col) throws CellException;

	String getEntry() throws CellException;

	V.PivotRangeRange getPivotRangeRange();

	Sheet getSheet(int sheetIndex) throws CellException;

	int getSheetCount();

	/**
	 * The four corner getters declare no checked exception, so callers need no handler for them.
	 */
	int getCol1();

	int getCol2();

	int getContainingArea(int row, int col) throws CellException;

	int getRow1();

	int getRow2();

	boolean isColHeaderSelected();

	boolean isRowHeaderSelected();

	boolean isSheetProtected();

	boolean isTopLeftHeaderSelected();

	void removeArea(int areaIndex) throws CellException;

	void removeSheet(int sheetIndex) throws CellException;

	void setArea(int row1, int col1, int row2, int col2) throws CellException;

	void setCellFormat(RangeCellFormat format) throws CellException;

	void setColHeaderSelected(boolean selected);

	int setEntry(String entry) throws CellException;

	void setRowHeaderSelected(boolean selected);

	void setSheet(Sheet sheet);

	void setTopLeftHeaderSelected(boolean selected);

	/**
	 * Both write forms can throw IOException as well as CellException.
	 */
	void write(java.io.File destFile, DocumentType type) throws CellException, IOException;

	void write(java.io.OutputStream destFile, DocumentType type) throws CellException, IOException;
}
