package R;

import BI.GS;

/**
 * A cell format: the value format and the attributes that the calc engine reads.
 */
public class LS {
	public GS m_valueFormat;
	short m_nHAlign;
	boolean m_bLocked = true;

	LS(GS valueFormat) {
		m_valueFormat = valueFormat;
	}

	/**
	 * 0 general, 1 left, 2 center, 3 right, 4 fill, 5 justify.
	 */
	public int getHorizontalAlignment() {
		return m_nHAlign;
	}

	public boolean isLocked() {
		return m_bLocked;
	}
}
