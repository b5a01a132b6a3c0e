package R;

/**
 * The input message box of a sheet's data validations: its place and whether it shows.
 */
class ValidationInputBox {
	int m_nHPos, m_nVPos;
	/**
	 * The box shows until told otherwise; both positions start at 0.
	 */
	boolean m_bVisible = true;

	void setPromtBoxHPos(int pos) {
		m_nHPos = pos;
	}

	void setPromtBoxVPos(int pos) {
		m_nVPos = pos;
	}

	void setPromtBoxVisible(boolean visible) {
		m_bVisible = visible;
	}
}
