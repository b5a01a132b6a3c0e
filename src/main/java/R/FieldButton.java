package R;

/**
 * A button form control; its text is the name of the field it stands for.
 */
public class FieldButton extends FormControl
{
	/**
	 * Starts empty rather than null.
	 */
	private String fieldName = "";

	public FieldButton(Sheet sheet, SheetDrawing editor, S.ClientAnchor anchor)
	{
		// The control type is fixed by this class.
		super(sheet, editor, anchor, (short) 6);
	}

	protected FieldButton(FieldButton source, BI.CopyContext info)
	{
		super(source, info);
	}

	protected BI.InstanceCopyable newCopy(BI.CopyContext info)
	{
		return new FieldButton(this, info);
	}

	protected void copyFields(BI.Copyable source, BI.CopyContext info)
	{
		super.copyFields(source, info);
		// Base fields are copied first, then the field name.
		fieldName = ((FieldButton) source).fieldName;
	}

	public void setFieldName(String name)
	{
		fieldName = name;
	}
}
