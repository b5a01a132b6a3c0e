package R;

/**
 * A listener of a sheet view.
 */
public interface ViewListener
{
	void modified();

	void selectionChanged();

	void viewChanged();

	void viewUpdate();
}
