package R;

public final class JC
{
	public static final JC ROWS = new JC();
	public static final JC COLUMNS = new JC();
}
