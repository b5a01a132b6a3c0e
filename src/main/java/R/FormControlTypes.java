package R;

/**
 * The kinds of form control a sheet's drawing adds.
 */
public interface FormControlTypes
{
	/**
	 * 5 is the type that FormControlSource builds as a chart.
	 */
	public static final FormControlType eControlChart = new FormControlType((short) 5);
}
