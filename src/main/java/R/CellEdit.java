package R;

/**
 * The edit of the active cell: in the edit bar's text area (editBar) and in a text area over the
 * cell (getInCell()). It keeps the entry the cell had, the edited text (getText(), taken from the
 * widget by takeText()), the span refStart..refEnd of the reference inserted last while a formula
 * picks cells, and what the view and sheets showed when the edit began (getState()).
 */
public class CellEdit extends EditInfo implements M.EditedCell
{
	// the edit bar's text area
	CI.TextWidget editBar;
	// the edit started in enter mode: arrows move the selection (they end the edit)
	boolean enterMode;
	// a percent sign was added to typed numbers
	boolean percentAdded;
	/**
	 * Both are -1 when no reference has been inserted. setEditing(false) resets them to -1.
	 */
	int refStart = -1;
	int refEnd = -1;

	private final SheetController controller;
	private CI.TextWidget target;
	private CI.CellTextArea inCell;
	/**
	 * Starts empty, so isChanged can compare even before setOriginal runs.
	 */
	private String original = "";
	private final BI.TextBuffer text = new BI.TextBuffer();
	private O.TextRuns runs;
	O.TextFont defaultFont;
	O.TextFont font;
	boolean wrap;
	int hAlign = 1;
	int vAlign;
	private boolean editing;
	private State state;

	// the view and sheets when the edit began
	static class State
	{
		PaneSelection selection;
		boolean[] sheetsSelected;
		int sheetNumber;
		boolean restoring;
	}

	public CellEdit(SheetController controller)
	{
		this.controller = controller;
	}

	public CI.CellTextArea getMFTextArea()
	{
		return inCell;
	}

	public boolean isCellEdit()
	{
		return true;
	}

	State getState()
	{
		// Made once, on first use, from the view's selection at that moment, and then reused.
		if (state == null)
		{
			state = new State();
			state.selection = new PaneSelection(controller.getSheetViewInfo());
		}
		return state;
	}

	// the view of the edit; while this one does not edit, the group's current view, whose edit runs
	SheetView getEditingView()
	{
		BookListener current = controller.getBook().m_cache.getCurrentBookListener();
		return !editing && current instanceof SheetView ? (SheetView) current : controller.getSSView();
	}

	// the widget that takes the typing
	CI.TextWidget getTarget()
	{
		return target;
	}

	void setTarget(CI.TextWidget widget)
	{
		target = widget;
	}

	// makes widget the target when it is one of this edit's widgets (or null); true when it changed
	boolean switchTarget(CI.TextWidget widget)
	{
		// Refuses a widget that is neither editBar nor inCell. Null is allowed and clears the
		// target. Returns false when nothing would change.
		if (widget != null && widget != editBar && widget != inCell || widget == target)
			return false;
		target = widget;
		return true;
	}

	// the edit bar is the target
	boolean isEditBarTarget()
	{
		return editBar != null && target == editBar;
	}

	// begins or ends the edit
	void setEditing(boolean editing)
	{
		this.editing = editing;
		BookGroup group = controller.getBook().m_cache;
		// Only this view's own claim on the group's current listener is released, so another
		// view's edit keeps it.
		if (editing)
			group.m_currentListener = controller.getSSView();
		else if (group.m_currentListener == controller.getSSView())
			group.m_currentListener = null;
		if (!editing)
		{
			// Ending the edit drops the runs, the percent flag and the reference span, so the next
			// edit starts fresh.
			runs = null;
			percentAdded = false;
			refStart = refEnd = -1;
		}
	}

	// the entry to edit (before the edit began) or to compare the edited text with
	void setOriginal(String entry)
	{
		original = entry;
		// During an edit only the comparison entry changes. The buffer and widgets keep what was
		// typed.
		if (!editing)
		{
			text.init(entry);
			if (editBar != null)
				editBar.setCheckedText(entry);
			if (inCell != null)
				inCell.setCheckedText(entry);
		}
	}

	void setRuns(O.TextRuns runs)
	{
		this.runs = runs;
	}

	void setDefaultFont(O.TextFont font)
	{
		defaultFont = font;
		this.font = font;
		wrap = false;
		hAlign = 1;
		vAlign = 0;
	}

	void setFont(O.TextFont font)
	{
		this.font = font;
	}

	void setWrap(boolean wrap)
	{
		this.wrap = wrap;
	}

	void setHAlign(int hAlign)
	{
		this.hAlign = hAlign;
	}

	void setVAlign(int vAlign)
	{
		this.vAlign = vAlign;
	}

	// makes the text area over the cell with the entry
	CI.CellTextArea createInCell(CI.TextWidget editBar, int fillColor)
	{
		// The area is made with the current wrap setting, so setWrap must run before this call to
		// take effect.
		inCell = ((ViewPartFactory) controller.getSSView().createPartFactory()).createInCellTextArea(controller.getSSView(), this, fillColor, wrap);
		inCell.setCheckedText(text.toString());
		inCell.addListener(controller);
		return inCell;
	}

	// the other widget of the edit shows the text typed into the target from
	void follow(CI.TextWidget from)
	{
		CI.TextWidget other = from == editBar ? inCell : from == inCell ? editBar : null;
		// Only typing in the target is mirrored, and the other widget is set only when its text
		// differs.
		if (from == target && other != null && !other.getText().equals(from.getText()))
			other.setCheckedText(from.getText());
	}

	// the text area over the cell was taken off the view
	void inCellRemoved()
	{
		// Keeps typing from going to a widget that has left the view.
		if (target == inCell)
			target = null;
		inCell = null;
	}

	CI.CellTextArea getInCell()
	{
		return inCell;
	}

	// the edited text, as takeText() last took it
	BI.TextBuffer getText()
	{
		return text;
	}

	// takes the edited text from the widget
	void takeText()
	{
		// With no target, isEditBarTarget is false, so this reads inCell. When inCell is also
		// null, the buffer keeps its old text.
		CI.TextWidget from = target != null ? target : isEditBarTarget() ? editBar : inCell;
		if (from != null)
			text.init(from.getText());
	}

	// the edit changed the entry
	boolean isChanged()
	{
		// Takes the text first, so the comparison sees the widget's current contents.
		takeText();
		return !original.equals(text.toString());
	}

	// a formula is being edited
	boolean isFormula()
	{
		// Reads the widget directly and leaves the buffer unchanged. Text starting with '=' is a
		// formula; empty text is not.
		CI.TextWidget from = target != null ? target : inCell != null ? inCell : editBar;
		String s = from != null ? from.getText() : text.toString();
		return s.length() > 0 && s.charAt(0) == '=';
	}

	// the text runs of the edited text
	O.TextRuns getRuns()
	{
		// Runs count only after the in-cell area changed fonts; null stands for one font.
		return inCell != null && inCell.isFontChanged() ? runs : null;
	}

	void select(int selStart, int selEnd)
	{
		if (target != null)
			target.select(selStart, selEnd);
	}
}
