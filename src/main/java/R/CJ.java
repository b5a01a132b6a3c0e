package R;

/**
 * The view of check boxes and option buttons (types 7, 8, 32765), painted as the control's frame.
 */
public class CJ extends KS
{
	public CJ(PG view, M.Z_2 client)
	{
		super(view, client);
	}
}
