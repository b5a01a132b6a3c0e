package R;

/**
 * A button form control; its text is the name of the field it stands for.
 */
public class ZJ extends GS
{
	private String fieldName = "";

	public ZJ(Sheet sheet, SheetDrawing editor, S.A_2 anchor)
	{
		super(sheet, editor, anchor, (short) 6);
	}

	protected ZJ(ZJ source, BI.EI_2 info)
	{
		super(source, info);
	}

	protected BI.MB B(BI.EI_2 info)
	{
		return new ZJ(this, info);
	}

	protected void Z(BI.II_2 source, BI.EI_2 info)
	{
		super.Z(source, info);
		fieldName = ((ZJ) source).fieldName;
	}

	public void setFieldName(String name)
	{
		fieldName = name;
	}
}
