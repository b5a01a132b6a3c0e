package R;

/**
 * Protection of a shape: locked, hidden (shapes without text) and locked text (text boxes).
 */
public interface DE extends BI.NZ
{
	boolean isHidden();

	boolean isLocked();

	boolean isLockText();

	void setHidden(boolean hidden) throws BI.OC;

	void setLocked(boolean locked);

	void setLockText(boolean lockText) throws BI.OC;

	final static class EProperty extends BI.NZ.EProperty
	{
		private static int position = 0;

		public int getNextPosition()
		{
			return position++;
		}
	}

	final static DE.EProperty eHidden = new DE.EProperty();
	final static DE.EProperty eLocked = new DE.EProperty();
	final static DE.EProperty eLockText = new DE.EProperty();
}
