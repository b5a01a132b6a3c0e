package R;

/**
 * The list a drop-down shows: by default the model's own items, selection and sizes; a kind of
 * list (an autofilter's, T.FilterListHandler) answers in its place. Type 0 keeps the selection as
 * the item number, a list of another type also writes the chosen item's text to the linked cell
 * (6 is a validation list).
 */
public class DropDownListHandler extends BI.TrackedObject
{
	private DropDown.Model model;
	private short type;

	/**
	 * Type 0 keeps the selection as an item number.
	 */
	public DropDownListHandler(DropDown.Model model)
	{
		this(model, (short) 0);
	}

	public DropDownListHandler(DropDown.Model model, short type)
	{
		this.type = type;
		setModel(model);
	}

	protected DropDownListHandler(DropDownListHandler source, BI.CopyContext info)
	{
		super(source, info);
	}

	public BI.InstanceCopyable newCopy(BI.CopyContext info)
	{
		return new DropDownListHandler(this, info);
	}

	/**
	 * The copy lists the copy of the source's model; a kind of list copies what it keeps of it.
	 */
	public void copyFields(BI.Copyable source, BI.CopyContext info)
	{
		DropDownListHandler src = (DropDownListHandler) source;
		type = src.type;
		model = (DropDown.Model) IA.getDstCopy(src.model, info);
	}

	protected void setModel(DropDown.Model model)
	{
		this.model = model;
	}

	protected DropDown.Model getModel()
	{
		return model;
	}

	/**
	 * Every query goes to the model's super- methods, not to its plain getters.
	 */
	protected BI.TextBuffer getItemText(int index, boolean stripLineFeeds)
	{
		return model.superGetItemText(index, stripLineFeeds);
	}

	protected int getMaxLines()
	{
		return model.superGetMaxLines();
	}

	protected int getMinWidth()
	{
		return model.superGetMinWidth();
	}

	protected int getNumItems()
	{
		return model.superGetNumItems();
	}

	protected int getSelection()
	{
		return model.superGetSelection();
	}

	/**
	 * verify is passed on unchanged on both paths.
	 */
	protected void setSelection(int selection, boolean verify)
	{
		if (type == 0)
			model.superSetSelection(selection, verify);
		else
			model.setTextSelection(selection, verify);
	}

	protected void recalc()
	{
		model.superRecalc();
	}

	protected short getType()
	{
		return type;
	}

	/**
	 * Affects only later setSelection calls; the current selection is left as it is.
	 */
	protected void setType(short type)
	{
		this.type = type;
	}
}
