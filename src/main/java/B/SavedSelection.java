package B;

/**
 * What was selected in a chart's view before painting, so that it can be selected again when
 * the painting replaced the element that showed it.
 */
public class SavedSelection
{
	private Object item;
	private boolean restore;

	public void clear()
	{
		item = null;
		restore = false;
	}

	public void save(ChartSelection selection)
	{
		// Saving leaves the restore flag as it was.
		item = selection.getSelectedItem();
	}

	public void setRestore(boolean restore)
	{
		this.restore = restore;
	}

	/**
	 * Asks selection to select the item again at the next hit-test.
	 */
	public void restore(ChartSelection selection)
	{
		if (restore && selection != null && item != null)
		{
			// The element that showed the selection may have been replaced by painting, so only
			// the model item is kept.
			selection.m_selected = null;
			selection.m_apiItem = item;
		}
	}
}
