package R;

/**
 * Implemented by classes which return a formula.
 */
public interface RZ 
{
	// Methods
	IK getSheet ();
	QZ getFormula ();
	/**
	 * Installs the given formula and returns a QZ to the caller.
	 */
	QZ swapFormula (QZ formula);
	boolean hasChangeCount();
	void setLastChangeCount(int changeCount);
}
