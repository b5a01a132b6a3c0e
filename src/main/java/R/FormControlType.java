package R;

/**
 * A kind of form control (FormControlTypes holds the kinds); its value is the control type that SheetDrawing.addFormControl
 * takes.
 */
public class FormControlType
{
	/**
	 * Fixed at construction; any short is accepted without a check.
	 */
	private final short value;

	public FormControlType(short value)
	{
		this.value = value;
	}

	public short getValue()
	{
		return value;
	}
}
