package R;

/**
 * A listener of a sheet view.
 */
public interface KL
{
	void modified();

	void selectionChanged();

	void viewChanged();

	void viewUpdate();
}
