/*
 * Implements the book, view and controller listener interfaces with methods that do nothing, so a
 * subclass overrides only the callbacks it needs. Methods that must return a value return a
 * neutral answer: null, false, or the argument they were given. The two-argument modified forwards
 * to the eight-argument form, so overriding that one form catches both.
 */
package R;

import com.mirafen.CellException;
import com.mirafen.GRObject;

/**A no-op implementation of BookListener, ControllerListener and ViewListener.
 *
 * This class is an adapter that provides empty implementation of BookListener and ViewListener
 * interfaces that allows the user to participate in respective notifications.
 **/
public class ListenerAdapter implements BookListener, ViewListener, ControllerListener {
    public void bookInited() {}
    public void bookUpdate(boolean sync) throws InterruptedException {}
    public void cancelEdit() {}
    public O.Palette createPalette() { return null; }
    public O.ViewTextLayout createTextLayout() { return null; }
    public void endClipboard() {}
    /**
     * Returns the caller's accept flag, so the edit goes ahead as the caller decided; startEdit
     * does the same.
     */
    public boolean endEdit(BI.TextBuffer cell, boolean accept) { return accept; }
    public void endRecalc(boolean changed) {}
    public void modified() {}
    public void modified(int objType, int id) {
        // Fills the remaining arguments with fixed literal codes, so only objType and id come from
        // the caller.
        this.modified(objType, id, 16384, 1048576,
                      16384, -2,
                      -2, -2);
    }
    public void modified(int objType, int id, int action, int subType, int type,
                         int iSheetFrom, int iSheetTo, int key0) {}
    public boolean hyperlinkClicked(String hyperlink, int id) { return false; }
    public void selectionChanged() {}
    public void showError(String errorMessage) {}
    public boolean startEdit(BI.TextBuffer cell, boolean accept) { return accept; }
    public void objectClicked(GRObject obj) { }
    public void objectDblClicked(GRObject obj) { }
    public void objectGotFocus(GRObject obj) { }
    public void objectLostFocus(GRObject obj) { }
    public void objectValueChanged(GRObject obj) { }
    public void startRecalc() {}
    /**
     * Returns the given type unchanged, so the validation outcome is left as it was.
     */
    public short validationFailed(Sheet sheet, int row, int col, short type, BI.TextBuffer cell, BI.TextBuffer oldCell) { return type; }
    public void viewChanged() {}
    public void viewUpdate() {}
    /**
     * Returning false from both auto-size methods reports that nothing was changed.
     */
    public boolean setColumnWidthAuto(Sheet sh, int row1, int col1, int row2, int col2, boolean setAuto) throws CellException { return false; }
    public boolean setRowHeightAuto(Sheet sh, int row1, int col1, int row2, int col2, boolean setAuto) throws CellException { return false; }
    public void setColumnWidthAuto(Sheet sh, Range rngInvalidated) throws CellException { return; }
    public Object getBookModel() { return null; }
}
