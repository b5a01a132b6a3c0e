package R;

import java.io.IOException;

/**
 * Operations a file reader calls to read formulas, external names and sheets, and shared fields,
 * groupings and references. finishGlobals and finishSheet end the global and per-sheet stages and
 * may throw BI.InvalidDataException.
 */
public interface ReaderOperations
{
	// find a formula from stored formula context
	//
	ParsedFormula getFormulaFromIndex(int nPos, int nLength) throws Exception;

	// read external names
	//
	void readExternName(String name, boolean bL, int nSheet);

	// get a sheet from old index
	//
	Sheet getSheetFromOldIndex(int nSheet);

	// read external sheet
	//
	void readExternSheet(Sheet sheet, int nSheet1, ExternalSheetRange range);

	// read external sheets
	//
	void readExternSheet(int iType, int i1, int i2, int i3, int i4);

	// Read a single formula
	//
	ParsedFormula readFormula(byte[] data, int iKind, int iLen, int i2, Sheet sheet, int nRow, int nCol, int flags);

	// Read in any stored formulas
	//
	void readFormulas(ReaderBook book) throws Exception;

	// read in SupBook
	//
	void readSupBook(boolean b1, boolean b2, String s, String[] ps);

	// read in shared field group
	//
	void readSharedField(String szField);

	// read in shared grouping
	//
	void readSharedGrouping(String szName);

	// read in shared vname
	//
	void readSharedVName(String szName);

	// read in shared vref
	//
	void readSharedVRef(int nCol, int nRow);

	// read in a consolidation range
	//
	ConsolidationRange readConsolidationRange(ReaderBook book, boolean replace) throws BI.InvalidDataException, IOException;

	// finish reading the globals
	//
	void finishGlobals() throws BI.InvalidDataException;

	// finish a sheet
	//
	void finishSheet(Sheet sheet) throws BI.InvalidDataException;
}
