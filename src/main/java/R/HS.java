package R;

/**
 * The kinds of form control a sheet's drawing adds.
 */
public interface HS
{
	public static final PF eControlChart = new PF((short) 5);
}
