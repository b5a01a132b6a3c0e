package V;

/**
 * The view of a sheet's pivot ranges over the sheet view; its controller is a V.BC.
 */
public class AA extends M.VI
{
	public AA(Object model, M.Z_2 adapter)
	{
		super(model, adapter);
	}
}
