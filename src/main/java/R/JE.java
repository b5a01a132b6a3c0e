package R;

/**
 * Information on one row of a sheet.
 */
public class JE {
	boolean m_bHidden;

	public boolean isHidden() {
		return m_bHidden;
	}
}
