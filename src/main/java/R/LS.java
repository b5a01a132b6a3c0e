package R;

import BI.GS;

/**
 * A cell format: the value format, font, alignment, fill and protection of cells.
 */
public class LS {
	public GS m_valueFormat;
	public O.T_2 m_font;
	short m_nHAlign;
	/** 0 top, 1 center, 2 bottom */
	public short m_eVAlignment = 2;
	/** 0 horizontal, 1 to 180 rotated, 255 stacked */
	public short m_eOrientation;
	public boolean m_bWrap;
	public boolean m_bMergeCells;
	short m_nIndent;
	/** 0 none, 1 solid, others patterned in m_nFGColor */
	public short m_nFillPattern;
	public O.JZ m_nFGColor = new O.JZ(64);
	boolean m_bLocked = true;

	LS(GS valueFormat, O.T_2 font) {
		m_valueFormat = valueFormat;
		m_font = font;
	}

	LS(LS src) {
		m_valueFormat = src.m_valueFormat;
		m_font = src.m_font;
		m_nHAlign = src.m_nHAlign;
		m_eVAlignment = src.m_eVAlignment;
		m_eOrientation = src.m_eOrientation;
		m_bWrap = src.m_bWrap;
		m_bMergeCells = src.m_bMergeCells;
		m_nIndent = src.m_nIndent;
		m_nFillPattern = src.m_nFillPattern;
		m_nFGColor = src.m_nFGColor;
		m_bLocked = src.m_bLocked;
	}

	/**
	 * Whether the two formats set the same attributes.
	 */
	boolean same(LS f) {
		return m_valueFormat == f.m_valueFormat && m_font.equals(f.m_font) && m_nHAlign == f.m_nHAlign
			&& m_eVAlignment == f.m_eVAlignment && m_eOrientation == f.m_eOrientation && m_bWrap == f.m_bWrap
			&& m_bMergeCells == f.m_bMergeCells && m_nIndent == f.m_nIndent
			&& m_nFillPattern == f.m_nFillPattern && m_nFGColor.equals(f.m_nFGColor) && m_bLocked == f.m_bLocked;
	}

	public GS getValueFormat() {
		return m_valueFormat;
	}

	public O.T_2 getFont() {
		return m_font;
	}

	/**
	 * 0 general, 1 left, 2 center, 3 right, 4 fill, 5 justify.
	 */
	public int getHorizontalAlignment() {
		return m_nHAlign;
	}

	/**
	 * The indent in characters.
	 */
	public int getIndent() {
		return m_nIndent;
	}

	public boolean isLocked() {
		return m_bLocked;
	}
}
