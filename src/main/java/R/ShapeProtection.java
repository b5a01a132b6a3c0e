/*
 * A shape's hidden, locked and locked-text flags as a property set, with one EProperty key for
 * each flag; setting hidden or locked text may throw.
 */
package R;

/**
 * Protection of a shape: locked, hidden (shapes without text) and locked text (text boxes).
 */
public interface ShapeProtection extends BI.PropertySet
{
	boolean isHidden();

	boolean isLocked();

	boolean isLockText();

	void setHidden(boolean hidden) throws BI.UnexpectedException;

	void setLocked(boolean locked);

	void setLockText(boolean lockText) throws BI.UnexpectedException;

	final static class EProperty extends BI.PropertySet.EProperty
	{
		/**
		 * One counter shared by every instance, so successive getNextPosition calls return 0, 1, 2
		 * and so on without repeating.
		 */
		private static int position = 0;

		public int getNextPosition()
		{
			return position++;
		}
	}

	final static ShapeProtection.EProperty eHidden = new ShapeProtection.EProperty();
	final static ShapeProtection.EProperty eLocked = new ShapeProtection.EProperty();
	final static ShapeProtection.EProperty eLockText = new ShapeProtection.EProperty();
}
