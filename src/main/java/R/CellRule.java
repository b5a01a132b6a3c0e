package R;

/**
 * The properties of a cell rule: its formula and its text.
 */
public interface CellRule extends BI.PropertySet
{
	final static class EProperty extends BI.PropertySet.EProperty
	{
		/**
		 * Shared by eRule and eText, so positions count getNextPosition calls across both.
		 */
		private static int position = 0;

		public int getNextPosition()
		{
			return position++;
		}
	}

	final static CellRule.EProperty eRule = new CellRule.EProperty();
	final static CellRule.EProperty eText = new CellRule.EProperty();
}
