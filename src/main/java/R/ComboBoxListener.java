package R;

/**
 * Told when a drop-down's list is shown, closed without a choice, or an item is chosen.
 */
public interface ComboBoxListener
{
	/**
	 * DefaultComboBoxListener makes a list here only when none is shown.
	 */
	void onShow(int x, int y);

	void onCancel();

	void onSelection();
}
