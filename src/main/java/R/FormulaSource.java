package R;

/**
 * Implemented by classes which return a formula.
 */
public interface FormulaSource 
{
	// Methods
	Sheet getSheet ();
	/**
	 * getFormula only reads; swapFormula is the way to replace the formula.
	 */
	ParsedFormula getFormula ();
	/**
	 * Installs the given formula and returns a ParsedFormula to the caller.
	 */
	ParsedFormula swapFormula (ParsedFormula formula);
	boolean hasChangeCount();
	void setLastChangeCount(int changeCount);
}
