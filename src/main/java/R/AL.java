package R;

/**
 * The properties of a cell rule: its formula and its text.
 */
public interface AL extends BI.NZ
{
	final static class EProperty extends BI.NZ.EProperty
	{
		private static int position = 0;

		public int getNextPosition()
		{
			return position++;
		}
	}

	final static AL.EProperty eRule = new AL.EProperty();
	final static AL.EProperty eText = new AL.EProperty();
}
