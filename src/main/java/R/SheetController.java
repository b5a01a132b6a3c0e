/*
 * Drives a spreadsheet view from user input: keys, typed characters, mouse presses, focus changes,
 * wheel scrolling and sheet-tab gestures become selection moves, pane switches, clipboard and
 * clear actions, format painting, and the in-cell or edit-bar text edit. An edit begins in
 * startCellEdit, which snapshots the selection, selected sheets and sheet number into the editor's
 * SelectionState and sets current and editTarget. endEdit closes it through endEditTextbox and
 * commitEditState, which restore that snapshot before applyEdit writes the entry. While a formula
 * is edited, commitEdit inserts a reference to the selected cells at the caret and records its
 * span in refStart and refEnd, which later picks and F4 in insertReference reuse. Registered
 * ControllerListeners can veto the start or end of an edit, and cancelCount lets callers tell
 * whether a cancel happened during a call.
 */
package R;

import BI.Group;
import BI.StringParser;

import CI.CellTextArea;
import CI.ContextMenu;

import M.UndoableEdit;

import O.TextRuns;

import V.PivotNameSource;

import com.mirafen.CellException;
import com.mirafen.GRObject;
import com.mirafen.RangeRef;

import java.awt.Toolkit;

public class SheetController extends M.EditController implements SheetComponentPart, CI.TextAreaSizer, CI.TextWidgetListener, S.ClientController {

    /**
     * Created on first use by getAction; always read it through getAction so it is never null.
     */
    transient SheetActions actions;
    /**
     * The view this controller drives; nearly every read of book, sheet, selection and painter
     * goes through it.
     */
    final transient SheetView ssView;
    /**
     * Mouse trackers, each built with this controller in the constructor; findMouser tries them in
     * a fixed order and hands the first hit to the caller.
     */
    transient M.Mouser rowResizeTool;
    transient M.Mouser columnResizeTool;
    transient M.Mouser fillHandle;
    transient M.Mouser moveHandle;
    transient M.Mouser autoFitTool;
    transient M.Mouser cellSelectTool;
    transient M.Mouser contextMenuTool;
    transient M.Mouser formatPaintTool;
    transient M.Mouser hyperlinkTool;
    /**
     * Scratch rectangle filled by ssView.rangeToPixels in layoutEditWidget and sizeTextArea, then
     * grown in place; both methods overwrite it, so its value only holds until the next call to
     * either.
     */
    transient O.Rect cellBounds;
    /**
     * Source range copied from the selection by startFormatPaint; non-null means format paint
     * mode. applyFormatPaint nulls it before painting, so the mode ends even when the paint
     * throws.
     */
    transient CellRange formatPaintRange;
    /**
     * Active cell saved by saveFillState; applyAutoFill measures the new active cell against it to
     * decide whether the move was one step down or right.
     */
    transient CellPosition anchor;
    /**
     * Set by init and invalidateEdit, consumed by flushPendingEdit, which refreshes the editors
     * once and clears it.
     */
    transient boolean needsRefresh;
    /**
     * This controller's own cell editor, created lazily by editController; read it directly only
     * after editController has run.
     */
    transient CellEdit editor;
    /**
     * The CellEdit of the edit in progress, or null. It can belong to another view's controller,
     * which keyPressed detects with current != editor and forwards Tab, Enter and Esc to.
     */
    transient CellEdit current;
    /**
     * savedEnterMode, savedUseEditBar and autoFillActive are written together by saveFillState and
     * read by applyAutoFill to restart editing with the same mode and widget choice.
     */
    transient boolean savedEnterMode;
    transient boolean savedUseEditBar;
    transient boolean autoFillActive;
    /**
     * Only cancelEdit increments it; callers copy it before a commit or a listener notification
     * and compare afterwards to learn whether that call cancelled the edit.
     */
    transient int cancelCount;
    /**
     * Set only while the locked-cell error is being shown, so a re-entrant startCellEdit during
     * that message returns false without showing it again.
     */
    transient boolean lockedMsgShown;
    /**
     * The text widget receiving edit input; isEditing is simply editTarget != null. It can be the
     * editor's widget or one of the matrix-section text areas.
     */
    private CI.TextWidget editTarget;
    /**
     * When editTarget is matrixTargetA or matrixTargetB, isEditingMatrixSection is true, Enter
     * does not advance the selection and the navigation keys in keyPressed do nothing.
     */
    private II.EditBarTextArea matrixTargetA;
    private II.EditBarTextArea matrixTargetB;
    /**
     * Selection snapshot written by startMatrixEdit when a matrix-section text area takes the
     * edit.
     */
    private SelectionState matrixEditState;
    private transient String pivotFnName;
    private transient String dateFnName;
    private transient String timeFnName;
    // pane cycling order for F6 and Shift+F6
    static final transient int nextPane[] = {2, 0, 3, 1};
    /**
     * Inverse of nextPane, used with Shift+F6: nextPane runs 0→2→3→1→0 and previousPane runs
     * 0→1→3→2→0, so previousPane[nextPane[p]] == p for each pane p.
     */
    static final transient int previousPane[] = {1, 3, 0, 2};
    /**
     * Last bounds given to the in-cell text area by layoutEditWidget or sizeTextArea; sizeTextArea
     * returns false without work when asked for the same bounds again.
     */
    private O.Bounds editorBounds;
    /**
     * Signed remainder of wheel deltas not yet turned into whole scroll steps; scrollWheel carries
     * it across events.
     */
    private int wheelAccum;
    private int wheelStep;
    /**
     * Reset on each findMouser call and set only when the move handle is chosen.
     */
    private boolean copyRangeDrag;
    /**
     * Number of valid entries at the front of listeners; slots at or beyond it are ignored by
     * every notify loop.
     */
    private int listenerCount;
    /**
     * Starts with room for two and doubles when full in addControllerListener.
     */
    private ControllerListener listeners[];
    /**
     * Reusable buffer shared by syncEditorText and the merged-cell branch of commitEdit; each
     * clears or reinitialises it before use.
     */
    BI.TextBuffer scratch;
    /**
     * Handles editing of text inside drawing text boxes; the endEditTextbox, isEditTextbox,
     * startEditTextbox and related methods forward to it.
     */
    private TextBoxEditor textboxController;

    public SheetController(SheetView view) {
        // The base controller is built first; the fields below, including ssView, are only set
        // after super returns.
        super(view);
        editorBounds = new O.Bounds();
        wheelAccum = 0;
        wheelStep = 0;
        copyRangeDrag = false;
        listeners = new ControllerListener[2];
        scratch = new BI.TextBuffer();
        textboxController = new TextBoxEditor(this);
        // Every mouse tracker below is constructed with this controller, so ssView must already be
        // set before they are made.
        ssView = view;
        cellSelectTool = new CellSelectMouser(this);
        autoFitTool = new AutoFitMouser(this);
        contextMenuTool = new ContextMenuMouser(this, false);
        columnResizeTool = new ColumnResizeMouser(this);
        fillHandle = new FillHandleTool(this);
        moveHandle = new MoveRangeMouser(this);
        rowResizeTool = new RowResizeMouser(this);
        formatPaintTool = new FormatPaintMouser(this);
        hyperlinkTool = new U.HyperlinkMouser(this);
        cellBounds = new O.Rect();
        anchor = new CellPosition();
        // init sets needsRefresh, so the first flushPendingEdit loads the edit bar with the active
        // cell entry.
        init();
    }

    /**
     * Copying a controller is not supported; both copy hooks always throw
     * UnsupportedOperationException.
     */
    protected BI.InstanceCopyable newCopy(BI.CopyContext context) {
        throw new UnsupportedOperationException();
    }

    protected void copyFields(BI.Copyable source, BI.CopyContext context) {
        throw new UnsupportedOperationException();
    }

    /**
     * Duplicates are not checked, so a listener added twice is notified twice;
     * removeControllerListener removes every occurrence. Growth runs 2 → 4 → 8 slots as the third
     * and fifth listeners arrive.
     */
    public void addControllerListener(ControllerListener listener) {
        if (listenerCount == listeners.length) {
            ControllerListener grown[] = new ControllerListener[listeners.length * 2];
            System.arraycopy(listeners, 0, grown, 0, listenerCount);
            listeners = grown;
        }
        listeners[listenerCount++] = listener;
    }

    public void cancelEdit() {
        // The counter is raised before ending the edit, so callers comparing cancelCount see the
        // cancel even though endEdit runs listener callbacks.
        cancelCount++;
        endEdit(false, false);
    }

    public void cancelFormatPaint() {
        formatPaintRange = null;
    }

    /**
     * When none of the low three bits of clearFlags are set, the user is asked first, and answer 4
     * clears with all three bits (7). Any bit above the low three throws InvalidArgumentException.
     */
    public void editClear(short clearFlags, short lockFlags) throws ProtectionException, SheetOperationException, InvalidArgumentException, CellException {
        // Read once; the same selection object is used both for the area count check and for the
        // clearing loop.
        PaneSelection selection = getSheetViewInfo().getSelection();
        if ((clearFlags & 7) == 0) {
            EG resources = EG.getResources(getBook().getGroup(), getAdapter().getUILocale());
            if (selection.getAreaCount() != 0) {
                if (ssView.messageBox(resources.getString(0x4000003f), resources.getString(0x40000040), (short) 12) == 4)
                    editClear((short) 7, lockFlags);
                // After asking, the method returns whatever the answer, because the recursive call
                // with all three bits has already done the clearing. With no areas selected
                // nothing is asked.
                return;
            }
            return;
        }
        if ((clearFlags & 0xfff8) != 0)
            throw new InvalidArgumentException(BI.UnexpectedException.eGeneric);
        // A clearFlags value of exactly 1 adds bit 0x4000 to the lock flags passed to checkLocked.
        if (clearFlags == 1)
            lockFlags |= 0x4000;
        // The lock check runs once before the loop, so if it throws, no area has been cleared yet.
        getAction().checkLocked(lockFlags);
        // Each selected area is cleared separately with the same flags.
        for (int i = 0; i < selection.getAreaCount(); i++)
            getAction().clearRange(selection.getAreaConst(i), false, (short) 0, clearFlags, true);

    }

    /**
     * Finishes the edit held in current. When current is this controller's own editor it returns
     * to the sheet, sheet selection and cell selection where the edit began, then lets applyEdit
     * write the entry; the widgets are torn down only if applyEdit reports the edit finished. When
     * current belongs to another controller, only this controller's target is dropped.
     */
    private void commitEditState(boolean commit, boolean asArrayFormula) {
        if (current != null) {
            assert editTarget == current.getTarget();
            ssView.invalidateSelection();
            if (current == editController()) {
                // Picking references may have switched the shown sheet or the selected sheets
                // since the edit began; both are compared with the snapshot taken in
                // startCellEdit.
                if (activeSheet() != null && (activeSheet().getSheetNumber() != editor.getState().sheetNumber || !java.util.Arrays.equals(getBookViewInfo().getSheetsSelected(), editor.getState().sheetsSelected))) {
                    getBookViewInfo().setSheetsSelected(editor.getState().sheetsSelected);
                    // restoring is true only around setSheet, so commitEdit, which tests it, does
                    // not treat this switch back as the user picking a reference.
                    editor.getState().restoring = true;
                    ssView.setSheet(activeBook().getSheet(editor.getState().sheetNumber));
                    editor.getState().restoring = false;
                }
                // applyEdit reads the active row and column from the view, so the selection must
                // be put back first or the entry would be written to the last picked cell.
                getSheetViewInfo().getSelection().silentCopy(editor.getState().selection, getBook().getNullCopyInfo());
                // A false result (listener veto, formulas not allowed, or a CellException) leaves
                // the edit open with its target reattached.
                if (applyEdit(commit, asArrayFormula)) {
                    // Clears current and the view's edit info in one step.
                    ssView.setEditInfo((EditInfo) (current = null));
                    editor.setEditing(false);
                    editor.setTarget((CI.TextWidget) null);
                    editTarget = null;
                    detachEditWidget();
                    ssView.requestFocus();
                    invalidateEdit();
                }
            } else {
                setCurCellEdit(null);
                editTarget = null;
            }
        }
    }

    /**
     * Returns true when no edit target remains afterwards. With current null nothing is ended and
     * the result only reports editTarget, so a matrix-section target set by startMatrixEdit makes
     * it return false; callers use the result to decide whether to move or continue.
     */
    public boolean endEdit(boolean commit, boolean asArrayFormula) {
        if (current != null) {
            endEditTextbox(commit);
            commitEditState(commit, asArrayFormula);
        }
        return editTarget == null;
    }

    /**
     * Always reports the focus change as handled. When the base class does not take it, a text
     * widget joins the running edit or, with no edit, sends focus back to the view; any other
     * widget passes focus to the edit target.
     */
    public boolean focusGained(CI.Widget source) {
        if (!super.focusGained(source))
            if (source instanceof CI.TextWidget) {
                if (isEditing())
                    startEditIfAllowed((CI.TextWidget) source);
                else
                    ssView.requestFocus();
            } else {
                focusEditor();
            }
        return true;
    }

    public SheetActions getAction() {
        if (actions == null)
            actions = new SheetActions(this);
        return actions;
    }

    public Book getBook() {
        return ssView.getBook();
    }

    public BookViewInfo getBookViewInfo() {
        return ssView.getBookViewInfo();
    }

    public EditBarController createEditBarController() {
        return new EditBarController(getSSView().editBar);
    }

    public S.DrawingController createDrawingController() {
        return new S.DrawingController(this, getSSView().getDrawingView());
    }

    public V.PivotRangeController createPivotRangeController() {
        return new V.PivotRangeController(this, getSSView().getPivotRangeView());
    }

    public Sheet getSheet() {
        return ssView.getSheet();
    }

    public SheetViewInfo getSheetViewInfo() {
        return ssView.getSheetViewInfo();
    }

    /**
     * Requires the selected sheets to form one contiguous run and writes its first and last index
     * into range[0] and range[1]. For example, selections {no, yes, yes, no} give 1 and 2, while
     * {no, yes, yes, no, yes} fail at index 4. When no sheet is selected, the first loop reaches
     * sheetCount and throwSXException is called.
     */
    public void getSingleSheetSelection(int range[]) throws CellException {
        int first = 0;
        int sheetCount = activeBook().getSheetCount();
        BookViewInfo bookViewInfo = getBookViewInfo();
        while (!bookViewInfo.isSheetSelected(first))
            if (++first == sheetCount)
                throwSXException((short) 35);

        int last;
        // Extends last while the next sheet is also selected.
        for (last = first; last + 1 < sheetCount && bookViewInfo.isSheetSelected(last + 1); last++) ;
        // Any selected sheet after the run makes the selection non-contiguous.
        for (int i = last + 1; i < sheetCount; i++)
            if (bookViewInfo.isSheetSelected(i))
                throwSXException((short) 35);

        range[0] = first;
        range[1] = last;
    }

    public SheetView getSSView() {
        return ssView;
    }

    public void init() {
        needsRefresh = true;
    }

    /**
     * Only marks and schedules; the editors are reloaded later in flushPendingEdit, so several
     * invalidations cost one refresh.
     */
    public void invalidateEdit() {
        needsRefresh = true;
        ssView.updateGUILater();
    }

    public boolean isEditing() {
        return editTarget != null;
    }

    public boolean isEditingMatrixSection() {
        return isEditing() && (editTarget == matrixTargetA || editTarget == matrixTargetB);
    }

    public boolean isFormatPaintMode() {
        return formatPaintRange != null;
    }

    /**
     * True when at least one selected sheet is protected, not only the shown one.
     */
    public boolean isSelectedSheetProtected() {
        for (int i = 0; i < activeBook().getSheetCount(); i++)
            if (getBookViewInfo().isSheetSelected(i) && activeBook().getSheet(i).isProtected())
                return true;

        return false;
    }

    /**
     * Every selected sheet must allow the action; with no sheet selected the loop finds nothing
     * and the result is true.
     */
    public boolean isAllowedSheetAction(int action) {
        for (int j = 0; j < activeBook().getSheetCount(); j++)
            if (getBookViewInfo().isSheetSelected(j) && !activeBook().getSheet(j).isAllowed(action))
                return false;

        return true;
    }

    public boolean keyPressed(CI.Widget source, int key) {
        // The base controller gets the key first; only keys it leaves unhandled reach the
        // spreadsheet logic below.
        boolean handled = super.keyPressed(source, key);
        if (handled)
            return handled;
        // While a drawing text box is edited, keys are left to that text box.
        if (isEditTextbox())
            return false;
        // Tab, Enter and Esc in the view that picks for another view's edit end that edit there
        if (current != null && current != editor && (key == 9 || key == 10 || key == 27))
            return ((SheetController) current.getEditingView().getController()).keyPressed(source, key);
        // Fetched before the switch; Page Up and Page Down read the active pane's row list from
        // it.
        PanePainter painter = ssView.getPainter(ssView.getActivePane(), 0x7f);
        boolean altDown = isAltDown();
        // When the validation drop-down consumes the key, the method returns the value from the
        // base class, which is false here.
        if (ssView.handleValidationListKey(altDown, key))
            return handled;
        // With Alt held, only Enter is acted on: it inserts a line break into the edit.
        if (!altDown) {
            Sheet sheet = activeSheet();
            boolean emptySelection = getSheetViewInfo().getSelection().isEmptySelection();
            boolean hasAreas = getSheetViewInfo().getSelection().getAreaCount() > 0;
            boolean allowSelections = getSheetViewInfo().isAllowSelections();
            boolean allowCellTextDlg = getSheetViewInfo().isAllowCellTextDlg();
            boolean controlDown = isControlDown();
            // Both ctrlWithAreas and extend require at least one selected area, so with none
            // selected Ctrl and Shift act as if released for these cases.
            boolean ctrlWithAreas = hasAreas && controlDown;
            boolean shiftDown = isShiftDown();
            boolean extend = hasAreas && shiftDown;
            boolean scrollLock = isScrollLock();
            // ctrlShift (Ctrl+Shift with areas) makes Tab and Enter commit with asArrayFormula
            // true; it also skips the fill-state save, the selection advance and auto-fill.
            boolean ctrlShift = extend & ctrlWithAreas;
            // altDown is already known to be false here, so this is true when neither Ctrl nor
            // Shift is held.
            boolean noModifiers = !altDown && !controlDown && !shiftDown;
            try {
                switch (key) {
                    case 9: // '\t'
                        if (!controlDown) {
                            handled = true;
                            // cancelCount only grows in cancelEdit, so an unchanged count means the
                            // commit was not cancelled. Only then does the selection advance.
                            int cancelsBefore = cancelCount;
                            // Saved before the commit so anchor is the cell that was being edited,
                            // which applyAutoFill compares the new active cell with.
                            if (!ctrlShift)
                                saveFillState();
                            if (getSheetViewInfo().isAllowTabs()) {
                                if (endEdit(true, ctrlShift) && !ctrlShift && hasAreas && allowSelections && cancelCount == cancelsBefore)
                                    advanceSelection(true, extend);
                            } else {
                                // With tabs not allowed, the key is reported unhandled and the
                                // edit is not committed.
                                handled = false;
                            }
                            if (!ctrlShift)
                                applyAutoFill();
                        }
                        break;

                    case 10: { // '\n'
                        handled = true;
                        // A pending paste takes precedence: Enter pastes and neither commits nor
                        // moves.
                        if (getAction().canEditPaste()) {
                            getAction().editPaste(true);
                            break;
                        }
                        int cancelsBefore = cancelCount;
                        if (!ctrlShift)
                            saveFillState();
                        // Captured before endEdit, which can clear editTarget and so change
                        // isEditingMatrixSection.
                        boolean editingMatrix = isEditingMatrixSection();
                        if (endEdit(true, ctrlShift) && !ctrlShift && hasAreas && allowSelections && cancelCount == cancelsBefore && !editingMatrix)
                            advanceSelection(false, extend);
                        if (!ctrlShift)
                            applyAutoFill();
                        break;
                    }

                    case 27: // '\033'
                        if (noModifiers) {
                            handled = true;
                            // In cut or copy mode Esc only cancels the clipboard marquee;
                            // otherwise it leaves format paint and cancels any edit without
                            // committing.
                            if (getAction().isCutOrCopyMode()) {
                                getAction().cancelClipboard();
                            } else {
                                cancelFormatPaint();
                                if (editTarget != null)
                                    endEdit(false, false);
                            }
                        }
                        break;

                    case 113: // F2
                        if (noModifiers) {
                            handled = true;
                            // startCellEdit runs inside this condition, so when the cell text
                            // dialog is not allowed F2 still starts an edit in place and then
                            // stops. While an edit is already running, only allowCellTextDlg
                            // decides.
                            if (!isEditing() && (!hasAreas && !emptySelection && isCurSheetProtected() || !startCellEdit(false, true, false, 0, null)) || !allowCellTextDlg)
                                break;
                            // The dialog opens with the current text and selection; a cancelled
                            // dialog cancels the edit, and a failed commit reopens it with the
                            // text just entered.
                            do {
                                String text = getAdapter().editText(EG.getResources(getBook().getGroup(), getAdapter().getUILocale()).getString(0x40000043), editor.getTarget().getText(), 6, 50, editor.getTarget().getSelectionStart(), editor.getTarget().getSelectionEnd());
                                if (text == null) {
                                    cancelEdit();
                                    break;
                                }
                                editor.getTarget().setCheckedText(text);
                            } while (!endEdit(true, false));
                        }
                        break;

                    case 114: // F3
                        // F3 does nothing here beyond being reported handled when the designer is
                        // allowed.
                        handled = noModifiers && getBookViewInfo().isAllowDesigner();
                        break;

                    case 115: // F4
                        if (noModifiers) {
                            handled = true;
                            // F4 only acts while a formula is edited; insertReference rewrites the
                            // reference at the caret.
                            if (current != null && current.isFormula())
                                insertReference();
                        }
                        break;

                    case 117: // F6
                        if (!ctrlWithAreas) {
                            handled = true;
                            // With frozen panes the key is handled but the pane does not change.
                            if (!getSheetViewInfo().isFrozenPanes()) {
                                int activePane = ssView.getActivePane();
                                int pane = activePane;
                                // Walks the cycle until a visible pane is found or it comes back
                                // to the active pane; Shift (through extend, which also needs
                                // areas) walks backwards.
                                do {
                                    pane = extend ? previousPane[pane] : nextPane[pane];
                                } while (pane != activePane && !ssView.isVisiblePane(pane));
                                if (pane != activePane)
                                    ssView.setPane(pane, true);
                            }
                        }
                        break;

                    case 67: // C
                    case 88: // X
                        // Copy and cut are taken only outside an edit, leaving Ctrl+C, Ctrl+X and
                        // Ctrl+V inside text widgets to those widgets; key 88 selects cut.
                        if (controlDown && !shiftDown && editTarget == null) {
                            handled = true;
                            getAction().editCopy(key == 88);
                        }
                        break;

                    case 86: // V
                        if (controlDown && !shiftDown && editTarget == null) {
                            handled = true;
                            getAction().editPaste(false);
                        }
                        break;

                    case 118: // F7
                    case 123: // F12
                        // Reported unhandled so other handlers can act on them.
                        handled = false;
                        break;

                    case 120: // F9
                        handled = true;
                        // Recalculation happens only if the pending edit committed; Ctrl+Shift
                        // forces a full recalculation before the normal one.
                        if (endEdit(true, false)) {
                            if (isControlDown() && isShiftDown())
                                activeBook().forceRecalc();
                            activeBook().recalc();
                        }
                        break;

                    case 127: // '\177'
                        // Delete clears cells only outside an edit and with no modifiers; during
                        // an edit it stays unhandled for the text widget.
                        if (editTarget != null || !noModifiers)
                            break;
                        handled = true;
                        if (!getSheetViewInfo().isAllowDelete() || !hasAreas)
                            break;
                        ssView.showActiveCell();
                        SnapshotEdit edit = null;
                        // The snapshot is taken before clearing so the undo step can restore the
                        // old contents.
                        if (wantsUndoableEdit())
                            edit = SnapshotEdit.getRegionEdit(ssView, 0x40000064);
                        // The low bits of 6 are non-zero, so editClear clears at once without
                        // asking.
                        editClear((short) 6, (short) 15);
                        if (edit != null)
                            fireUndoableEdit(edit);
                        break;

                    default: {
                        // A copy of the extent or active cell, so getNextEdge can move it without
                        // changing the selection.
                        CellPosition cell = new CellPosition(extend ? getSheetViewInfo().getSelection().extent : getSheetViewInfo().getSelection().getActiveCellConst());
                        // Navigation runs only outside matrix sections and either with no edit or
                        // with an edit started in enter mode, so arrows in such an edit move the
                        // selection.
                        if (allowSelections && !isEditingMatrixSection() && (current == null || current.enterMode)) {
                            switch (key) {
                                case 33: // page up
                                case 34: { // page down
                                    if (!ctrlWithAreas) {
                                        PaneAxis rowList = painter.m_rowList;
                                        boolean pageUp = key == 33;
                                        int topBefore = rowList.getFirst();
                                        // Scrolls the active pane by a page first; unless Scroll
                                        // Lock is on, the active cell then follows to the new
                                        // first row. When the first row did not change, as at the
                                        // sheet's edge, Page Up keeps that row and Page Down goes
                                        // to the last partly shown row.
                                        scrollPanes(!ctrlWithAreas, pageUp ? 3 : 2, 0, true);
                                        if (!scrollLock) {
                                            int targetRow = rowList.getFirst();
                                            if (topBefore == targetRow)
                                                targetRow = pageUp ? rowList.getFirst() : rowList.getLastPartlyShown();
                                            if (ctrlWithAreas) {
                                                moveActiveCell(cell.getRow(), targetRow, extend, false, false);
                                                break;
                                            }
                                            moveActiveCell(targetRow, cell.getCol(), extend, false, false);
                                        }
                                        break;
                                    }
                                    // Ctrl+PageUp/PageDown switches to the neighbouring visible sheet
                                    int sheetNumber = activeSheet().getSheetNumber();
                                    int candidate = sheetNumber;
                                    // Moving forward, the labelled block is left without changing
                                    // sheetNumber when no visible sheet follows; moving back, the
                                    // nearest visible earlier sheet is taken if any.
                                    search: {
                                        if (key != 33) {
                                            do {
                                                candidate++;
                                                if (candidate >= activeBook().getSheetCount())
                                                    break search;
                                            } while (activeBook().getSheet(candidate).getHiddenState() != 0);
                                            sheetNumber = candidate;
                                        } else {
                                            while (--candidate >= 0) {
                                                if (activeBook().getSheet(candidate).getHiddenState() == 0) {
                                                    sheetNumber = candidate;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    // When no visible neighbour exists, sheetNumber is unchanged
                                    // and the user hears a beep.
                                    if (sheetNumber != activeSheet().getSheetNumber()) {
                                        ssView.setSheet(activeBook().getSheet(sheetNumber));
                                        break;
                                    }
                                    beep();
                                    break;
                                }

                                case 35: { // end
                                    // Ctrl+End goes to the bottom-right corner of the sheet's
                                    // active range; End goes to the last used column in the
                                    // current row, or column 0 when getLastColForRow returns a
                                    // negative value for an empty row.
                                    if (controlDown) {
                                        RangeRef activeRange = sheet.getActiveRange();
                                        moveActiveCell(activeRange.getRow2(), activeRange.getCol2(), extend, false, true);
                                        break;
                                    }
                                    int lastCol = sheet.getLastColForRow(cell.getRow());
                                    moveActiveCell(cell.getRow(), lastCol >= 0 ? lastCol : 0, extend, false, true);
                                    break;
                                }

                                case 36: { // home
                                    SheetViewInfo viewInfo = getSheetViewInfo();
                                    // Ctrl+Home goes to the first unfrozen row and column (0 and 0
                                    // without frozen panes); plain Home keeps the row and goes to
                                    // the first unfrozen column.
                                    moveActiveCell(ctrlWithAreas ? viewInfo.isFrozenPanes() ? viewInfo.getFrozenRow() : 0 : cell.getRow(), viewInfo.isFrozenPanes() ? viewInfo.getFrozenCol() : 0, extend, false, false);
                                    break;
                                }

                                case 37: // left
                                    handled = true;
                                    if (!getSheetViewInfo().isAllowArrows()) {
                                        handled = false;
                                        break;
                                    }
                                    // Under Scroll Lock the arrow keys scroll the panes instead of
                                    // moving the cell.
                                    if (scrollLock) {
                                        scrollPanes(false, 1, 0, true);
                                        break;
                                    }
                                    // Ctrl+arrow jumps to the next data edge; the direction codes
                                    // passed to getNextEdge are 0 for left, 1 for right, 2 for up
                                    // and 3 for down.
                                    if (ctrlWithAreas) {
                                        sheet.getNextEdge((short) 0, cell);
                                        moveActiveCell(cell.getRow(), cell.getCol(), extend, false, false);
                                        break;
                                    }
                                    moveByOffset(0, -1, extend);
                                    break;

                                case 38: // up
                                    if (!getSheetViewInfo().isAllowArrows()) {
                                        handled = false;
                                        break;
                                    }
                                    if (scrollLock) {
                                        scrollPanes(true, 1, 0, true);
                                        break;
                                    }
                                    if (ctrlWithAreas) {
                                        sheet.getNextEdge((short) 2, cell);
                                        moveActiveCell(cell.getRow(), cell.getCol(), extend, false, false);
                                        break;
                                    }
                                    moveByOffset(-1, 0, extend);
                                    break;

                                case 39: // right
                                    if (!getSheetViewInfo().isAllowArrows()) {
                                        handled = false;
                                        break;
                                    }
                                    if (scrollLock) {
                                        scrollPanes(false, 0, 0, true);
                                        break;
                                    }
                                    if (ctrlWithAreas) {
                                        sheet.getNextEdge((short) 1, cell);
                                        moveActiveCell(cell.getRow(), cell.getCol(), extend, false, false);
                                        break;
                                    }
                                    moveByOffset(0, 1, extend);
                                    break;

                                case 40: // down
                                    if (!getSheetViewInfo().isAllowArrows()) {
                                        handled = false;
                                        break;
                                    }
                                    if (scrollLock) {
                                        scrollPanes(true, 0, 0, true);
                                        break;
                                    }
                                    if (ctrlWithAreas) {
                                        sheet.getNextEdge((short) 3, cell);
                                        moveActiveCell(cell.getRow(), cell.getCol(), extend, false, false);
                                        break;
                                    }
                                    moveByOffset(1, 0, extend);
                                    break;

                                default:
                                    break;
                            }
                        }
                        break;
                    }
                }
            } catch (CellException e) {
                // A CellException from any action above is shown to the user; the key keeps
                // whatever handled value was set before it.
                ssView.showError(e);
            }
        } else if (key == 10) {
            handled = true;
            if (isEditing())
                editTarget.replaceSelection("\n");
        }
        return handled;
    }

    public boolean keyTyped(CI.Widget source, char c) {
        if (super.keyTyped(source, c))
            return true;
        if (isEditTextbox())
            return false;
        // While the validation list is shown, typed characters go to it.
        if (ssView.listShown)
            return false;
        BI.LS weights = BI.LS.getWeightTable(getBook().getGroup());
        // Typing into this controller's own editor widget.
        if (isEditing() && editTarget == editor.getTarget()) {
            if (editor.getTarget().isFocus() && editor.percentAdded && c == '%') {
                int caret = editor.getTarget().getSelectionStart();
                String text = editor.getTarget().getText();
                // Steps over an existing trailing percent sign instead of typing a second one. For
                // example, text "12%" with the caret at 2 and no selection moves the caret to 3.
                if (caret >= 0 && caret == editor.getTarget().getSelectionEnd() && caret == text.length() - 1 && text.charAt(caret) == '%') {
                    editor.getTarget().setCaretPosition(caret + 1);
                    return true;
                }
            }
            // Printable characters first try auto-completion from the column; only when none is
            // found are they inserted directly.
            if (c >= ' ' && completeEntry(String.valueOf(c)))
                return true;
            if (getAdapter().isFocus() && c >= ' ') {
                editor.getTarget().replaceSelection(String.valueOf(c));
                return true;
            }
        } else if (!isEditing() && (isControlDown() == isAltDown() || StringParser.isCellChar(c) && !weights.isLetterOrDigit(weights.getParseWeight(c))) && (c == '\b' || StringParser.isCellChar(c))) {
            // Backspace starts the edit with empty text; any other character starts it with that
            // character.
            String initial = (c != '\b' ? new Character(c).toString() : "");
            if (startCellEdit(true, true, true, c, initial) && editController().getTarget() != null) {
                // The caret goes after the initial text, and completeEntry with no extra
                // characters then offers a completion for it.
                editor.getTarget().setCaretPosition(initial.length());
                completeEntry("");
                return true;
            }
        }
        return false;
    }

    // types s at the caret and completes the entry to the text above it in the column that it
    // begins, the completed part selected; false when there is no completion
    private boolean completeEntry(String chars) {
        CI.TextWidget target = editor.getTarget();
        String text = target.getText();
        // Completion only applies when the selection reaches the end of the text and the entry is
        // not a formula.
        if (target.getSelectionEnd() != text.length() || editor.isFormula())
            return false;
        // The selected tail, such as a completion offered earlier, is dropped and the new
        // characters are added to what comes before it.
        String typed = text.substring(0, target.getSelectionStart()) + chars;
        String found = activeSheet().getCompletion(ssView.getActiveRow(), ssView.getActiveCol(), typed);
        if (found == null)
            return false;
        // The whole text is replaced by the completion and only the completed part is selected, so
        // the next keystroke overwrites it. For example, "Ap" plus "p" with found "Apple" leaves
        // "Apple" with 3..5 ("le") selected.
        target.select(0, text.length());
        target.replaceSelection(found);
        target.select(typed.length(), found.length());
        return true;
    }

    /**
     * True while a drawing text box edit, rather than a cell edit, is the view's edit info.
     */
    public boolean isEditTextbox() {
        return ssView.getEditInfo() != null && !ssView.getEditInfo().isCellEdit();
    }

    /**
     * Always reports the press as handled. A click on a matrix section commits any running edit
     * first and moves there only if that commit succeeded; a click in another text widget starts a
     * cell edit when none is in progress.
     */
    public boolean mouseDown(CI.Widget source, int x, int y) {
        if (!super.mouseDown(source, x, y) && (source instanceof CI.TextWidget))
            if (source == matrixTargetA) {
                if (editTarget != matrixTargetA && endEdit(true, false))
                    startMatrixEdit(matrixTargetA);
            } else if (source == matrixTargetB) {
                if (editTarget != matrixTargetB && endEdit(true, false))
                    startMatrixEdit(matrixTargetB);
            } else if (current == null) {
                if (isEditingMatrixSection())
                    endEdit(true, false);
                if (!isEditing())
                    startCellEdit(false, false, false, 0, null);
            }
        return true;
    }

    /**
     * Returns whether the mouse hit something and puts the tracker in trackers[0]. Earlier tools
     * win: format paint, inherited ones, autofit, column resize, row resize, fill, move,
     * hyperlink, cell select, and finally the context menu. copyRangeDrag is reset on each call
     * and set only for the move handle.
     */
    protected boolean findMouser(M.Mouser trackers[]) {
        copyRangeDrag = false;
        boolean hit;
        if (hit = formatPaintTool.hit()) {
            trackers[0] = formatPaintTool;
        } else {
            if (!(hit = super.findMouser(trackers))) {
                int mouseX = getAdapter().getMouseX();
                int mouseY = getAdapter().getMouseY();
                // Trackers apply only when the view is active or shows selections in mode 1.
                if (ssView.isActive() || ssView.getSheetViewInfo().getShowSelections() == 1) {
                    int pane = ssView.getPane(mouseX, mouseY);
                    if (pane >= 0 && painterFor(pane, 0x7f).m_bounds.ptInRect(mouseX, mouseY)) {
                        SheetView view = (SheetView) getView();
                        // The view currently registered as the book's listener; when this view
                        // does not show selections, that view's formula edit can still pick cells
                        // here through cellSelectTool.
                        SheetView listenerView = (SheetView) activeBook().m_cache.getCurrentBookListener();
                        SheetController listenerController = listenerView != null ? (SheetController) listenerView.getController() : null;
                        if (getSheetViewInfo().isAllowSelections()) {
                            hit = true;
                            // On a chart sheet no cell tool is used, but the context menu can
                            // still be hit below.
                            if (ssView.isChartSheet()) {
                                hit = false;
                            } else if (ssView.showSelections) {
                                boolean allowResize = getSheetViewInfo().isAllowResize();
                                if (allowResize && isAllowedSheetAction(0x40000000) && autoFitTool.hit())
                                    trackers[0] = autoFitTool;
                                else if (allowResize && isAllowedSheetAction(8) && columnResizeTool.hit())
                                    trackers[0] = columnResizeTool;
                                else if (allowResize && isAllowedSheetAction(16) && rowResizeTool.hit())
                                    trackers[0] = rowResizeTool;
                                else if (!isSelectedSheetProtected() && fillHandle.hit())
                                    trackers[0] = fillHandle;
                                else if (!isSelectedSheetProtected() && moveHandle.hit()) {
                                    trackers[0] = moveHandle;
                                    copyRangeDrag = true;
                                } else if (hyperlinkTool.hit())
                                    trackers[0] = hyperlinkTool;
                                else if (cellSelectTool.hit())
                                    trackers[0] = cellSelectTool;
                                else
                                    hit = false;
                            } else if (listenerController != null && listenerView.isActive() && listenerController.current == listenerController.editController() && listenerController.current.isFormula() && cellSelectTool.hit())
                                trackers[0] = cellSelectTool;
                            else
                                hit = false;
                        }
                        // The context menu is the fallback whenever no other tool was hit,
                        // including when selections are not allowed.
                        if (!hit)
                            if (contextMenuTool.hit()) {
                                hit = true;
                                trackers[0] = contextMenuTool;
                            }
                    }
                }
            }
        }
        return hit;
    }

    /**
     * Compacts the array in place, keeping the order of the remaining listeners and removing every
     * occurrence of the given one.
     */
    public void removeControllerListener(ControllerListener listener) {
        int kept = 0;
        for (int j = 0; j < listenerCount; j++)
            if (listeners[j] != listener)
                listeners[kept++] = listeners[j];

        listenerCount = kept;
    }

    /**
     * A matrix-section edit keeps its widget; focus on another text widget does not move the edit
     * there.
     */
    private void startEditIfAllowed(CI.TextWidget textArea) {
        if (!isEditingMatrixSection())
            setCurCellEdit(textArea);
    }

    /**
     * switchTarget reports whether the editor's target changed; only then does editTarget follow
     * the editor's target, which is null after passing null, and focus moves to it.
     */
    public void setCurCellEdit(CI.TextWidget textArea) {
        if (editController().switchTarget(textArea)) {
            editTarget = editController().getTarget();
            focusEditor();
        }
    }

    /**
     * Starts a cell edit if none is running and returns whether an edit is active afterwards, so
     * an edit already in progress also gives true. typing means the edit begins from keystrokes
     * held in text, preferInCell chooses the in-cell widget over the edit bar, and firstChar is
     * the typed character or 0.
     */
    boolean startCellEdit(boolean typing, boolean preferInCell, boolean enterMode, int firstChar, String text) {
        // Any cut or copy marquee is cancelled before editing begins.
        getAction().cancelClipboard();
        // Text supplied without typing, as from applyAutoFill, is selected in full so typing
        // replaces it.
        boolean selectAll = !typing && text != null;
        if (current == null) {
            // A locked active cell, or a protected selected sheet with an empty selection, refuses
            // the edit.
            if (isCurCellLocked() || ssView.getSelection().isEmptySelection() && isCurSheetProtected()) {
                if (!lockedMsgShown) {
                    lockedMsgShown = true;
                    if (getSheetViewInfo().isAllowLockedCellsErrMsg())
                        ssView.showError(new ProtectionException(ProtectionException.eLockedCells));
                    lockedMsgShown = false;
                }
                return false;
            }
            // Chart sheets and selections that cannot be shown cannot be edited.
            if (ssView.isChartSheet() || !ssView.getSelection().isShowableSelection())
                return false;
            CI.TextWidget target = null;
            editController().enterMode = enterMode;
            // Without an edit bar and without in-cell editing, target stays null and the method
            // beeps.
            if (editor.editBar != null || getSheetViewInfo().checkAllowInCellEditing()) {
                ssView.scrollToActiveCell();
                editor.setDefaultFont(activeSheet().getBook().getDefaultFont());
                // Without supplied text, the edit starts from the cell's current entry.
                if (text == null && !typing)
                    try {
                        text = ssView.getActiveCellRange().getEntry();
                        if (activeSheet().isArrayFormula(ssView.getActiveRow(), ssView.getActiveCol()))
                            text = text.substring(1, text.length() - 1);
                    } catch (CellException e) {
                    }
                Cell cell = activeSheet().getCell(ssView.getActiveRow(), ssView.getActiveCol());
                // An empty cell takes its format from getTmpFormat, so format is set in both
                // branches.
                CellFormat format = cell != null ? cell.getFormat() : activeSheet().getTmpFormat(ssView.getActiveRow(), ssView.getActiveCol(), 1);
                int fillColor = 1;
                if (typing && format.getValueFormat().getType() == 5) {
                    // numeric input into a percent cell gets the percent sign appended
                    boolean numeric = true;
                    if (text != null) {
                        BI.LS weights = getBook().getGroup().getWeightTable();
                        int k = text.length();
                        short weight = 0;
                        // Scans the typed text from its end; numeric stays true only while each
                        // character is a digit or has parse weight 45. For example, typing "5"
                        // gives "5%", and an empty start from backspace gives "%".
                        for (; numeric && k-- > 0; numeric &= weights.isDigit(weight) || weight == 45)
                            weight = weights.getParseWeight(text.charAt(k));

                        if (numeric)
                            text = text + "%";
                    } else {
                        text = "%";
                    }
                }
                if (text != null) {
                    editor.setOriginal(text);
                    if (format != null) {
                        editor.setFont(format.getFont());
                        // Typing keeps only the first run's font, since the old text is replaced;
                        // opening an existing entry copies all its runs into the editor.
                        if (cell != null && cell.getTextRuns() != null)
                            if (typing) {
                                editor.setFont(cell.getTextRuns().getFont(0));
                            } else {
                                TextRuns runs = new TextRuns();
                                runs.copy(cell.getTextRuns());
                                editor.setRuns(runs);
                            }
                        editor.setWrap(format.m_bWrap);
                        // Maps the cell's horizontal alignment to the editor's: 1, 2 and 3 pass
                        // through, 4 and 6 give 2, 5 gives 3, and 0 gives 3 only for a number cell
                        // and 1 otherwise.
                        switch (format.getHorizontalAlignment()) {
                            default:
                                break;

                            case 0: // '\0'
                                if (cell == null) {
                                    editor.setHAlign(1);
                                } else if (cell.isNumber()) {
                                    editor.setHAlign(3);
                                } else if (cell.isText()) {
                                    editor.setHAlign(1);
                                } else {
                                    editor.setHAlign(1);
                                }
                                break;

                            case 1: // '\001'
                                editor.setHAlign(1);
                                break;

                            case 2: // '\002'
                                editor.setHAlign(2);
                                break;

                            case 3: // '\003'
                                editor.setHAlign(3);
                                break;

                            case 4: // '\004'
                                editor.setHAlign(2);
                                break;

                            case 5: // '\005'
                                editor.setHAlign(3);
                                break;

                            case 6: // '\006'
                                editor.setHAlign(2);
                                break;
                        }
                        switch (format.m_eVAlignment) {
                            case 1: // '\001'
                                editor.setVAlign(1);
                                break;

                            case 2: // '\002'
                                editor.setVAlign(2);
                                break;

                            default:
                                editor.setVAlign(0);
                                break;
                        }
                        // The fill colour index is used only when the cell has a fill pattern;
                        // otherwise the in-cell widget gets 1.
                        if (format.m_nFillPattern != 0)
                            fillColor = format.m_nFGColor.getIndex();
                    }
                }
                // When formulas are not allowed, an existing formula cell cannot be opened and
                // typing '=' (61) cannot start one.
                if (getSheetViewInfo().isAllowFormulas() || (cell == null || !cell.isFormula()) && firstChar != 61) {
                    int cancelsBefore = cancelCount;
                    // A listener vetoing the start, or a cancel raised during notification, aborts
                    // with false before any widget is created.
                    if (notifyStartEdit(editor.getText()) || cancelsBefore != cancelCount)
                        return false;
                    createEditWidget(fillColor);
                    target = editor.editBar;
                    // The in-cell widget is used when there is no edit bar, or when it exists and
                    // preferInCell is set.
                    if (target == null || preferInCell && editor.getInCell() != null)
                        target = editor.getInCell();
                }
            }
            if (target != null) {
                // The selection, selected sheets and sheet number are snapshotted so
                // commitEditState can return to them after references are picked elsewhere.
                editor.getState().selection.silentCopy(getSheetViewInfo().getSelection(), getBook().getNullCopyInfo());
                editor.getState().sheetsSelected = getBookViewInfo().getSheetsSelected();
                editor.getState().sheetNumber = activeSheet().getSheetNumber();
                ssView.setEditInfo(current = editor);
                editor.setEditing(true);
                // -1 means no reference has been picked in this edit yet.
                editor.refStart = -1;
                layoutEditWidget();
                setCurCellEdit(target);
                if (selectAll)
                    editor.select(0, editor.getText().getLength());
                editTarget = current.getTarget();
                target.requestFocus();
            } else {
                beep();
            }
            ssView.invalidateSelection();
        }
        return current != null;
    }

    public static void beep() {
        Toolkit.getDefaultToolkit().beep();
    }

    /**
     * Only editable sections take the edit. current is not set, so endEdit does not commit through
     * applyEdit and keeps reporting that editing continues.
     */
    private void startMatrixEdit(II.EditBarTextArea textArea) {
        if (textArea.isEditable()) {
            getAction().cancelClipboard();
            matrixEditState.selection.silentCopy(getSheetViewInfo().getSelection(), getBook().getNullCopyInfo());
            matrixEditState.sheetsSelected = getBookViewInfo().getSheetsSelected();
            matrixEditState.sheetNumber = activeSheet().getSheetNumber();
            editTarget = textArea;
            textArea.requestFocus();
            ssView.invalidateSelection();
        }
    }

    public void startFormatPaint()
            throws CellException {
        PaneSelection selection = getSheetViewInfo().getSelection();
        // Exactly one area is required; the range is copied, so later selection changes do not
        // alter the paint source.
        if (selection.getAreaCount() != 1)
            throwSXException((short) 14);
        formatPaintRange = new CellRange(selection.getAreaConst(0));
        ssView.fireViewUpdate();
    }

    public void textValueChanged(CI.TextWidget textArea)
    {
        // The editor mirrors text changes only for an edit owned by this controller.
        if (current != null && current == editor)
            editor.follow(textArea);
    }

    public void notifyObjClicked(GRObject object) {
        for (int i = 0; i < listenerCount; i++)
            listeners[i].objectClicked(object);

    }

    /**
     * Stops at the first listener that returns true; startCellEdit treats true as a veto.
     */
    public boolean notifyStartEdit(BI.TextBuffer text) {
        for (int i = 0; i < listenerCount; i++)
            if (listeners[i].startEdit(text, false))
                return true;

        return false;
    }

    /**
     * Stops at the first listener that returns true; applyEdit treats true as a veto and keeps
     * editing.
     */
    boolean fireEndEdit(BI.TextBuffer text) {
        for (int i = 0; i < listenerCount; i++)
            if (listeners[i].endEdit(text, false))
                return true;

        return false;
    }

    /**
     * Walks from the last added listener, so the newest one gets the first chance to consume the
     * click.
     */
    void fireHyperlinkClicked(String hyperlink, int id) {
        for (int j = listenerCount - 1; j >= 0; j--)
            if (listeners[j].hyperlinkClicked(hyperlink, id))
                return;

    }

    /**
     * Every listener is told; none can stop the others.
     */
    void fireCancelEdit() {
        for (int i = 0; i < listenerCount; i++)
            listeners[i].cancelEdit();

    }

    void showError(String message) {
        getView().showError(message);
    }

    // copies source into target, doubling every quote character
    private void appendQuotedText(StringParser parser, BI.TextBuffer target, BI.TextBuffer source) {
        // parser tracks character weights while i indexes source in step with it. For example, a"b
        // becomes a""b.
        target.clear();
        parser.init(source);
        int i = 0;
        while (parser.getNrCharsLeft() > 0) {
            if (parser.getNextWeight() == 34)
                target.append(source.charAt(i));
            target.append(source.charAt(i++));
        }
    }

    // a reference may stand at the caret: after '=', an operator, '(' or ',', or in place of the
    // one picked last
    private boolean canPick() {
        // For example, "=SUM(" with the caret at 5 ends in '(', so a reference may be picked
        // there; so may a caret right after the last picked reference with no selection.
        CI.TextWidget target = current.getTarget();
        int at = target != null ? target.getSelectionStart() : 0;
        String before = at > 0 ? target.getText().substring(0, at).trim() : "";
        return at > 0 && at == current.refEnd && at == target.getSelectionEnd() || before.length() > 0 && "=+-*/^&<>:(,".indexOf(before.charAt(before.length() - 1)) >= 0;
    }

    /**
     * Returns true only when the matrix-section edit could not be committed. While a formula is
     * being edited and a reference may stand at the caret, it inserts a reference to the current
     * selection instead and returns true.
     */
    boolean commitEdit() {
        boolean stillEditing = false;
        // While commitEditState switches back to the starting sheet, nothing here runs.
        if (current != null && !current.getState().restoring) {
            if (current.isFormula() && canPick()) {
                String refText = null;
                PaneSelection selection = getSheetViewInfo().getSelection();
                int areaCount = selection.getAreaCount();
                // The pivot formula path applies only to a single-cell area on a sheet that has
                // pivot ranges.
                if (areaCount == 1) {
                    ConstCellRange area = selection.getAreaConst(0);
                    Sheet sheet = selection.getSheetCount() == 0 ? activeSheet() : selection.getSheet(0);
                    int row1 = area.getRow1();
                    int row2 = area.getRow2();
                    int col1 = area.getCol1();
                    int col2 = area.getCol2();
                    V.PivotRange pivot = null;
                    if (sheet.getPivotRangeCount() > 0 && row1 == row2 && col1 == col2)
                        pivot = sheet.getPivotRange(area);
                    if (pivot != null) {
                        // a single pivot table cell is referenced through a pivot data formula
                        Group group = getBook().getGroup();
                        // The three function names are looked up once in the UI locale and cached
                        // in these fields. If any of them is null, no pivot formula is built and
                        // refText stays null.
                        if (pivotFnName == null)
                            pivotFnName = activeBook().getCalcEngine().getFunctionName(group.getBasicLocaleInfo().m_lcidUI, (short) 358);
                        if (dateFnName == null)
                            dateFnName = activeBook().getCalcEngine().getFunctionName(group.getBasicLocaleInfo().m_lcidUI, (short) 65);
                        if (timeFnName == null)
                            timeFnName = activeBook().getCalcEngine().getFunctionName(group.getBasicLocaleInfo().m_lcidUI, (short) 66);
                        PivotNameSource nameSource = pivot.getBuilderNameSource();
                        nameSource.init(row1, col2);
                        BI.TextBuffer summaryName = nameSource.getSummaryName();
                        int nameCount = nameSource.getNameCount();
                        StringParser parser = group.getStringParser();
                        if (summaryName != null && pivotFnName != null && dateFnName != null && timeFnName != null)
                            if (nameSource.isBadRef() || nameCount > 14) {
                                refText = BI.CellValue.getValueErrorToken((short) 4, group, group.getUILocale()).toString();
                            } else {
                                // Builds pivotFnName("summary", ref,"field","item",...). For
                                // example, summary Sales, one field Region and text item East give
                                // pivotFnName("Sales", <ref>,"Region","East").
                                refText = pivotFnName + '(';
                                BI.TextBuffer ref = new BI.TextBuffer();
                                CellRange bounds = pivot.getBounds();
                                // The pivot's top-left cell is written without a sheet name on the
                                // edited sheet, with one on another sheet, and with the book name
                                // in brackets for another book.
                                if (current.getEditingView().getSheet() == activeSheet())
                                    IA.formatArea(bounds.getRow1(), bounds.getCol1(), bounds.getRow1(), bounds.getCol1(), true, true, true, true, false, ref);
                                else {
                                    IA.formatArea(activeSheet(), bounds.getRow1(), bounds.getCol1(), bounds.getRow1(), bounds.getCol1(), true, true, true, true, false, ref);
                                    if (current.getEditingView().getBook() != activeBook()) {
                                        ref.insert(']', 0);
                                        ref.insert(activeBook().getName(), 0);
                                        ref.insert('[', 0);
                                    }
                                }
                                BI.TextBuffer quoted = new BI.TextBuffer();
                                appendQuotedText(parser, quoted, summaryName);
                                refText = refText + '"' + quoted.toString() + "\", " + ref.toString();
                                for (int n = 0; n < nameCount; n++) {
                                    // ref is reused for each field name now that the pivot
                                    // reference has been appended.
                                    appendQuotedText(parser, ref, nameSource.getFieldName(n));
                                    refText = refText + ",\"" + ref.toString() + "\",";
                                    BI.CellValue item = nameSource.getItemValue(n);
                                    if (item != null && !item.isEmpty()) {
                                        if (item.isText()) {
                                            quoted.clear();
                                            item.getText(ref, group);
                                            appendQuotedText(parser, quoted, ref);
                                            String itemText = "\"" + quoted.toString() + '"';
                                            refText = refText + itemText;
                                        } else if (item.isLogical() || item.isError() || item.isNumber() && !nameSource.isDateTime(n)) {
                                            ref.clear();
                                            item.appendValue(ref, group, group.getBasicLocaleInfo());
                                            refText = refText + ref;
                                        } else {
                                            BI.SerialDate dateTime = new BI.SerialDate(item.m_nNumber);
                                            dateTime.numberToDateTime(0);
                                            // A whole part of at least 1 becomes
                                            // dateFnName(year,month,day) and a fractional part
                                            // becomes timeFnName(hour,minute,second), joined by
                                            // '+' when both exist. For example, 3.0 gives only the
                                            // date call and 0.25 only the time call.
                                            if (item.m_nNumber >= 1.0D) {
                                                refText = refText + dateFnName + '(';
                                                ref.clear();
                                                group.append(dateTime.m_nYear, ref, group.getBasicLocaleInfo().m_ctDecimalSeparator);
                                                ref.append(',');
                                                group.append(dateTime.m_nMonth, ref, group.getBasicLocaleInfo().m_ctDecimalSeparator);
                                                ref.append(',');
                                                group.append(dateTime.m_nDay, ref, group.getBasicLocaleInfo().m_ctDecimalSeparator);
                                                refText = refText + ref.toString() + ')';
                                                if (item.m_nNumber % 1.0D > 0.0D)
                                                    refText = refText + '+';
                                            }
                                            if (item.m_nNumber % 1.0D > 0.0D) {
                                                refText = refText + timeFnName + '(';
                                                ref.clear();
                                                group.append(dateTime.m_nHour, ref, group.getBasicLocaleInfo().m_ctDecimalSeparator);
                                                ref.append(',');
                                                group.append(dateTime.m_nMinute, ref, group.getBasicLocaleInfo().m_ctDecimalSeparator);
                                                ref.append(',');
                                                group.append(dateTime.m_nSecond, ref, group.getBasicLocaleInfo().m_ctDecimalSeparator);
                                                refText = refText + ref.toString() + ')';
                                            }
                                        }
                                    }
                                }
                                refText = refText + ')';
                            }
                        // The parser taken from the group is given back once the pivot text is
                        // built.
                        group.release(parser);
                    }
                }
                if (refText == null) {
                    String prefix = null;
                    if (areaCount > 0) {
                        ConstCellRange first = selection.getAreaConst(0);
                        first.getRow1();
                        first.getCol1();
                    }
                    // A merged cell picked whole is referenced as its single top-left cell rather
                    // than as the full range.
                    if (prefix == null && areaCount == 1) {
                        ConstCellRange first = selection.getAreaConst(0);
                        int row = first.getRow1();
                        int col = first.getCol1();
                        Cell cell = activeSheet().getCell(row, col);
                        if (cell != null && cell.m_format.m_bMergeCells && activeSheet().getMergedCell(row, col).equals(first)) {
                            scratch.clear();
                            IA.formatRCNr(row, col, false, false, scratch);
                            refText = scratch.toString();
                        }
                    }
                    if (refText == null)
                        refText = selection.areasToText(getBook().getGroup().getBasicLocaleInfo(), prefix).toString();
                }
                // length counts every character inserted here, so current.refStart and current.refEnd end up
                // spanning the whole reference with its prefixes. For example, book "B", sheet
                // "S1" and "A1" give 3 + 3 + 2 = 8 characters for "[B]S1!A1".
                int length = refText.length();
                int selStart = current.getTarget().getSelectionStart();
                int selEnd = current.getTarget().getSelectionEnd();
                // Nothing is inserted before position 1, so the leading character of the formula
                // stays first.
                if (selStart < 1) {
                    if (selEnd < 1)
                        selEnd = 1;
                    current.getTarget().select(selStart = 1, selEnd);
                }
                // If the caret sits right after the reference inserted last time (current.refEnd), that
                // reference is selected again, so picking another cell replaces it instead of
                // appending a second one.
                if (selStart == selEnd && selStart == current.refEnd)
                    current.getTarget().select(current.refStart, current.refEnd);
                String bookName = null;
                // Another book adds [name], 2 characters more than the name.
                if (current.getEditingView().getBook() != activeBook()) {
                    bookName = activeBook().getName();
                    length += bookName.length() + 2;
                    current.getTarget().replaceSelection("[" + bookName + "]");
                }
                // A sheet prefix is added for another book, another sheet or a changed sheet
                // selection; a contiguous run of selected sheets is written First:Last!.
                if (bookName != null || activeSheet().getSheetNumber() != editController().getState().sheetNumber || !java.util.Arrays.equals(getBookViewInfo().getSheetsSelected(), editor.getState().sheetsSelected)) {
                    int sheetRange[] = new int[2];
                    try {
                        getSingleSheetSelection(sheetRange);
                        String firstName = activeBook().getSheet(sheetRange[0]).getName();
                        length += firstName.length() + 1;
                        current.getTarget().replaceSelection(firstName);
                        if (sheetRange[1] != sheetRange[0]) {
                            String lastName = activeBook().getSheet(sheetRange[1]).getName();
                            length += lastName.length() + 1;
                            current.getTarget().replaceSelection(":" + lastName);
                        }
                        current.getTarget().replaceSelection("!");
                    } catch (CellException e) {
                    }
                }
                current.getTarget().replaceSelection(refText);
                // The editor takes the widget's new text before the reference span is recorded.
                current.takeText();
                int end = current.getTarget().getSelectionEnd();
                current.refStart = end - length;
                current.refEnd = end;
                return true;
            }
            // Not a reference pick, so the edit is committed; the selection made by this click is
            // saved first and put back, because commitEditState restores the selection from the
            // edit's start.
            PaneSelection saved = getSheetViewInfo().getSelection().clone(getSheetViewInfo());
            if (endEdit(true, false))
                getSheetViewInfo().takeSelection(getSheetViewInfo().isFrozenPanes() ? 0 : getSheetViewInfo().getActivePane(), saved);
        }
        // A matrix-section commit likewise keeps the sheet, sheet selection and cell selection the
        // user moved to.
        if (isEditingMatrixSection()) {
            PaneSelection saved = getSheetViewInfo().getSelection().clone(getSheetViewInfo());
            boolean sheetsSelected[] = getBookViewInfo().getSheetsSelected();
            int sheetNumber = activeSheet().getSheetNumber();
            stillEditing = !endEdit(true, false);
            if (!stillEditing) {
                getBookViewInfo().setSheetsSelected(sheetsSelected);
                ssView.setSheet(activeBook().getSheet(sheetNumber));
                getSheetViewInfo().takeSelection(getSheetViewInfo().getActivePane(), saved);
            }
        } else {
            // Otherwise a text box edit in progress is committed.
            endEditTextbox(true);
        }
        return stillEditing;
    }

    void applyFormatPaint(boolean confirm)
            throws CellException {
        if (formatPaintRange == null)
            return;
        CellRange source = formatPaintRange;
        formatPaintRange = null;
        PaneSelection selection = getSheetViewInfo().getSelection();
        if (selection.getAreaCount() != 1)
            throw new RangeException(RangeException.eOnlyOneArea);
        CellRange target = new CellRange(selection.getAreaConst(0));
        // A click paints a target of the source's size.
        if (target.isSingleCell())
            target.set(target.getRow1(), target.getCol1(), target.getRow1() + source.getNrRows() - 1, target.getCol1() + source.getNrCols() - 1);
        // Overlapping source and target is refused: the message is shown and ErrorShownException
        // tells callers it was already reported.
        if ((new CellRange()).intersect(target, source)) {
            showError(EG.getResources(getBook().getGroup(), getAdapter().getUILocale()).getString(0x40000044));
            throw new BI.ErrorShownException();
        }
        SheetActions action = getAction();
        // cellCount is ssView.getSelectedSheetCount() times rows times columns. Confirmation is
        // asked only when at least 100 cells are touched and more than 100 of them do not exist
        // yet. For example, getSelectedSheetCount() = 1 and 10 × 12 = 120 with 15 existing cells
        // prompts about 105; answer 2 aborts.
        int cellCount = ssView.getSelectedSheetCount() * target.getNrRows() * target.getNrCols();
        // Lock and permission checks run before counting or asking, so a refusal leaves the target
        // unchanged.
        action.checkLocked(target.getRow1(), target.getCol1(), target.getRow2(), target.getCol2(), (short) 45);
        action.checkAllowedSheetAction(4);
        if (cellCount >= 100 && confirm) {
            int existing = 0;
            // action.start and getNext step through the sheets the action covers, counting the
            // existing cells of the target on each.
            for (action.start(); action.getNext();) {
                Sheet sheet = action.getSheet();
                CellWalker walker = new CellWalker(sheet, target);
                if (walker.getFirst())
                    do
                        existing++;
                    while (walker.getNext());
            }

            if (cellCount - existing > 100) {
                EG resources = EG.getResources(getBook().getGroup(), getAdapter().getUILocale());
                if (ssView.messageBox(resources.formatString(0x40000045, Integer.toString(cellCount - existing)), resources.getString(0x40000046), (short) 3) == 2)
                    return;
            }
        }
        SnapshotEdit edit = null;
        // The snapshot is taken before copying so undo restores the old formats.
        if (wantsUndoableEdit())
            edit = SnapshotEdit.getRegionEdit(ssView, 0x40000065);
        action.copyRange(target, source, (short) 0, false, (short) 4);
        if (edit != null)
            fireUndoableEdit(edit);
    }

    CI.TextWidget currentEditTarget() {
        return editController().editBar;
    }

    /**
     * Moves listener registration from the old edit-bar widget to the new one and cancels any
     * running edit before the editor switches, so the edit ends against the widget it began in.
     */
    void setEditTarget(CI.TextWidget textArea) {
        CI.TextWidget previous = currentEditTarget();
        if (previous != textArea) {
            if (previous != null)
                previous.removeListener(this);
            if (textArea == null)
                getAdapter().removeListeners(previous);
            else {
                getAdapter().addListeners(textArea);
                textArea.addListener(this);
            }
            endEdit(false, false);
            editor.editBar = textArea;
        }
    }

    CellEdit editController() {
        if (editor == null)
            editor = new CellEdit(this);
        return editor;
    }

    /**
     * Auto-fill is armed only when auto-fill is allowed and an edit was in progress when the key
     * was pressed.
     */
    void saveFillState() {
        savedEnterMode = editController().enterMode;
        savedUseEditBar = editController().isEditBarTarget();
        autoFillActive = getSheetViewInfo().isAllowAutoFill() && isEditing();
        anchor.copy(getSheetViewInfo().getSelection().getActiveCellConst());
    }

    // after moving one cell right or down, starts editing with the auto-fill suggestion
    void applyAutoFill() throws CellException {
        if (autoFillActive) {
            CellPosition offset = new CellPosition(getSheetViewInfo().getSelection().getActiveCellConst());
            offset.subtract(anchor);
            // Only a move of exactly one cell down or right qualifies.
            if (offset.getRow() == 1 && offset.getCol() == 0 || offset.getCol() == 1 && offset.getRow() == 0) {
                BI.AutoFillList lists[] = new BI.AutoFillList[1];
                int index[] = new int[1];
                // findList fills lists[0] and index[0]. The last two arguments keep the anchor's
                // row or column only for the axis that moved: anchor (5,2) with active cell (6,2)
                // passes 5 and 0.
                if (activeBook().getAutoFiller().findList(activeSheet(), anchor.getRow(), anchor.getCol(), lists, index, null, offset.getRow() == 0 ? 0 : anchor.getRow(), offset.getCol() == 0 ? 0 : anchor.getCol())) {
                    String item = lists[0].getItem(index[0]);
                    // The suggested item starts a new edit with the saved widget choice and mode;
                    // it arrives selected in full.
                    startCellEdit(false, !savedUseEditBar, savedEnterMode, 0, item);
                }
            }
        }
    }

    /**
     * Only outside an edit are the edit bar and matrix sections reloaded, so a running edit's text
     * is never overwritten.
     */
    void refreshEditors() {
        if (editTarget == null) {
            syncEditorText();
            clearMatrixTexts();
        }
    }

    private void syncEditorText() {
        if (editor != null && editor.editBar != null) {
            assert current != editor;
            try {
                scratch.init(ssView.getActiveCellRange().getEntry());
                // The text is set only when it differs, so the caret is not reset on every
                // refresh; when set, the caret goes to the end.
                if (!scratch.equals(editor.editBar.getText())) {
                    editor.editBar.setCheckedText(scratch.toString());
                    editor.editBar.select(scratch.getLength(), scratch.getLength());
                }
            } catch (CellException e) {
            }
        }
    }

    private void clearMatrixTexts() {
        if (matrixTargetA != null && matrixTargetB != null) {
            matrixTargetA.setCheckedText("");
            matrixTargetB.setCheckedText("");
        }
    }

    void flushPendingEdit() {
        if (needsRefresh) {
            refreshEditors();
            needsRefresh = false;
        }
    }

    /**
     * Moves the active cell within the selection, horizontally for Tab, then moves the validation
     * drop-down and scrolls to the new cell.
     */
    void advanceSelection(boolean horizontal, boolean extend) {
        getSheetViewInfo().getSelection().advanceActiveCell(horizontal, extend);
        PaneSelection selection = getSheetViewInfo().getSelection();
        CellRange range = new CellRange(selection.getRow1(), selection.getCol1(), selection.getRow2(), selection.getCol2());
        ssView.positionValidationList(range);
        ssView.showActiveCell();
    }

    private void insertReference() {
        int selStart = current.getTarget().getSelectionStart();
        int selEnd = current.getTarget().getSelectionEnd();
        // With the caret right after the last inserted reference, that reference is selected again
        // so F4 rewrites it.
        if (selStart == selEnd && selStart == current.refEnd) {
            current.getTarget().select(selStart = current.refStart, selEnd = current.refEnd);
        }
        StringParser parser = new StringParser(getAdapter().getGroup());
        parser.init(current.getText().m_chars, selStart, selEnd);
        int pos = parser.m_nLength;
        // skip a sheet prefix ending in '!'
        while (true) {
            pos--;
            if (pos <= parser.m_nNext)
                break;
            if (parser.m_chars[pos] == '!') {
                parser.m_nNext = pos + 1;
                break;
            }
        }
        // Length of a sheet prefix up to '!', which is kept unchanged.
        int prefix = parser.m_nNext - selStart;
        A1RefReader refInfo = new A1RefReader();
        // The rest of the selection must parse as a cell or area and be consumed entirely;
        // otherwise the user hears a beep.
        if (refInfo.cvtArea(parser, true) && parser.atEnd()) {
            BI.TextBuffer refText = new BI.TextBuffer();
            int part = 0;
            boolean rowAbsolute = false;
            boolean colAbsolute = false;
            do {
                int row = refInfo.m_rows[part];
                int col = refInfo.m_cols[part];
                // m_nextForms gives the next absolute form: 1 makes row and column absolute, 2
                // only the row, 3 only the column, and anything else leaves both relative.
                switch (refInfo.m_nextForms[part]) {
                    case 1: // '\001'
                        colAbsolute = true;
                        rowAbsolute = true;
                        break;

                    case 2: // '\002'
                        rowAbsolute = true;
                        break;

                    case 3: // '\003'
                        colAbsolute = true;
                        break;

                    default:
                        break;
                }
                // Parts of a range are joined with ':'; refInfo.m_bTwoParts decides whether one or two
                // parts are written.
                refText.append(activeBook().formatRCNr(row, col, !rowAbsolute, !colAbsolute));
                part++;
                if (part == (!refInfo.m_bTwoParts ? 1 : 2))
                    break;
                refText.append(':');
            } while (true);
            // The rewritten reference replaces the selection after its prefix, and its span with
            // the prefix is recorded in refStart and refEnd for the next F4.
            current.getTarget().select(selStart + prefix, selEnd);
            current.getTarget().replaceSelection(refText.toString());
            current.takeText();
            int end = current.getTarget().getSelectionEnd();
            current.refStart = end - refText.getLength() - prefix;
            current.refEnd = end;
        } else {
            beep();
        }
    }

    /**
     * Moves the active cell, or the extent when extending, to row and col. With clamp the target
     * is first limited by the pane's row and column lists; the view scrolls up or left when the
     * target lies before its first shown row or column.
     */
    void moveActiveCell(int row, int col, boolean extend, boolean noScroll, boolean clamp) {
        SheetViewInfo viewInfo = getSheetViewInfo();
        int pane = viewInfo.pickActivePane(row, col);
        CellPosition origin = extend ? viewInfo.getSelection().extent : viewInfo.getSelection().activeCell;
        PanePainter painter = painterFor(pane, 0x23);
        if (clamp) {
            row = painter.m_rowList.moveTarget(origin.getRow(), row);
            col = painter.m_colList.moveTarget(origin.getCol(), col);
        }
        if (row < ssView.getTopRow())
            ssView.setTopRow(row);
        if (col < ssView.getLeftCol())
            ssView.setLeftCol(col);
        row = painter.m_rowList.moveTarget(origin.getRow(), row);
        col = painter.m_colList.moveTarget(origin.getCol(), col);
        if (extend)
            extendSelection(row, col, noScroll);
        else if (!ssView.setSelection(row, col, row, col, row, col, row, col, noScroll))
            advanceSelection(col != origin.m_nCol, row < origin.m_nRow || col < origin.m_nCol);
    }

    void extendSelection(int row, int col, boolean noScroll) {
        // noScroll passes pane -1, which skips the showCell call in extendSelectionTo.
        extendSelectionTo(row, col, noScroll ? -1 : ssView.getActivePane());
    }

    void extendSelectionTo(int row, int col, int pane) {
        PaneSelection selection = getSheetViewInfo().getSelection();
        boolean rowChanged = selection.getExtentRow() != row;
        boolean colChanged = selection.getExtentCol() != col;
        if (rowChanged | colChanged) {
            selection.extend(row, col);
            // Only a changed coordinate is scrolled to; the unchanged one uses the active cell, so
            // extending sideways shows (activeRow, col).
            if (pane >= 0)
                ssView.showCell(pane, rowChanged ? row : selection.getActiveRow(), colChanged ? col : selection.getActiveCol());
            ssView.invalidateSelection();
        }
    }

    void moveByOffset(int rowDelta, int colDelta, boolean extend)
            throws CellException {
        saveFillState();
        // The step starts from the extent when extending and from the active cell otherwise.
        CellPosition origin = extend ? getSheetViewInfo().getSelection().extent : getSheetViewInfo().getSelection().activeCell;
        int row = origin.getRow() + rowDelta;
        int col = origin.getCol() + colDelta;
        Sheet sheet = getSheet();
        CellRange merged = sheet.getMergedCell(origin.getRow(), origin.getCol());
        if (merged != null) {
            // step over the rest of the merged area
            do {
                if (sheet.getMergedCell(row, col) != merged)
                    break;
                row += rowDelta;
                col += colDelta;
            } while (row >= 0 && row <= 0xfffff && col >= 0 && col <= 16383);
        }
        moveActiveCell(row, col, extend, false, false);
        // saveFillState ran first, so auto-fill applies after an arrow move only when an edit was
        // in progress.
        applyAutoFill();
    }

    public boolean isCurSheetProtected() {
        for (int i = 0; i < activeBook().getSheetCount(); i++)
            if (getBookViewInfo().isSheetSelected(i) && activeBook().getSheet(i).isProtected())
                return true;

        return false;
    }

    /**
     * True when the active cell's position is locked on any selected protected sheet.
     */
    public boolean isCurCellLocked() {
        int row = ssView.getActiveRow();
        int col = ssView.getActiveCol();
        for (int k = 0; k < activeBook().getSheetCount(); k++)
            if (getBookViewInfo().isSheetSelected(k)) {
                Sheet sheet = activeBook().getSheet(k);
                if (sheet.isProtected() && sheet.getTmpFormat(sheet.getCell(row, col), row, col, 0).isLocked())
                    return true;
            }

        return false;
    }

    void scrollPanes(boolean vertical, int event, int thumbPos, boolean doPaint) {
        // the panes of the auto scroll pane's row or column band, as the wheel takes them
        ssView.handleScrollEvent(vertical, (ssView.getScrollingPane() & (vertical ? 1 : 2)) == 0, event, thumbPos, doPaint);
    }

    /**
     * Wheel deltas accumulate in wheelAccum and are turned into whole steps of wheelStep
     * (deltaPerNotch / linesPerNotch); the part below one step is carried over to the next event.
     * For example, with a step of 40 and an accumulated -100, this scrolls 2 steps with direction
     * argument 0 and keeps -20. Positive totals scroll with direction argument 1. linesPerNotch
     * must not be zero, or the integer division throws ArithmeticException.
     */
    public void scrollWheel(int delta, int deltaPerNotch, int linesPerNotch) {
        int steps = 0;
        wheelAccum += delta;
        wheelStep = deltaPerNotch / linesPerNotch;
        int options = ssView.getScrollingPane();
        if (wheelAccum <= -wheelStep) {
            for (wheelAccum = -wheelAccum; wheelAccum >= wheelStep; steps++)
                wheelAccum -= wheelStep;

            wheelAccum = -wheelAccum;
            // steps whole notches' worth of lines are scrolled in one call.
            ssView.handleScrollEvent(true, (options & 1) == 0, 0, 0, true, steps);
        } else if (wheelAccum >= wheelStep) {
            while (wheelAccum >= wheelStep) {
                wheelAccum -= wheelStep;
                steps++;
            }
            ssView.handleScrollEvent(true, (options & 1) == 0, 1, 0, true, steps);
        }
    }

    /**
     * Creates the in-cell widget once, linked to the edit bar's text area when there is one. Any
     * failure is swallowed, so the edit can still go on in the edit bar.
     */
    void createEditWidget(int fillColor) {
        if (getSheetViewInfo().checkAllowInCellEditing() && editController().getInCell() == null)
            try {
                CellTextArea textArea = editor.createInCell(ssView.editBar == null ? null : ssView.editBar.getTextArea(), fillColor);
                textArea.setScale(getSheetViewInfo().getScale());
                textArea.setSizer(this);
                ssView.add(textArea.getNativeComponent(), true, 3);
                textArea.setAutoSize(true);
            } catch (Throwable e) {
            }
    }

    /**
     * Places the in-cell widget over the active cell from the edit's snapshot, widened to a merged
     * area.
     */
    void layoutEditWidget() {
        if (editor == null)
            return;
        CellTextArea textArea = editor.getInCell();
        if (textArea == null)
            return;
        textArea.setScale(getSheetViewInfo().getScale());
        textArea.setSizer(this);
        ConstCellPosition activeCell = editor.getState().selection.getActiveCellConst();
        int row1 = activeCell.getRow();
        int row2 = row1;
        int col1 = activeCell.getCol();
        int col2 = col1;
        CellRange merged = getSheet().getMergedCell(row1, col1);
        if (merged != null) {
            row1 = merged.getRow1();
            col1 = merged.getCol1();
            row2 = merged.getRow2();
            col2 = merged.getCol2();
        }
        int mapped = 0;
        if (activeSheet().getSheetNumber() == editor.getState().sheetNumber)
            mapped = ssView.rangeToPixels(row1, col1, row2, col2, cellBounds);
        // When the edit is on another sheet or the range is not mapped, the widget is parked at
        // (-1000,-1000) with zero size.
        if (mapped != 1) {
            cellBounds.set(-1000, -1000, 0, 0);
        } else {
            // Grows the cell's pixel box by 2 on each side and up to the widget's preferred size;
            // the box is the widget's minimum size.
            cellBounds.inflate(2, 2);
            int size = textArea.getPreferredSize().height;
            if (cellBounds.getHeight() < size)
                cellBounds.bottom = cellBounds.top + size;
            size = textArea.getPreferredSize().width;
            if (cellBounds.getWidth() < size)
                cellBounds.right = cellBounds.left + size;
            textArea.setMinSize(cellBounds.left, cellBounds.top, cellBounds.right, cellBounds.bottom);
            PanePainter painter = ssView.getPainter(ssView.getActivePane(), 0x23);
            // The maximum size is the active pane's cell area, clipped to the pane's end, with 2
            // pixels of margin.
            int left = painter.m_colList.beforeCells + 1;
            int top = painter.m_rowList.beforeCells + 1;
            int right = painter.m_colList.cellsEnd + 1;
            int bottom = painter.m_rowList.cellsEnd + 1;
            if (right > painter.m_colList.paneEnd)
                right = painter.m_colList.paneEnd;
            if (bottom > painter.m_rowList.paneEnd)
                bottom = painter.m_rowList.paneEnd;
            textArea.setMaxSize(left - 2, top - 2, right + 2, bottom + 2);
        }
        textArea.setBounds(editorBounds.x = cellBounds.left, editorBounds.y = cellBounds.top, editorBounds.width = cellBounds.getWidth(), editorBounds.height = cellBounds.getHeight());
        ssView.invalidateSelection();
    }

    /**
     * Removes the in-cell widget from the view; focus returns to the view only if the widget had
     * it.
     */
    void detachEditWidget() {
        if (editor == null)
            return;
        CellTextArea textArea = editor.getInCell();
        if (textArea == null)
            return;
        boolean hadFocus = textArea.isFocus();
        ssView.remove(textArea.getNativeComponent(), true);
        editor.inCellRemoved();
        if (hadFocus)
            ssView.requestFocus();
    }

    /**
     * Returns true when the edit is finished, whether committed, cleared or cancelled, and false
     * when it must go on.
     */
    private boolean applyEdit(boolean commit, boolean asArrayFormula) {
        CI.TextWidget target = null;
        boolean changed = false;
        UndoableEdit undoEdit = null;
        try {
            target = editController().getTarget();
            int row = ssView.getActiveRow();
            int col = ssView.getActiveCol();
            // With no target, the editor's own widget is used: the edit bar when it is the target
            // and exists, otherwise the in-cell widget.
            if (target == null && current == editor)
                target = editor.isEditBarTarget() && editor.editBar != null ? editor.editBar : editor.getInCell();
            if (target == null)
                commit = false;
            if (target != null && commit) {
                // The original is re-read from the cell so isChanged compares against the cell's
                // entry as it is now.
                String entry = ssView.getActiveCellRange().getEntry();
                if (activeSheet().isArrayFormula(row, col))
                    entry = entry.substring(1, entry.length() - 1);
                editor.setOriginal(entry);
                // Switching between array and normal entry counts as a change even with the same
                // text.
                if (editor.isChanged() || asArrayFormula != activeSheet().isArrayFormula(row, col)) {
                    changed = true;
                    current.takeText();
                    if (current.isFormula()) {
                        // A formula is refused when formulas are not allowed: enter mode ends and
                        // editing continues.
                        if (!getSheetViewInfo().isAllowFormulas()) {
                            beep();
                            editor.enterMode = false;
                            setCurCellEdit(target);
                            return false;
                        }
                    } else {
                        asArrayFormula = false;
                    }
                }
            }
            // The widget is detached before listeners are told, and reattached if they veto.
            setCurCellEdit(null);
            BI.TextBuffer text = editor.getText();
            if (changed) {
                boolean vetoed = fireEndEdit(text);
                // A listener may have ended the edit itself; current is then null and false is
                // returned.
                if (current == null)
                    return false;
                if (vetoed) {
                    setCurCellEdit(target);
                    return false;
                }
                SheetActions action = getAction();
                // Empty text clears the cell rather than writing an empty entry.
                if (text.getLength() != 0) {
                    TextRuns runs = null;
                    if (editor.getInCell() != null)
                        runs = editor.getRuns();
                    // The array formula fills the first selected area; the first run's font then
                    // goes to the active cell if it differs.
                    if (asArrayFormula) {
                        if (wantsUndoableEdit())
                            undoEdit = SnapshotEdit.getRegionEdit(ssView, 0x4000005b);
                        O.TextFont font = null;
                        if (runs != null && runs.getNumFonts() > 0)
                            font = activeBook().newFont(runs.getFont(0));
                        ConstCellRange area = ssView.getSelection().getAreaConst(0);
                        action.enterArrayFormula(ssView, area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2(), text);
                        if (font != null) {
                            Cell cell = activeSheet().getCell(row, col);
                            if (cell != null && !cell.m_format.m_font.equals(font))
                                cell.setFont(font);
                        }
                    } else {
                        TextRuns runsCopy = null;
                        if (runs != null && runs.getNumFonts() > 0) {
                            runsCopy = new TextRuns();
                            runsCopy.copy(runs);
                        }
                        // When setEntry's result has bit 0x10 set, the cell's text runs are
                        // removed.
                        if ((ssView.getActiveCellRange().setEntry(text, runsCopy) & 0x10) != 0) {
                            Cell cell = activeSheet().getCell(row, col);
                            cell.setTextRuns(null);
                        }
                    }
                } else {
                    if (wantsUndoableEdit())
                        undoEdit = SnapshotEdit.getRegionEdit(ssView, 0x4000005b);
                    action.clearRange(row, col, row, col, false, (short) 11, (short) 6, false);
                }
                if (undoEdit != null)
                    fireUndoableEdit(undoEdit);
                return true;
            }
            // Unchanged text, including a commit with no change, ends as a cancel for the
            // listeners.
            fireCancelEdit();
            return true;
        } catch (CellException e) {
            // On an entry error editing continues with the message shown, and any undo snapshot is
            // discarded.
            editor.enterMode = false;
            setCurCellEdit(target);
            ssView.showError(e);
            target.requestFocus();
            if (undoEdit != null)
                undoEdit.die();
        } catch (OutOfMemoryError e) {
            ssView.showError(new CellException((short) 3));
        }
        return false;
    }

    void focusEditor() {
        if (ssView.isActive() && ssView.isFocus() && isEditing())
            editTarget.requestFocus();
    }

    Book activeBook() {
        return ssView.getBook();
    }

    Sheet activeSheet() {
        return ssView.getSheet();
    }

    PanePainter painterFor(int pane, int flags) {
        return ssView.getPainter(pane, flags);
    }

    PanePainter activePainter(int flags) {
        return painterFor(ssView.getActivePane(), flags);
    }

    PanePainter defaultPainter() {
        return activePainter(0);
    }

    /**
     * Sizer callback from the in-cell widget asking for bounds; the view lock is taken here and
     * released on each return path. Returns false when the bounds equal the last ones or there is
     * no in-cell widget.
     */
    public boolean sizeTextArea(O.Bounds bounds) {
        ssView.getLock();
        if (bounds.equals(editorBounds)) {
            boolean resized = false;
            ssView.releaseLock();
            return resized;
        }
        ssView.invalidateSelection();
        if (editor == null) {
            ssView.releaseLock();
            return false;
        }
        if (editor.getInCell() == null) {
            ssView.releaseLock();
            return false;
        }
        ConstCellPosition activeCell = editor.getState().selection.getActiveCellConst();
        int row1 = activeCell.getRow();
        int row2 = activeCell.getRow();
        int col1 = activeCell.getCol();
        int col2 = activeCell.getCol();
        CellRange merged = getSheet().getMergedCell(row1, col1);
        if (merged != null) {
            row1 = merged.getRow1();
            col1 = merged.getCol1();
            row2 = merged.getRow2();
            col2 = merged.getCol2();
        }
        boolean grow = true;
        int colLimit = getSheetViewInfo().getMaxCol();
        int rowLimit = getSheetViewInfo().getMaxRow();
        // widen the covered cell range until it contains the requested area
        while (grow) {
            // Each pass maps the current range, then adds at most one cell per side where the
            // request goes past it, within the sheet's maximum row and column. For example, a
            // request 30 pixels past the right edge adds one column, and the next pass stops. The
            // loop also stops when the range cannot be mapped.
            int mapped = 0;
            if (activeSheet().getSheetNumber() == editor.getState().sheetNumber)
                mapped = ssView.rangeToPixels(row1, col1, row2, col2, cellBounds);
            if (mapped != 1)
                break;
            cellBounds.inflate(2, 2);
            if (cellBounds.getHeight() < bounds.height)
                cellBounds.bottom = cellBounds.top + bounds.height;
            grow = false;
            if (bounds.x < cellBounds.left && col1 > 0) {
                grow = true;
                col1--;
            }
            if (bounds.y < cellBounds.top && row1 > 0) {
                grow = true;
                row1--;
            }
            if (bounds.x + bounds.width > cellBounds.right && col2 < colLimit) {
                grow = true;
                col2++;
            }
            if (bounds.y + bounds.height > cellBounds.bottom && row2 < rowLimit) {
                grow = true;
                row2++;
            }
        }
        bounds.x = cellBounds.left;
        bounds.y = cellBounds.top;
        bounds.width = cellBounds.right - cellBounds.left;
        bounds.height = cellBounds.bottom - cellBounds.top;
        // The final width is cut at the right edge of the active pane's painter.
        if (bounds.right() > defaultPainter().m_bounds.right)
            bounds.width = defaultPainter().m_bounds.right - bounds.x;
        editorBounds.setBounds(bounds);
        boolean resized = true;
        ssView.releaseLock();
        return resized;
    }

    public void update(CI.TextWidget source, int kind, int start, int end) {
        // Selection events swallowed by the view are ignored; a font change in the edit widget
        // triggers a view update.
        if (ssView.m_bInEatSelectionChanged)
            return;
        if (ssView.getEditInfo() != null) {
            CellTextArea textArea = ssView.getEditInfo().getMFTextArea();
            if (textArea != null && textArea.isFontChanged())
                ssView.fireViewUpdate();
        }
    }

    /**
     * Renaming a sheet tab: the book must not forbid it. The dialog repeats after each error until
     * a name is accepted or the dialog is cancelled with null.
     */
    protected void onDblClickTab(final int tabIndex) {
        if (activeBook().isProhibited(0x80000000)) {
            ssView.showError(new ProtectionException(ProtectionException.eBookIsProtected));
            return;
        }
        do {
            BI.TextBuffer tabText = new BI.TextBuffer();
            ssView.getTabModel().getTabText(tabIndex, tabText);
            String name;
            if ((name = ssView.getAdapter().editText(EG.getResources(ssView.getGroup(), ssView.getAdapter().getUILocale()).getString(0x40000047), tabText.toString(), 1, 40, -1, -1)) == null)
                return;
            try {
                SnapshotEdit edit = wantsUndoableEdit() ? SnapshotEdit.getNonCellEdit(ssView, 0x4000004b, true) : null;
                ssView.setTabText(tabIndex, name);
                fireUndoableEdit(edit);
                return;
            } catch (CellException e) {
                ssView.showError(e);
            }
        } while (true);
    }

    /**
     * The undo snapshot is taken before the action runs; any Throwable from it is shown instead of
     * propagating.
     */
    private void runTabAction(final int undoDescID, final TabAction action) {
        if (activeBook().isProhibited(0x80000000))
            ssView.showError(new ProtectionException(ProtectionException.eBookIsProtected));
        else
            try {
                SnapshotEdit edit = wantsUndoableEdit() ? SnapshotEdit.getGlobalEdit(ssView, undoDescID) : null;
                action.run();
                fireUndoableEdit(edit);
            } catch (Throwable throwable) {
                ssView.showError(throwable);
            }
    }

    protected void onMoveTabs(final int insertAt) {
        runTabAction(0x40000048, new TabAction() {

            public void run()
                    throws CellException {
                // The sheet is remembered before moving, so it stays the one shown afterwards.
                Sheet sheet = getSheet();
                getBook().moveSheet(insertAt, getSSView().getBookViewInfo().getAPI());
                // the moved sheet stays the one shown, alone selected
                getBookViewInfo().setSheetsSelected(new boolean[0]);
                getSSView().setSheet(sheet);
            }
        });
    }

    protected void onCopyTabs(final int insertAt) {
        runTabAction(0x40000049, new TabAction() {

            public void run()
                    throws CellException {
                getBook().copySheet(insertAt, getSSView().getBookViewInfo().getAPI());
                // the first copy is the sheet shown, alone selected
                getBookViewInfo().setSheetsSelected(new boolean[0]);
                // Clamped to the last index. For example, insertAt 5 in a book that has 4 sheets
                // after copying shows sheet 3.
                getSSView().setSheet(getBook().getSheet(Math.min(insertAt, getBook().getSheetCount() - 1)));
            }
        });
    }

    protected void onNewTab() {
        runTabAction(0x4000004a, new TabAction() {

            public void run()
                    throws CellException {
                // The new sheet is added at the end and shown.
                getBook().setNumSheets(getBook().getSheetCount() + 1);
                getSSView().setSheet(getBook().getSheet(getBook().getSheetCount() - 1));
                getSSView().ensureVisibleTab(getBook().getSheetCount());
            }
        });
    }

    protected String getNewTabText() {
        // The label uses the same resource as the undo description of onNewTab.
        return EG.getResources(getSSView().getGroup()).getString(0x4000004a);
    }

    protected ContextMenu.EContext getTabMenuContext() {
        return ContextMenuPlaces.eContextSheetTabs;
    }

    public void endEditTextbox(boolean commit) {
        // Text box editing is handled wholly by textboxController; these methods forward to it.
        textboxController.endEdit(commit);
    }

    public CellTextArea getEditTextboxArea() {
        return textboxController.getMFTextArea();
    }

    public boolean isEditTextbox(ShapeText textbox) {
        return textboxController.isEditing(textbox);
    }

    public boolean isEditTextbox(CI.Widget source) {
        return textboxController.isEditing(source);
    }

    public void setEditTextboxBounds(O.Rect bounds) {
        textboxController.setEditorBounds(bounds);
    }

    public void startEditTextbox(ShapeText textbox, O.Rect bounds) {
        textboxController.startEdit(textbox, bounds);
    }

    SelectionState captureSelection() {
        return new SelectionState();
    }

    static Class _mthclass$(String className) {
        try {
            // Loads a class by name; on failure the stack trace is printed and null is returned.
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Work that runTabAction runs between taking the undo snapshot and firing it.
     */
    private interface TabAction {
        void run() throws CellException;
    }

    /**
     * Where an edit began: the cell selection, the selected sheets and the sheet number, plus a
     * flag for the switch back.
     */
    class SelectionState {
        /**
         * True only while commitEditState switches back to the starting sheet, so commitEdit
         * ignores that switch.
         */
        private boolean restoring;
        private PaneSelection selection;
        private boolean[] sheetsSelected;
        private int sheetNumber;

        @Override
        public String toString() {
            return super.toString();
        }

        private SelectionState() {
            // The snapshot selection belongs to this controller's sheet view info.
            selection = new PaneSelection(SheetController.this.getSheetViewInfo());
        }
    }

}
