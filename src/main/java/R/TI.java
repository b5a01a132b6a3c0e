package R;

import BI.CC;
import BI.E_2;
import BI.GS;
import BI.XJ;

import com.mirafen.CellException;

import java.util.ArrayList;

/**
 * A book: its sheets, defined names, value formats and cell formats.
 */
public class TI {
	/** the group the book belongs to */
	public CC B;
	/** the books of the group and their calc engine */
	public MZ m_cache;
	String m_name;
	boolean m_bAutoRecalc = true;
	/** column widths are kept in twips rather than in 1/256 of a character */
	boolean m_bColWidthInTwips;
	final ArrayList<IK> m_sheets = new ArrayList<IK>();
	final ArrayList<UD> m_names = new ArrayList<UD>();
	final ArrayList<LS> m_formats = new ArrayList<LS>();
	GS[] m_valueFormats;

	/**
	 * A book with one sheet in a group of its own.
	 */
	public TI() {
		this(new CC(), false);
	}

	/**
	 * A book with one sheet in group; a scratch book cannot be found by its name.
	 */
	public TI(CC group, boolean scratch) {
		B = group;
		m_cache = MZ.getCache(group);
		m_name = m_cache.addBook(this, scratch);
		// the built-in value formats by their index, General first
		m_valueFormats = new GS[group.getExtendedLocaleInfo().m_valueFormats.length];
		for (int i = 0; i < m_valueFormats.length; i++)
			m_valueFormats[i] = new GS(i, false);
		m_formats.add(new LS(m_valueFormats[0]));
		setNumSheets(1);
	}

	public CC getGroup() {
		return B;
	}

	public String getName() {
		return m_name;
	}

	public int getSheetCount() {
		return m_sheets.size();
	}

	public IK getSheet(int i) {
		return getSheetImpl(i);
	}

	/**
	 * The sheet numbered i, null when there is none.
	 */
	public IK getSheetImpl(int i) {
		return i >= 0 && i < m_sheets.size() ? m_sheets.get(i) : null;
	}

	/**
	 * Adds sheets at the end, named Sheet1, Sheet2 ..., or removes the last ones.
	 */
	public void setNumSheets(int n) {
		while (m_sheets.size() > n)
			m_sheets.remove(m_sheets.size() - 1);
		for (int k = m_sheets.size() + 1; m_sheets.size() < n; k++) {
			String name = "Sheet" + k;
			if (findSheet(name) == null)
				m_sheets.add(new IK(this, name, m_sheets.size()));
		}
	}

	private IK findSheet(String name) {
		for (IK sheet : m_sheets)
			if (sheet.getName().equalsIgnoreCase(name))
				return sheet;
		return null;
	}

	public PZ getCalcEngine() {
		return m_cache.getCalcEngine();
	}

	public boolean isColWidthInTwips() {
		return m_bColWidthInTwips;
	}

	public boolean isAutoRecalc() {
		return m_bAutoRecalc;
	}

	/**
	 * Calculates every formula of the book again.
	 */
	public void recalc() {
		getCalcEngine().recalc(this);
	}

	public LS getDefaultFormat() {
		return m_formats.get(0);
	}

	public GS getValueFormat(int i) {
		return m_valueFormats[i];
	}

	/**
	 * The index of a value format of the book, -1 when it is none of them.
	 */
	public int findValueFormat(GS valueFormat) {
		for (int i = 0; i < m_valueFormats.length; i++)
			if (m_valueFormats[i] == valueFormat)
				return i;
		return -1;
	}

	/**
	 * The cell format like the default one but with valueFormat.
	 */
	LS makeFormat(GS valueFormat) {
		for (LS format : m_formats)
			if (format.m_valueFormat == valueFormat)
				return format;
		LS format = new LS(valueFormat);
		m_formats.add(format);
		return format;
	}

	/**
	 * The name defined for scope (a sheet, or null for the book); case is ignored.
	 */
	public UD findDefinedName(String name, IK scope) {
		for (UD dn : m_names)
			if (dn.m_sheet == scope && dn.getName().equalsIgnoreCase(name))
				return dn;
		return null;
	}

	/**
	 * The name as seen from sheet: the sheet's own name first, then the book's.
	 */
	public UD findBestDefinedName(String name, IK sheet) {
		UD dn = sheet != null ? findDefinedName(name, sheet) : null;
		return dn != null ? dn : findDefinedName(name, null);
	}

	/**
	 * Defines name for scope (a sheet, or null for the whole book). Its formula is text, parsed
	 * as seen from row and col, or else formula; with neither the name is defined empty, as for a
	 * name made on first use. A name of that scope is redefined. A name that is not valid, such
	 * as A1 or 1x, throws.
	 */
	public void setDefinedName(IK scope, String text, int row, int col, String name, QZ formula,
	                           E_2 locale) throws CellException {
		if (!isValidName(name))
			throw new DA(DA.eBadFormula);
		if (text != null)
			formula = getCalcEngine().parse(text, this, scope, row, col, 0x401000, null, locale);
		UD dn = findDefinedName(name, scope);
		if (dn == null)
			m_names.add(dn = new UD(name, scope));
		dn.setFormula(formula);
	}

	private boolean isValidName(String name) {
		int n = name.length();
		if (n == 0 || n > 255)
			return false;
		char c = name.charAt(0);
		if (c != '_' && c != '\\' && !Character.isLetter(c))
			return false;
		for (int i = 1; i < n; i++) {
			c = name.charAt(i);
			if (!Character.isLetterOrDigit(c) && c != '_' && c != '.' && c != '\\' && c != '?')
				return false;
		}
		// a name must not read as a reference
		XJ s = B.getStringParser(name);
		try {
			return !(new U_2().cvtArea(s, new KK(), true) && s.atEnd());
		} finally {
			B.release(s);
		}
	}
}
