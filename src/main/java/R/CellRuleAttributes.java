package R;

import com.mirafen.CellException;

/**
 * Cell rule attributes.
 */
public class CellRuleAttributes
		extends BI.AttributeSet
		implements CellRule {


	/**
	 * Constructs a CellRuleAttributes object.
	 */
	protected CellRuleAttributes(CellRuleAttributes rule, BI.CopyContext parent) {
		super(rule, parent);
		// The copy's context is the inherited owner, cast to CellRuleContext.
		this.book = (CellRuleContext) owner;
	}

	/**
	 * Constructs a CellRuleAttributes object.
	 */
	public CellRuleAttributes(CellRuleContext book) {
		super(book);
		// Kept so the rule methods can reach the book and its locale info.
		this.book = book;
	}

	public void init() {
		super.init();
	}

	/**
	 * creates a new instance of this class
	 *
	 * @param parent the parent for event propagation
	 */
	public BI.InstanceCopyable newInstance(BI.CopyContext parent) {
		return new CellRuleAttributes(this, parent);
	}

	/**
	 * Return the book-specific rule formula associated with the cell.
	 *
	 * @param nRow The row of the cell.
	 * @param nCol The column of the cell.
	 */
	public String getRule(int nRow, int nCol) {
		// The rule is stored parsed, so the text is rebuilt for the given cell each call, using
		// the same locale info that setRule parses with. Returns null when no rule has been set.
		return ruleFormula != null ? ValidationListItem.unparseFormula(book.getBook(), ruleFormula, nRow, nCol, book.getGroup().getBasicLocaleInfo(536870912)) : null;
	}

	/**
	 * Return the local rule formula associated with the cell.
	 *
	 * @param nRow The row of the cell.
	 * @param nCol The column of the cell.
	 */
	public String getRuleLocal(int nRow, int nCol) {
		// Unlike getRule, this uses the group's locale info without 536870912, which is the form
		// setRuleLocal parses.
		return ruleFormula != null ? ValidationListItem.unparseFormula(book.getBook(), ruleFormula, nRow, nCol, book.getGroup().getBasicLocaleInfo()) : null;
	}

	/**
	 * Return the text associated with the cell.
	 */
	public String getText() {
		return text;
	}

	/**
	 * Set the rule formula for the cell.
	 *
	 * @param strRule The book-specific rule formula.
	 * @param nRow    The row of the cell.
	 * @param nCol    The column of the cell.
	 */
	public void setRule(String strRule, int nRow, int nCol) throws CellException {
		// The formula is parsed before any field changes, so a CellException leaves the old rule,
		// position and eRule flag untouched.
		ParsedFormula ruleFormula = ValidationListItem.parseFormula(book.getBook(), strRule, nRow, nCol,
			book.getGroup().getBasicLocaleInfo(536870912));
		setDefineProp(eRule, true);
		this.ruleFormula = ruleFormula;
		this.row = nRow;
		this.col = nCol;
	}

	/**
	 * Set the local rule formula for the cell.
	 *
	 * @param strRule The local rule formula.
	 * @param nRow    The row of the cell.
	 * @param nCol    The column of the cell.
	 */
	public void setRuleLocal(String strRule, int nRow, int nCol) throws CellException {
		// Parsed with the same locale info as getRuleLocal. A CellException leaves the old rule as
		// it was.
		ParsedFormula ruleFormula = ValidationListItem.parseFormula(book.getBook(), strRule, nRow, nCol,
			book.getGroup().getBasicLocaleInfo());
		setDefineProp(eRule, true);
		this.ruleFormula = ruleFormula;
		this.row = nRow;
		this.col = nCol;
	}

	/**
	 * Set the text for the cell.
	 *
	 * @param strText The text.
	 */

	public void setText(String strText) {
		// eText is marked as defined even when strText is null.
		setDefineProp(eText, true);
		this.text = strText;
	}

	private CellRuleContext book;
	private ParsedFormula ruleFormula;
	/**
	 * row and col record the cell given with the rule. getRule and getRuleLocal unparse for the
	 * cell passed to them instead.
	 */
	private int col;
	private int row;
	private String text;

	/**
	 * getRuleFormula
	 */
	public ParsedFormula getRuleFormula() {
		return ruleFormula;
	}

	/**
	 * Set the book-specific rule formula for the cell.
	 *
	 * @param formula The parsed rule formula.
	 * @param nRow The row of the cell.
	 * @param nCol The column of the cell.
	 */
	public void setRule(ParsedFormula formula, int nRow, int nCol) {
		// Takes an already parsed formula, so unlike the string overloads this cannot fail.
		setDefineProp(eRule, true);
		this.ruleFormula = formula;
		this.row = nRow;
		this.col = nCol;
	}


	public String toString() {
		return super.toString();
	}

	public void validateProperty(BI.PropertySet.EProperty prop)
			throws BI.UnexpectedException {
		// Only CellRule properties are accepted; any other property raises BI.UnexpectedException.
		if (!(prop instanceof CellRule.EProperty))
			throw new BI.UnexpectedException();
	}


	/**
	 * copy
	 */
	public void copy(BI.Copyable source, BI.CopyContext parent) {
		// The source must be a CellRuleAttributes. This class's fields are copied before the inherited state.
		CellRuleAttributes rule = (CellRuleAttributes) source;
		// The parsed formula is shared, not cloned, unlike in CellEntry.copy.
		ruleFormula = rule.ruleFormula;
		col = rule.col;
		row = rule.row;
		text = rule.text;
		super.copy(source, parent);
	}

	/**
	 * compare
	 */
	public int compare(BI.Copyable other, BI.CopyContext parent) {
		int diff;
		if ((diff = super.compare(other, parent)) != 0)
			return diff;
		// other must be a CellRuleAttributes, or the cast throws ClassCastException.
		CellRuleAttributes rule = (CellRuleAttributes) other;
		// Formula and text are compared by reference. Any mismatch gives 1, never a negative
		// value, so this only tests equality and does not order.
		return ruleFormula == rule.ruleFormula &&
				col == rule.col &&
				row == rule.row &&
				text == rule.text ? 0 : 1;
	}}
