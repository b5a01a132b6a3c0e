package R;

import BI.StringParser;

/**
 * Words that a formula may use in place of references, such as the field names of a list; the
 * parser takes a matched word as a token of its own that carries the word's index.
 */
public class IndexedWords {
	final String[] m_names;
	final short m_eTokenID;
	/**
	 * -1 until a word matches; a failed read keeps the previous index.
	 */
	int m_nCurrent = -1;

	public IndexedWords(String[] names, short tokenID) {
		m_names = names;
		m_eTokenID = tokenID;
	}

	/**
	 * Reads one of the words at the position of str, the longest that matches, and advances past
	 * it.
	 */
	public boolean getNextIndexToken(StringParser str) {
		int nStart = str.m_nNext;
		int best = -1, bestEnd = nStart;
		for (int i = 0; i < m_names.length; i++) {
			// Strictly greater, so the first of equally long matches wins.
			if (str.clipToken(m_names[i]) && str.m_nNext > bestEnd) {
				best = i;
				bestEnd = str.m_nNext;
			}
			// Every word is tried from the same start, so the position is reset after each try.
			str.m_nNext = nStart;
		}
		if (best < 0)
			return false;
		m_nCurrent = best;
		str.m_nNext = bestEnd;
		return true;
	}

	public int getCurrentIndex() {
		return m_nCurrent;
	}

	public short getCurrentTokenID() {
		return m_eTokenID;
	}
}
