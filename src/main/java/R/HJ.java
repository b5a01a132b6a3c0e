package R;

/**
 * The view of a chart (type 5), painted as the control's frame.
 */
public class HJ extends KS
{
	public HJ(PG view, M.Z_2 client)
	{
		super(view, client);
	}
}
