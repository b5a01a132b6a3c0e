/*
 * Presents the active sheet of a Book in up to four panes, each laid out and drawn by one of four
 * PanePainter objects, with an edit bar, scrollbars, sheet tabs, a drawing overlay and a
 * validation drop-down added on top. Book changes reach modified(), which does some invalidation
 * at once and ORs the rest into pending flags and row, column and sheet bounds that
 * flushPendingUpdates applies during updateGUI. updateGUI also moves the edit target when
 * activation changes and fires the selection, view and modified events to view listeners. Any code
 * that measures or paints must run inside a beginPanePaint/endPanePaint pair; the pairs share a
 * nesting depth and one device context (paintDC), and the autofit, scrolling, hit-testing and
 * printing code all goes through them. Splits and frozen panes are kept in the SheetViewInfo, and
 * layoutPanes turns them into pane rectangles, with pane 3 always at the top left and always
 * visible.
 */
package R;

import BI.Group;

import M.D_2;
import M.BookView;

import O.DisplayPreferences;
import O.DeviceContext;
import O.TextRuns;

import S.Shape;
import S.DrawingUndo;
import S.ShapeSelection;

import com.mirafen.CellException;
import com.mirafen.GRObject;

import java.util.Arrays;

public final class SheetView extends BookView implements BookListener
{
    /**
     * Scratch bounds for the edit bar, refilled from getOuterRect or super.getClientRect by
     * layoutView and updateEditBarLayout before each use.
     */
    private transient O.Bounds editBarRect;
    /**
     * Shared scratch rectangle for paint, the invalidate helpers, repaintAfterScroll and
     * getDefaultFCChartClientAnchor; its contents last only until the next method that fills it.
     */
    private transient O.Rect tempRect;
    transient O.Region ROWS;
    transient O.Region S;
    /**
     * Scratch strips used only by paneContentsMoved for the areas a pixel copy leaves uncovered.
     */
    transient O.Rect uncoveredRowStrip;
    transient O.Rect uncoveredColStrip;
    /**
     * Filled by paneContentsMoved, which invalidates only the first rects entries it set on that
     * call.
     */
    transient O.Rect[] invalidRects;

    // set for copies made while saving undo
    private final boolean undoCopy;

    /**
     * Index 0 and 1 belong to the first and second vertical scrollbars, 2 and 3 to the horizontal
     * ones; modified() and scrollbarModelsChanged refresh all four together.
     */
    private ScrollbarModel[] scrollbarModels = new ScrollbarModel[4];
    /**
     * The index is the pane number: panes with equal bit 0 share their rows (setTopRow) and panes
     * with equal bit 1 share their columns (setLeftCol).
     */
    private PanePainter[] painters = {new PanePainter(0), new PanePainter(1), new PanePainter(2), new PanePainter(3)};
    /**
     * Device context of the open beginPanePaint pair, null when none is open; setColWidthAuto and
     * setRowHeightAuto test it to decide whether they must open a pair themselves.
     */
    private DeviceContext paintDC;
    /**
     * True only when the outermost beginPanePaint fetched the DC with getDC, so the outermost
     * endPanePaint (or the failure path) must release it.
     */
    private boolean releaseDC;

    // painters need to be re-initialized
    boolean paintersInvalid = true;
    /**
     * Nesting depth of beginPanePaint calls; only the transitions from 0 to 1 and from 1 to 0 set
     * up and tear down the DC.
     */
    private int refreshDepth;

    // pending modifications
    private int pendingWhat;
    /**
     * OR of the hint values of every modified() call since the last flush.
     */
    private int pendingHint;
    /**
     * In modified() the first bounds only shrink and the last bounds only grow;
     * flushPendingUpdates resets them past any real index so the next call replaces them.
     */
    private int pendingFirstSheet;
    private int pendingFirstRow;
    private int pendingFirstCol;
    private int pendingLastSheet;
    private int pendingLastRow;
    private int pendingLastCol;

    /**
     * Adapter handed to the drawing layer; fromClientView casts back to it, so only ClientViewImpl
     * instances may be passed there.
     */
    private final SheetView.ClientViewImpl clientView = new SheetView.ClientViewImpl(this);

    // scrolling control
    private boolean checkScrollDirty = true;
    /**
     * Re-entry guard for the immediate-work block of modified(); scrollbarChanged also drops
     * events while it is set.
     */
    public boolean m_bInModified;
    /**
     * Re-entry guard for the 0x100 selection-reset branch of modified().
     */
    public boolean m_bInEatSelectionChanged;

    // set while updateGUI runs
    boolean inUpdateGUI;
    /**
     * While this hold is set, scrollbarChanged ignores every scrollbar event.
     */
    BI.HoldFlag scrollEventsHeld = new BI.HoldFlag();
    /**
     * Set by invalidateSelection and updateShowSelections, read by invalidateSelectionIfDirty, and
     * cleared by clearSelectionDirty in updateGUI and in unsplit paneContentsMoved.
     */
    transient boolean selectionDirty;
    /**
     * Makes the next updateGUI fire selectionChanged once; set by sheetViewInfoChanged and by a
     * failed commit in modified().
     */
    transient boolean selectionChangePending;
    /**
     * Makes the next updateGUI fire viewChanged once, on the first pane whose painting pair opens;
     * set by initRepaint and setSheet.
     */
    transient boolean viewChangePending;
    /**
     * Set by invalidateLayout and consumed by checkFrozenLayout, which keeps it set while a frozen
     * pane still has a scroll pending.
     */
    transient boolean paneLayoutPending;

    // hyperlink found by isHyperlink
    private String hyperlinkLink = null;
    /**
     * followHyperlink() with no arguments reuses these, so it follows whatever the last successful
     * isHyperlink call found.
     */
    private String hyperlinkToolTip = null;
    private int hyperlinkType = -1;
    private int hyperlinkRow;
    private int hyperlinkCol;

    transient int[] L_3 = new int[2];

    // view listeners
    private int m_nViewListenerCount;
    /**
     * Growable listener array; only the first m_nViewListenerCount slots are in use and the rest
     * are kept null.
     */
    private ViewListener[] m_aViewListeners = new ViewListener[2];

    private int scrollCount = 0;
    /**
     * In scroll mode, scroll events 8 and 9 turn each whole 10 of scrollAccum into one step of
     * page size and leave the remainder here.
     */
    private int scrollAccum = 0;
    public boolean m_bInScrollMode = false;
    /**
     * x and y of the scroll anchor; invalidateScrollAnchor repaints a 13-pixel margin around it
     * while m_bInScrollMode is set.
     */
    private int[] scrollAnchor = new int[2];
    /**
     * Pane forced for auto scrolling; -1 means getScrollingPane falls back to the active pane
     * (frozen panes ignore it).
     */
    public int m_nAutoScrollPane = -1;
    /**
     * Created on demand by layoutView once a controller exists, the client area is non-empty and
     * the book view info shows the edit bar.
     */
    transient EditBar editBar;
    private EditInfo editInfo;
    /**
     * Book modified count at the last fireModified, so flushModifiedEvents fires only when the
     * count has moved.
     */
    transient long notifiedModifiedCount;
    private Object bookModel = null;
    private TabModelImpl tabModel = new TabModelImpl();
    /**
     * Book whose sheets are shown; setBook replaces it and destroy clears it after the controller
     * has finished editing.
     */
    protected Book shownBook;

    // client area and pane rectangles
    private O.Bounds clientRect;
    /**
     * One rectangle per pane, filled by layoutPanes; panes hidden by the current split get cleared
     * rectangles.
     */
    private O.Bounds[] paneRects = new O.Bounds[4];

    // cached for update
    private boolean wasActive;
    /**
     * Cached by updateScrollAxes; checkScroll may set them to true for the current pointer, and
     * they keep that value until invalidateCheckScroll marks them dirty.
     */
    private boolean canScrollY;
    private boolean canScrollX;

    // drawing layer
    private S.DrawingView drawingView;

    // pivot range layer
    private V.PivotRangeView pivotRangeView;
    /**
     * Result of updateShowSelections; a change sets selectionDirty and repaints each visible
     * pane's selection.
     */
    transient boolean showSelections;
    /**
     * When set and showing the same sheet, modified() copies this view's sheet or book view info
     * into it and notifies it.
     */
    public SheetView m_parentInfoView;

    /**
     * Created lazily by getBookViewInfo; setBook drops it when the book changes so the next access
     * builds one for the new book.
     */
    private BookViewInfo bookViewInfo;
    /**
     * True while a validation or control drop-down list is open; handleValidationListKey routes
     * every key to the list while it is set.
     */
    boolean listShown = false;
    // the view of the drop-down control clicked last; it takes the list keys until the selection moves
    DropDown.View dropDown;

    public SheetView(Book book, M.ViewAdapter adapter)
    {
        // When no book is given, the superclass receives a new Book. The lock is then held from
        // getModel() until the end of this constructor.
        super(book != null ? book : new Book(), adapter);
        painters = new PanePainter[]{new PanePainter(0), new PanePainter(1), new PanePainter(2), new PanePainter(3)};

        // The second flag makes a model read and write the lower pane's top row or the right
        // pane's left column instead of the first pane's.
        setScrollbarModel(vScrollbars[0],
                scrollbarModels[0] = new ScrollbarModel(true, false));
        setScrollbarModel(vScrollbars[1],
                scrollbarModels[1] = new ScrollbarModel(true, true));
        setScrollbarModel(hScrollbars[0],
                scrollbarModels[2] = new ScrollbarModel(false, false));
        setScrollbarModel(hScrollbars[1],
                scrollbarModels[3] = new ScrollbarModel(false, true));

        setTabModel(tabModel);
        // A view built directly is never an undo snapshot, so updateGUI and invalidateAll do their
        // full work.
        undoCopy = false;

        boolean locked = false;

        if (book == null)
        {
            book = (Book) getModel();
            book.getLock();
            locked = true;
        }
        // Set before createRects and getBookViewInfo, which read the book through getBook().
        shownBook = book;

        // The scratch and pane rectangles must exist before any layout or invalidation reads them.
        createRects();
        // Marks the selection dirty and a view change pending, so the first updateGUI repaints
        // selections and fires viewChanged.
        initRepaint();

        // A book with no sheets gets its BookViewInfo later, on the first call of getBookViewInfo.
        if (book.getSheetCount() > 0)
        {
            getBookViewInfo();
        }
        book.addBookListener(this);
        // Starting from the current count means flushModifiedEvents only reports modifications
        // made after the view was built.
        notifiedModifiedCount = book.getModifiedCount();

        if (locked)
        {
            releaseLock();
        }
    }

    protected SheetView(SheetView source, BI.CopyContext info)
    {
        // Fields are filled afterwards by copyFields through the copy protocol.
        super(source, info);

        setTabModel(tabModel);
        // An undo snapshot skips its own GUI updates and invalidation (see updateGUI and
        // invalidateAll).
        undoCopy = (info != null && info.isUndoSave());
    }

    private void setScrollbarModel(CI.ScrollbarWidget scrollbar, ScrollbarModel model)
    {
        // An absent scrollbar widget simply gets no model.
        if (scrollbar != null)
        {
            scrollbar.setScrollbarModel(model);
        }
    }

    @Override
    protected BI.InstanceCopyable newCopy(BI.CopyContext info)
    {
        // The new view is empty here; copyFields fills it from this view.
        return new SheetView(this, info);
    }

    @Override
    protected void copyFields(BI.Copyable source, BI.CopyContext info)
    {
        SheetView copySource = (SheetView) source;
        shownBook = (Book) IA.clone(copySource.shownBook, info);
        clientRect = (O.Bounds) IA.clone(copySource.clientRect, info);
        paneRects = (O.Bounds[]) IA.clone(copySource.paneRects, info);
        wasActive = copySource.wasActive;
        canScrollY = copySource.canScrollY;
        canScrollX = copySource.canScrollX;
        drawingView = (S.DrawingView) IA.clone(copySource.drawingView, info);
        // The pivot range view and the flags are taken over as they are, while the book,
        // rectangles, drawing view and book view info go through IA.clone.
        pivotRangeView = copySource.pivotRangeView;
        showSelections = copySource.showSelections;
        super.copyFields(source, info);
        // The parent view is mapped to its copy in the same context rather than cloned.
        m_parentInfoView = (SheetView) IA.getDstCopy(copySource.m_parentInfoView, info);
        bookViewInfo = (BookViewInfo) IA.clone(copySource.bookViewInfo, info);

        // Forces full layout and repaint of the copy, except for undo snapshots, where
        // invalidateAll does nothing.
        invalidateAll();
    }

    public S.ClientView getClientView()
    {
        return clientView;
    }

    public static SheetView fromClientView(D_2 view)
    {
        // Throws ClassCastException for any view that is not a ClientViewImpl.
        return ((SheetView.ClientViewImpl) view).getView();
    }

    // creates the drawing overlay when the book has drawings
    @Override
    public void createOverlaysForPrinter()
    {
        ensureDrawingView();
    }

    private void ensureDrawingView()
    {
        // A drawing view is built only when the book has a drawing group and none exists yet.
        if (!hasDrawingView() && shownBook.hasDrawingGroup())
        {
            getDrawingView();
        }
    }

    private boolean hasDrawingView()
    {
        return drawingView != null;
    }

    public S.DrawingView getDrawingView()
    {
        // Built once; later calls return the same instance until bookInited clears it.
        if (drawingView == null)
        {
            // make sure book has been inited
            if (getSheet() == null)
            {
                // With no active sheet yet, the view info is rebuilt first so the drawing view is
                // created against a valid sheet.
                invalidateView();
                getBookViewInfo();
            }

            drawingView = new S.DrawingView(shownBook.getDrawingGroupImpl(), getClientView());

            // Only a SheetController can supply a drawing controller; any other controller leaves
            // the drawing view without one.
            if (viewController != null && viewController instanceof SheetController)
            {
                drawingView.setController(((SheetController) viewController).createDrawingController());
            }
            // Layer 1 is the slot bookInited removes.
            addOverlay(1, drawingView);
        }
        return drawingView;
    }

    private void checkPivotRangeView()
    {
        // Nothing is checked until the book is inited and the active sheet has pivot ranges.
        if (shownBook.isInited())
        {
            Sheet sheet = getSheet();

            if (pivotRangeView == null && sheet != null && sheet.getPivotRangeCount() > 0)
            {
                getPivotRangeView();
            }
        }
    }

    public boolean hasPivotRangeView()
    {
        checkPivotRangeView();
        return pivotRangeView != null;
    }

    public V.PivotRangeView getPivotRangeView()
    {
        if (pivotRangeView == null)
        {
            // pivot range views are not created by this view
        }
        return pivotRangeView;
    }

    @Override
    public void getLock()
    {
        // The view's lock is the group's lock, which the scrollbar models and the client view also
        // use.
        getGroup().getLock();
    }

    @Override
    public void releaseLock()
    {
        getGroup().releaseLock();
    }

    public O.Palette createPalette()
    {
        return new O.Palette();
    }

    public O.ViewTextLayout createTextLayout()
    {
        return viewAdapter.createTextLayout();
    }

    public void startRecalc()
    {
        // Invalidates the painted cells of every pane through endEdit(false); endRecalc does the
        // same with true, limiting it to formula cells.
        endEdit(false);
    }

    public void endClipboard()
    {
        M.ClipboardAdapter clipboardAdapter = getAdapter().getClipboardAdapter();

        if (clipboardAdapter != null)
        {
            // Does nothing when the adapter has no clipboard adapter.
            clipboardAdapter.clearContents();
        }
    }

    public void endRecalc(boolean cancel)
    {
        endEdit(true);
    }

    /**
     * A stop refuses the entry; a warning keeps it on Yes, an information on OK. A refused entry
     * cancels the edit, so the active cell stays.
     */
    public short validationFailed(Sheet sheet, int row, int col, short style, BI.TextBuffer msg, BI.TextBuffer caption)
    {
        // A null message or caption falls back to the default text and no title.
        String text = msg != null ? msg.toString() : "The entry is not one of the cell's list.";
        String title = caption != null ? caption.toString() : null;
        int answer = messageBox(text, title, style == DataValidation.eStop ? (short) 1 : style == DataValidation.eWarning ? (short) 12 : (short) 3);
        // A stop always reaches the cancel below; a warning or information entry is kept only for
        // answers 4 and 1, every other answer cancels.
        if (style != DataValidation.eStop && (answer == 4 || answer == 1))
            return DataValidation.eInfo;
        ((SheetController) getController()).cancelEdit();
        return DataValidation.eStop;
    }

    @Override
    public void destroy()
    {
        // The listener is removed first so no book events arrive during teardown. shownBook is cleared
        // only after the controller has ended editing.
        shownBook.removeBookListener(this);

        if (bookViewInfo != null)
        {
            // Sheet view infos are dropped before the controller ends editing and before shownBook
            // is cleared.
            bookViewInfo.dropSheetViewInfos();
        }

        SheetController controller = (SheetController) getController();

        if (controller != null)
        {
            controller.endEdit(false, false);
            controller.cancelFormatPaint();

            if (editBar != null)
            {
                editBar.destroy();
            }
        }
        shownBook = null;

        // The superclass is torn down last, after every use of shownBook and the controller here.
        super.destroy();
    }

    public void bookInited()
    {
        // After a book reinitialization the drawing selection and overlay are dropped, so
        // getDrawingView builds a new overlay on the next call.
        getSelection().destroyDrawingSelection();

        removeOverlay(1);
        drawingView = null;
    }

    public void bookUpdate(boolean recalcOnly) throws InterruptedException
    {
    }

    /**
     * Applies what modified() accumulated: bit 0x800 repaints the selection, bit 0x40000 the tab
     * view, then exactly one of a painter rebuild, a size reset or a row-band repaint runs before
     * the pending state is reset.
     */
    private void flushPendingUpdates()
    {
        SheetController controller = (SheetController) getController();

        if (pendingWhat != 0)
        {
            if ((pendingWhat & 0x800) != 0)
            {
                invalidateSelection();
            }

            // Format painting survives only when the pending bits are exactly 8 or none; any other
            // bit cancels it.
            if (controller != null && (pendingWhat & ~8) != 0)
            {
                controller.cancelFormatPaint();
            }

            if ((pendingWhat & 0x40000) != 0)
            {
                invalidateTabView();
            }

            // A painter rebuild covers size changes and row repaints, so those branches are tried
            // only when bits 0xf are clear.
            if ((pendingWhat & 0xf) != 0)
            {
                invalidatePainters();
            }
            else if ((pendingHint & 0xc) != 0)
            {
                // Hint 8 resets the column sizes and hint 4 the row sizes of all four painters,
                // after which the whole view is repainted.
                for (int i = 0; i < 4; i++)
                {
                    if ((pendingHint & 8) != 0)
                    {
                        painters[i].m_colList.sizesChanged();
                    }

                    if ((pendingHint & 4) != 0)
                    {
                        painters[i].m_rowList.sizesChanged();
                    }
                }
                invalidate();
            }
            else if ((pendingWhat & 0xe0) != 0 && getSheet() != null)
            {
                int sheetNumber = getSheet().getSheetNumber();

                // Rows are repainted only when the active sheet lies inside the pending sheet
                // range; hint 0x10 makes the band start at x 0 so row headings repaint too.
                if (sheetNumber >= pendingFirstSheet && sheetNumber <= pendingLastSheet)
                {
                    invalidateRows(pendingFirstRow, pendingLastRow, (pendingHint & 0x10) != 0);
                }
            }
            // The bounds are reset to values the next call's min and max always replace; for
            // example a later call for rows 5 to 9 leaves pendingFirstRow 5 and pendingLastRow 9.
            pendingWhat = 0;
            pendingHint = 0;
            pendingFirstSheet = 32768;
            pendingLastSheet = -2;
            pendingFirstRow = 1048576;
            pendingLastRow = -2;
            pendingFirstCol = 16384;
            pendingLastCol = -2;
        }
    }

    @Override
    public void updateGUI()
    {
        // Undo copies and nested calls only run the superclass update. inUpdateGUI stays set for
        // the whole body, which makes scrollbarChanged ignore scrollbar events while it runs.
        if (undoCopy)
        {
            // copies made for undo are not updated
            super.updateGUI();
        }
        else if (inUpdateGUI)
        {
            // already updating
            super.updateGUI();
        }
        else
        {
            inUpdateGUI = true;
            super.updateGUI();

            SheetController controller = (SheetController) getController();
            // Pending modifications are applied before the activation, edit and pane work below
            // reads view state.
            flushPendingUpdates();

            boolean active = isActive();

            // Becoming active points the controller at an editor, becoming inactive drops a
            // current target that is not the editor itself, and both cases refocus the editor.
            if (wasActive != active)
            {
                wasActive = active;

                if (active)
                {
                    CellEdit ce;

                    if (controller != null && (ce = controller.editor) != null)
                    {
                        SheetView otherView = ce.getEditingView();

                        // When another view is editing a formula, this controller's current target
                        // becomes that view's editor.
                        if (otherView != null && otherView != this &&
                                otherView.getController() != null &&
                                ((SheetController) otherView.getController()).editController().isFormula())
                        {
                            controller.current = ((SheetController) otherView.getController()).editor;
                        }
                        else if (controller.current != null)
                        {
                            // The edit bar is chosen only when the editor targets it and the
                            // controller's editor has one; otherwise the in-cell editor is used.
                            controller.setCurCellEdit((ce.isEditBarTarget() &&
                                    controller.editor.editBar != null)
                                    ? ce.editBar
                                    : ce.getInCell());
                        }
                    }
                }
                else if (controller != null && controller.current != controller.editor)
                {
                    controller.current = null;
                }

                if (controller != null)
                {
                    controller.focusEditor();
                }
            }

            // A selection change recorded by modified() (the selectionChangePending flag) is reported to listeners
            // once, here.
            if (selectionChangePending)
            {
                fireSelectionChanged();
                selectionChangePending = false;
            }
            // May set selectionDirty and schedule another update when selection visibility changed
            // with activation.
            updateShowSelections();

            if (editBar != null)
            {
                editBar.update();
            }

            if (controller != null)
            {
                controller.flushPendingEdit();
            }

            // Read once, so layoutEditWidget runs only when the pane that fires viewChanged is the
            // active one.
            int activePane = getSheetViewInfo().getActivePane();

            // Every pane for which beginPanePaint returns true must be closed with endPanePaint(i). The viewChangePending flag makes
            // listeners receive viewChanged only once, on the first pane painted after a sheet or
            // layout change.
            for (int i = 0; i < 4; i++)
            {
                if (isVisiblePane(i) && beginPanePaint(i, null, 127))
                {
                    if (viewChangePending)
                    {
                        fireViewChanged();

                        if (controller != null &&
                                i == activePane)
                        {
                            controller.layoutEditWidget();
                        }
                        viewChangePending = false;
                    }
                    endPanePaint(i);
                }
            }
            // Only chart sheets hand the scrollbars to painter 0's chart scroller.
            attachChartScrollbars();

            // selectionDirty is cleared only after every visible pane has been handled, so each
            // pane sees the same value.
            for (int i = 0; i < 4; i++)
            {
                if (isVisiblePane(i))
                {
                    invalidateSelectionIfDirty(i);
                }
            }

            clearSelectionDirty();

            // A second flush applies modifications recorded by the steps above before listeners
            // get viewUpdate.
            flushPendingUpdates();
            // Fires modified to listeners only if the book's modified count changed since the last
            // report.
            flushModifiedEvents();
            fireViewUpdate();
            inUpdateGUI = false;

            Book book = getBook();
            book.getCalcEngine().checkInvokeLater(book);

            // The superclass update runs both before and after this view's own work.
            // checkInvokeLater is only reached once inUpdateGUI has been cleared.
            super.updateGUI();
        }
    }

    private boolean hasBookViewInfo()
    {
        return bookViewInfo != null;
    }

    public void modified(int what, int hint)
    {
        // The defaults lower the first bounds but leave the last bounds at -2 after a flush, so
        // the sheet range stays empty and the row-band branch of flushPendingUpdates never runs
        // for this form alone.
        modified(what, hint, 16384, 100000, 16384, -2, -2, -2);
    }

    /**
     * Without a BookViewInfo only the pending state is accumulated; with one, the parent view is
     * synchronized, some bits are acted on at once, and then the bits are ORed into the pending
     * state for updateGUI.
     */
    public void modified(int what, int hint, int firstSheet, int firstRow, int firstCol, int lastSheet, int lastRow,
                         int lastCol)
    {
        if (hasBookViewInfo())
        {
            if (m_parentInfoView != null)
            {
                if (getSheet() == m_parentInfoView.getSheet())
                {
                    // Only hint 0 calls are forwarded, and the forwarded call to the parent again
                    // uses hint 0.
                    if (hint == 0)
                    {
                        // What value 8 copies the sheet view info; otherwise bits 0x40002 copy the
                        // book view info when both views show the same book.
                        if (what == 8 &&
                                getSheet() == m_parentInfoView.getSheet())
                        {
                            // propagate the sheet view info to the parent view
                            m_parentInfoView.getSheetViewInfo().copy(getSheetViewInfo());
                            m_parentInfoView.modified(what, 0);
                        }
                        else if ((what & 0x40002) != 0 &&
                                getBook() == m_parentInfoView.getBook())
                        {
                            // propagate the book view info to the parent view
                            m_parentInfoView.getBookViewInfo().copy(getBookViewInfo());
                            m_parentInfoView.modified(what, 0);
                        }
                    }
                }
            }

            if ((what & 0x20000) != 0)
            {
                invalidateTabs();
            }

            if ((what & 0x4000) != 0)
            {
                invalidateLayout();
            }

            if ((what & 0x1000) != 0)
            {
                drawingScaleChanged();
            }

            // Bit 0x100 reduces every pane's selection to cells, repaints it and tries to commit
            // the edit; a commit that fails leaves selectionChangePending for updateGUI.
            if ((what & 0x100) != 0)
            {
                if (!m_bInEatSelectionChanged)
                {
                    m_bInEatSelectionChanged = true;

                    for (int i = 0; i < 4; i++)
                    {
                        if (getSheetViewInfo() != null)
                        {
                            getSheetViewInfo().getSelection(i).selectCellsOnly();
                        }
                    }
                    invalidateSelection();

                    SheetController controller = (SheetController) getController();

                    if (controller != null && !controller.commitEdit())
                    {
                        selectionChangePending = true;
                    }
                    m_bInEatSelectionChanged = false;
                }
                // The bit is removed, so 0x100 never reaches pendingWhat; for example what 0x104
                // leaves only 0x4.
                what &= ~0x100;
            }

            // A call that arrives while this block runs still has its bits ORed into the pending
            // state below, but does no immediate work.
            if (!m_bInModified)
            {
                m_bInModified = true;

                if ((what & 0x40000) != 0)
                {
                    invalidateTabView();
                }

                if ((what & 0x1000f) != 0)
                {
                    // Hint 0x80 marks the sheet view info as changed, which also invalidates
                    // painters and layout.
                    if ((hint & 0x80) != 0)
                    {
                        sheetViewInfoChanged();
                    }

                    if (shownBook != null && shownBook.getSheetCount() > 0)
                    {
                        // What bit 1 reloads the book onto its headless active sheet; what bit 4
                        // with hint bits 0x300 scrolls the tabs to the active sheet.
                        if ((what & 1) != 0)
                        {
                            setBook(shownBook, true, shownBook.getHeadlessBookViewInfo().getActiveSheet(), true);
                        }

                        if ((what & 4) != 0 &&
                                (hint & 0x300) != 0)
                        {
                            ensureVisibleTab(getBookViewInfo().getActiveSheetIndex());
                        }
                        // Bits 1 and 4 are handled here and kept out of pendingWhat; for example
                        // what 0x7 leaves 0x2 to accumulate.
                        what &= ~5;
                    }

                    if ((hint & 0x40) != 0)
                    {
                        invalidateView();
                    }

                    if ((what & 2) != 0)
                    {
                        updateEditBarLayout();
                    }

                    // Bits 2 or 8 refresh all four scrollbar models.
                    if ((what & 0xa) != 0)
                    {
                        for (int i = 0; i < 4; i++)
                        {
                            scrollbarModels[i].changed();
                        }
                    }

                    // Bit 0x10000 removes deleted shapes from each pane's selection.
                    if ((what & 0x10000) != 0)
                    {
                        for (int i = 0; i < 4; i++)
                        {
                            getSelection(i).dropRemovedShapes();
                        }
                    }
                    // Any call reaching this point invalidates the painters, whichever of bits
                    // 0x1000f it carried.
                    invalidatePainters();
                }
                // An update is scheduled for every call that enters this block, whatever its bits.
                updateGUILater();
                m_bInModified = false;
            }
        }
        // Bits and bounds are merged even without a BookViewInfo, so nothing is lost before the
        // view info exists.
        pendingWhat |= what;
        pendingHint |= hint;

        if (firstSheet < pendingFirstSheet)
        {
            pendingFirstSheet = firstSheet;
        }

        if (firstRow < pendingFirstRow)
        {
            pendingFirstRow = firstRow;
        }

        if (firstCol < pendingFirstCol)
        {
            pendingFirstCol = firstCol;
        }

        if (lastSheet > pendingLastSheet)
        {
            pendingLastSheet = lastSheet;
        }

        if (lastRow > pendingLastRow)
        {
            pendingLastRow = lastRow;
        }

        if (lastCol > pendingLastCol)
        {
            pendingLastCol = lastCol;
        }
    }

    public void addViewListener(ViewListener listener)
    {
        // Capacity doubles when full, 2 to 4 to 8; the same listener may be added more than once
        // and is then called once per registration.
        if (m_nViewListenerCount == m_aViewListeners.length)
        {
            ViewListener newList[] = new ViewListener[m_aViewListeners.length * 2];
            System.arraycopy(m_aViewListeners, 0, newList, 0, m_nViewListenerCount);
            m_aViewListeners = newList;
        }
        m_aViewListeners[m_nViewListenerCount++] = listener;
    }

    public void removeViewListener(ViewListener listener)
    {
        int newCount = 0;

        // Removes every occurrence of the listener by identity and compacts the rest in order.
        for (int i = 0; i < m_nViewListenerCount; i++)
        {
            if (m_aViewListeners[i] != listener)
            {
                m_aViewListeners[newCount++] = m_aViewListeners[i];
            }
        }

        // Vacated slots are set to null so the array holds no removed listeners.
        for (int i = newCount; i < m_nViewListenerCount; i++)
        {
            m_aViewListeners[i] = null;
        }
        m_nViewListenerCount = newCount;
    }

    // notifies listeners of a view update
    void fireViewUpdate()
    {
        // Listeners are called in registration order; the same order holds for every fire method.
        for (int i = 0; i < m_nViewListenerCount; i++)
        {
            m_aViewListeners[i].viewUpdate();
        }
    }

    public void objectValueChanged(GRObject object)
    {
    }

    // notifies listeners of a selection change
    void fireSelectionChanged()
    {
        for (int i = 0; i < m_nViewListenerCount; i++)
        {
            m_aViewListeners[i].selectionChanged();
        }
    }

    // notifies listeners of a view change
    void fireViewChanged()
    {
        for (int i = 0; i < m_nViewListenerCount; i++)
        {
            m_aViewListeners[i].viewChanged();
        }
    }

    // notifies listeners of a modification
    void fireModified()
    {
        for (int i = 0; i < m_nViewListenerCount; i++)
        {
            m_aViewListeners[i].modified();
        }
    }

    public int getLeftCol()
    {
        return getLeftCol(getSheetViewInfo().getActivePane());
    }

    public int getLeftCol(int pane)
    {
        // Until the painters are re-initialized the value comes from the SheetViewInfo, afterwards
        // from the painter's first laid column.
        return paintersInvalid ? getSheetViewInfo().getLeftColInPane(pane) : painters[pane].getFirstCol();
    }

    public void setLeftCol(int col)
    {
        setLeftCol(getSheetViewInfo().getActivePane(), col);
    }

    public void setLeftCol(int pane, int col)
    {
        // The SheetViewInfo may adjust the column, so when it reports a change the value actually
        // stored is read back.
        boolean changedCol = getSheetViewInfo().setLeftColInPane(pane, col);

        if (changedCol)
        {
            col = getSheetViewInfo().getLeftColInPane(pane);
        }

        if (!paintersInvalid)
        {
            for (int i = 0; i < 4; i++)
            {
                // Only painters whose bit 1 equals the pane's move; for pane 3 those are painters
                // 1 and 3, for pane 0 painters 0 and 2.
                if ((i & 2) != (pane & 2))
                {
                    continue;
                }

                // A painter is moved even at the same first column while any column scroll is
                // pending, which isColScrollPending also reports whenever needsLayout is set.
                if (painters[i].getFirstCol() != col || isColScrollPending())
                {
                    painters[i].m_colList.scrollToLast = false;
                    painters[i].m_colList.setFirst(col);
                    changedCol = true;
                }
            }
        }

        if (changedCol)
        {
            invalidateAll();
        }
        // Runs whether or not anything moved, so unsplit panes stay aligned with the one that was
        // set.
        getSheetViewInfo().alignUnsplitPanes();
    }

    public int getTopRow()
    {
        return getTopRow(getSheetViewInfo().getActivePane());
    }

    public int getTopRow(int pane)
    {
        return paintersInvalid
               ? getSheetViewInfo().getTopRowInPane(pane)
               : painters[pane].getFirstRow();
    }

    public void setTopRow(int row)
    {
        setTopRow(getSheetViewInfo().getActivePane(), row);
    }

    public void setTopRow(int pane, int row)
    {
        // As in setLeftCol, a row adjusted by the SheetViewInfo is read back before the painters
        // are moved.
        boolean changedRow = getSheetViewInfo().setTopRowInPane(pane, row);

        if (changedRow)
        {
            row = getSheetViewInfo().getTopRowInPane(pane);
        }

        if (!paintersInvalid)
        {
            for (int i = 0; i < 4; i++)
            {
                // Only painters whose bit 0 equals the pane's move; for pane 2 those are painters
                // 0 and 2.
                if ((i & 1) != (pane & 1))
                {
                    continue;
                }

                if (painters[i].getFirstRow() != row || isRowScrollPending())
                {
                    painters[i].m_rowList.scrollToLast = false;

                    painters[i].m_rowList.setFirst(row);
                    changedRow = true;
                }
            }
        }

        if (changedRow)
        {
            invalidateAll();
        }
        getSheetViewInfo().alignUnsplitPanes();
    }

    // begins painting of a pane; must be matched by endPanePaint(pane) when it returns true
    boolean beginPanePaint(int pane, DeviceContext dc, int layout)
    {
        // Counts nesting. Only the outermost call (depth 1) acquires a DC and prepares the
        // painter; inner calls return true as soon as the painter exists. On failure the depth is
        // undone and false is returned, so callers must not call endPanePaint(pane) in that case.
        refreshDepth++;
        PanePainter painter;

        // Fails with the depth restored when repainting is off or getPainter yields no painter,
        // for example when there is no active sheet.
        if (isRepaint() && (painter = getPainter(pane, 0)) != null)
        {
            if (refreshDepth == 1)
            {
                // With no DC supplied, the component DC is used and marked for release in endPanePaint(pane).
                // When none is available, an S.MeasuringContext on the group stands in and nothing needs
                // releasing.
                if (dc == null)
                {
                    dc = getDC();

                    if (dc != null)
                    {
                        releaseDC = true;
                    }
                    else
                    {
                        dc = new S.MeasuringContext(getGroup());
                    }
                }

                try
                {
                    if (dc == null)
                    {
                        dc = getDC();
                    }
                    painter.setDC(dc);
                }
                catch (Throwable t)
                {
                    if (releaseDC)
                    {
                        release(dc);
                        releaseDC = false;
                    }
                    refreshDepth--;
                    return false;
                }
                paintDC = dc;

                try
                {
                    // Layout bit 0x10 runs checkLayout before the painter lays out.
                    if ((layout & 0x10) != 0)
                    {
                        checkLayout();
                    }

                    if ((layout & 8) != 0)
                    {
                        // force auto row heights
                        Sheet sheet = getSheet();

                        // Layout bit 8 refits the rows the sheet has marked for auto height;
                        // paintDC is already set, so setRowHeightAuto measures with this DC
                        // instead of opening its own pair.
                        if (sheet.m_nAutoHeightFirst <= sheet.m_nAutoHeightLast)
                        {
                            try
                            {
                                // Refits columns 0 to 16383 with minDefault and autoOnly both
                                // true; any failure is swallowed so painting still goes on, and
                                // the marked range is then left as it was.
                                setRowHeightAuto(sheet.m_nAutoHeightFirst, 0,
                                        sheet.m_nAutoHeightLast, 16383,
                                        true, true);
                                sheet.clearAutoHeightRows();
                            }
                            catch (Throwable e)
                            {
                                // ignore
                            }
                        }
                    }
                    // The painter is fetched again after checkLayout and the row refit, which may
                    // have invalidated and re-initialized the painters.
                    PanePainter current = getPainter(pane, 0);
                    current.setDC(dc);
                    current.layout(layout);
                }
                catch (Throwable t)
                {
                    // endPanePaint undoes this call's depth and releases a fetched DC before false
                    // is returned.
                    endPanePaint(pane);
                    return false;
                }
            }
            return true;
        }
        refreshDepth--;
        return false;
    }

    void endPanePaint(int pane)
    {
        // Closes one beginPanePaint(pane, ...) call. Only the outermost close finishes the painter and releases
        // a DC that beginPanePaint fetched itself.
        if (--refreshDepth == 0)
        {
            getPainter(pane, 0).dropDC();

            if (releaseDC)
            {
                release(paintDC);
                releaseDC = false;
            }
            // Clearing paintDC tells the autofit methods that no pair is open any more.
            paintDC = null;
        }
    }

    public boolean setColumnWidthAuto(Sheet sheet, int firstRow,
                                      int firstCol,
                                      int lastRow,
                                      int lastCol,
                                      boolean resetWidths) throws CellException
    {
        // Always reports true; the cells are measured without the attention filter.
        setColWidthAuto(sheet, firstRow, firstCol, lastRow, lastCol, resetWidths, false);

        return true;
    }

    /**
     * Set the column width using the size of the text in the cells.
     */
    public void setColWidthAuto(int firstRow,
                                int firstCol,
                                int lastRow,
                                int lastCol,
                                boolean resetWidths) throws CellException
    {
        setColWidthAuto(getSheet(), firstRow, firstCol, lastRow, lastCol, resetWidths, false);
    }

    // sets the width of the columns to accomodate the text in the cells
    public void setColumnWidthAuto(Sheet sheet,
                                   Range rng) throws CellException
    {
        // Cells of the range are flagged, measured with attentionOnly true so only flagged cells
        // count, and unflagged again afterwards.
        sheet.setAttentionFlag(rng, true);

        // The range is clipped to the sheet's used area; resetWidths is requested only when the
        // range spans rows 0 to 1048575.
        int lastRow = L.DecimalMath.min(sheet.getLastRow(), rng.getRow2());
        int lastCol = L.DecimalMath.min(sheet.getLastCol(), rng.getCol2());
        setColWidthAuto(sheet, rng.getRow1(), rng.getCol1(), lastRow, lastCol,
                rng.getRow1() == 0 && rng.getRow2() == 1048575, true);
        sheet.setAttentionFlag(rng, false);
    }

    /**
     * Sets each column from firstRow/col to lastRow/lastCol to its widest measured text: each
     * cell's formatted value is measured by drawText with its font, then borders are added, the
     * pixels are converted to the book's width unit, and the maximum plus cstWidth is stored.
     * Columns where nothing was measured keep their width unless resetWidths already set them to
     * the default.
     */
    public void setColWidthAuto(Sheet sheet, int firstRow,
                                int col,
                                int lastRow,
                                int lastCol,
                                boolean resetWidths,
                                boolean attentionOnly) throws CellException
    {
        // Makes sure the BookViewInfo exists before getSheetViewInfo(sheet) asks the sheet for its
        // view info.
        getBookViewInfo();
        SheetViewInfo sheetViewInfo = getSheetViewInfo(sheet);
        boolean releasePainter = false;

        // Opens a painter only if none is open; a non-null paintDC means a caller is already
        // inside a beginPanePaint/endPanePaint pair. If the pane cannot be opened, nothing is measured.
        if (paintDC == null)
        {
            // Layout bit 8 lets the pair refit pending row heights before the column measurements
            // read the row heights.
            if (!beginPanePaint(sheetViewInfo.getActivePane(), null, 8))
            {
                return;
            }
            releasePainter = true;
        }

        try
        {
            Book book = sheet.m_book;
            Group group = book.m_group;

            book.checkRecalc(true);
            boolean widthChanged = resetWidths;
            // All sizes come from the active pane's painter, whatever pane the sheet is scrolled
            // in.
            AxisSizes cols = painters[sheetViewInfo.getActivePane()].m_colSizes;
            AxisSizes rows = painters[sheetViewInfo.getActivePane()].m_rowSizes;
            int scale = sheetViewInfo.getScale();
            int logPixelsY = paintDC.getLogPixelsY();
            int lockCol = col;
            // lock the cols while measuring
            sheet.lockSizes(false, true, 0, lockCol);

            try
            {
                // backup the current col widths
                int firstCol = col;
                // Widths are saved before resetWidths, so each cell's measuring rectangle uses the
                // column's width from before the reset.
                int[] oldWidths = new int[lastCol - col + 1];

                for (int i = 0; i < oldWidths.length; i++)
                {
                    oldWidths[i] = cols.sizeOf(col + i);
                }

                if (resetWidths)
                {
                    sheet.m_colInfo.setSize(col, lastCol, sheet.m_colInfo.getDefaultSize(), true, false);
                }

                int charWidth = cols.digitWidth;

                O.Rect aRect = null;
                CellFormat oldFormat = null;
                BI.ValueFormat formatter = null;
                TextRuns attributedText = null;
                BI.FormattedText cell = new BI.FormattedText();
                // 182 is added to every measured width when the column is written. Where the book keeps
                // column widths in twips, it is first converted through device2TwipsY, using the
                // character width and the view scale.
                double cstWidth = 182.0;

                if (book.m_bColWidthInTwips)
                {
                    cstWidth = paintDC.device2TwipsY(182.0 * charWidth * 100.0 / (256.0 * scale));
                }

                for (; col <= lastCol; col++)
                {
                    CellWalker iter = new CellWalker(sheet, firstRow, col, lastRow, col);
                    // a whole column also measures the column text
                    boolean useColText = firstRow == 0 && lastRow == 1048575;

                    // A whole-column request measures the column text first even for a column with
                    // no cells; otherwise a column whose walker finds no first cell is skipped.
                    if (useColText || iter.getFirst())
                    {
                        int maxWidth = -1;

                        while (true)
                        {
                            // With attentionOnly, unflagged cells are passed over; when the walker
                            // runs out on such a cell the column's width is still written below.
                            if (attentionOnly && !iter.m_cell.needsAttention())
                            {
                                if (iter.getNext())
                                {
                                    continue;
                                }
                            }
                            else
                            {
                                CellFormat cellFormat = useColText ? sheet.m_colHeadingFormat : iter.m_cell.getFormat();
                                int rowHeight = rows.sizeOf(iter.m_nRow);
                                int colWidth = oldWidths[col - firstCol];
                                // Cells in hidden rows (height 0) and cells merged across more
                                // than one column do not count.
                                boolean mergedCell = cellFormat.m_bMergeCells &&
                                        sheet.getMergedCell(iter.m_nRow, col).getNrCols() > 1;

                                if (rowHeight > 0 && !mergedCell)
                                {
                                    // The font and formatter are set only when the format object
                                    // changes, so consecutive cells with the same format share the
                                    // previous setup.
                                    if (cellFormat != oldFormat)
                                    {
                                        oldFormat = cellFormat;
                                        formatter = cellFormat.m_valueFormat;
                                        attributedText = useColText ? null : iter.m_cell.getTextRuns();
                                        O.TextFont font = cellFormat.m_font;
                                        paintDC.setFont(font, scale, logPixelsY);
                                    }

                                    boolean needsFormating = false;
                                    short orient = oldFormat.m_eOrientation;

                                    if (useColText)
                                    {
                                        // Column text is always measured unrotated and with a
                                        // fresh format.
                                        orient = 0;
                                        cell.resetFormat();
                                        String cText = sheet.getColText(col);
                                        needsFormating = (cText != null);

                                        if (needsFormating)
                                        {
                                            cell.init(cText);
                                        }
                                    }
                                    else if (!iter.m_cell.isEmpty())
                                    {
                                        // The formatter reports whether the cell produced any text
                                        // to measure.
                                        needsFormating = formatter.format(group, iter.m_cell, cell);
                                    }

                                    if (needsFormating)
                                    {
                                        int newWidth = 0;

                                        if (!useColText)
                                        {
                                            // Zero numbers are measured as empty text when the
                                            // sheet view hides zero values.
                                            if (iter.m_cell.isNumber() &&
                                                    !sheetViewInfo.isShowZeroValues() && iter.m_cell.isZero())
                                            {
                                                cell.resetFormat();
                                            }

                                            // For unrotated text without text runs, the width of
                                            // every character in m_spaceChars is added to the
                                            // drawn width.
                                            if (orient == 0 &&
                                                    attributedText == null)
                                            {
                                                for (int j = 0; j < cell.m_nSpaceChars; j++)
                                                {
                                                    newWidth += paintDC.getTextWidth(cell.m_spaceChars[j].m_cChar);
                                                }
                                            }
                                        }

                                        if (aRect == null)
                                        {
                                            aRect = new O.Rect();
                                        }

                                        // The rectangle starts at the saved column width minus
                                        // three points' worth of pixels and the row height minus
                                        // 1; after drawText, aRect.right is taken as the text's
                                        // width.
                                        aRect.set(0, 0, colWidth - 3 * paintDC.getPixelsPerPointX(), rowHeight - 1);
                                        long style = orient != 0
                                                     ? 0x1000L | DeviceContext.getRotationValue(orient)
                                                     : 32768L;

                                        // Text cells and column text get style bit 0x100 when the
                                        // format wraps, the text has a line break, or the
                                        // horizontal alignment is 5.
                                        if ((useColText || iter.m_cell.isText()) &&
                                                (oldFormat.m_bWrap ||
                                                cell.findCRLF(0) >= 0 ||
                                                oldFormat.getHorizontalAlignment() == 5))
                                        {
                                            style |= 0x100L;
                                        }
                                        paintDC.drawText(cell, aRect, style, attributedText);
                                        int width = newWidth + (aRect.right + paintDC.getTextDescent());

                                        CellDecoration border =
                                                sheet.getCellDecoration(iter.m_nRow, iter.m_nCol);

                                        if (border != null)
                                        {
                                            // Border twips become pixels at 1440 twips per inch,
                                            // rounded; a 30-twip border at 96 pixels per inch adds
                                            // 2 pixels.
                                            width += (int) ((double) border.getWidth() * paintDC.getLogPixelsY() / 1440.0 + 0.5);
                                        }

                                        // Where the book keeps column widths in twips, they are
                                        // twips unscaled to 100%: 64 px at
                                        // 96 pixels per inch is 960 twips, and at scale 200 that
                                        // becomes 480. Otherwise the unit is 1/256 of charWidth,
                                        // so 70 px with a charWidth of 7 gives 2560.
                                        if (book.m_bColWidthInTwips)
                                        {
                                            newWidth = width * 1440 / paintDC.getLogPixelsX();

                                            if (scale != 100)
                                            {
                                                newWidth = (int) (newWidth * 100.0 / scale + 0.5);
                                            }
                                        }
                                        else
                                        {
                                            newWidth = (int) (width * 256.0 / charWidth + 0.5);
                                        }

                                        // Widths are capped at 65280 in either unit.
                                        if (newWidth > 65280)
                                        {
                                            newWidth = 65280;
                                        }

                                        if (maxWidth == -1 || newWidth > maxWidth)
                                        {
                                            maxWidth = newWidth;
                                        }
                                    }
                                }

                                if (!useColText)
                                {
                                    if (iter.getNext())
                                    {
                                        continue;
                                    }
                                }
                                else
                                {
                                    // column text measured, continue with the cells
                                    useColText = false;

                                    if (iter.getFirst())
                                    {
                                        continue;
                                    }
                                }
                            }

                            // Only a column where something was measured is written, at maxWidth
                            // plus cstWidth rounded; in character units a maxWidth of 2560 is
                            // stored as 2742.
                            if (maxWidth != -1)
                            {
                                widthChanged = true;
                                sheet.m_colInfo.setSize(col, col, (int) (maxWidth + cstWidth + 0.5), false, false);
                            }
                            break;
                        }
                    }
                }
            }
            finally
            {
                // unlock the cols
                sheet.unlockSizes(false, true, 0, lockCol);

                // A single modification covering the whole sheet is sent with what 64 and hint 8
                // (the hint that resets column sizes in flushPendingUpdates), and all rows are
                // marked for auto height so their heights can be refit to the new widths.
                if (widthChanged)
                {
                    book.holdModified();

                    try
                    {
                        book.notifyModified(64, 8, sheet.getSheetNumber(), 0, 0,
                                sheet.getSheetNumber(), 1048575, 16383);
                        sheet.markAutoHeightRows(0, 1048575);
                    }
                    finally
                    {
                        book.releaseModified();
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Every exception, including a CellException, comes out wrapped in a new
            // CellException; the painting pair is still closed by the finally below.
            throw new CellException(e);
        }
        finally
        {
            if (releasePainter)
            {
                endPanePaint(sheetViewInfo.getActivePane());
            }
        }
    }

    int getScreenResolutionX()
    {
        // Resolution comes from the group's display preferences, not from the device context.
        return DisplayPreferences.getPreferences(getGroup()).getScreenResolutionX();
    }

    int getScreenResolutionY()
    {
        return DisplayPreferences.getPreferences(getGroup()).getScreenResolutionY();
    }

    public void setRowHeightAuto(int firstRow, int firstCol,
                                 int lastRow, int lastCol,
                                 boolean minDefault, boolean autoOnly) throws CellException
    {
        setRowHeightAuto(getSheet(), firstRow, firstCol, lastRow, lastCol, minDefault, autoOnly);
    }

    public boolean setRowHeightAuto(Sheet sheet, int firstRow, int firstCol, int lastRow, int lastCol,
                                    boolean minDefault) throws CellException
    {
        // Always reports true and measures every row regardless of its auto-size flag match rule
        // with autoOnly false.
        setRowHeightAuto(sheet, firstRow, firstCol, lastRow, lastCol, minDefault, false);
        return true;
    }

    /**
     * Sets row heights from row to lastRow to fit their tallest content: each row's cells are
     * measured from right to left with their own fonts, wrapped, rotated and rich text through
     * drawText. The result is converted to twips, unscaled, raised to the minimum and written in
     * runs of equal height, with one notification at the end if any row changed.
     */
    public void setRowHeightAuto(Sheet sheet, int row, int firstCol,
                                 int lastRow, int lastCol,
                                 boolean minDefault, boolean autoOnly) throws CellException
    {
        // The active pane comes from the sheet's headless view info, while the scale below comes
        // from this view's active sheet.
        SheetViewInfo sheetViewInfo =
                sheet.getHeadlessSheetViewInfo();
        boolean releasePainter = false;

        if (paintDC == null)
        {
            if (!beginPanePaint(sheetViewInfo.getActivePane(),
                    null, 0))
            {
                return;
            }
            releasePainter = true;
        }
        AxisSizes cols =
                painters[sheetViewInfo.getActivePane()].m_colSizes;

        int first = row;
        sheet.lockSizes(true, false, first, 0);

        try
        {
            Book book =
                    sheet.m_book;

            O.Rect aRect = null;
            int scale = getSheetViewInfo().getScale();
            boolean needsNotify = false;
            int defaultHeight = sheet.m_rowInfo.getDefaultSize();
            int maxFontHeight = 0;
            int logPixelsY = paintDC.getLogPixelsY();
            RowColRun colInfo;

            // tallest font of the column formats
            for (int col = firstCol; col <= lastCol; col = colInfo.getLastRC() + 1)
            {
                colInfo = sheet.m_colInfo.getInfo(col);
                O.TextFont font = colInfo.getFormat().getFont();
                paintDC.setFont(font, scale, logPixelsY);
                int textHeight = paintDC.getTextHeight();

                if (textHeight > maxFontHeight)
                {
                    maxFontHeight = textHeight;
                }
            }
            // Tallest font plus one pixel, in twips, unscaled: a 15-pixel font at 96 pixels per
            // inch and scale 100 gives 240, and at scale 200 gives 120.
            int minHeight = (((maxFontHeight + 1) * 1440 + logPixelsY / 2) / logPixelsY * 100 + scale / 2) / scale;
            O.TextFont oldFont = null;
            CellFormat oldFormat = null;
            BI.ValueFormat formatter = null;
            BI.FormattedText cellText = new BI.FormattedText();
            int runStart = row;
            int runHeight = -1;
            // Rows past the last data row, clipped to lastRow, have no cells and can be skipped in
            // blocks.
            int lastDataRow = sheet.getRow2();

            if (lastDataRow > lastRow)
            {
                lastDataRow = lastRow;
            }

            while (row <= lastRow)
            {
                int maxHeight = 0;
                RowColRun rowInfo =
                        sheet.m_rowInfo.getInfo(row);
                SheetRow currentRow = null;

                measure:
                {
                    // hidden rows keep height 0
                    if (!rowInfo.m_bHidden)
                    {
                        // A row is measured only when its auto-size flag equals autoOnly; visible
                        // rows that are not measured keep their current size, hidden rows get 0.
                        if (autoOnly == rowInfo.m_bAutoSize)
                        {
                            currentRow = sheet.getRow(row);
                            // A row without cells starts at -1, so its walk ends at once with only
                            // the row format's font height counted.
                            int col = currentRow != null ? currentRow.getLastCol() : -1;

                            if (col > lastCol)
                            {
                                col = lastCol;
                            }
                            CellFormat cellFormat = rowInfo.getFormat();
                            int colWidth = cols.defaultSize();
                            Cell sgvCell = null;

                            // measure the cells of the row from right to left
                            while (true)
                            {
                                if (cellFormat != oldFormat)
                                {
                                    oldFormat = cellFormat;
                                    formatter = oldFormat.m_valueFormat;
                                    O.TextFont newFont = oldFormat.m_font;

                                    if (newFont != oldFont)
                                    {
                                        oldFont = newFont;
                                        paintDC.setFont(newFont, scale, logPixelsY);
                                    }
                                }
                                CellRange mergedArea = null;

                                // Merged cells count only when the merge spans one row and this is
                                // its first column; the rest of the merge's width is added below.
                                if (colWidth > 0 && (!oldFormat.m_bMergeCells ||
                                        (mergedArea = sheet.getMergedCell(row, col + 1)).getNrRows() == 1 &&
                                        mergedArea.getCol1() == col + 1))
                                {
                                    // A plain cell counts as one line of the current font plus one
                                    // pixel.
                                    int newHeight = paintDC.getTextHeight() + 1;

                                    if (sgvCell != null)
                                    {
                                        TextRuns attributedText = sgvCell.getTextRuns();
                                        short orient = oldFormat.m_eOrientation;
                                        boolean wrap = sgvCell.isText() &&
                                                (oldFormat.m_bWrap ||
                                                sgvCell.m_text.findCRLF(0) >= 0 ||
                                                oldFormat.getHorizontalAlignment() == 5);

                                        // Only wrapped, rotated or rich-text cells are measured
                                        // through drawText, into a zero-height rectangle whose
                                        // bottom grows with the text.
                                        if ((wrap || orient != 0 || attributedText != null) &&
                                                formatter.format(book.m_group, (BI.CellValue) sgvCell, cellText))
                                        {
                                            if (aRect == null)
                                            {
                                                aRect = new O.Rect();
                                            }
                                            aRect.set(0, 0, colWidth - 4, 0);

                                            // Alignment 1 with an indent moves the left edge by
                                            // the indent times the average character width.
                                            if (oldFormat.getHorizontalAlignment() == 1 &&
                                                    oldFormat.getIndent() != 0)
                                            {
                                                aRect.left += paintDC.getAverageCharWidth() * oldFormat.getIndent();
                                            }

                                            if (oldFormat.m_bMergeCells)
                                            {
                                                int mergedCol = mergedArea.getCol1();

                                                while (true)
                                                {
                                                    mergedCol++;

                                                    if (mergedCol > mergedArea.getCol2())
                                                    {
                                                        break;
                                                    }
                                                    aRect.right += cols.sizeOf(mergedCol);
                                                }
                                            }

                                            if (aRect.right > 0)
                                            {
                                                long style = 16384L;

                                                if (wrap)
                                                {
                                                    style |= 0x100L;
                                                }

                                                if (orient != 0)
                                                {
                                                    style |= DeviceContext.getRotationValue(orient);
                                                }

                                                paintDC.drawText(cellText, aRect, style, attributedText);

                                                if (aRect.bottom + 1 > newHeight)
                                                {
                                                    newHeight = aRect.bottom + 1;
                                                }
                                            }
                                        }
                                    }

                                    if (newHeight > maxHeight)
                                    {
                                        maxHeight = newHeight;
                                    }
                                }
                                Cell[] cells;
                                int current;

                                // move to the next non-empty cell on the left
                                do
                                {
                                    // Once the walk passes firstCol the row is finished: a border
                                    // taller than the text counts, the result is capped at 28800
                                    // pixels, and the value is converted to twips with the screen
                                    // resolution from DisplayPreferences.
                                    if (col < firstCol)
                                    {
                                        CellDecoration border = sheet.getCellDecoration(row, col);

                                        if (border != null)
                                        {
                                            int borderHeight =
                                                    (int) ((double) border.getHeight() * paintDC.getLogPixelsY() / 1440.0 + 0.5);

                                            if (borderHeight > maxHeight)
                                            {
                                                maxHeight = borderHeight;
                                            }
                                        }

                                        if (maxHeight > 28800)
                                        {
                                            maxHeight = 28800;
                                        }
                                        // pixels to twips
                                        maxHeight = (maxHeight * 1440 + getScreenResolutionY() / 2) / getScreenResolutionY();

                                        // apply view scaling
                                        if (scale != 100)
                                        {
                                            maxHeight = (int) (maxHeight * 100.0 / scale + 0.5);
                                        }

                                        if (maxHeight < minHeight)
                                        {
                                            maxHeight = minHeight;
                                        }

                                        if (minDefault && maxHeight < defaultHeight)
                                        {
                                            maxHeight = defaultHeight;
                                        }
                                        break measure;
                                    }
                                    cells = currentRow.m_cells;
                                    current = col;
                                    col = current - 1;
                                }
                                while ((sgvCell = cells[current]) == null);
                                cellFormat = sgvCell.getFormat();
                                colWidth = cols.sizeOf(col + 1);
                            }
                        }
                        // Reached only for a visible row whose auto-size flag does not match
                        // autoOnly, since a measured row leaves the block through break measure.
                        maxHeight = rowInfo.getSize();
                    }
                }
                boolean skipped = false;

                // runHeight is the height pending for rows runStart to row - 1; a different height
                // writes that run, and a new run starts only when a visible row's height differs
                // from its current height.
                if (runHeight != maxHeight)
                {
                    // a new height starts, write the previous run
                    if (runHeight != -1)
                    {
                        sheet.m_rowInfo.setSize(runStart, row - 1, runHeight, sheet.m_rowInfo.m_bDefaultAuto && autoOnly, autoOnly);
                        runHeight = -1;
                    }

                    if (!rowInfo.m_bHidden && maxHeight != sheet.getRowHeight(row))
                    {
                        needsNotify = true;
                        runHeight = maxHeight;
                        runStart = row;
                    }

                    // Rows without data are passed over within their row-info block while the next
                    // row is empty too, and past the last data row the walk jumps to the block's
                    // end.
                    if (currentRow == null)
                    {
                        // skip rows without data
                        int lastRC = rowInfo.getLastRC();

                        if (autoOnly != rowInfo.m_bAutoSize)
                        {
                            row = lastRC;
                        }

                        while (row < lastRC)
                        {
                            if (row > lastDataRow)
                            {
                                row = lastRC;
                            }
                            else if (sheet.getRow(row + 1) != null)
                            {
                                break;
                            }
                            row++;
                            skipped = true;
                        }
                    }
                }
                else if (row > lastDataRow)
                {
                    row = rowInfo.getLastRC();
                }

                if (!skipped)
                {
                    row++;
                }
            }

            // The final run ends one row before the loop index, clipped to lastRow; with autoOnly
            // it ends before a trailing block whose rows are not auto sized.
            if (runHeight != -1)
            {
                if (--row > lastRow)
                {
                    row = lastRow;
                }

                if (autoOnly)
                {
                    RowColRun rowInfo = sheet.m_rowInfo.getInfo(row);

                    if (!rowInfo.m_bAutoSize)
                    {
                        row = rowInfo.getFirstRC() - 1;
                    }
                }
                sheet.m_rowInfo.setSize(runStart, row, runHeight, sheet.m_rowInfo.m_bDefaultAuto && autoOnly,
                        autoOnly);
            }

            // Hint 4 is the bit that flushPendingUpdates turns into m_rowList.sizesChanged, and
            // the whole sheet is reported once.
            if (needsNotify)
            {
                book.holdModified();
                book.notifyModified(32, 4, sheet.getSheetNumber(), 0, 0,
                        sheet.getSheetNumber(), 1048575, 16383);
                book.releaseModified();
            }
        }
        finally
        {
            sheet.unlockSizes(true, false, first, 0);

            if (releasePainter)
            {
                endPanePaint(sheetViewInfo.getActivePane());
            }
        }
    }

    @Override
    public void setController(M.ViewController controller)
    {
        super.setController(controller);

        // The drawing and pivot range views get controllers from a SheetController, and any other
        // controller leaves them with none.
        if (controller instanceof SheetController)
        {
            SheetController sheetController = (SheetController) controller;

            if (hasDrawingView())
            {
                drawingView.setController(
                        sheetController.createDrawingController());
            }

            if (hasPivotRangeView())
            {
                pivotRangeView.setController(
                        sheetController.createPivotRangeController());
            }
        }
        else
        {
            if (hasDrawingView())
            {
                drawingView.setController(null);
            }

            if (hasPivotRangeView())
            {
                pivotRangeView.setController(null);
            }
        }
    }

    public void copyAll(SheetView source) throws CellException
    {
        if (this != source)
        {
            // Copying onto itself or from a view of the same book does nothing.
            if (shownBook != null && shownBook != source.shownBook)
            {
                try
                {
                    shownBook.copyAll(source.shownBook);
                    getBookViewInfo();
                }
                catch (OutOfMemoryError memErr)
                {
                    // After an out-of-memory error the book is reinitialized with initBook before
                    // the error is rethrown.
                    shownBook.initBook();
                    throw memErr;
                }
            }
        }
    }

    private void createRects()
    {
        // All scratch and layout rectangles are allocated once here and then reused in place.
        editBarRect = new O.Bounds();
        tempRect = new O.Rect();
        uncoveredRowStrip = new O.Rect();
        uncoveredColStrip = new O.Rect();
        clientRect = new O.Bounds();

        for (int i = 0; i < 4; i++)
        {
            paneRects[i] = new O.Bounds();
        }
        invalidRects = new O.Rect[4];

        for (int i = 0; i < 4; i++)
        {
            invalidRects[i] = new O.Rect();
        }
        ROWS = new O.Region();
        S = new O.Region();
    }

    private void initRepaint()
    {
        selectionDirty = true;
        viewChangePending = true;
        setRepaint(true);
    }

    // adds the selected sheets to the range
    Range addSelectedSheets(Range rng)
    {
        rng.beginSheetRefresh();
        rng.clearSheets();
        BookViewInfo bvi =
                getBookViewInfo();

        for (int i = 0; i < shownBook.getSheetCount(); i++)
        {
            if (bvi.isSheetSelected(i))
            {
                rng.add(shownBook.getSheet(i));
            }
        }
        // The active sheet is always added after the selected sheets, even when it is not marked
        // as selected.
        rng.add(getSheet());
        rng.endSheetRefresh();

        return rng;
    }

    Range copySelectionTo(Range rng)
    {
        // Copies the active pane's selection.
        rng.copy(getSelection(), shownBook.getNullCopyInfo());

        return rng;
    }

    Range setToActiveCell(Range rng)
    {
        rng.clearAreas();
        // Only the first area of the active cell range is used.
        rng.add(getSelection().getActiveCellRange().getAreaConst(0));

        return rng;
    }

    Range initRange(Range rng, boolean doUndo,
         boolean addSheetsToRng, boolean useSelection, boolean useActiveCell)
    {
        // An undo adapter is attached only when doUndo is set and a controller exists.
        rng.setInfo(getController() != null && doUndo ? getController().getUndoAdapter() : null, this);

        // A selection takes precedence over the active cell when both flags are set.
        if (useSelection)
        {
            copySelectionTo(rng);
        }
        else if (useActiveCell)
        {
            setToActiveCell(rng);
        }

        if (addSheetsToRng)
        {
            addSelectedSheets(rng);
        }

        return rng;
    }

    public InternalRange getActiveCellRange()
    {
        // The undo adapter, this view and the selected sheets are attached before the API range is
        // taken.
        return initRange(getSheetViewInfo().getSelection().getActiveCellRange(),
                true, true, false, false).getRangeAPI();
    }

    public PaneSelection getSelection()
    {
        return getSheetViewInfo().getSelection();
    }

    public PaneSelection getSelection(int pane)
    {
        return getSheetViewInfo().getSelection(pane);
    }

    /**
     * Does the same as copySelectionTo followed by addSelectedSheets, allocating a range in the
     * group when null is passed.
     */
    public Range getSelectedRange(Range rng)
    {
        if (rng == null)
        {
            rng = new Range(getGroup());
        }

        rng.copy(getSelection(), shownBook.getNullCopyInfo());

        rng.beginSheetRefresh();
        BookViewInfo bvi = getBookViewInfo();

        for (int i = 0; i < shownBook.getSheetCount(); i++)
        {
            if (bvi.isSheetSelected(i))
            {
                rng.add(shownBook.getSheet(i));
            }
        }
        rng.add(getSheet());
        rng.endSheetRefresh();

        return rng;
    }

    M.Mouser getMouser()
    {
        M.ViewController controller = getController();

        return controller == null ? null : controller.getMouser();
    }

    void setAutoScrollPane(int pane)
    {
        m_nAutoScrollPane = pane;
    }

    void clearAutoScrollPane()
    {
        m_nAutoScrollPane = -1;
    }

    // pane used for auto scrolling
    int getScrollingPane()
    {
        SheetViewInfo svi = getSheetViewInfo();

        // Frozen panes pick the pane below and right of the frozen part: 0 with both splits, 1
        // with only an X split, 2 with only a Y split, matching setFrozen's choice.
        if (svi.isFrozenPanes())
        {
            return svi.isSplitX()
                   ? (svi.isSplitY() ? 0 : 1)
                   : 2;
        }
        return m_nAutoScrollPane < 0
               ? getActivePane()
               : m_nAutoScrollPane;
    }

    /**
     * layoutPanes puts panes 0 and 2 below a Y split and panes 0 and 1 right of an X split; these
     * helpers test those pane numbers as listed.
     */
    private boolean isLowerPane(int pane)
    {
        return (pane == 1 || pane == 3);
    }

    private boolean isUpperPane(int pane)
    {
        return (pane == 0 || pane == 2);
    }

    private boolean isRightPane(int pane)
    {
        return (pane == 2 || pane == 3);
    }

    private boolean isLeftPane(int pane)
    {
        return (pane == 0 || pane == 1);
    }

    private void updateScrollAxes()
    {
        if (checkScrollDirty)
        {
            SheetViewInfo svi = getSheetViewInfo();

            // With frozen panes an axis that is split cannot scroll; the result is cached until
            // invalidateCheckScroll.
            if (svi.isFrozenPanes())
            {
                canScrollY = !svi.isSplitY();
                canScrollX = !svi.isSplitX();
            }
            else
            {
                canScrollX = true;
                canScrollY = true;
            }
            checkScrollDirty = false;
        }
    }

    @Override
    public void invalidateCheckScroll()
    {
        checkScrollDirty = true;
    }

    @Override
    public void checkScroll(M.Mouser mouser, int x, int y)
    {
        int pane = getScrollingPane();
        updateScrollAxes();

        // On a frozen axis, auto scrolling is allowed when the active pane is 0 or 2 (or 0 or 1
        // for X), or the pointer is over such a pane.
        if (!canScrollY || !canScrollX)
        {
            int activePane = getActivePane();
            int pointPane = getPane(x, y);

            if (!canScrollY)
            {
                canScrollY = isUpperPane(activePane) ||
                        (isLowerPane(activePane) && isUpperPane(pointPane));
            }

            if (!canScrollX)
            {
                canScrollX = isLeftPane(activePane) ||
                        (isRightPane(activePane) && isLeftPane(pointPane));
            }
        }
        PanePainter painter = getPainter(pane, 0);

        if (painter != null)
        {
            // Scrolls back (event 1) when the pointer is at or before the first cell edge and
            // forward (event 0) at or past the painter's bounds; the pane's bit decides which pair
            // of panes scrolls.
            if (canScrollX &&
                    mouser.isScrollX())
            {
                if (x <= painter.m_colList.beforeCells)
                {
                    handleScrollEvent(false, (pane & 2) == 0, 1, 0, true);
                }
                else if (x >= painter.m_bounds.right)
                {
                    handleScrollEvent(false, (pane & 2) == 0, 0, 0, true);
                }
            }

            if (canScrollY &&
                    mouser.isScrollY())
            {
                if (y <= painter.m_rowList.beforeCells)
                {
                    handleScrollEvent(true, (pane & 1) == 0, 1, 0, true);
                }
                else if (y >= painter.m_bounds.bottom)
                {
                    handleScrollEvent(true, (pane & 1) == 0, 0, 0, true);
                }
            }
        }
    }

    @Override
    protected void getEdgeOffsets(O.Rect offset)
    {
        // Only the top is inset, by the edit bar's height while the bar exists and is shown.
        offset.bottom = 0;
        offset.right = 0;
        offset.left = 0;
        offset.top = editBar != null &&
                     getBookViewInfo().isShowEditBar()
                     ? editBar.getEditBarHeight()
                     : 0;
    }

    void handleScrollEvent(boolean vertical, boolean first, int event, int thumbPos, boolean doPaint)
    {
        // Scrolls by one step per event.
        handleScrollEvent(vertical, first, event, thumbPos, doPaint, 1);
    }

    /**
     * Moves the axis of the pair of panes that share it, two passes with one pane each: the new
     * position is worked out from the event and the axis, clamped to the reachable range, and
     * stored as a scroll target that repaintAfterScroll carries out.
     */
    void handleScrollEvent(boolean vertical, boolean first, int event, int thumbPos, boolean doPaint,
           int pageSize)
    {
        RowsOrColumns rc = vertical ? RowsOrColumns.ROWS : RowsOrColumns.COLUMNS;

        // Chart sheets scroll through painter 3's m_chartScroll, using the range of the first scrollbar of the
        // axis.
        if (isChartSheet())
        {
            // Chart sheets scroll the chart only, within the first scrollbar's minimum and maximum
            // less its visible amount.
            PanePainter painter = getPainter(3, 0);

            if (painter.canPaint())
            {
                CI.ScrollbarWidget values =
                        vertical ? vScrollbars[0] : hScrollbars[0];
                painter.m_chartScroll.scroll(vertical, event, thumbPos, pageSize,
                        values.getMinimum(), values.getMaximum() - values.getVisibleAmount());
            }
        }
        else
        {
            getSheetViewInfo();
            // Vertical with first starts at pane 2 then 0, vertical otherwise 3 then 1; horizontal
            // with first 1 then 0, otherwise 3 then 2.
            byte begin = first ? (byte) (vertical ? 2 : 1) : (byte) 3;

            for (int pass = 0; pass < 2; pass++)
            {
                PanePainter painter = getPainter(begin, 0);

                // A pane whose painter canPaint() is false is skipped, but it still uses up its pass.
                if (painter.canPaint())
                {
                    PaneAxis axis = vertical ? painter.m_rowList : painter.m_colList;

                    // The view is brought up to date first so the axis values below reflect the
                    // current layout.
                    if (getAdapter().isRepaint())
                    {
                        updateView();
                    }
                    int topSave = axis.getFirst();
                    int pos = topSave;

                    // firstPos is the first reachable index, lastPos the last in the sheet, bottom
                    // the last whole one shown.
                    int firstPos = axis.getFirstReachable();
                    int lastPos = axis.lastInSheet;
                    int bottom = axis.getLastWhole();

                    // position refers to the bottom of the view
                    int scrollTo = 0;

                    switch (event)
                    {
                        case 8:
                            // In scroll mode the step is taken from scrollAccum: 27 gives a page
                            // size of 2 and leaves 7.
                            if (m_bInScrollMode)
                            {
                                pageSize = 0;

                                while (scrollAccum >= 10)
                                {
                                    scrollAccum -= 10;
                                    pageSize++;
                                }
                            }
                            // fall through
                        case 0:
                            if (pageSize == 0)
                            {
                                pageSize = 1;
                            }

                            // At the end of the sheet the top moves by the page size; otherwise
                            // the target is the bottom plus the page size, aligned to the bottom,
                            // so with top 10 and bottom 30 index 31 becomes the last whole one.
                            if (bottom >= lastPos)
                            {
                                pos += pageSize;
                            }
                            else
                            {
                                pos = bottom + pageSize;
                                scrollTo = 1;
                            }
                            break;

                        case 9:
                            if (m_bInScrollMode)
                            {
                                pageSize = 0;

                                while (scrollAccum >= 10)
                                {
                                    scrollAccum -= 10;
                                    pageSize++;
                                }
                            }
                            // fall through
                        case 1:
                            if (pageSize == 0)
                            {
                                pageSize = 1;
                            }
                            // Moves the top back by the page size, at least 1.
                            pos -= pageSize;
                            break;

                        case 2:
                            // Pages forward: the index after the last whole one becomes the top.
                            pos = bottom + 1;
                            break;

                        case 3:
                            // Pages back: the index above the top becomes the last whole one.
                            pos--;
                            scrollTo = 1;
                            break;

                        case 4:
                        case 5:
                        {
                            Sheet sheet = getSheet();
                            // With first set the second bar of the axis is read, otherwise the
                            // first.
                            CI.ScrollbarWidget sb = vertical ? (first ? vScrollbars[1] : vScrollbars[0]) : (first ? hScrollbars[1] : hScrollbars[0]);

                            // While the thumb is dragged, a move forward onto a hidden index is
                            // refused when the index after the current top is visible, and a move
                            // backward onto a hidden index is ignored.
                            if (sb.getValueIsAdjusting())
                            {
                                if (thumbPos > pos)
                                {
                                    if (sheet.isRCHidden(rc, thumbPos - 1) &&
                                            !sheet.isRCHidden(rc, pos + 1))
                                    {
                                        break;
                                    }
                                    pos = thumbPos;
                                    break;
                                }

                                if (!sheet.isRCHidden(rc, thumbPos))
                                {
                                    pos = thumbPos;
                                }
                                break;
                            }
                            pos = thumbPos;
                            break;
                        }

                        default:
                            break;
                    }

                    // In scroll mode a change from a nonzero top repaints the scroll anchor.
                    if (m_bInScrollMode && pos != topSave && topSave != 0)
                    {
                        invalidateScrollAnchor();
                    }

                    // Below the reachable range the first reachable index becomes the top; past
                    // the sheet the last index becomes the bottom.
                    if (pos < firstPos)
                    {
                        pos = firstPos;
                        scrollTo = 0;
                    }
                    else if (pos > lastPos)
                    {
                        pos = lastPos;
                        scrollTo = 1;
                    }

                    // The target is set only if it differs from the current top, or from the
                    // bottom when aligning to the bottom.
                    if (pos != (scrollTo != 0 ? bottom : topSave))
                    {
                        axis.scrollTarget = pos;

                        if (scrollTo != 0)
                        {
                            axis.scrollToLast = true;
                        }
                        else
                        {
                            axis.scrollToFirst = true;
                        }

                        if (doPaint)
                        {
                            repaintAfterScroll(begin);
                        }
                    }
                }
                begin = first ? (byte) 0 : (byte) (vertical ? 1 : 2);
            }
        }
    }

    @Override
    public void scrollbarChanged(CI.ScrollbarWidget scrollbar, int event)
    {
        // Scrollbar events raised while updateGUI or modified() is running, or while scrollEventsHeld is set, are
        // ignored. This keeps model updates from feeding back into scrolling.
        if (inUpdateGUI || m_bInModified || scrollEventsHeld.isSet())
        {
            return;
        }
        // The first horizontal bar scrolls the pair right of the split only when frozen with an X
        // split, otherwise the pair containing pane 3; the same holds vertically with the Y split,
        // and second bars always scroll the first pair.
        int thumbPos = scrollbar.getValue();

        if (scrollbar == hScrollbars[0])
        {
            SheetViewInfo svi = getSheetViewInfo();
            handleScrollEvent(false, svi.isFrozenPanes() &&
                    svi.isSplitX(), event, thumbPos, true);
        }
        else if (scrollbar == hScrollbars[1])
        {
            handleScrollEvent(false, true, event, thumbPos, true);
        }
        else if (scrollbar == vScrollbars[0])
        {
            SheetViewInfo svi = getSheetViewInfo();
            handleScrollEvent(true, svi.isFrozenPanes() &&
                    svi.isSplitY(), event, thumbPos, true);
        }
        else if (scrollbar == vScrollbars[1])
        {
            handleScrollEvent(true, true, event, thumbPos, true);
        }
        else
        {
            super.scrollbarChanged(scrollbar, event);
        }
    }

    @Override
    public void scrollbarReleased(CI.ScrollbarWidget scrollbar)
    {
        // Marks every painter's axes as scrolled and schedules an update.
        invalidateScrollPos(true);
    }

    @Override
    public void onResize()
    {
        super.onResize();
        updateViewRect();
    }

    @Override
    public void onMove()
    {
        super.onMove();
        updateViewRect();
    }

    // stores the client rectangle in twips in the book view info
    private void updateViewRect()
    {
        try
        {
            getLock();
            // Pixels become twips at the screen resolution; at 96 pixels per inch a left edge of
            // 48 pixels is stored as 720; bookViewInfo must already exist here.
            int left = clientRect.x * 1440 / getScreenResolutionX();
            int top = clientRect.y * 1440 / getScreenResolutionY();

            bookViewInfo.setViewRect(left, top, left + clientRect.width * 1440 / getScreenResolutionX(),
                    top + clientRect.height * 1440 / getScreenResolutionY());

            if (editBar != null)
            {
                editBar.invalidateLayout();
            }
        }
        finally
        {
            releaseLock();
        }
    }

    public void saveViewInfo()
    {
        // Each sheet's view info for this view becomes its headless info, and the book's headless
        // info becomes this view's book view info.
        if (bookViewInfo != null)
        {
            for (int i = 0; i < shownBook.getSheetCount(); i++)
            {
                Sheet sheet =
                        shownBook.getSheetImpl(i);
                sheet.setHeadlessSheetViewInfo(sheet.getViewInfo(bookViewInfo));
            }
            shownBook.setHeadlessBookViewInfo(bookViewInfo);
        }
    }

    public Sheet getSheet()
    {
        // Creates the BookViewInfo on first use.
        return getBookViewInfo().getActiveSheet();
    }

    public boolean isChartSheet()
    {
        return getSheet().isChartSheet();
    }

    public void setSheet(Sheet sheet)
    {
        getBookViewInfo();

        // Selecting the sheet already shown does nothing.
        if (getSheet() != sheet)
        {
            boolean shutDownEdit = false;
            SheetController controller = (SheetController) getController();

            if (controller != null)
            {
                CellEdit ce = controller.editor;
                // A formula edit is left without calling endEdit. Otherwise the sheet
                // changes only if endEdit(true, false) succeeds.
                shutDownEdit = (ce != null && ce.isFormula());
            }

            if (shutDownEdit || controller == null ||
                    controller.endEdit(true, false))
            {
                // When endEdit(true, false) fails, the active sheet stays unchanged.
                bookViewInfo.setActiveSheet(
                        sheet.getSheetNumber());
                // A successful switch fires viewChanged on the next updateGUI and rebuilds
                // painters and layout.
                viewChangePending = true;
                sheetViewInfoChanged();
            }
        }
    }

    public void sheetViewInfoChanged()
    {
        // Makes the next updateGUI fire selectionChanged and forces painter re-initialization and
        // layout.
        selectionChangePending = true;
        invalidatePainters();
        invalidateLayout();
    }

    private void invalidateView()
    {
        invalidatePainters();
        sheetViewInfoChanged();
    }

    // invalidates the painters
    void invalidatePainters()
    {
        // invalidateAll runs only on the transition, so further calls cost nothing until
        // getPainter re-initializes the painters.
        if (!paintersInvalid)
        {
            paintersInvalid = true;
            invalidateAll();
        }
    }

    public BookViewInfo getBookViewInfo()
    {
        if (bookViewInfo == null)
        {
            // A new view info also invalidates painters and layout, so the panes are rebuilt from
            // it.
            bookViewInfo = getBook().createBookViewInfo(this);
            invalidateView();
        }
        return bookViewInfo;
    }

    public SheetViewInfo getSheetViewInfo(Sheet sheet)
    {
        return sheet.getViewInfo(getBookViewInfo());
    }

    public SheetViewInfo getSheetViewInfo()
    {
        return getBookViewInfo().getActiveSheetViewInfo();
    }

    private static class DrawingViewState
    {
        /**
         * Holds fresh BookViewInfo and SheetViewInfo objects into which the view's state is
         * copied, independent of the view's own infos.
         */
        public BookViewInfo m_bvi;
        public SheetViewInfo m_svi;

        public DrawingViewState(BookViewInfo bvi, SheetViewInfo svi,
                                CopyInfo copyInfo)
        {
            m_bvi = new BookViewInfo(bvi.getBook());
            m_bvi.copyViewState(bvi, copyInfo);
            m_svi = new SheetViewInfo(m_bvi.getActiveSheet(), m_bvi);
            m_svi.copyViewState(svi, copyInfo);
        }
    }

    public Object saveViewState(CopyInfo copyInfo)
    {
        return new DrawingViewState(getBookViewInfo(), getSheetViewInfo(), copyInfo);
    }

    public void restoreViewState(Object internal, CopyInfo copyInfo)
    {
        DrawingViewState ss = (DrawingViewState) internal;

        // After the state is copied back, painters, layout, selection and tabs are all invalidated
        // so everything is rebuilt from the restored state.
        getBookViewInfo().copyViewState(ss.m_bvi, copyInfo);
        getSheetViewInfo().copyViewState(ss.m_svi, copyInfo);
        invalidatePainters();
        invalidateLayout();
        invalidateSelection();
        invalidateTabView();
    }

    public PanePainter getPainter(int pane)
    {
        // Layout 123 is 0x7b: it checks the frozen layout and lays out the painter when needed; 59
        // (0x3b) lays out without the frozen check, and 0 returns the painter as it is.
        return getPainter(pane, 123);
    }

    public PanePainter getPainter(int pane, int layout)
    {
        // While the painters are marked invalid (paintersInvalid), all four are re-initialized from
        // the active sheet before any of them is returned. With no active sheet, null is returned.
        if (paintersInvalid)
        {
            Sheet sheet = getSheet();

            if (sheet == null)
            {
                return null;
            }
            SheetViewInfo svi =
                    getSheetViewInfo();

            for (int i = 0; i < 4; i++)
            {
                PanePainter painter =
                        painters[i];

                // A painter whose m_nScale is nonzero and differs from the view scale causes sheet.Z(0,
                // 1048575) before re-initialization.
                if (painter.m_nScale != 0 &&
                        painter.m_nScale != svi.getScale())
                {
                    sheet.markAutoHeightRows(0, 1048575);
                }
                painter.init(sheet, getBookViewInfo(), this, getAdapter(), false, false);
            }
            paintersInvalid = false;
        }

        // Layout bit 0x40 lays out the panes first if pane layout is pending.
        if ((layout & 0x40) != 0)
        {
            checkFrozenLayout();
        }
        PanePainter painter = painters[pane];

        // only repaint if not already up to date
        if ((layout & 0x20) != 0)
        {
            boolean needsFormatting = false;

            // With layout bit 8, rows pending auto height also force a layout.
            if ((layout & 8) != 0)
            {
                Sheet sheet = getSheet();

                if (sheet.m_nAutoHeightFirst <= sheet.m_nAutoHeightLast)
                {
                    needsFormatting = true;
                }
            }

            // Lays the painter out through a beginPanePaint/endPanePaint pair when formatting rows are pending, when
            // m_nLaidOut is 0, or when needsLayout(layout) asks for it. Returns null if the pair cannot start.
            if (needsFormatting ||
                    painter.m_nLaidOut == 0 ||
                    painter.needsLayout(layout))
            {
                // Callers passing bit 0x20 may get null when no painting pair can open.
                if (!beginPanePaint(pane, null, layout))
                {
                    return null;
                }
                endPanePaint(pane);
            }
        }
        return painter;
    }

    @Override
    public boolean isBorder()
    {
        // A border is reported before any view info exists.
        return bookViewInfo == null ||
                bookViewInfo.isBorder();
    }

    @Override
    public void paint(DeviceContext dc, int left, int top,
                      int width, int height)
    {
        for (int i = 0; i < 4; i++)
        {
            // The DC passed in is used as is, so releaseDC stays false and nothing is released at
            // the end of the pair.
            if (isVisiblePane(i) && beginPanePaint(i, dc, 127))
            {
                PanePainter painter = getPainter(i, 0);

                tempRect.set(left, top, left +
                        width, top + height);

                // Each pane paints only the part of the requested area inside its bounds, clipped
                // to it; tempRect is reduced to that intersection.
                if (tempRect.intersect(painter.m_bounds))
                {
                    dc.saveClip(tempRect);
                    painter.paint(left, top, width, height);
                    dc.restoreClip();
                }
                endPanePaint(i);
            }
        }
        // The superclass paints after all panes.
        super.paint(dc, left, top, width, height);
    }

    public void setActivePane(int pane)
    {
        setPane(pane, false);
    }

    void setPane(int pane, boolean show)
    {
        getSheetViewInfo().setPane(pane);

        // With show set, the active cell is scrolled into view in the active pane.
        if (show)
        {
            showActiveCell();
        }
    }

    void I(int pane, CellPosition activeCell)
    {
        SheetViewInfo svi = getSheetViewInfo();
        svi.setPane(pane);

        activeCell.set(svi.getSelection().getActiveRow(),
                svi.getSelection().getActiveCol());
    }

    public void showCell(int row, int col)
    {
        showCell(getActivePane(), row, col);
    }

    public void showCell(int pane, int row, int col)
    {
        // The view is updated first so the painters' axes are current before scrolling.
        updateView();

        for (int i = 0; i < 4; i++)
        {
            // skip the diagonally opposite pane
            if (i != (pane ^ 3) && isVisiblePane(i) && beginPanePaint(i, null, 127))
            {
                PanePainter painter =
                        getPainter(i, 0);

                try
                {
                    boolean scrolled = false;

                    if ((i & 1) == (pane & 1))
                    {
                        scrolled |= painter.m_rowList.scrollToShow(row);
                    }

                    if ((i & 2) == (pane & 2))
                    {
                        scrolled |= painter.m_colList.scrollToShow(col);
                    }

                    if (scrolled)
                    {
                        repaintAfterScroll(i);
                    }
                }
                finally
                {
                    endPanePaint(i);
                }
            }
        }
    }

    public void invalidateScrollPos(boolean updateRowCol)
    {
        invalidateOverlays();

        // While the painters are invalid only overlays and the update are handled, since
        // re-initialization recomputes the axes anyway.
        if (updateRowCol && !paintersInvalid)
        {
            for (int i = 0; i < 4; i++)
            {
                PaneAxis rowAxis = painters[i].m_rowList;
                painters[i].m_colList.scrollChanged = true;
                rowAxis.scrollChanged = true;
            }
        }
        updateGUILater();
    }

    public void invalidateScrollAnchor()
    {
        // Outside scroll mode only an update is scheduled.
        if (m_bInScrollMode)
        {
            invalidate(scrollAnchor[0] - 13,
                    scrollAnchor[1] - 13,
                    scrollAnchor[0] + 13,
                    scrollAnchor[1] + 13);
        }
        updateGUILater();
    }

    private boolean showChartScrollbars()
    {
        ChartObject chart =
                getSheet().getChartSheetFcChartImpl();

        // Chart sheets show scrollbars only for a chart that does not size with the window.
        return chart != null && !chart.isSizeWith();
    }

    protected O.Point getSheetSplit()
    {
        return getSheetViewInfo().getSplit();
    }

    protected O.Point getSheetSplitPixels()
    {
        O.Point split = getSheetSplit();

        // Converted with the active pane's painter; left unchanged when there is none.
        twipsToPixels(split);

        return split;
    }

    @Override
    public O.Bounds getSplittableRect()
    {
        // 7 pixels is the splitter gap layoutPanes leaves between unfrozen panes.
        return new O.Bounds(clientRect.x, clientRect.y, clientRect.width - 7,
                clientRect.height - 7);
    }

    @Override
    public void snapToGrid(O.Point point)
    {
        // Points inside the client area snap to the nearest cell borders; every point is then
        // clamped to just after the headings and to 7 pixels before the right and bottom edges.
        if (clientRect.contains(point.x, point.y))
        {
            point.x = snapToCellBorder(point.x, true);
            point.y = snapToCellBorder(point.y, false);
        }
        PanePainter painter = getPainter(3, 123);

        point.x = L.DecimalMath.min(L.DecimalMath.max(point.x, painter.m_colList.beforeCells + 1), clientRect.right() - 7);
        point.y = L.DecimalMath.min(L.DecimalMath.max(point.y, painter.m_rowList.beforeCells + 1), clientRect.bottom() - 7);
    }

    // snaps a coordinate to the nearest cell border
    protected int snapToCellBorder(int coord, boolean horizontal)
    {
        PaneAxis axis = horizontal ? getPainter(3, 0).m_colList : getPainter(3, 0).m_rowList;

        axis.calcRCFromLPos(coord);
        int pos = axis.getRCFromLPosRC();
        axis.measureRange(pos, pos, true);

        // Past the middle of its cell the point snaps to the next border: for a cell from 100 to
        // 140, 125 snaps to 140 and 110 to 100.
        if (coord > axis.getRangeStart() + (axis.getRangeEnd() - axis.getRangeStart() + 0.5) / 2.0)
        {
            pos++;
        }

        // Indices outside the sheet leave the coordinate unchanged.
        if (pos < 0 | pos > axis.lastInSheet)
        {
            return coord;
        }
        axis.measureRange(pos, pos, true);

        return (int) axis.getRangeStart();
    }

    void attachChartScrollbars()
    {
        if (isShowing() && isChartSheet())
        {
            // Only chart sheets hand the first scrollbars to painter 0's chart scroller.
            getPainter(0, 0).m_chartScroll.takeScrollbars(hScrollbars[0], vScrollbars[0]);
        }
    }

    int getFirstReachableRow(int pane)
    {
        PanePainter painter = getPainter(pane, 0);

        // Returns 0 when no painter is available.
        return painter == null ? 0 : painter.m_rowList.getFirstReachable();
    }

    void invalidateSelectionIfDirty(int pane)
    {
        // Runs only while the selection is marked dirty (selectionDirty). clearSelectionDirty clears that flag
        // near the end of updateGUI.
        if (selectionDirty)
        {
            invalidatePaneSelection(pane);
        }
    }

    boolean setSelection(int anchorRow,
              int anchorCol,
              int highlightRow,
              int highlightCol,
              int defAnchorRow,
              int defAnchorCol,
              int defHighlightRow,
              int defHighlightCol, boolean noScroll)
    {
        // Any change of selection clears the list-shown flag first.
        if (listShown)
        {
            listShown = false;
        }

        boolean selChange = getSheetViewInfo().getSelection().setSelection(anchorRow, anchorCol, highlightRow,
                highlightCol, defAnchorRow, defAnchorCol,
                defHighlightRow, defHighlightCol);

        // Only a selection that really changed repositions the validation box and scrolls to the
        // active cell.
        if (selChange)
        {
            positionValidationList(new CellRange(anchorRow, anchorCol, highlightRow,
                    highlightCol));
        }

        if (selChange && !noScroll)
        {
            scrollToActiveCell();
        }
        return selChange;
    }

    // positions the validation list box on a single selected cell
    void positionValidationList(CellRange rng)
    {
        // the selection takes the focus from the drop-down control clicked last and closes its list
        if (dropDown != null && dropDown.m_bDown)
        {
            dropDown.onCancel();
            listShown = false;
        }
        dropDown = null;
        // Ranges of more than one cell leave the box where it was.
        if (!rng.isSingleCell())
        {
            return;
        }
        Sheet sheet = getSheet();
        SheetController controller = (SheetController) getController();
        GRObject gr =
                sheet.getValidationBox();

        if (gr != null)
        {
            try
            {
                gr.setCell((short) 0, 0, 0);
                DataValidation validation =
                        sheet.getValidation(rng.getRow1(), rng.getCol1());

                if (validation != null)
                {
                    // List validation shows the box over the cell; other types hide it and apply
                    // their rule to the cell's format.
                    if (validation.getType() == DataValidation.eUser)
                    {
                        double height = sheet.getRowHeight(rng.getRow1());
                        double ratio = 1.0;

                        // The ratio keeps the box at most 255 units of row height tall: a row of
                        // 510 gives 0.5, half the row.
                        if (height > 255.0)
                        {
                            ratio = 255.0 / height;
                        }
                        // show
                        gr.setPos(rng.getCol1(),
                                rng.getRow1(), rng.getCol2() + 1,
                                rng.getRow2() + ratio);
                        String src = validation.getFormula1();

                        try
                        {
                            // A formula that names a range fills the list with each cell's text,
                            // row by row, separated by semicolons; a formula that does not parse
                            // as a range falls to the catch, where it is used as a literal list.
                            Region sr = getRegion(src, controller.getBook().getGroup().getBasicLocaleInfo());

                            if (sr.getAreaCount() != 0)
                            {
                                Sheet isheet = sr.m_sheet;

                                if (isheet == null)
                                {
                                    isheet = sheet;
                                }
                                CellRange area = sr.getArea(0);
                                int row0 = area.getRow1();
                                int row1 = area.getRow2();
                                int col0 = area.getCol1();
                                int col1 = area.getCol2();
                                String text = "";

                                for (int row = row0; row <= row1; row++)
                                {
                                    for (int col = col0; col <= col1; col++)
                                    {
                                        text = text + isheet.getText(row, col) + ";";
                                    }
                                }
                                src = text;
                            }
                        }
                        catch (CellException e)
                        {
                            // not a range, use the list items
                            src = src.replaceAll("\"", ";").replaceAll("\0", ";").replaceAll(",", ";");
                        }

                        gr.setCell((short) 2,
                                rng.getRow1(), rng.getCol1());

                        String sel = sheet.getText(rng.getRow1(),
                                rng.getCol1());
                        // Items are sorted before the cell's current text is matched against them,
                        // ignoring case. The index passed on is one-based, and 0 means no match.
                        // Empty items (the quotes of a list read from a file, blank cells) are
                        // dropped, as the box drops them.
                        String[] strings = src.replaceFirst("^;+", "").split(";+");
                        Arrays.sort(strings);
                        String items = "";

                        for (int i = 0; i < strings.length; i++)
                        {
                            items = items + strings[i] + ";";
                        }
                        int select;

                        // select item
                        for (select = 0; select < strings.length && !strings[select].equalsIgnoreCase(sel); select++)
                        {
                        }

                        if (select == strings.length)
                        {
                            select = -1;
                        }
                        gr.setValidationItems(items, select + 1);
                    }
                    else
                    {
                        // hide
                        gr.setPos(0.0, 0.0, 0.0, 0.0);

                        String value = validation.getValidationFormula1(rng.getRow1(), rng.getCol1());

                        // Error texts or titles equal to a single NUL character are treated as
                        // absent; the title is used only with an error text.
                        if (value != null)
                        {
                            RangeCellFormat cellFormats = new RangeCellFormat(sheet,
                                    rng.getRow1(), rng.getCol1(),
                                    rng.getRow1(),
                                    rng.getCol1());
                            cellFormats.setValidationRule(sheet.getBook(),
                                    value, rng.getRow1(),
                                    rng.getCol1());

                            String errorBoxText = validation.getErrorBoxText();
                            String errorBoxTitle = validation.getErrorBoxTitle();

                            if (errorBoxText != null &&
                                    !errorBoxText.equalsIgnoreCase("\0"))
                            {
                                cellFormats.setValidationText(errorBoxText);

                                if (errorBoxTitle != null &&
                                        !errorBoxTitle.equalsIgnoreCase("\0"))
                                {
                                    cellFormats.setValidationErrorTitle(errorBoxTitle);
                                }
                            }

                            cellFormats.setCellFormats(sheet,
                                    rng.getRow1(), rng.getCol1(), rng.getRow1(),
                                    rng.getCol1());
                        }
                    }
                }
                else
                {
                    gr.setPos(0.0, 0.0, 0.0, 0.0);
                }
            }
            catch (CellException e)
            {
                // Failures are printed and not rethrown, so moving the selection never fails
                // because of the box.
                e.printStackTrace();
            }
        }
    }

    // handles a key for the validation list box; returns true if the key was consumed
    boolean handleValidationListKey(boolean upOrDown,
              int keyCode)
    {
        int rows = 0;
        int value = 1;
        boolean isDownUpRowEnterTabEsc = keyCode == 38 || keyCode == 40 || keyCode == 9 || keyCode == 10 ||
                keyCode == 27;
        boolean isAlphaOrBack = (keyCode > 64 && keyCode < 91) ||
                (keyCode > 96 && keyCode < 123) || keyCode == 8;
        boolean isStandard = !isDownUpRowEnterTabEsc && !isAlphaOrBack;
        boolean isDownUpRow =
                keyCode == 38 || keyCode == 40;

        // While listShown is clear, only up or down with upOrDown set reaches the box. Once listShown is set,
        // every key is routed here, and keys other than navigation, letters and backspace are
        // consumed.
        if (upOrDown && !listShown && isDownUpRow || listShown)
        {
            // While the list is shown, keys other than the arrows, Tab, Enter, Escape, letters and
            // backspace are consumed without effect.
            if (isStandard)
            {
                return true;
            }
            // the filter button of the active cell opens as the validation box does
            CellRange cell = getSheetViewInfo().getSelection().getArea();
            T.DataFilter filter = getSheet().m_dataFilter;
            // Without a remembered control, a single active cell on the auto filter's row within
            // its columns opens that filter's list; for filter columns 2 to 5, a cell in column 4
            // opens filter 2.
            CellRange ref = dropDown == null && filter != null && filter.getAutoFilterCount() > 0 ? filter.getAutoFilterRef() : null;
            if (ref != null && cell.isSingleCell() && cell.getRow1() == ref.getRow1() && cell.getCol1() >= ref.getCol1() && cell.getCol1() <= ref.getCol2())
            {
                try
                {
                    filter.getAutoFilter(cell.getCol1() - ref.getCol1()).getComboBox().showPopup();
                }
                catch (CellException e)
                {
                    e.printStackTrace();
                }
            }
            GRObject box = getSheet().getValidationBox();
            // A remembered control that is not the validation box takes the key through
            // handleDropDownKey.
            if (dropDown != null && (box == null || box.getShapeImpl() != dropDown.m_comboBox))
            {
                return handleDropDownKey(dropDown, keyCode);
            }
            CellRange activeRange =
                    getSheetViewInfo().getSelection().getArea();

            if (!activeRange.isSingleCell())
            {
                return false;
            }
            Sheet sheet = getSheet();
            GRObject gr =
                    sheet.getValidationBox();

            if (gr != null)
            {
                try
                {
                    gr.setCell((short) 0, 0, 0);
                    DataValidation validation =
                            sheet.getValidation(activeRange.getRow1(), activeRange.getCol1());

                    if (validation == null)
                    {
                        // hide
                        gr.setPos(0.0, 0.0, 0.0, 0.0);
                        return false;
                    }

                    if (validation.getType() != DataValidation.eUser)
                    {
                        // hide
                        gr.setPos(0.0, 0.0, 0.0, 0.0);
                        return false;
                    }
                    double height = sheet.getRowHeight(activeRange.getRow1());
                    double ratio = 1.0;

                    if (height > 255.0)
                    {
                        ratio = 255.0 / height;
                    }
                    // show
                    gr.setPos(activeRange.getCol1(),
                            activeRange.getRow1(),
                            activeRange.getCol2() + 1,
                            activeRange.getRow2() + ratio);
                    gr.setCell((short) 2,
                            activeRange.getRow1(),
                            activeRange.getCol1());

                    DropDown dd = (DropDown) gr.getShapeImpl();

                    // The first key routed here only opens the list and is consumed.
                    if (!listShown)
                    {
                        dd.showPopup();
                        listShown = true;
                        return true;
                    }

                    if (isAlphaOrBack)
                    {
                        // Letters and backspace filter the list by the typed character.
                        dd.setFilterChar(keyCode);
                        return true;
                    }

                    // Up and down move by one with value 1, enter and tab choose with value 0, and
                    // escape uses -1. listShown takes whatever selChanged returns.
                    if (keyCode == 38)
                    {
                        rows = -1;
                    }
                    else if (keyCode == 40)
                    {
                        rows = 1;
                    }
                    else if (keyCode != 10 && keyCode != 9)
                    {
                        if (keyCode == 27)
                        {
                            value = -1;
                        }
                    }
                    else
                    {
                        value = 0;
                    }
                    listShown = dd.selChanged(rows, value);

                    // Tab is reported as not consumed so it still moves the cell.
                    if (keyCode != 9)
                    {
                        return true;
                    }
                    return false;
                }
                catch (CellException e)
                {
                    e.printStackTrace();
                    return false;
                }
            }
            return false;
        }
        return false;
    }

    // Alt+Up or Down opens the control's list, the arrows move in it, Enter or Tab picks, Esc closes
    private boolean handleDropDownKey(DropDown.View dd, int keyCode)
    {
        try
        {
            // A closed list is opened by the first key; while it is open, keys other than the
            // arrows, Enter, Tab and Escape are consumed without effect.
            if (!listShown)
            {
                dd.m_comboBox.showPopup();
                listShown = true;
            }
            else if (keyCode == 38 || keyCode == 40 || keyCode == 10 || keyCode == 9 || keyCode == 27)
            {
                // Arrows move by -1 or 1 with value 1, Enter and Tab choose with value 0, Escape
                // closes with -1; listShown takes the result.
                listShown = dd.m_comboBox.selChanged(keyCode == 38 ? -1 : keyCode == 40 ? 1 : 0,
                        keyCode == 27 ? -1 : keyCode == 10 || keyCode == 9 ? 0 : 1);
                // a pick tells the listener, as a click on the item does (an AutoFilter filters)
                if ((keyCode == 10 || keyCode == 9) && dd.m_listener != null)
                {
                    dd.m_listener.onSelection();
                }
            }
        }
        catch (CellException e)
        {
            e.printStackTrace();
        }
        // Every key but Tab counts as consumed, even after a failure.
        return keyCode != 9;
    }

    public void autoFreezePanes()
    {
        SheetViewInfo svi = getSheetViewInfo();

        // Frozen panes toggle back to a movable split.
        if (svi.isFrozenPanes())
        {
            unfreeze();
            return;
        }

        if (svi.isSplit())
        {
            // The split's pixel positions are turned into row and column indices on pane 3's axes;
            // layout -1 sets every layout bit.
            O.Point split = tabModel.getClientSplit();
            PanePainter painter = getPainter(3, -1);

            if (split.x > 0)
            {
                painter.m_colList.calcRCFromLPos(split.x);
                split.x = painter.m_colList.getRCFromLPosRC();
            }

            if (split.y > 0)
            {
                painter.m_rowList.calcRCFromLPos(split.y);
                split.y = painter.m_rowList.getRCFromLPosRC();
            }
            setFrozen(svi.getTopRowInUpperPane(),
                    svi.getLeftColInLeftPane(),
                    split.y, split.x,
                    true);
            return;
        }

        int row = svi.getSelection().getActiveRow();
        int col = svi.getSelection().getActiveCol();

        PanePainter painter = getPainter(3, -1);

        // The active cell is the freeze point unless it is outside the whole visible area or is
        // the top-left cell; then the middle of the visible area is used, rows 10 to 29 giving row
        // 20.
        if (row < painter.m_rowList.getFirst() ||
                row > painter.m_rowList.getLastWhole() ||
                col < painter.m_colList.getFirst() ||
                col > painter.m_colList.getLastWhole() ||
                row == svi.getTopRowInUpperPane() &&
                col == svi.getLeftColInLeftPane())
        {
            // freeze at the middle of the visible area
            row = painter.m_rowList.getFirst() +
                  (painter.m_rowList.getLastWhole() -
                   painter.m_rowList.getFirst() + 1) / 2;
            col = painter.m_colList.getFirst() +
                  (painter.m_colList.getLastWhole() -
                   painter.m_colList.getFirst() + 1) / 2;
        }

        // Freezing at the top-left cell itself is skipped.
        if (row != svi.getTopRowInUpperPane() ||
                col != svi.getLeftColInLeftPane())
        {
            setFrozen(svi.getTopRowInUpperPane(),
                    svi.getLeftColInLeftPane(),
                    row, col,
                    false);
        }
    }

    public void unfreeze()
    {
        SheetViewInfo svi = getSheetViewInfo();

        if (!svi.isFrozenPanes())
        {
            return;
        }

        // Frozen panes without a split are simply removed.
        if (svi.isFrozenWithoutSplit())
        {
            svi.clearSplit();
            return;
        }

        // Frozen column and row counts become the pixel position of that cell's edge in pane 3, so
        // the split stays where the frozen line was.
        int col = svi.getSplitX();
        int row = svi.getSplitY();
        PanePainter painter =
                getPainter(3, -1);

        if (col > 0)
        {
            painter.m_colList.measureRange(col, col, true);
            col = (int) painter.m_colList.getRangeStart();
        }

        if (row > 0)
        {
            painter.m_rowList.measureRange(row, row, true);
            row = (int) painter.m_rowList.getRangeStart();
        }
        tabModel.setClientSplit(col, row);
    }

    public void setFrozen(int firstVisibleRow,
                          int firstVisibleCol,
                          int activeRow,
                          int activeCol,
                          boolean isSplit)
    {
        SheetViewInfo svi = getSheetViewInfo();
        // The selection is cloned before the panes change and notifications are held until the
        // freeze is complete.
        PaneSelection sel = svi.getSelection().clone(svi);
        svi.beginNoNotify();

        setTopRow(firstVisibleRow);
        setLeftCol(firstVisibleCol);

        // The freeze point is kept at or after the first visible cell: a first row of 5 with an
        // active row of 3 freezes at row 5.
        if (activeRow <= firstVisibleRow)
        {
            activeRow = firstVisibleRow;
        }

        if (activeCol <= firstVisibleCol)
        {
            activeCol = firstVisibleCol;
        }
        getSheetViewInfo().setFrozen(activeRow,
                activeCol, isSplit);
        invalidateAll();
        svi.endNoNotify(true);
        // The layout is brought up to date before the selection is handed to the scrolling pane.
        checkLayout();
        // the selection goes to the pane that scrolls, below and right of the frozen cell
        svi.takeSelection((svi.isSplitX() ? 0 : 2) | (svi.isSplitY() ? 0 : 1), sel);
    }

    @Override
    public void autoSplit(boolean splitRows, boolean splitCols) throws SheetOperationException
    {
        boolean constrainedX = false;
        boolean constrainedY = false;
        SheetViewInfo svi = getSheetViewInfo();

        // convert frozen panes
        if (svi.isFrozenPanes())
        {
            // With frozen panes only a request for both axes is allowed, converting between frozen
            // and split; a single axis throws eFreezePanesConflict.
            if (splitRows && splitCols)
            {
                if (svi.isFrozenWithoutSplit())
                {
                    svi.allowConvertFrozenToSplit();
                    autoFreezePanes();
                }
                else
                {
                    // The pane state is saved so restorePaneState can move the selection into a
                    // pane still visible after the split is cleared.
                    int panes = getPaneState();
                    svi.clearSplit();
                    restorePaneState(panes);
                    invalidateAll();
                }
                return;
            }
            throw new SheetOperationException(SheetOperationException.eFreezePanesConflict);
        }
        PaneSelection selection = svi.getSelection();
        O.Point origin = tabModel.getClientSplit();

        // Asking for both axes while a split exists removes it.
        if (splitRows && splitCols && (origin.x > 0 || origin.y > 0))
        {
            // break old split
            origin.y = 0;
            origin.x = 0;
        }
        else
        {
            if (splitCols)
            {
                if (svi.isFrozenPanes())
                {
                    origin.x = svi.isFrozenWithoutSplit() && origin.x > 0
                               ? getPainter(1, 123).m_bounds.left : 0;
                }
                else if (origin.x > 0)
                {
                    origin.x = 0;
                }
                else if (clientRect.width >= 21)
                {
                    PaneAxis colAxis = getPainter(3, 123).m_colList;
                    int first = colAxis.getFirst();
                    int last = colAxis.getLastPartlyShown();
                    int activeCol = selection.getActiveCol();

                    // split at the left edge of the active column
                    colAxis.measureRange(activeCol, activeCol, true);
                    // The split goes at the active column's left edge unless that is within 7
                    // pixels of the headings or 14 of the end, then at the middle column, then at
                    // the middle of the client area.
                    origin.x = (int) colAxis.getRangeStart();

                    if (origin.x < colAxis.beforeCells + 7 || origin.x > colAxis.cellsEnd - 14)
                    {
                        constrainedX = splitRows;

                        // split at the middle column
                        int middle = first + (last - first + 1) / 2;
                        colAxis.measureRange(middle, middle, true);
                        origin.x = (int) colAxis.getRangeStart();

                        if (origin.x < colAxis.beforeCells + 7 || origin.x > colAxis.cellsEnd - 14)
                        {
                            // A client area narrower than 21 pixels gets no column split.
                            origin.x = clientRect.x + (clientRect.width - 7) / 2;
                        }
                    }
                }
            }

            if (splitRows)
            {
                if (svi.isFrozenPanes())
                {
                    origin.y = svi.isFrozenWithoutSplit() && origin.y > 0 ? getPainter(2, 123).m_bounds.top
                               : 0;
                }
                else if (origin.y > 0)
                {
                    origin.y = 0;
                }
                else if (clientRect.height >= 21)
                {
                    PaneAxis rowAxis = getPainter(3, 123).m_rowList;
                    int first = rowAxis.getFirst();
                    int last = rowAxis.getLastPartlyShown();
                    int activeRow = selection.getActiveRow();

                    // split at the top edge of the active row
                    rowAxis.measureRange(activeRow, activeRow, true);
                    origin.y = (int) rowAxis.getRangeStart();

                    if (origin.y < rowAxis.beforeCells + 7 || origin.y > rowAxis.cellsEnd - 14)
                    {
                        constrainedY = splitCols;

                        // split at the middle row
                        int middle = first + (last - first + 1) / 2;
                        rowAxis.measureRange(middle, middle, true);
                        origin.y = (int) rowAxis.getRangeStart();

                        if (origin.y < rowAxis.beforeCells + 7 || origin.y > rowAxis.cellsEnd - 14)
                        {
                            origin.y = clientRect.y + (clientRect.height - 7) / 2;
                        }
                    }
                }
            }

            // When both axes were requested and exactly one had to fall back from the active cell,
            // that axis is left unsplit.
            if (constrainedX != constrainedY)
            {
                if (constrainedX)
                {
                    origin.x = 0;
                }

                if (constrainedY)
                {
                    origin.y = 0;
                }
            }
        }
        tabModel.setClientSplit(origin.x, origin.y);
    }

    // sets the split position in client coordinates
    void setSplitPosition(int x, int y)
    {
        SheetViewInfo svi = getSheetViewInfo();
        PanePainter painter = getPainter(3, 123);

        // Positions within a pixel past the headings collapse to no split on that axis.
        if (x <= painter.m_colList.beforeCells - clientRect.x + 1)
        {
            x = 0;
        }

        if (y <= painter.m_rowList.beforeCells - clientRect.y + 1)
        {
            y = 0;
        }
        O.Point split = new O.Point(x, y);
        pixelsToTwips(split);

        if (split.x != svi.getSplitX() ||
                split.y != svi.getSplitY())
        {
            int oldPanes = getPaneState();
            O.Point oldSplit = svi.getSplit();
            CellPosition cell = new CellPosition();

            // A newly appearing split takes the cell under it in pane 3 as its left column or top
            // row, or pane 3's first one when the position is past the cells.
            if (oldSplit.x == 0 && x != 0)
            {
                if (!getPainter(3, 123).m_colList.indexAt(x + clientRect.x, cell, true))
                {
                    cell.m_nCol = svi.getLeftColInPane(3);
                }
                svi.setSplitLeftCol(cell.m_nCol);
            }

            if (oldSplit.y == 0 && y != 0)
            {
                if (!getPainter(3, 123).m_rowList.indexAt(y + clientRect.y, cell, true))
                {
                    cell.m_nRow = svi.getTopRowInPane(3);
                }
                svi.setSplitTopRow(cell.m_nRow);
            }
            svi.setSplit(split.x, split.y);

            // Moves the selection into a visible pane if the set of visible panes changed.
            restorePaneState(oldPanes);
            invalidateAll();
        }
    }

    void setTextSelection(int row, int col) throws CellException
    {
        PaneSelection selection = getSheetViewInfo().getSelection();
        selection.setTextSelection(getSheet(), row, col);
    }

    public void setSelection(String name,
                             BI.LocaleInfo format) throws CellException
    {
        Region range = getRegion(name, format);
        // The region's sheet is made active before its selection is applied.
        setSheet(range.m_sheet);
        getSheetViewInfo().getSelection().setSelection(range);
    }

    public void showActiveCell()
    {
        showCell(getActiveRow(), getActiveCol());
    }

    void scrollToActiveCell()
    {
        showCell(getActiveRow(), getActiveCol());
    }

    @Override
    public void invalidateLayout()
    {
        super.invalidateLayout();
        // The next checkFrozenLayout lays the panes out again.
        paneLayoutPending = true;
    }

    void updateEditBarLayout()
    {
        if (editBar != null)
        {
            editBar.resetHeight();
            super.getClientRect(editBarRect);

            // A changed edit bar height moves the client area, so everything is invalidated.
            if (clientRect.y !=
                    editBarRect.y +
                    editBar.getEditBarHeight())
            {
                invalidateAll();
            }
        }
    }

    @Override
    public void layoutView()
    {
        getClientRect(clientRect);
        ensureDrawingView();

        SheetController controller = (SheetController) getController();
        BookViewInfo bvi =
                getBookViewInfo();
        // The edit bar is shown only with a controller, a non-empty client area and the view info
        // allowing it.
        boolean showEditBar = (controller != null &&
                clientRect.width > 0 &&
                clientRect.height > 0 &&
                bvi.isShowEditBar());
        int barHeight = 0;

        if (showEditBar)
        {
            // The bar is created before super.layoutView, since getEdgeOffsets reserves its height
            // only once editBar exists.
            if (editBar == null)
            {
                add(editBar = new EditBar(controller), false);
                EditBarController editBarController = controller.createEditBarController();
                editBar.setController(editBarController);
                editBar.getAdapter().init(editBar, editBarController);
            }
            barHeight = editBar.getEditBarHeight();
            getOuterRect(editBarRect);

            editBar.setBounds(editBarRect.x,
                    editBarRect.y,
                    editBarRect.width,
                    barHeight);
        }
        super.layoutView();
        super.getClientRect(clientRect);

        // The bar is positioned again from the final outer rect; a bar that is no longer shown
        // gets height 0 instead of being removed.
        if (editBar != null)
        {
            getOuterRect(editBarRect);

            editBar.setBounds(editBarRect.x,
                    editBarRect.y,
                    editBarRect.width,
                    barHeight);
        }
        checkFrozenLayout();
    }

    private void checkFrozenLayout()
    {
        if (paneLayoutPending)
        {
            // The reset check runs before layoutPanes. paneLayoutPending stays set while a painter still
            // has layout pending, so the next call lays out again.
            boolean reset = needsFrozenReset();
            layoutPanes();
            paneLayoutPending = reset;
        }
    }

    private boolean needsFrozenReset()
    {
        boolean reset = false;
        SheetViewInfo svi = getSheetViewInfo();

        // Only frozen panes need a reset, when pane 3 or another visible pane still has a row or
        // column scroll pending.
        if (svi.isFrozenPanes())
        {
            PanePainter painter = getPainter(3, 0);
            reset = (painter.m_rowList.isScrollPending() ||
                    painter.m_colList.isScrollPending());

            if (!reset && svi.isSplitX())
            {
                PanePainter other = getPainter(1, 0);
                reset = (other.m_colList.isScrollPending() ||
                        other.m_rowList.isScrollPending());
            }

            if (!reset && svi.isSplitY())
            {
                PanePainter other = getPainter(2, 0);
                reset = (other.m_colList.isScrollPending() ||
                        other.m_rowList.isScrollPending());
            }

            if (!reset && svi.isSplitX() &&
                    svi.isSplitY())
            {
                PanePainter other = getPainter(0, 0);
                reset = (other.m_colList.isScrollPending() ||
                        other.m_rowList.isScrollPending());
            }
        }
        return reset;
    }

    private void layoutPanes()
    {
        SheetViewInfo svi = getSheetViewInfo();
        O.Point split;

        // For frozen panes the split is a count of rows and columns, made absolute by adding the
        // first row and column of the frozen part.
        if (svi.isFrozenPanes())
        {
            // convert frozen rows/cols to split
            split = svi.getSplit();

            if (split.x > 0)
            {
                split.x += svi.getLeftColInLeftPane();
            }

            if (split.y > 0)
            {
                split.y += svi.getTopRowInUpperPane();
            }
        }
        else
        {
            split = tabModel.getClientSplit();
        }
        int gap = 7;

        if (svi.isFrozenPanes())
        {
            // Pane 3 is laid over the whole client area from its first cell, so the edge of the
            // split cell gives the split's pixel position.
            PanePainter painter = getPainter(3, 59);

            painter.setBounds(clientRect);

            painter.m_colList.sizesChanged();
            painter.m_rowList.sizesChanged();

            if (split.x > 0)
            {
                painter.m_colList.resetFirst();
                painter.m_colList.measureRange(split.x, split.x, true);
                split.x = (int) painter.m_colList.getRangeStart();
            }

            if (split.y > 0)
            {
                painter.m_rowList.resetFirst();
                painter.m_rowList.measureRange(split.y, split.y, true);
                split.y = (int) painter.m_rowList.getRangeStart();
            }
            // Frozen panes have no splitter gap.
            gap = 0;
        }

        // With a client area from 0 to 800 and a split at 300, the left panes are 300 wide and the
        // right panes start at 307 and are 493 wide.
        if (split.x > 0)
        {
            if (split.y > 0)
            {
                paneRects[2].x = paneRects[3].x = clientRect.x;
                paneRects[2].width = paneRects[3].width =
                        split.x - clientRect.x;

                paneRects[0].x = paneRects[1].x = split.x + gap;
                paneRects[0].width = paneRects[1].width =
                        clientRect.right() - split.x - gap;

                paneRects[1].y = paneRects[3].y = clientRect.y;
                paneRects[1].height = paneRects[3].height =
                        split.y - clientRect.y;

                paneRects[0].y = paneRects[2].y = split.y + gap;
                paneRects[0].height = paneRects[2].height =
                        clientRect.bottom() - split.y - gap;
            }
            else
            {
                paneRects[3].x = clientRect.x;
                paneRects[3].width = split.x - clientRect.x;

                paneRects[1].x = split.x + gap;
                paneRects[1].width = clientRect.right() - split.x - gap;

                paneRects[1].y = paneRects[3].y = clientRect.y;
                paneRects[1].height = paneRects[3].height =
                        clientRect.height;

                paneRects[0].clear();
                paneRects[2].clear();
            }
        }
        else if (split.y > 0)
        {
            paneRects[2].x = paneRects[3].x = clientRect.x;
            paneRects[2].width = paneRects[3].width =
                    clientRect.width;

            paneRects[3].y = clientRect.y;
            paneRects[3].height = split.y - clientRect.y;

            paneRects[2].y = split.y + gap;
            paneRects[2].height = clientRect.bottom() - split.y - gap;

            paneRects[0].clear();
            paneRects[1].clear();
        }
        else
        {
            paneRects[3].setBounds(clientRect);

            for (int i = 0; i < 3; i++)
            {
                paneRects[i].clear();
            }
        }

        for (int i = 0; i < 4; i++)
        {
            // Hidden panes get their cleared rectangles.
            PanePainter painter = getPainter(i, 0);

            if (painter != null)
            {
                painter.setBounds(paneRects[i]);
            }
        }
    }

    public void invalidateEdit()
    {
        if (viewController != null)
        {
            ((SheetController) viewController).invalidateEdit();
        }
    }

    public void invalidateAll()
    {
        // Undo snapshots are never invalidated.
        if (!undoCopy)
        {
            invalidateSelection();
            invalidateScrollPos(true);
            invalidateScrollAnchor();
            invalidateLayout();
            invalidateTabs();

            for (int i = 0; i < 4; i++)
            {
                painters[i].invalidateLayout();
            }
            invalidateOverlays();
            invalidate(clientRect);
        }
    }

    // returns the painter if it can be used for partial invalidation
    PanePainter getPainterToInvalidate(int pane)
    {
        if (isShowing() && isRepaint())
        {
            // Partial invalidation needs initialized painters with no painter reporting pending
            // work (isLayoutStale). Otherwise the whole view is invalidated and callers get null.
            if (!paintersInvalid && !isLayoutStale())
            {
                return getPainter(pane, 0);
            }
            invalidate();
        }
        return null;
    }

    void invalidateRows(int row0, int row1,
               boolean fromLeft)
    {
        if (isShowing())
        {
            for (int i = 0; i < 4; i++)
            {
                boolean firstPass = true;
                PanePainter painter = getPainterToInvalidate(i);

                // The pane's main rows are repainted, then, if the row axis has title rows, a
                // second pass repaints the band in the titles.
                while (painter != null && painter.canPaint())
                {
                    if (painter.m_rowList.locateBand(row0, row1, firstPass))
                    {
                        int top = painter.m_rowList.bandStart;
                        int bot = painter.m_rowList.bandEnd;

                        // text overhang adjacent cells
                        top -= 5;

                        if (top < painter.m_rowList.headingEnd + 1)
                        {
                            top = painter.m_rowList.headingEnd + 1;
                        }
                        bot += 5;

                        if (bot > painter.m_rowList.paneEnd)
                        {
                            bot = painter.m_rowList.paneEnd;
                        }
                        // With fromLeft the band starts at x 0 so the row headings repaint too,
                        // otherwise just after them.
                        int left = fromLeft ? 0 : painter.m_colList.headingEnd + 1;
                        invalidate(left, top,
                                painter.m_colList.cellsEnd + 2 - left,
                                bot - top);
                    }

                    if (!firstPass || painter.m_rowList.titleCount == 0)
                    {
                        break;
                    }
                    firstPass = false;
                }
            }

            int activeRow = getActiveRow();

            // The editor is invalidated too when the active row lies in the repainted rows.
            if (activeRow >= row0 &&
                    activeRow <= row1)
            {
                invalidateEdit();
            }
        }
    }

    final void invalidateRange(CellRange area)
    {
        invalidateCells(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2(), true, true);
    }

    void invalidateCells(int top, int left,
           int bottom, int right,
           boolean rows, boolean cols)
    {
        for (int i = 0; i < 4; i++)
        {
            PanePainter painter = getPainterToInvalidate(i);

            if (painter != null && painter.canPaint() &&
                    painter.rangeToRect(top, left, bottom, right,
                            tempRect, rows, cols))
            {
                // The cell rectangle grows by 5 pixels each way for text overhang, but not into
                // the headings.
                if ((tempRect.left -= 5) < painter.m_colList.headingEnd + 1)
                {
                    tempRect.left = painter.m_colList.headingEnd + 1;
                }

                if ((tempRect.top -= 5) < painter.m_rowList.headingEnd + 1)
                {
                    tempRect.top = painter.m_rowList.headingEnd + 1;
                }
                tempRect.right += 5;
                tempRect.bottom += 5;

                invalidate(tempRect);
            }
        }
    }

    // invalidates column headers
    void invalidateColHeaders(int col0, int col1)
    {
        for (int i = 0; i < 4; i++)
        {
            PanePainter painter = getPainterToInvalidate(i);

            // The first laid row gives the columns' horizontal extent; only the heading strip,
            // widened by 2 pixels, is repainted.
            if (painter != null && painter.canPaint() &&
                    painter.rangeToRect(painter.m_rowList.firstLaid.get(),
                            col0, painter.m_rowList.firstLaid.get(), col1, tempRect, true, true))
            {
                tempRect.top = painter.m_rowList.paneStart;
                tempRect.bottom = painter.m_rowList.headingEnd + 1;
                tempRect.left -= 2;
                tempRect.right += 2;

                invalidate(tempRect);
            }
        }
    }

    // invalidates row headers
    void invalidateRowHeaders(int row0, int row1)
    {
        for (int i = 0; i < 4; i++)
        {
            PanePainter painter = getPainterToInvalidate(i);

            // The first laid column gives the rows' vertical extent; only the heading strip,
            // taller by 2 pixels, is repainted.
            if (painter != null && painter.canPaint() &&
                    painter.rangeToRect(row0, painter.m_colList.firstLaid.get(),
                            row1, painter.m_colList.firstLaid.get(), tempRect, true, true))
            {
                tempRect.top -= 2;
                tempRect.bottom += 2;
                tempRect.left = painter.m_colList.paneStart;
                tempRect.right = painter.m_colList.headingEnd + 1;

                invalidate(tempRect);
            }
        }
    }

    void invalidateHeadingCorner()
    {
        for (int i = 0; i < 4; i++)
        {
            PanePainter painter = getPainterToInvalidate(i);

            if (painter != null && painter.canPaint())
            {
                // The corner where row and column headings meet.
                tempRect.set(painter.m_colList.paneStart,
                        painter.m_rowList.paneStart,
                        painter.m_colList.headingEnd + 1,
                        painter.m_rowList.headingEnd + 1);
                invalidate(tempRect);
            }
        }
    }

    void endEdit(boolean onlyIfFormulas)
    {
        if (isRepaint())
        {
            for (int i = 0; i < 4; i++)
            {
                PanePainter painter = getPainterToInvalidate(i);

                if (painter != null && painter.canPaint())
                {
                    // Formula cells are repainted in the main area, then in the row titles, the
                    // column titles and their corner when the axes have titles.
                    painter.invalidateFormulaCells(this, onlyIfFormulas,
                            true, true);

                    if (painter.m_rowList.titleCount != 0)
                    {
                        painter.invalidateFormulaCells(this, onlyIfFormulas,
                                false, true);
                    }

                    if (painter.m_colList.titleCount != 0)
                    {
                        painter.invalidateFormulaCells(this, onlyIfFormulas,
                                true, false);
                    }

                    if (painter.m_rowList.titleCount != 0 && painter.m_colList.titleCount != 0)
                    {
                        painter.invalidateFormulaCells(this, onlyIfFormulas,
                                false, false);
                    }
                }
            }
        }
    }

    void scrollArea(DeviceContext dc, int dx, int dy, O.Rect r)
    {
        // The scroll anchor is invalidated before the copy, so its area is repainted afterwards.
        invalidateScrollAnchor();
        dc.saveClip(r);
        dc.copyArea(r.left, r.top, r.getWidth(),
                r.getHeight(), dx, dy);
        dc.restoreClip();
    }

    @Override
    protected void paneContentsMoved(int pane, int dx, int dy, O.Rect rgn)
    {
        super.paneContentsMoved(pane, dx, dy, rgn);

        // Only does work when something moved and the pane can be opened. The matching endPanePaint(pane) is
        // at the end.
        if ((dx | dy) != 0 && beginPanePaint(pane, null, 0))
        {
            PanePainter painter = painters[pane];

            // The moved area is widened by one pixel and kept inside the pane.
            rgn.right++;
            rgn.bottom++;

            if (rgn.right > painter.m_colList.paneEnd)
            {
                rgn.right = painter.m_colList.paneEnd;
            }

            if (rgn.top < painter.m_rowList.visibleStart)
            {
                rgn.top = painter.m_rowList.visibleStart;
            }

            if (rgn.bottom > painter.m_rowList.paneEnd)
            {
                rgn.bottom = painter.m_rowList.paneEnd;
            }
            scrollArea(paintDC, dx, dy, rgn);

            M.Mouser mouser = getMouser();

            if (mouser != null)
            {
                // The mouse handler's inverted feedback is shifted by the same amount.
                mouser.offsetInvert(dx, dy);
            }
            int rects = 0;

            // When both axes move, both header strips are repainted. Together with the two
            // uncovered strips that makes at most four rectangles, which is the length of
            // invalidRects.
            if (dx != 0 && dy != 0)
            {
                invalidRects[0].set(0, rgn.top,
                        painter.m_colList.beforeCells + 1,
                        rgn.bottom);
                invalidRects[1].set(rgn.left, 0, rgn.right,
                        painter.m_rowList.beforeCells + 1);
                rects = 2;
            }
            uncoveredRowStrip.copy(rgn);
            uncoveredColStrip.copy(rgn);

            // clip horizontal scroll region
            if (dx != 0)
            {
                // The copied area is trimmed to whole cells with 4 pixels of margin. The strip
                // left uncovered by the move becomes uncoveredColStrip (horizontal) or uncoveredRowStrip
                // (vertical).
                if (dx > 0)
                {
                    // The copied area is trimmed to whole cells, and the strip it no longer covers
                    // is repainted: with a band start of 48 at a left edge of 50 and dx 20, the
                    // strip runs from 50 to 72.
                    uncoveredColStrip.right = rgn.left =
                            painter.m_colList.bandStartAt(rgn.left, 5) + dx + 4;
                }
                else
                {
                    uncoveredColStrip.left = rgn.right =
                            painter.m_colList.bandStartAt(rgn.right, -2) + dx - 4;
                }
            }

            // clip vertical scroll region
            if (dy != 0)
            {
                if (dy > 0)
                {
                    uncoveredRowStrip.bottom = rgn.top =
                            painter.m_rowList.bandStartAt(rgn.top, 2) + dy + 4;
                }
                else
                {
                    uncoveredRowStrip.top = rgn.bottom =
                            painter.m_rowList.bandStartAt(rgn.bottom, -2) + dy - 4;
                }
            }

            // collect the uncovered areas
            if (dx != 0)
            {
                if (dy != 0)
                {
                    if (dy > 0)
                    {
                        uncoveredColStrip.top = uncoveredRowStrip.bottom;
                    }
                    else
                    {
                        uncoveredColStrip.bottom = uncoveredRowStrip.top;
                    }
                    invalidRects[rects++].copy(uncoveredRowStrip);
                    invalidRects[rects++].copy(uncoveredColStrip);
                }
                else
                {
                    invalidRects[rects++].copy(uncoveredColStrip);
                }
            }
            else if (dy != 0)
            {
                invalidRects[rects++].copy(uncoveredRowStrip);
            }

            // With no split, selectionDirty is cleared here, so invalidateSelectionIfDirty skips
            // the panes until the selection is marked dirty again.
            if (!getSheetViewInfo().isSplit())
            {
                clearSelectionDirty();
            }

            for (int i = 0; i < rects; i++)
            {
                invalidate(invalidRects[i]);
            }
            endPanePaint(pane);
        }
    }

    // repaints a pane after scrolling
    void repaintAfterScroll(int pane)
    {
        if (!isRepaint())
        {
            return;
        }
        PanePainter painter = painters[pane];

        // A pending view layout repaints everything instead of moving pixels.
        if (needsLayout)
        {
            invalidateOverlays();
            invalidate(clientRect);
            return;
        }

        // The visible cell area plus 4 pixels, clipped to the pane, is what moves or repaints.
        tempRect.set(painter.m_colList.visibleStart,
                painter.m_rowList.visibleStart,
                painter.m_colList.cellsEnd + 4,
                painter.m_rowList.cellsEnd + 4);

        if (tempRect.right > painter.m_colList.paneEnd)
        {
            tempRect.right = painter.m_colList.paneEnd;
        }

        if (tempRect.bottom > painter.m_rowList.paneEnd)
        {
            tempRect.bottom = painter.m_rowList.paneEnd;
        }
        int dx = 0;
        int dy = 0;
        boolean rowsScrollable = false;
        boolean rowsChanged = painter.m_rowList.isScrollPending();
        int[] delta = new int[1];
        int[] range = new int[2];

        // Each pending axis is laid out for scrolling, giving the pixel distance and the range
        // that moves.
        if (rowsChanged)
        {
            rowsScrollable = painter.m_rowList.layOutScroll(delta, range);
            dy = delta[0];
            tempRect.top = range[0];
            tempRect.bottom = range[1];
        }
        boolean colsScrollable = false;
        boolean colsChanged = painter.m_colList.isScrollPending();

        if (colsChanged)
        {
            colsScrollable = painter.m_colList.layOutScroll(delta, range);
            dx = delta[0];
            tempRect.left = range[0];
            tempRect.right = range[1];
        }
        painter.invalidateSelection();
        boolean scrolled = false;

        // Pixels are moved only when the layout left no scroll pending; otherwise the whole client
        // area is repainted.
        if (!needsLayout &&
                !painter.m_rowList.isScrollPending() && !painter.m_colList.isScrollPending())
        {
            if (colsChanged || rowsChanged)
            {
                painter.layoutAxes();
            }

            if (rowsChanged)
            {
                if (colsChanged)
                {
                    // When both axes scroll, pixels are moved only if both can be; otherwise the
                    // whole client area is repainted.
                    if (scrolled |= rowsScrollable && colsScrollable)
                    {
                        paneContentsMoved(pane, dx, dy, tempRect);
                    }
                    else
                    {
                        invalidate(clientRect);
                    }
                }
                else if (scrolled |= rowsScrollable)
                {
                    paneContentsMoved(pane, dx, dy, tempRect);
                }
                else
                {
                    invalidate(tempRect);
                }
            }
            else if (colsChanged)
            {
                if (scrolled |= colsScrollable)
                {
                    paneContentsMoved(pane, dx, dy, tempRect);
                }
                else
                {
                    invalidate(tempRect);
                }
            }

            if (colsChanged || rowsChanged)
            {
                SheetController controller = (SheetController) getController();

                // The edit widget follows only when the active pane scrolled.
                if (controller != null && pane == getSheetViewInfo().getActivePane())
                {
                    controller.layoutEditWidget();
                }
            }
        }
        else
        {
            invalidate(clientRect);
        }

        // Overlays are repainted only when no pixels were moved.
        if (!scrolled)
        {
            invalidateOverlays();
        }
    }

    public void setBook(Book book,
                        boolean resetAll, Sheet sheet,
                        boolean doDefaultSheet)
    {
        Book currentBook = shownBook;

        Sheet currentSheet = getSheet();

        boolean bookChanged = (book != currentBook);

        // The model is swapped whenever the book differs, the edit bar's under its own lock.
        if (bookChanged)
        {
            currentBook.removeBookListener(this);
            setModel(book);

            if (editBar != null)
            {
                editBar.getLock();
                editBar.setModel(book);
                editBar.releaseLock();
            }
        }

        if (sheet != currentSheet)
        {
            // The listener and shownBook move to the new book only when the sheet also changes.
            if (bookChanged)
            {
                book.addBookListener(this);
                shownBook = book;
            }

            // All four painters are pointed at the new book, palette and sheet.
            for (int i = 0; i < 4; i++)
            {
                painters[i].m_book = book;
                painters[i].m_palette = book.getPalette();
                painters[i].m_sheet = sheet;
            }
            sheetViewInfoChanged();

            if (bookChanged | doDefaultSheet)
            {
                if (bookChanged)
                {
                    // The old book's view info is dropped and rebuilt lazily for the new one.
                    bookViewInfo = null;
                }
                invalidateView();
            }
        }
    }

    // updates whether selections are shown
    void updateShowSelections()
    {
        boolean old = showSelections;
        showSelections = false;
        SheetViewInfo svi = getSheetViewInfo();

        // Value 2 shows selections only while the view is active; otherwise any nonzero value
        // shows them.
        if (svi.getShowSelections() == 2)
        {
            showSelections = isActive();
        }
        else
        {
            showSelections = (svi.getShowSelections() != 0);
        }

        // A change repaints each visible pane's selection and schedules an update.
        if (old != showSelections)
        {
            selectionDirty = true;

            // repaint selections immediately
            for (int i = 0; i < 4; i++)
            {
                if (isVisiblePane(i))
                {
                    getPainter(i, 123).invalidateSelection();
                }
            }
            updateGUILater();
        }
    }

    public void invalidateSelection()
    {
        // The editor is invalidated along with the selection.
        invalidateEdit();

        selectionDirty = true;

        if (hasDrawingView())
        {
            getDrawingView().invalidateSelection();
        }
        updateGUILater();
    }

    void clearSelectionDirty()
    {
        selectionDirty = false;
    }

    boolean isLayoutStale()
    {
        // Pending view layout counts as stale for every pane.
        return needsLayout ||
               painters[0].isLayoutStale() ||
               painters[1].isLayoutStale() ||
               painters[2].isLayoutStale() ||
               painters[3].isLayoutStale();
    }

    boolean isRowScrollPending()
    {
        // Pending view layout also counts as a pending row and column scroll.
        return needsLayout ||
               painters[0].m_rowList.isScrollPending() ||
               painters[1].m_rowList.isScrollPending() ||
               painters[2].m_rowList.isScrollPending() ||
               painters[3].m_rowList.isScrollPending();
    }

    boolean isColScrollPending()
    {
        return needsLayout ||
               painters[0].m_colList.isScrollPending() ||
               painters[1].m_colList.isScrollPending() ||
               painters[2].m_colList.isScrollPending() ||
               painters[3].m_colList.isScrollPending();
    }

    public int getActivePane()
    {
        return getSheetViewInfo().getActivePane();
    }

    public int getActiveRow()
    {
        return getSheetViewInfo().getSelection().getActiveCellConst().getRow();
    }

    public int getActiveCol()
    {
        return getSheetViewInfo().getSelection().getActiveCellConst().getCol();
    }

    static boolean A()
    {
        return false;
    }

    int getSelectedSheetCount()
    {
        return getBookViewInfo().getSelectedSheetCount();
    }

    public Region getRegion(String name, BI.LocaleInfo converter) throws CellException
    {
        // Names are resolved relative to the active sheet and active cell.
        return shownBook.getRegion(name,
                getSheet().getSheetNumber(),
                getActiveRow(),
                getActiveCol(),
                converter);
    }

    public void attach(String bookName) throws CellException
    {
        Book book = getBook().findBook(bookName);

        // An unknown book name raises error 6 through throwSXException.
        if (book == null)
        {
            throwSXException((short) 6);
        }
        else
        {
            attach(book);
        }
    }

    public void attach(Book book)
    {
        // Shows the book's headless active sheet, resetting the view.
        setBook(book, true, book.getHeadlessBookViewInfo().getActiveSheet(), false);
    }

    public void twipsToRC(int x, int y, CellPosition cell)
    {
        int pane = getSheetViewInfo().getActivePane();

        if (beginPanePaint(pane, null, 123))
        {
            PanePainter painter = painters[pane];

            // Twips become pixels, rounded down at the half: 1440 twips at 96 pixels per inch give
            // 96.
            int pixelX = (x * painter.m_nPixelsPerInchX + 720) / 1440;
            int pixelY = (y * painter.m_nPixelsPerInchY + 720) / 1440;
            painter.hitCell(pixelX, pixelY, cell, true, true);

            // A point in the row or column headings sets that coordinate to -1.
            if (pixelX <= painter.m_colList.beforeCells)
            {
                cell.setCol(-1);
            }

            if (pixelY <= painter.m_rowList.beforeCells)
            {
                cell.setRow(-1);
            }
            // When no painting pair opens, the cell is left as it was.
            endPanePaint(pane);
        }
    }

    public final int rangeToPixels(int top, int left,
                                   int bottom, int right,
                                   O.Rect clipRect)
    {
        return rangeToPixels(getSheetViewInfo().getActivePane(),
                top, left, bottom, right, clipRect);
    }

    public int rangeToPixels(int pane, int top, int left,
                             int bottom, int right,
                             O.Rect clipRect)
    {
        if (!beginPanePaint(pane, null, 123))
        {
            // Failure to open a painting pair is treated as an internal error.
            throw new InternalError();
        }
        int result =
                painters[pane].rangeHitFlag(top, left, bottom,
                        right, clipRect, true, true);
        endPanePaint(pane);

        return result;
    }

    // converts twips to pixels
    void twipsToPixels(O.Point pos)
    {
        PanePainter painter = getPainter(getSheetViewInfo().getActivePane(), 0);

        if (painter != null)
        {
            // 1440 twips per inch: 720 twips at 96 pixels per inch give 48 pixels.
            pos.x = (int) ((double) pos.x * painter.m_nPixelsPerInchX /
                    1440.0 + 0.5);
            pos.y = (int) ((double) pos.y * painter.m_nPixelsPerInchY /
                    1440.0 + 0.5);
        }
    }

    // converts pixels to twips
    void pixelsToTwips(O.Point pos)
    {
        // Layout 59 lays the painter out first, without the frozen check.
        PanePainter painter = getPainter(getSheetViewInfo().getActivePane(), 59);

        if (painter != null)
        {
            pos.x = (int) (pos.x * 1440.0 / painter.m_nPixelsPerInchX + 0.5);
            pos.y = (int) (pos.y * 1440.0 / painter.m_nPixelsPerInchY + 0.5);
        }
    }

    // converts a rectangle from pixels to twips
    void pixelsToTwips(O.Rect r)
    {
        PanePainter painter = getPainter(getSheetViewInfo().getActivePane(), 59);

        if (painter != null)
        {
            r.left = (int) (r.left * 1440.0 / painter.m_nPixelsPerInchX +
                    0.5);
            r.right = (int) (r.right * 1440.0 / painter.m_nPixelsPerInchX +
                    0.5);
            r.top = (int) (r.top * 1440.0 / painter.m_nPixelsPerInchY + 0.5);
            r.bottom = (int) (r.bottom * 1440.0 / painter.m_nPixelsPerInchY +
                    0.5);
        }
    }

    public int rangeToTwips(int top, int left, int bottom, int right,
                            O.Rect clipRect) throws CellException
    {
        int result = rangeToPixels(top, left, bottom, right, clipRect);
        // The clip rectangle is converted in place after the pixel call filled it.
        pixelsToTwips(clipRect);
        return result;
    }

    public int objectPosToPixels(double top, double left, double bottom,
                                 double right, O.Rect clipRect) throws CellException
    {
        int pane = getSheetViewInfo().getActivePane();

        if (!beginPanePaint(pane, null, 123))
        {
            throwSXException((short) 1);
        }
        // Object positions are cell indices with fractions.
        CellFractionRect rc = new CellFractionRect();
        rc.set(top, left, bottom, right);
        int result = painters[pane].rangeToPos(rc, clipRect);
        endPanePaint(pane);
        return result;
    }

    public int objectPosToTwips(double top, double left, double bottom,
                                double right, O.Rect clipRect) throws CellException
    {
        int result = objectPosToPixels(top, left, bottom, right, clipRect);
        pixelsToTwips(clipRect);
        return result;
    }

    // lays out an axis for printing; returns true if the requested count fits
    boolean layoutAxisForPrint(PaneAxis axis, int first,
                          int count)
    {
        // A count of 0 means through the last used index and always fits; first 10 with count 5
        // needs index 14 shown.
        int last = (count == 0 ? axis.lastUsed : first + count - 1);
        axis.setPrintLimit(last);
        axis.setFirst(first);
        axis.layOut();
        return (count == 0 || axis.lastShown >= last);
    }

    public void draw(DeviceContext dc, int x,
                     int y, int width,
                     int height, int firstRow,
                     int firstCol, int[] numRows,
                     int[] numCols, int rowArg1,
                     int rowArg2, int colArg1,
                     int colArg2, boolean doPrint,
                     boolean scaleHow, boolean isGutter,
                     int scale, boolean horzCenter,
                     boolean vertCenter, boolean drawBorder)
            throws CellException
    {
        // A separate PanePainter is used, so the on-screen painters are not touched. The DC's previous
        // printing flag is restored at the end.
        boolean nestedPrint = dc.isPrinting();

        dc.setPrinting(doPrint);
        int rowCount = numRows[0];
        int colCount = numCols[0];
        // The print painter is set up from the active sheet with the print and scale options,
        // sharing the on-screen palette when it has one.
        PanePainter painterCopy = new PanePainter();

        painterCopy.init(getSheet(), getBookViewInfo(), this,
                getAdapter(), doPrint, scaleHow);

        if (painters[3].m_palette != null)
        {
            painterCopy.m_palette = painters[3].m_palette;
        }
        painterCopy.m_bShowHeadings = isGutter;

        painterCopy.m_nScale = scale;
        painterCopy.restartAxes();
        painterCopy.setDC(dc);

        O.Rect clipRect =
                painterCopy.m_bounds;
        painterCopy.m_colList.paneEnd = width;
        clipRect.right = width;
        O.Rect clipRect2 =
                painterCopy.m_bounds;
        painterCopy.m_rowList.paneEnd = height;
        clipRect2.bottom = height;

        painterCopy.m_rowList.setTitles(rowArg1, rowArg2);
        painterCopy.m_colList.setTitles(colArg1, colArg2);

        CellRange bnds = new CellRange(firstRow, firstCol, firstRow +
                rowCount - 1, firstCol + colCount - 1);

        if (rowCount == 0)
        {
            bnds.setRow2(1048575);
        }

        if (colCount == 0)
        {
            bnds.setCol2(16383);
        }

        // The scale drops one step at a time until the rows and columns both fit or the scale
        // reaches 10.
        while (true)
        {
            boolean contained = true;

            if (!layoutAxisForPrint(painterCopy.m_rowList,
                    firstRow, rowCount))
            {
                contained = false;
            }

            if (!layoutAxisForPrint(painterCopy.m_colList,
                    firstCol, colCount))
            {
                contained = false;
            }

            if (painterCopy.m_nScale <= 10 || contained)
            {
                break;
            }

            // too big, make page smaller by 1 zoom step
            painterCopy.m_nScale--;
            painterCopy.scaleChanged();
        }

        painterCopy.layout(71);

        // reset print size to actual page size, if shrunk
        numRows[0] = painterCopy.m_rowList.lastShown -
                     painterCopy.m_rowList.firstLaid.get() + 1;
        numCols[0] = painterCopy.m_colList.lastShown -
                     painterCopy.m_colList.firstLaid.get() + 1;

        O.Rect pageRect = new O.Rect(0, 0,
                painterCopy.m_colList.cellsEnd + 1,
                painterCopy.m_rowList.cellsEnd + 1);

        int originX = x;
        int originY = y;

        // Centering adds half of the unused space: bounds of 1000 and a page of 800 move the
        // origin by 100.
        if (horzCenter)
        {
            originX += (painterCopy.m_bounds.right - pageRect.right) / 2;
        }

        if (vertCenter)
        {
            originY += (painterCopy.m_bounds.bottom - pageRect.bottom) / 2;
        }

        dc.setViewportOrg(originX, originY);
        painterCopy.paint(painterCopy.m_bounds.left, painterCopy.m_bounds.top,
                painterCopy.m_bounds.getWidth(),
                painterCopy.m_bounds.getHeight());

        // the controls' texts, set without a scale, take the picture's zoom
        int dcScale = dc.getScale();
        dc.setScale(painterCopy.m_nScale);
        paintDrawings(dc, painterCopy, pageRect);
        dc.setScale(dcScale);

        if (drawBorder)
        {
            // Four bars of the painter's line width and height are centered on the page edges.
            int lineWidth = painterCopy.m_nLineWidth;
            int lineHeight = painterCopy.m_nLineHeight;
            dc.blackness(pageRect.left - lineWidth / 2,
                    pageRect.top - lineHeight / 2,
                    pageRect.right - pageRect.left + lineWidth,
                    lineHeight);
            dc.blackness(pageRect.left - lineWidth / 2,
                    pageRect.bottom - lineHeight / 2,
                    pageRect.right - pageRect.left + lineWidth,
                    lineHeight);
            dc.blackness(pageRect.left - lineWidth / 2,
                    pageRect.top - lineHeight / 2,
                    lineWidth,
                    pageRect.bottom - pageRect.top + lineHeight);
            dc.blackness(pageRect.right - lineWidth / 2,
                    pageRect.top - lineHeight / 2,
                    lineWidth,
                    pageRect.bottom - pageRect.top + lineHeight);
        }
        painterCopy.dropDC();
        dc.setPrinting(nestedPrint);
    }

    public void flushModifiedEvents()
    {
        long modifiedCount = shownBook.getModifiedCount();

        // Fires once per change of the count, however many modifications it covers.
        if (notifiedModifiedCount != modifiedCount)
        {
            fireModified();
            notifiedModifiedCount = modifiedCount;
        }
    }

    void invalidatePaneSelection(int pane)
    {
        getPainter(pane, 123).invalidateSelection();

        if (hasDrawingView())
        {
            getDrawingView().invalidateSelection();
        }
    }

    // active pane in the upper bits, visible panes in the lower 4 bits
    int getPaneState()
    {
        // For example, active pane 3 with panes 1 and 3 visible gives 0x3a.
        int panes = getSheetViewInfo().getActivePane() << 4;

        for (int i = 0; i < 4; i++)
        {
            if (isVisiblePane(i))
            {
                panes |= 1 << i;
            }
        }
        return panes;
    }

    // restores the active pane and selections after the visible panes changed
    void restorePaneState(int panes)
    {
        int oldPane = panes >>> 4;
        SheetViewInfo svi = getSheetViewInfo();
        // The old active pane's selection is cloned before anything changes.
        PaneSelection sel =
                svi.getSelection(oldPane).clone(svi);

        // Nothing happens unless the set of visible panes changed.
        if ((getPaneState() & 0xf) != (panes & 0xf))
        {
            checkLayout();

            // activate first pane containing the active cell
            int pane = 0;
            int activeRow = sel.getActiveRow();
            int activeCol = sel.getActiveCol();

            // The new active pane is the first visible one showing the active cell; otherwise the
            // old active pane if visible, or pane 3.
            for (; pane < 4; pane++)
            {
                if (isVisiblePane(pane))
                {
                    PanePainter painter = getPainter(pane, 123);

                    if (activeRow >= painter.m_rowList.getFirst() &&
                            activeRow <= painter.m_rowList.getLastPartlyShown() &&
                            activeCol >= painter.m_colList.getFirst() &&
                            activeCol <= painter.m_colList.getLastPartlyShown())
                    {
                        break;
                    }
                }
            }

            if (pane >= 4)
            {
                // fall back on the old active pane
                pane = isVisiblePane(oldPane) ? oldPane : 3;
            }

            for (int i = 0; i < 4; i++)
            {
                if (isVisiblePane(i))
                {
                    // The chosen pane takes the old selection, panes newly visible start at their
                    // top-left cell, and others keep theirs.
                    if (i == pane)
                    {
                        svi.getSelection(i).copy(sel,
                                getBook().getNullCopyInfo());
                    }
                    else if ((panes & (1 << i)) == 0)
                    {
                        svi.getSelection(i).setSelection(svi.getTopRowInPane(i),
                                svi.getLeftColInPane(i));
                    }
                }
            }
            setActivePane(pane);
        }
    }

    public boolean isVisiblePane(int pane)
    {
        // Pane 3 is always visible, pane 2 needs a Y split, pane 1 an X split, and pane 0 both.
        return ((pane & 1) != 0 || getSheetViewInfo().isSplitY()) &&
                ((pane & 2) != 0 || getSheetViewInfo().isSplitX());
    }

    public int getPane(int x, int y)
    {
        return getPane(x, y, false);
    }

    public int getPane(int x, int y, boolean nearest)
    {
        int pane = 4;
        int previous;

        // Panes are tried from 3 down to 0; -1 means no visible pane contains the point.
        do
        {
            previous = pane;
            pane = previous - 1;
        }
        while (previous > 0 && (!isVisiblePane(pane) || !getPainter(pane, 0).m_bounds.contains(x, y)));

        if (nearest)
        {
            pane = findNearestScrollingPane(pane, x, y);
        }
        return pane;
    }

    public int findNearestPane(int x, int y)
    {
        SheetViewInfo svi = getSheetViewInfo();

        // Without frozen panes the active pane is used.
        if (!svi.isFrozenPanes())
        {
            return getActivePane();
        }
        int pane = getPane(x, y);

        // A point outside every frozen pane is assigned by its position relative to the pane
        // rectangles.
        if (pane < 0)
        {
            if (svi.isSplitX())
            {
                if (svi.isSplitY())
                {
                    if (x >= paneRects[0].right() && y >= paneRects[0].y ||
                            x >= paneRects[0].x && y >= paneRects[0].bottom())
                    {
                        pane = 0;
                    }
                    else if (x >= paneRects[1].right() && y >= paneRects[1].y ||
                            x >= paneRects[1].x && y <= paneRects[1].y)
                    {
                        pane = 1;
                    }
                    else if (x <= paneRects[2].x && y >= paneRects[2].y ||
                            x <= paneRects[2].right() && y >= paneRects[2].bottom())
                    {
                        pane = 2;
                    }
                    else
                    {
                        pane = 3;
                    }
                }
                else if (x < paneRects[1].right() &&
                        (x < paneRects[1].x || y > paneRects[1].y) &&
                        (x < paneRects[1].x || y < paneRects[1].bottom()))
                {
                    pane = 3;
                }
                else
                {
                    pane = 1;
                }
            }
            else if (svi.isSplitY())
            {
                if (y < paneRects[2].bottom() &&
                        (x > paneRects[2].x || y < paneRects[2].y) &&
                        (x < paneRects[2].right() || y < paneRects[2].y))
                {
                    pane = 3;
                }
                else
                {
                    pane = 2;
                }
            }
        }
        return pane;
    }

    // pick the adjacent pane that is not frozen
    public int findNearestScrollingPane(int pane, int x, int y)
    {
        SheetViewInfo svi = getSheetViewInfo();

        if (pane < 0)
        {
            // A point outside every pane is assigned by which side of each split it lies on.
            pane = ((svi.isSplitX() && x >= paneRects[1].x) ? 0 : 2) |
                   ((svi.isSplitY() && y >= paneRects[2].y) ? 0 : 1);
        }

        if (svi.isFrozenPanes())
        {
            // Moves off a frozen part: bit 0 is flipped when painter 2's first row is past the Y split,
            // and bit 1 when painter 1's first column is past the X split.
            if ((pane & 1) != 0 &&
                    svi.isSplitY() && painters[2].getFirstRow() > svi.getSplitY())
            {
                pane ^= 1;
            }

            if ((pane & 2) != 0 &&
                    svi.isSplitX() && painters[1].getFirstCol() > svi.getSplitX())
            {
                pane ^= 2;
            }
        }
        return pane;
    }

    public Book getBook()
    {
        return shownBook;
    }

    @Override
    public O.Palette getPalette()
    {
        return shownBook.getPalette();
    }

    public void setTabText(int index, String label) throws CellException
    {
        // Renames the sheet at the tab index.
        shownBook.getSheet(index).setName(label);
    }

    public Object getBookModel()
    {
        return bookModel;
    }

    void setBookModel(Object model)
    {
        bookModel = model;
    }

    public CellTexts getPaintInfo(CellTexts paintTmp, int[] rows,
                           int[] cols,
                           boolean isForEditBar,
                           boolean doForceGetCell,
                           boolean needFontInfoCache)
    {
        if (paintTmp == null)
        {
            // A buffer passed in is reused and reloaded.
            paintTmp = new CellTexts();
        }
        paintTmp.load(rows, cols,
                isForEditBar, doForceGetCell,
                needFontInfoCache, this);
        return paintTmp;
    }

    public S.Drawing getActiveDrawing()
    {
        try
        {
            return getSheet().getDrawingImpl();
        }
        catch (Exception e)
        {
            return null;
        }
    }

    void drawingScaleChanged()
    {
        if (hasDrawingView())
        {
            getDrawingView().viewScaleChanged();
        }
    }

    public int getViewScale()
    {
        return getSheetViewInfo().getScale();
    }

    public boolean hasActiveDrawing()
    {
        return getSheet().hasDrawing();
    }

    public void followHyperlink()
    {
        followHyperlink(hyperlinkRow, hyperlinkCol, hyperlinkLink, hyperlinkType);
    }

    public void followHyperlink(int row, int col, String link, int type)
    {
        Sheet sheet =
                getSheet();

        // Error cells do not follow their link.
        if (!sheet.getCell(row, col).isError())
        {
            ((SheetController) getController()).fireHyperlinkClicked(link, type);
            // The row is repainted so the followed link shows.
            sheet.markHyperlinkAsFollowed(row, col);

            invalidateRows(row, row, false);
        }
    }

    public String getHyperlinkToolTipText()
    {
        return hyperlinkToolTip;
    }

    public boolean isHyperlink(int x, int y)
    {
        // The stored link is cleared first, so a false result leaves nothing for
        // followHyperlink().
        hyperlinkLink = null;
        hyperlinkToolTip = null;
        hyperlinkType = -1;

        PanePainter painter = getPainter(getPane(x, y), 127);

        if (painter.m_bounds.contains(x, y))
        {
            CellPosition ref = new CellPosition();

            if (painter.m_colList.indexAt(x, ref, false) &&
                    painter.m_rowList.indexAt(y, ref, false))
            {
                Sheet sheet = getSheet();
                int row = ref.getRow();
                int col = ref.getCol();

                CellRange mergedArea =
                        sheet.getMergedCell(row, col);

                // A merged cell's hyperlink belongs to the merge's top-left cell.
                if (mergedArea != null)
                {
                    row = mergedArea.getRow1();
                    col = mergedArea.getCol1();
                }
                U.HyperlinkList hyperlinks =
                        sheet.getHyperlinks(row, col, row, col);

                // A cell with exactly one explicit hyperlink uses it; otherwise a hyperlink
                // formula is used, and any failure reading it gives false.
                if (hyperlinks != null &&
                        hyperlinks.getHyperlinkCount() == 1)
                {
                    U.Hyperlink hl =
                            hyperlinks.getHyperlink(0);
                    hyperlinkLink = hl.getQualifiedLink();
                    hyperlinkToolTip = hl.getToolTipText();
                    hyperlinkType = hl.getQualifiedType();
                    hyperlinkRow = row;
                    hyperlinkCol = col;
                    return true;
                }

                if (sheet.isFormulaHyperlink(row, col))
                {
                    try
                    {
                        hyperlinkLink = sheet.getHyperlinkText(row, col);
                        hyperlinkToolTip =
                                sheet.getHyperlinkToolTipText(row, col);
                        hyperlinkType =
                                sheet.getHyperlinkType(row, col);
                        hyperlinkRow = row;
                        hyperlinkCol = col;
                        return true;
                    }
                    catch (Exception e)
                    {
                        return false;
                    }
                }
            }
        }
        return false;
    }

    public ComboBoxListener getComboBoxListener(DropDown.View popup)
    {
        ComboBoxListener listener = null;
        Sheet sheet = getSheet();

        // Tries the data filter first, then the pivot range filter controls from last to first,
        // and finally falls back to the default DefaultComboBoxListener.
        if (sheet.hasDataFilter())
        {
            listener = sheet.getDataFilter().getComboBoxListener(popup);
        }

        if (listener == null)
        {
            int count = sheet.getPivotRangeCount();

            // Pivot ranges are tried from last to first, and the first listener found is returned
            // at once.
            while (--count >= 0)
            {
                ComboBoxListener filterListener = sheet.getPivotRangeImpl(count).getFilterControlListener(popup);

                if (filterListener != null)
                {
                    return filterListener;
                }
            }
            listener = new DefaultComboBoxListener(popup);
        }
        return listener;
    }

    public S.ClientAnchor getDefaultFCChartClientAnchor()
    {
        SheetViewInfo svi = getSheetViewInfo();
        // Uses the same pane choice as getScrollingPane() for frozen panes, and pane 3 otherwise.
        int place = svi.isFrozenPanes()
                    ? (svi.isSplitX()
                       ? (svi.isSplitY() ? 0 : 1)
                       : 2)
                    : 3;
        PanePainter painter = getPainter(place, 123);
        painter.getClientRect(tempRect);

        // The chart takes the middle half of the pane, but at least 331 by 196 pixels: an 800 by
        // 600 pane gives 400 by 300.
        O.Rect rc = new O.Rect(tempRect.left + tempRect.getWidth() / 4,
                tempRect.top + tempRect.getHeight() / 4,
                tempRect.right - tempRect.getWidth() / 4,
                tempRect.bottom - tempRect.getHeight() / 4);

        if (331 > rc.getWidth())
        {
            rc.right = rc.left + 331;
        }

        if (196 > rc.getHeight())
        {
            rc.bottom = rc.top + 196;
        }
        return painter.getClientAnchor(null, rc.left, rc.top, rc.right, rc.bottom);
    }

    public void invertDropRange(int pane, CellRange range)
    {
        // A negative pane does nothing; otherwise the DC is fetched here and released after the
        // call.
        if (pane >= 0)
        {
            DeviceContext dc = getDC();
            invertDropRange(pane, dc, range);
            release(dc);
        }
    }

    public void invertDropRange(int pane, DeviceContext dc,
                                CellRange range)
    {
        // The DC passed in is used for the painting pair and is not released by it.
        if (beginPanePaint(pane, dc, 123))
        {
            getPainter(pane, 0).invertDropRange(range);
            endPanePaint(pane);
        }
    }

    protected void requestSelectionReset()
    {
        // What 256 is the 0x100 bit, so modified() reduces the selections to cells and tries to
        // commit the edit.
        modified(256, 0);
    }

    public EditBar getEditBar()
    {
        return editBar;
    }

    public EditInfo getEditInfo()
    {
        return editInfo;
    }

    void setEditInfo(EditInfo info)
    {
        editInfo = info;
    }

    @Override
    protected M.PlatformPartFactory createPartFactory()
    {
        return new AwtViewPartFactory();
    }

    void scrollbarModelsChanged()
    {
        // Each model recomputes from the SheetViewInfo once the book is inited.
        for (int i = 0; i < 4; i++)
        {
            scrollbarModels[i].changed();
        }
    }

    /**
     * Adapter that exposes the view to the drawing layer and takes part in the copy protocol; a
     * copied adapter belongs to the copied SheetView.
     */
    private static class ClientViewImpl extends BI.TrackedObject
            implements BI.UndoCopyable, S.ClientView
    {
        SheetView view;

        long copyHandle;

        BI.UndoCopyable undoView;

        int copyHint;

        SheetView getView()
        {
            return view;
        }

        public boolean hasDstCopy(BI.CopyContext dstInfo)
        {
            return true;
        }

        public void setDstCopy(BI.TrackedCopyable copy, BI.CopyContext dstInfo)
        {
            copyHandle = dstInfo.addDstCopy(this, copy);
        }

        public BI.TrackedCopyable getDstCopy(BI.CopyContext dstInfo)
        {
            // An existing copy is returned; otherwise the copied view's adapter, or a clone that,
            // for an undo save, remembers this adapter so a rollback returns it.
            if (dstInfo.isValidCopyHandle(copyHandle))
            {
                return dstInfo.getDstCopy(copyHandle, this);
            }

            if (view.hasDstCopy(dstInfo))
            {
                return ((SheetView) view.getDstCopy(dstInfo)).getClientView();
            }
            BI.TrackedCopyable copy = (BI.TrackedCopyable) clone(dstInfo);
            copyHandle = dstInfo.addDstCopy(this, copy);

            if (dstInfo.isUndoSave())
            {
                ((SheetView.ClientViewImpl) copy).undoView = this;
            }
            return copy;
        }

        @Override
        public BI.InstanceCopyable newInstance(BI.CopyContext dstInfo)
        {
            view.shownBook.setCopyHint(dstInfo.getHint());

            // An undo rollback returns the adapter remembered when the undo save was made.
            if (dstInfo.isUndoRollback())
            {
                return (BI.InstanceCopyable) undoView;
            }

            int saved =
                    IA.setCopyHint(view.drawingView, dstInfo.getHint());
            // A new view copy is made and its adapter returned.
            S.ClientView clientView = ((SheetView) view.newInstance(dstInfo)).getClientView();

            IA.setCopyHint(view.drawingView, saved);
            return (BI.InstanceCopyable) clientView;
        }

        @Override
        public void copy(BI.Copyable source, BI.CopyContext dstInfo)
        {
            SheetView.ClientViewImpl sourceView = (SheetView.ClientViewImpl) source;
            sourceView.view.shownBook.setCopyHint(dstInfo.getHint());
            int saved =
                    IA.setCopyHint(sourceView.view.drawingView, dstInfo.getHint());
            // Copies the whole view and records the hint, so clientCopy skips a second copy in the
            // same pass.
            view.copy(sourceView.view, dstInfo);
            copyHint = dstInfo.getHint();

            IA.setCopyHint(sourceView.view.drawingView, saved);
        }

        public void clientCopy(BI.Copyable source, BI.CopyContext dstInfo)
        {
            if (copyHint != dstInfo.getHint())
            {
                copy(source, dstInfo);
            }
        }

        public M.ViewAdapter getAdapter()
        {
            return view.getAdapter();
        }

        public O.Palette getPalette()
        {
            return view.getPalette();
        }

        public void updateGUILater()
        {
            view.updateGUILater();
        }

        public void releaseLock()
        {
            view.releaseLock();
        }

        public void getLock()
        {
            view.getLock();
        }

        public boolean canEditPasteShapes()
        {
            return view.getSelection().getAreaCount() == 1;
        }

        public void checkAllowSelection(Shape sel,
                                        short navKey) throws BI.AccessException
        {
            // Shapes cannot be selected while more than one sheet is selected, when the drawing
            // client refuses, or when the sheet view does not allow object selection.
            if (view.getBookViewInfo().getSelectedSheetCount() > 1)
            {
                throw new ProtectionException(BI.AccessException.eGeneric);
            }
            view.getSheet().getDrawingClient().checkAllowSelection(sel, navKey);

            if (!view.getSheetViewInfo().isAllowObjectSelections())
            {
                throw new ProtectionException(ProtectionException.eSheetIsProtected);
            }
        }

        public ShapeSelection getDrawingSelection()
        {
            try
            {
                view.getSheet().getDrawing();

                // Any failure gives null instead of a selection.
                return view.getSheetViewInfo().getSelection().getDrawingSelection();
            }
            catch (Exception e)
            {
                return null;
            }
        }

        public S.ClientPainter getClientPainter(int pane)
        {
            // Painters are laid out (layout 123) before the drawing layer uses them.
            return view.getPainter(pane, 123);
        }

        public Object saveViewState()
        {
            return view.saveViewState(view.shownBook.getNullCopyInfo());
        }

        public S.ShapeClient getActiveDrawingClient()
        {
            try
            {
                return view.getSheet().getDrawingClient();
            }
            catch (Exception e)
            {
                return null;
            }
        }

        public int getPane(int x, int y, boolean nearest)
        {
            return view.getPane(x, y, nearest);
        }

        public S.DrawingView getDrawingView()
        {
            return view.getDrawingView();
        }

        public DrawingUndo getUndoableObject()
        {
            return view.shownBook.getDrawingUndo();
        }

        public int getViewScale()
        {
            return view.getViewScale();
        }

        public boolean isScrollable()
        {
            return true;
        }

        public void restoreViewState(Object internal)
        {
            view.restoreViewState(internal,
                    view.shownBook.getNullCopyInfo());
        }

        public int getActivePane()
        {
            return view.getActivePane();
        }

        public void release(S.ShapeView shape)
        {
        }

        public S.ClientController getClientController()
        {
            return (SheetController) view.getController();
        }

        public int getPane(int x, int y)
        {
            return view.getPane(x, y);
        }

        public void getPaneBounds(int pane, O.Rect r)
        {
            // Copies the pane rectangle into the caller's.
            r.set(view.paneRects[pane]);
        }

        public boolean isVisiblePane(int pane)
        {
            return view.isVisiblePane(pane);
        }

        public boolean isHSplit()
        {
            // A horizontal split here is the Y split of the sheet view info, and a vertical split
            // the X split.
            return view.getSheetViewInfo().isSplitY();
        }

        public boolean isVSplit()
        {
            return view.getSheetViewInfo().isSplitX();
        }

        public void setActivePane(int pane)
        {
            view.setActivePane(pane);
        }

        public ViewPartFactory getFactory()
        {
            return (ViewPartFactory) view.createPartFactory();
        }

        public S.EmbeddedShape newFormControl(short type, S.ClientAnchor anchor)
        {
            return new FormControlSource(view, type).createFormControl(anchor);
        }

        public S.ShapeView newShapeView(Shape shapeInfo,
                                 M.ViewAdapter client)
        {
            // Control type 5 gets a chart view, 7, 8 and 32765 a check box view, 11 a list box
            // view, 20 a drop-down view, 32767 a note view, and all others a generic control view.
            switch (((FormControl) shapeInfo).m_eControl)
            {
            case 5:
                return new ChartControlView(view, client);

            case 7:
            case 8:
            case 32765:
                return new CheckBoxView(view, client);

            case 11:
                return new ListBoxView(view, client);

            case 20:
                return new DropDownView(view, client);

            case 32767:
                return new NoteView(view, client);

            default:
                return new ControlView(view, client);
            }
        }

        public boolean hasActiveDrawing()
        {
            return view.hasActiveDrawing();
        }

        public S.Drawing getActiveDrawing()
        {
            return view.getActiveDrawing();
        }

        ClientViewImpl(SheetView grid)
        {
            view = grid;
        }
    }

    /**
     * Scrollbar model whose value, minimum and maximum are read from and written to the
     * SheetViewInfo on each call; extent is always 1 and set calls for extent, minimum and maximum
     * are ignored.
     */
    public class ScrollbarModel extends CI.DefaultScrollbarModel
    {
        private final boolean vertical;
        private final boolean isSecond;
        private int maximum = -1;

        private Sheet currentSheet()
        {
            Sheet sheet =
                    SheetView.this.getSheet();

            // Falls back to the sheet at the active index when no active sheet is set.
            return sheet != null ?
                   sheet :
                   SheetView.this.getBook().getSheetImpl(SheetView.this.getBookViewInfo().getActiveSheetIndex());
        }

        private SheetViewInfo sheetViewInfo()
        {
            return currentSheet().getViewInfo(SheetView.this.getBookViewInfo());
        }

        @Override
        public void changed()
        {
            // Changes are ignored until the book is inited.
            if (SheetView.this.getBook() != null && SheetView.this.getBook().isInited())
            {
                super.changed();
            }
        }

        @Override
        protected boolean followsThumb()
        {
            return false;
        }

        @Override
        public int getValue()
        {
            try
            {
                if (SheetView.this.getBook() == null)
                {
                    return 0;
                }
                SheetViewInfo svi = sheetViewInfo();

                // The second bar, or the first bar on an axis frozen with a split, reads the lower
                // pane's top row or the right pane's left column.
                return vertical ? isSecond || (svi.isFrozenPanes() && svi.isSplitY())
                                  ? svi.getTopRowInLowerPane()
                                  : svi.getTopRowInUpperPane()
                                : isSecond || (svi.isFrozenPanes() && svi.isSplitX())
                                  ? svi.getLeftColInRightPane()
                                  : svi.getLeftColInLeftPane();
            }
            catch (Throwable o)
            {
                throw o;
            }
        }

        @Override
        public int getExtent()
        {
            return 1;
        }

        @Override
        public int getMinimum()
        {
            try
            {
                if (SheetView.this.getBook() == null)
                {
                    return 0;
                }
                SheetViewInfo svi = sheetViewInfo();

                // On an axis frozen with a split the range starts at the frozen row or column.
                return vertical ? (svi.isFrozenPanes() && svi.isSplitY())
                                  ? svi.getFrozenRow()
                                  : svi.getMinRow()
                                : (svi.isFrozenPanes() && svi.isSplitX())
                                  ? svi.getFrozenCol()
                                  : svi.getMinCol();
            }
            catch (Throwable o)
            {
                throw o;
            }
        }

        @Override
        public int getMaximum()
        {
            try
            {
                if (SheetView.this.getBook() == null)
                {
                    return 0;
                }

                // keep the maximum stable while dragging
                if (maximum < 0 || !getValueIsAdjusting())
                {
                    maximum = L.DecimalMath.max(getValue() + 10,
                            vertical ? currentSheet().getLastRow() : currentSheet().getLastCol());
                    maximum = L.DecimalMath.min(maximum,
                            vertical ? sheetViewInfo().getMaxRow() : sheetViewInfo().getMaxCol());
                }
                return maximum + 1;
            }
            catch (Throwable o)
            {
                throw o;
            }
        }

        @Override
        protected void _setValue(int newValue)
        {
            // Writes under the view lock to the pane that getValue reads.
            SheetView.this.getLock();

            try
            {
                if (SheetView.this.getBook() != null)
                {
                    SheetViewInfo svi =
                            sheetViewInfo();

                    if (vertical)
                    {
                        if (!isSecond &&
                                (!svi.isFrozenPanes() ||
                                !svi.isSplitY()))
                        {
                            svi.setTopRowInUpperPane(newValue);
                        }
                        else
                        {
                            svi.setTopRowInLowerPane(newValue);
                        }
                    }
                    else if (!isSecond &&
                            (!svi.isFrozenPanes() ||
                            !svi.isSplitX()))
                    {
                        svi.setLeftColInLeftPane(newValue);
                    }
                    else
                    {
                        svi.setLeftColInRightPane(newValue);
                    }
                }
            }
            finally
            {
                SheetView.this.releaseLock();
            }
        }

        @Override
        protected void _setExtent(int pageSize)
        {
        }

        @Override
        protected void _setMinimum(int newMinimum)
        {
        }

        @Override
        protected void _setMaximum(int newMaximum)
        {
        }

        public ScrollbarModel(boolean vert, boolean second)
        {
            super(SheetView.this.viewAdapter);

            vertical = vert;
            isSecond = second;
        }
    }

    class TabModelImpl implements BookView.TabModel
    {
        public int getCurrentTab()
        {
            // Tabs are the book's sheets, and the current tab is the active sheet's number.
            return SheetView.this.getSheet() == null
                   ? 0
                   : SheetView.this.getSheet().getSheetNumber();
        }

        public int getTabCount()
        {
            return SheetView.this.shownBook != null ? SheetView.this.shownBook.getSheetCount() : 0;
        }

        public boolean isTabHidden(int tab)
        {
            return SheetView.this.shownBook.getSheet(tab).getHiddenState() != 0;
        }

        public boolean getTabText(int tab, BI.TextBuffer text)
        {
            Sheet sheet = SheetView.this.shownBook.getSheet(tab);
            // Hidden sheets get empty text and report false.
            boolean visible = (sheet.getHiddenState() == 0);
            text.init(visible ? sheet.getName() : "");
            return visible;
        }

        public O.TabIcon getTabIcon(int tab)
        {
            return null;
        }

        public boolean isTabSelected(int tab)
        {
            return SheetView.this.getBookViewInfo().isSheetSelected(tab);
        }

        public void setFirstShownTab(int tab)
        {
            // Ignored until the view info exists, which getFirstShownTab mirrors by returning 0.
            if (SheetView.this.bookViewInfo != null)
            {
                SheetView.this.bookViewInfo.setFirstShownSheetTab(tab);
            }
        }

        public int getFirstShownTab()
        {
            return (SheetView.this.bookViewInfo != null) ?
                   SheetView.this.bookViewInfo.getFirstShownSheetTab() : 0;
        }

        public void setTabSelected(int tab, boolean select)
        {
            SheetView.this.getBookViewInfo().setSheetSelected(tab, select);
        }

        public boolean isShowVScrollbar()
        {
            // Chart sheets show scrollbars according to the chart; otherwise 1 always shows, 2
            // only while the view is active, and anything else hides.
            if (SheetView.this.isChartSheet())
            {
                return SheetView.this.showChartScrollbars();
            }

            switch (SheetView.this.getSheetViewInfo().getShowVScrollbar())
            {
            case 1:
                return true;

            case 2:
                return SheetView.this.isActive();

            default:
                return false;
            }
        }

        public boolean isShowHScrollbar()
        {
            if (SheetView.this.isChartSheet())
            {
                return SheetView.this.showChartScrollbars();
            }

            switch (SheetView.this.getSheetViewInfo().getShowHScrollbar())
            {
            case 1:
                return true;

            case 2:
                return SheetView.this.isActive();

            default:
                return false;
            }
        }

        public boolean isShowSplitters()
        {
            return false;
        }

        public boolean isActiveSplitters()
        {
            return true;
        }

        public boolean isShowNewTab()
        {
            return true;
        }

        public boolean isDraggableTabs()
        {
            return true;
        }

        /**
         * getSheetSplitPixels() gives the split in pixels relative to the client area. Positive values are moved to
         * component coordinates, and 0 still means no split.
         */
        public O.Point getClientSplit()
        {
            O.Point split = SheetView.this.getSheetSplitPixels();

            if (split.x > 0)
            {
                split.x += SheetView.this.clientRect.x;
            }

            if (split.y > 0)
            {
                split.y += SheetView.this.clientRect.y;
            }
            return split;
        }

        public void setClientSplit(int x, int y)
        {
            if (x > 0)
            {
                // Positions are made client-relative; with a client area at x 20 and 800 wide, x
                // 820 becomes 800, which is past 793 and removes the split.
                x -= SheetView.this.clientRect.x;

                // split dragged to the edge removes it
                if (x >= SheetView.this.clientRect.width - 7)
                {
                    x = 0;
                }
            }

            if (y > 0)
            {
                y -= SheetView.this.clientRect.y;

                if (y >= SheetView.this.clientRect.height - 7)
                {
                    y = 0;
                }
            }
            SheetView.this.setSplitPosition(x, y);
        }

        public void setCurrentTab(int tab)
        {
            // The tab view is invalidated even when setSheet refuses the switch.
            SheetView.this.setSheet(SheetView.this.shownBook.getSheet(tab));

            SheetView.this.invalidateTabView();
        }

        public double getTabRatio()
        {
            return SheetView.this.getBookViewInfo().getSheetTabRatio();
        }

        public void setTabRatio(double ratio)
        {
            SheetView.this.getBookViewInfo().setSheetTabRatio(ratio);
        }

        public short getShowTabs()
        {
            return SheetView.this.getBookViewInfo().getShowTabs();
        }
    }
}
