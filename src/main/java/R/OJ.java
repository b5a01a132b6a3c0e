package R;

/**
 * The view of a list box (type 11), painted as the control's frame.
 */
public class OJ extends KS
{
	public OJ(PG view, M.Z_2 client)
	{
		super(view, client);
	}
}
