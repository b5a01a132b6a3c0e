package R;

import com.mirafen.GRObject;

/**
 * Listens to a sheet controller (R.SheetController): edits starting and ending, hyperlink and object clicks.
 */
public interface ControllerListener
{
	void cancelEdit();

	/**
	 * The accept flag is passed with the cell text when an edit ends.
	 */
	boolean endEdit(BI.TextBuffer cell, boolean accept);

	boolean hyperlinkClicked(String hyperlink, int id);

	boolean startEdit(BI.TextBuffer cell, boolean accept);

	void objectClicked(GRObject obj);
}
