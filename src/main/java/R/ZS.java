package R;

/**
 * The view of a note (type 32767), painted as the control's frame.
 */
public class ZS extends KS
{
	public ZS(PG view, M.Z_2 client)
	{
		super(view, client);
	}
}
