package R;

import BI.Group;
import BI.LocaleInfo;
import BI.CopyContext;
import BI.FJ;
import BI.Copyable;
import BI.InstanceCopyable;
import BI.UnexpectedException;
import BI.IndexOutOfRangeException;
import BI.ObjectArray;
import BI.TextBuffer;

import H.ReleasableOutput;

import M.UndoAdapter;

import O.RichText;

import T.DataFilter;
import T.DataFilterAPI;

import V.PivotRangeRange;
import V.PivotCheckHook;

import com.mirafen.CellException;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.Arrays;

/**
 * Object which stores a set of ranges, or areas.
 * <p>The ranges in the Group do not have to be contiguous.
 */
public class Range extends RangeAreas implements SheetComponentPart
{
	/**
	 * Reused buffer for the text entry methods of Impl; it is overwritten on every call, so its
	 * contents are valid only until the next getEntry or setEntry.
	 */
	private final transient TextBuffer    entry   = new TextBuffer();
    /**
     * Cleared by ExclusiveHookManager before each call to its target; if it is still false after
     * that call, the default implementation runs as well.
     */
    private       boolean    targetHandled;
    /**
     * Nesting count for beginUpdate and endUpdate. While it is above zero, invalidate and
     * checkNeedsHooked do nothing.
     */
    private       int        updateDepth;
    /**
     * Created on first use by getDefaultImpl. copyFields copies it only when the original has
     * already made one.
     */
    private       Impl	     defaultImpl;
    /**
     * Created on first use by getRangeAPI. The same object is then handed out for the group's
     * lifetime.
     */
    private       API	     rangeAPI;
    /**
     * Set once by initHooks and registered as the first hook, so checkHooks always scans it before
     * any added hook.
     */
    private PivotCheckHook	 checkHooks;
    /**
     * Routes each call to a single hook target. It is the active implementation when one hook
     * claims the group exclusively.
     */
    private final ExclusiveHookManager exclusiveManager	     	 = new ExclusiveHookManager();
    /**
     * Routes writes to every appended hook target and then to the default implementation. It is
     * the active implementation when one or more hooks share the group.
     */
    private final SharedHookManager sharedManager	     	 = new SharedHookManager();
    /**
     * When true, the next checkHooks call rebuilds activeImpl from the controlling hook and the
     * registered hooks.
     */
    private       boolean    checkNeedsHooked 	 = true;
    /**
     * Set by setNeedsHooked. While set, checkNeedsHooked asks the controlling hook to update its
     * range once no update is in progress.
     */
    private       boolean    rangeUpdatePending     	 = false;
    /**
     * Passed to the sheets as the book listener for entries, and to region edits. It is null
     * before setInfo and after clearInfo.
     */
    private       SheetView       editView;
    /**
     * Null whenever no undoable edits are wanted. wantsUndoableEdit and getRegionEdit read only
     * this field.
     */
    private       UndoAdapter         undoAdapter;
    /**
     * Registered hooks, scanned in insertion order by checkHooks.
     */
    private final ObjectArray registeredHooks 	     = new ObjectArray(RangeHook.class);
    /**
     * This is the default implementation, the exclusive manager or the shared manager. Read it
     * through getActiveImpl so a pending rebuild happens first.
     */
    private       InternalRange activeImpl;
    /**
     * While set, checkHooks sends hooked calls to this hook alone and clears the others. Change it
     * only through setControllingHook or clearControllingHook, which keep the flags in step.
     */
    private       RangeHook   	 controllingHook;


    /**
     * Constructor initialized with a Group.
     * @param book	Group this group references.
     */
    public Range(Group book)
    {
        // initHooks must run after the superclass constructor, because the check hooks are built
        // from this object.
        super(book);
        initHooks();
    }


    /**
     * Constructor to wrap a Group around an existing Sheet.
     * @param sheet the first Sheet of the group.
     */
    public Range(Sheet sheet)
    {
        this(sheet.m_book.m_group);
        // The update bracket stops invalidate from dropping the controlling hook and resetting
        // hook state while the first sheet is added.
        beginUpdate();
        add(sheet);
        endUpdate();
    }


    /**
     * Constructor to wrap a Group around an existing Area of an existing Sheet.
     * @param sheet the first Sheet of the group.
     * @param area	the first Range of the group.
     */
    public Range(Sheet sheet, CellRange area)
    {
        this(sheet);
        // Same bracket as the sheet constructor, here around adding the first area.
        beginUpdate();
        add(area);
        endUpdate();
    }


    protected Range(Range original, CopyContext map)
    {
        super(original, map);
        // The copy gets its own check hooks; Z then copies the state of the original's check hooks
        // into them.
        initHooks();
    }


    @Override
    protected InstanceCopyable newCopy(CopyContext map)
    {
    	return new Range(this, map);
    }


    @Override
    protected void copyFields(Copyable object, CopyContext map)
    {
    	// The whole copy runs inside an update bracket so that invalidate, triggered by the
    	// superclass copy, cannot clear the controlling hook before it has been copied.
    	beginUpdate();
        final Range original = (Range) object;
        // The default implementation and the API object are created lazily, so they are copied
        // only if the original has already created them.
        if (null != original.defaultImpl)
            original.defaultImpl.setDstCopy(getDefaultImpl(), map);
        if (null != original.rangeAPI)
            original.rangeAPI.setDstCopy(getRangeAPI(), map);
        // The check hooks made by this copy's own constructor take the original's state. The
        // original's object is not shared.
        checkHooks.copy(original.checkHooks, map);
        // The copy keeps its own manager objects, bound to itself. Only their targets are mapped.
        exclusiveManager.copy(original.exclusiveManager, map);
        sharedManager.copy(original.sharedManager, map);
        checkNeedsHooked = original.checkNeedsHooked;
        rangeUpdatePending     = original.rangeUpdatePending;
        // The superclass copy runs after the hook managers are copied and before the fields that
        // refer to other copied objects are mapped.
        super.copyFields(object, map);
        editView                = (SheetView) IA.getDstCopy(original.editView, map);
        undoAdapter =  (UndoAdapter) IA.getDstCopy(original.undoAdapter, map);
        registeredHooks.shallowCopy(original.registeredHooks, map);
        // These are mapped last. checkNeedsHooked, copied above, decides whether the copy's first
        // checkHooks rebuilds them.
        activeImpl       = (InternalRange) IA.getDstCopy(original.activeImpl, map);
        controllingHook  = (RangeHook) IA.getDstCopy(original.controllingHook, map);
        endUpdate();
    }


    @Override
    protected void invalidate()
    {
        // Skipped during an update, so a bracketed sequence of changes keeps its controlling hook.
        // endSheetRefresh calls this again when the outermost bracket closes.
        if (!isUpdating())
        {
            // Drop the controlling hook and force the hooks to be re-evaluated
            clearControllingHook();
            checkNeedsHooked = true;
        }
    }

    /**
     * Indicates in the given coordinates are included in this Group.
     * @param row	row index of coordinates.
     * @param col	column index of coordinates.
     * @return	true if the coordinates are in this Group.
     */
    public boolean contains(int row, int col)
    {
        // An empty group contains no cell.
        for (int i = 0; i < getAreaCount(); i++)
            if (this.getAreaConst(i).contains(row, col))
                return true;
        return false;
    }


    /**
     * Indicates if this Group contains the selected Sheet.
     * @param sheet	Sheet to check for membership.
     * @return true if the selected Sheet is in this Group.
     * @see    #add(Sheet)
     * @see    #getSheet
     */
    public boolean contains(Sheet sheet)
    {
        // Compares sheets by identity, not by equality.
        int i = getSheetCount();
        while (i-- > 0)
        {
            if (this.getSheet(i) == sheet)
                return(true);
        }
        return(false);
    }


    public RangeCellFormat getCellFormat() throws CellException
    {
        return new RangeCellFormat(this);
    }


    public RangeCellFormat getCellFormat(int row, int col) throws CellException
    {
        return new RangeCellFormat(this, row, col);
    }


    /**
     * Gets the column of the upper-leftmost Range in this Group.
     * @return the leftmost column affected.
     */
    public int getCol1()
    {
        // Starts at 16383. With no areas this value is returned unchanged, while getCol2 returns
        // 0, so an empty group yields col1 greater than col2.
        int minCol = 16383;
        // Example: areas on columns 2 to 4 and 6 to 9 give getCol1 2 and getCol2 9. The box then
        // spans column 5, which no area holds.
        for (int i = getAreaCount(); i-- > 0;)
        {
            ConstCellRange range = this.getAreaConst(i);
            if (range.getCol1() < minCol)
                minCol = range.getCol1();
        }
        return minCol;
    }


    /**
     * Gets the column of the lower-rightmost Range in this Group.
     * @return the rightmost column affected.
     */
    public int getCol2()
    {
        // Starts at 0, which is also the result when the group has no areas.
        int maxCol = 0;
        for (int i = getAreaCount(); i-- > 0;)
        {
            ConstCellRange range = this.getAreaConst(i);
            if (range.getCol2() > maxCol)
                maxCol = range.getCol2();
        }
        return maxCol;
    }


    /**
     * Finds in which Range of the Group the selected coordinates exist.
     * @param row	row index of coordinates.
     * @param col	column index of coordinates.
     * @return	the index of the Range containing the specified coordinates.
     * <i>-1</i> if none of the areas contain the coordinates.
     * @see #getArea(int)
     * @see #getAreaCount
     */
    public int getContainingArea(int row, int col)
    {
        // Scans from the last area down, so when areas overlap the highest index that contains the
        // cell is returned.
        for (int i = getAreaCount(); i-- > 0;)
            if (this.getAreaConst(i).contains(row, col))
                return i;
        return -1;
    }


    /**
     * Gets this Group's top-left object's value.
     * @param entry	<code>TextBuffer</code> hold value of top-left cell.
     * @see #setEntry(TextBuffer)
     */
    public void getEntry(TextBuffer entry)
    {
        // Reads only the top-left cell of the first area on the first sheet; the group must have
        // at least one area and one sheet.
        ConstCellRange range = this.getAreaConst(0);
        Sheet sheet = getSheet(0);
        sheet.getCellText(range.getRow1(), range.getCol1(), true, entry);
    }


    /**
     * Gets the row of the upper-leftmost Range in this Group.
     * @return the leftmost row affected.
     */
    public int getRow1()
    {
        // Starts at 1048575. With no areas this value is returned, while getRow2 returns 0.
        int minRow = 1048575;
        // Example: areas on rows 10 to 12 and 3 to 5 give getRow1 3 and getRow2 12.
        for (int i = getAreaCount(); i-- > 0;)
        {
            ConstCellRange range = this.getAreaConst(i);
            if (range.getRow1() < minRow)
                minRow = range.getRow1();
        }
        return minRow;
    }


    /**
     * Gets the row of the lower-rightmost Range in this Group.
     * @return the rightmost row affected.
     */
    public int getRow2()
    {
        // Starts at 0, which is also the result when the group has no areas.
        int maxRow = 0;
        for (int i = getAreaCount(); i-- > 0;)
        {
            ConstCellRange range = this.getAreaConst(i);
            if (range.getRow2() > maxRow)
                maxRow = range.getRow2();
        }
        return maxRow;
    }


    /**
     * Indicates if any of the Sheets in this Group are protected.
     * @return true if any of the sheets in this Group are protected.
     * @see #setEntry(TextBuffer)
     */
    boolean anySheetProtected()
    {
        // Stops at the first protected sheet. A group with no sheets reports false.
        for (int i = 0; i<getSheetCount();i++)
        {
            if (getSheet(i).isProtected())
            {
                return true;
            }
        }
        return false;
    }


    /**
     * Sets the current properties for the selected cell.
     * @param format	class holding attributes for properties to set.
     * @see #getCellFormat(int, int)
     */
    public void setCellFormat(RangeCellFormat format) throws ProtectionException, SheetOperationException,
                                                              RangeException, CellException
    {
        // The format object applies itself to this group.
        format.setCellFormats(this);
    }


    /**
     * Sets the value of this Group's top-left object. It is assumed to be a single cell.
     * @param entry	<code>TextBuffer</code> value of the top-left cell.
     * @see #getEntry(TextBuffer)
     */
    public int setEntry(TextBuffer entry) throws CellException
    {
    	// Same as passing a null font table: the plain buffer is entered.
    	return setEntry(entry, null);
    }


    /**
     * Sets the value of this Group's top-left object with the specified font table.
     * <p>When a font table is given, each of its fonts is replaced by a copy created
     * in the book of the first sheet before the entry is set.
     * @param entry <code>TextBuffer</code> that is the value of the top-left cell.
     * @param fontTable <code>TextRuns</code> with the styled entry's fonts; may be <code>null</code>.
     * @see #getEntry(TextBuffer)
     * @see #setEntry(TextBuffer)
     */
    public int setEntry(TextBuffer entry, O.TextRuns fontTable) throws CellException
    {
        // null when no undoable edit is wanted. Otherwise the edit is discarded on failure and
        // fired only after every sheet has been written.
        SnapshotEdit regionEdit = getRegionEdit(1073741915);
        int status = 0;
        try
        {
            // The locale comes from the group, so every sheet gets the same locale.
            final LocaleInfo localeInfo = getGroup().getBasicLocaleInfo();
            // Only the first area's top-left cell is written. Other areas and cells are ignored.
            ConstCellRange range = this.getAreaConst(0);
            final int row = range.getRow1();
            final int col = range.getCol1();
    		// The lock check runs before any font is created or any sheet is changed, so a locked
    		// cell leaves the book untouched.
    		checkLocked(row, col, row, col, (short) 11);
	        // Each font in the table is replaced in place by a font created in the first sheet's
	        // book, so the caller's table is modified.
	        if (null != fontTable)
	        {
	            for (int loop = 0; loop < fontTable.getNumFonts(); loop++)
	            {
	                fontTable.setFont(loop, this.getSheet(0).getBook().newFont(fontTable.getFont(loop)));
	            }
	            // Only the local variable is replaced. The sheets below receive the rich text, and
	            // the caller's buffer is only wrapped.
	            entry = new RichText(entry, fontTable);
	        }

	        // The same entry is written to the top-left cell of every sheet, and the status bits
	        // of all sheets are OR-ed together.
	        for (int loop = 0, nSheets = getSheetCount(); loop < nSheets; loop++)
	        {
	            final Sheet sheet = this.getSheet(loop);
	            // A sheet that throws stops the loop, so earlier sheets keep the entry already
	            // made. Example of the status: 0x1 from one sheet and 0x4 from another give 0x5.
	            status |= sheet.enter(getBookListener(), localeInfo, row, col, entry);
	        }
        }
        catch (RangeException erx)
        {
            // The failed edit is discarded before the exception is rethrown, so it never reaches
            // the undo buffer.
            if (null != regionEdit)
            {
                regionEdit.die();
                regionEdit = null;
            }
            throw erx;
        }
        catch (CellException erx)
        {
            // The same discard as for RangeException.
            if (null != regionEdit)
            {
                regionEdit.die();
                regionEdit = null;
            }
            throw erx;
        }
        if (null != regionEdit)
        {
            // Reached only when every sheet accepted the entry.
            fireUndoableEdit(regionEdit);
        }
        return status;
    }


    /**
     * Moves specified rows that satisfy the given condition to the specified
     * location.
     * @param listRangeFormula    formula of the list range.
     * @param inPlace       <code>true</code> to move the rows in place;
     *                          if <code>false</code>, copies rows to the destination.
     * @param uniqueRows    <code>true</code> if only unique rows are included in the
     *                          copy.
     * @param destRangeFormula     formula of the destination range.
     * @throws RangeException if a single region is not in the <code>Group</code>.
     * @throws RangeException if an error occurs.
     * @see API#advancedFilter(ParsedFormula, boolean, boolean, ParsedFormula)
     */
    public void advancedFilter(ParsedFormula listRangeFormula,
                           boolean inPlace, boolean uniqueRows,
                           ParsedFormula destRangeFormula)
                   throws CellException
    {
        // Advanced filtering works on exactly one sheet and one area.
        if (1 < getSheetCount())
            throw new RangeException(RangeException.eNoMultipleSheets);
        if (1 < getAreaCount())
            throw new RangeException(RangeException.eOnlyOneArea);

        // The first sheet's data filter does the work. There is only one sheet and one area here.
        Sheet sheet = this.getSheet(0);
        DataFilter filter = sheet.getDataFilter();
        CellRange range = new CellRange();
        // The single area is rebuilt from the bounding coordinates, which for one area are that
        // area's own corners.
        range.set(this.getRow1(), this.getCol1(), this.getRow2(), this.getCol2());

        Book book = sheet.getBook();
        CalcEngine calc = book.getCalcEngine();
        // The group's area goes first, as a formula built by the book's calc engine. extract takes
        // the two flags after the formulas, in the order inPlace then uniqueRows.
        filter.extract(calc.areaToFormula(sheet, book, range), listRangeFormula, destRangeFormula, inPlace, uniqueRows);
    }


    /**
     * Starts an auto filter on the single area of this group.
     * A single-cell area is grown to the surrounding data; otherwise the area
     * is intersected with the active range of the sheet.
     * @return the auto filter that was started.
     * @throws RangeException if more than one sheet or area is in the <code>Group</code>.
     * @throws RangeException if there are no source data for the filter.
     * @throws RangeException if an error occurs.
     * @see API#autoFilter()
     */
    public DataFilterAPI autoFilter() throws CellException
    {
        // Auto filter requires exactly one sheet and one area.
        if (1 < getSheetCount())
            throw new RangeException(RangeException.eNoMultipleSheets);
        if (1 < getAreaCount())
            throw new RangeException(RangeException.eOnlyOneArea);

        Sheet sheet = this.getSheet(0);
        DataFilter filter = sheet.getDataFilter();
        CellRange range = new CellRange();
        // This is a copy of the area, so growRange and intersect below change only the copy, never
        // the group.
        this.getArea(0, range);
        // A single cell is expanded to the surrounding data block. The filter fails if that block
        // holds no data.
        if (range.isSingleCell())
        {
            sheet.growRange(range, 0);
            if (sheet.allCellsInRangeAreEmpty(range))
                throw new RangeException();
        }
        else
        {
            // A multi-cell area is clipped to the sheet's active range, and the filter fails if
            // the two do not overlap.
            CellRange gridRange = new CellRange();
            sheet.getActiveRange(gridRange);
            if (!range.intersect(gridRange))
                throw new RangeException();
        }
        // The filtered range may be at most 16383 columns wide.
        if (range.getNrCols() > 16383)
            throw new RangeException();
        // Any auto filter already running on the sheet is stopped before the new one starts.
        DataFilterAPI filterAPI = sheet.getAutoFilter();
        if (null != filterAPI)
            filterAPI.stop();
	    // The range passed is the grown or clipped copy, not the group's own area.
	    filter.startAutoFilter(range);
        return filter.getAPI();
    }


    /**
     * Always throws and never returns. CellException, IOException, unchecked exceptions and errors
     * are rethrown as they are; any other checked exception is wrapped in
     * UndeclaredThrowableException.
     */
    private UndeclaredThrowableException rethrow(Throwable thrown) throws CellException, IOException
    {
      	// Never returns normally. Every branch throws, so the declared return value is never
      	// produced.
      	if (thrown instanceof CellException)
            throw (CellException) thrown;
      	if (thrown instanceof IOException)
            throw (IOException) thrown;
      	if (thrown instanceof RuntimeException)
            throw (RuntimeException) thrown;
      	if (thrown instanceof Error)
            throw (Error) thrown;
      	throw new UndeclaredThrowableException(thrown);
    }


    void writeTo(ReleasableOutput tout, DocumentType type) throws CellException, IOException
    {
        // Only types that pass type.isText() may be written; API.checkWritable rejects the others
        // before this is reached.
        assert type.isText();

        try
        {
            // The code page is read once from the first sheet's book and used for every sheet of
            // the group.
            final int initialOutputFormat = this.getSheet(0).getBook().getDocument().getDocumentSaveOptions().getCodePage();
            int outputFormat;
            // For Unicode output, code page 0 means the default and becomes 1200. 1200 and 1201
            // are kept, and any other code page fails with UnexpectedException.
            if (type.isUnicode())				// Unicode?
            {
                // Only code pages 1200 (UTF-16) and 1201 (UTF-16BE) are accepted
                if (0 == initialOutputFormat)
                {
                    outputFormat = 1200;
                }
                else if (1200 != initialOutputFormat && 1201 != initialOutputFormat)
                {
                    throw new UnexpectedException();
                }
                else
                {
                    outputFormat = initialOutputFormat;
                }
            }
            else
            {
                // Text that is not Unicode keeps the stored code page as is, including 0.
                outputFormat = initialOutputFormat;
            }

            // Every sheet writes the same bounding box: rows getRow1 to getRow2 and columns
            // getCol1 to getCol2.
            for (int loop = 0, nSheets = getSheetCount(); loop < nSheets; loop++)
            {
                final Sheet sheet = this.getSheet(loop);
                // The code page is narrowed to short, and 1200 and 1201 fit unchanged. The bounds
                // are the virtual getters, so a subclass that redefines them decides the box
                // written.
                sheet.writeTabbedText(getRow1(), getCol1(), getRow2(), getCol2(), type.getSeparator(), tout, null, (short) outputFormat);
			}
        }
        catch (Exception erx)
        {
            // Checked exceptions that are neither CellException nor IOException reach the caller
            // wrapped in UndeclaredThrowableException.
            rethrow(erx);
        }
    }


    /**
     * Example: mask 0x1020 on a one-sheet group becomes 0x1000, whose low 12 bits are zero, so
     * nothing is checked. With two sheets the same mask keeps 0x20 and every sheet is asked.
     */
    public void checkLocked(int row1, int col1, int row2, int col2, short mask) throws ProtectionException, SheetOperationException
    {
        // With a single sheet, bit 0x20 is removed from the mask. For example, 0x0020 becomes 0
        // and no sheet is checked.
        if (1 == getSheetCount())
            mask &= 0xffdf;
        // Only the low 12 bits of the mask select checks. If none of them is set, no sheet is
        // asked.
        if (0 != (mask & 0xfff))
        {
            for (int loop = 0, nSheets = getSheetCount(); loop < nSheets; loop++)
            {
                final Sheet sheet = this.getSheet(loop);
                // Every sheet checks the same rectangle. The first sheet that throws stops the
                // loop.
                sheet.checkLocked(row1, col1, row2, col2, mask);
           }
    	}
    }


    /**
     * A group with no areas checks nothing and never throws. Each area is checked on its own, so
     * cells between areas are not checked.
     */
    public void checkLocked(short mask) throws ProtectionException, SheetOperationException
    {
        // Checks every area of the group in turn against every sheet.
        for (int loop = 0, nAreas = getAreaCount(); loop < nAreas; loop++)
        {
            final ConstCellRange area = this.getAreaConst(loop);
            checkLocked(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2(), mask);
        }
    }


    /**
     * Unset any editing-related fields
     * @see     #setInfo(UndoAdapter, SheetView)
     */
    public void clearInfo()
    {
        // Afterwards no undoable edits are made and entries get a null book listener.
        undoAdapter = null;
        editView                = null;
    }


    /**
     * Set optional undo-related info for this object
     * @param adapter For destructive operations
     * @param view       	 Book callback to use, if any
     * @see     #clearInfo()
     * @see     #getBookListener()
     */
    public final void setInfo(UndoAdapter adapter, SheetView view)
    {
        // The hook is kept only if it wants undoable edits, so wantsUndoableEdit and getRegionEdit
        // depend on that hook's choice.
        this.undoAdapter = (null != adapter && adapter.wantsUndoableEdit()) ? adapter : null;
        this.editView                = view;
    }


    BookListener getBookListener()
    {
        // Null before setInfo and after clearInfo. Callers pass it on unchanged.
        return editView;
    }


    /**
     * Is the use of undoable edits required?
     * @return true if an undoable edit is desired; otherwise false
     */
    public final boolean wantsUndoableEdit()
    {
        // Reflects the adapter's answer at the time of setInfo. A later change in the adapter is
        // not seen here.
        return null != undoAdapter;
    }


    /**
     * Returns a region edit for the specified edit type,
     * null if undoable edits are not wanted
     * @param nameId Resource id of the edit's name
     * @return Region edit, null if none
     */
    public final SnapshotEdit getRegionEdit(final int nameId)
    {
    	// editView may be null here; in that case the region edit is requested with a null book
    	// callback.
    	return wantsUndoableEdit() ? SnapshotEdit.getRegionEdit(editView, nameId) : null;
    }


    /**
     * Finish putting an edit for an undo buffer, given that it has now been done.
     * @param regionEdit        Edit being done.
     * @see     #wantsUndoableEdit()
     */
    public final void fireUndoableEdit(final SnapshotEdit regionEdit)
    {
        if (null != regionEdit)
    	{
    		// A non-null edit comes only from getRegionEdit, which returns one only when
    		// undoAdapter is set.
    		undoAdapter.fireUndoableEdit(regionEdit);
    	}
    }


    /**
     * Adds an extension hook used for implementing range-area API methods.
     * <p>The specified hook generally restricts the behavior of API methods
     * on the default implementation.
     * @param hook Hook to use.
     */
     public void addHook(RangeHook hook)
    {
        // Duplicates are not filtered, so a hook added twice is asked twice. checkNeedsHooked is
        // not set here, so a new hook takes part only after the next invalidate or change of
        // controlling hook.
        registeredHooks.add(hook);
    }


     private void initHooks()
     {
         // The check hooks are always the first registered hook.
         addHook(setCheckHooks(createCheckHooks()));
     }


	/**
	 * Factory function for constructing a set of check hooks.
	 * This method can be overridden to provide functionality specific to a subclass.
     * @return A new instance of {@link PivotCheckHook}.
	 * @see #setCheckHooks(PivotCheckHook)
	 */
	protected PivotCheckHook createCheckHooks()
	{
		// Called from the constructors, so an override runs before the subclass's own field
		// initializers and must not rely on them.
		return new PivotCheckHook(this);
	}


	/**
	 * Sets a set of check hooks.
	 * @param checkHooks set of check hooks to store.
	 * @return the stored check hooks.
	 * @see #createCheckHooks()
	 */
	protected PivotCheckHook setCheckHooks(PivotCheckHook checkHooks)
	{
		// Only stores the hooks. initHooks registers the returned object.
		this.checkHooks = checkHooks;
		return checkHooks;
	}


    /**
     * Gets the hooks to apply to all range methods.
     * @return the range hook.
     */
    public PivotCheckHook getPivotRangeRange()
    {
        // A pending rebuild runs first, so the returned hooks have already been cleared or
        // invalidated for the current state.
        checkHooks();
        return checkHooks;
    }


    public final void checkHooks()
    {
        // When no rebuild is pending this method does nothing, but it still sets checkNeedsHooked
        // to false.
        if (checkNeedsHooked)
        {
        	// Both managers are reset, so targets from an earlier evaluation are never reused.
        	activeImpl = getDefaultImpl();
        	getExclusiveManager().reset();
        	getSharedManager().reset();
            // A controlling hook takes exclusive control: all of its calls go to its range API,
            // and every other registered hook is cleared.
            if (null != controllingHook)
            {
                ExclusiveHookManager exclusive = getExclusiveManager();
                exclusive.setTarget(controllingHook.getSSRangeAPI());
                activeImpl = exclusive;
                // With a controlling hook, no registered hook is asked for checkSSRange. Every
                // other hook is cleared unasked.
                for (int loop = 0; loop < registeredHooks.getSize(); ++loop)
                {
                	RangeHook hook = (RangeHook) registeredHooks.getObject(loop);
                	if (hook != controllingHook)
                		hook.clear();
                }
            }
            else
            {
                // Without a controlling hook, each hook's checkSSRange result decides its role. 0
                // means the hook takes no part and is cleared, 2 means exclusive, and any other
                // non-zero value means shared.
                for (int loop = 0; loop < registeredHooks.getSize(); ++loop)
                {
                	RangeHook hook = (RangeHook) registeredHooks.getObject(loop);
                	// Example: hooks reporting 2 then 1 leave the shared manager active with only
                	// the second hook's API. The first hook's exclusive target is dropped and gets
                	// no calls. Hooks reporting 1 then 2 both join the shared manager.
                	short check = hook.checkSSRange();
                	// Exclusive control is granted only while nothing has been selected yet. A
                	// later hook that reports 2 is appended as shared instead.
                	if (2 == check && activeImpl == getDefaultImpl())
                	{
                        ExclusiveHookManager exclusive = getExclusiveManager();
                		exclusive.setTarget(hook.getSSRangeAPI());
                    	activeImpl = exclusive;
                	}
                	else if (0 != check)
                        {
                            // Once any hook is shared, the shared manager becomes active and the
                            // exclusive target is dropped, even if an earlier hook claimed
                            // exclusive control.
                            SharedHookManager shared = getSharedManager();
                            shared.append(hook.getSSRangeAPI());
                		activeImpl = shared;
                        getExclusiveManager().reset();
                        }
					if (0 == check)
						hook.clear();
					else
						hook.invalidate();
                }
            }
        }
        // Cleared after the rebuild, so activeImpl stays fixed until the next invalidate or a
        // change of controlling hook.
        checkNeedsHooked = false;
    }


    protected final InternalRange getActiveImpl()
    {
        // The hooks are re-evaluated, if needed, before activeImpl is read.
        checkHooks();
        return activeImpl;
    }


    public void setNeedsHooked()
    {
        // Only sets a flag; the range update itself happens later in checkNeedsHooked.
        rangeUpdatePending = true;
    }


    /**
     * Returns the object specifying the restrictions in effect for this group.
     * @return active controlling hook, null if none
     */
    public RangeHook getControllingHook()
    {
        return controllingHook;
    }


    /**
     * Sets the hook that is controlling the rules and restrictions for this group.
     * @param controllingHook new controlling hook
     */
    public void setControllingHook(RangeHook controllingHook)
    {
    	// The update bracket keeps invalidate, triggered by unhooking, from clearing the hook that
    	// is being installed.
    	beginUpdate();
    	try
    	{
		    RangeHook oldControllingHook = this.controllingHook;
		    // The field is cleared before unhook runs, so any callback made during unhook sees no
		    // controlling hook.
		    this.controllingHook = null;
		    // Setting the same hook again does not unhook it.
		    if (null != oldControllingHook && oldControllingHook != controllingHook)
		    	oldControllingHook.unhook();
		    this.controllingHook = controllingHook;
		    checkNeedsHooked = true;
		    // The hooks are rebuilt at once around the new hook, and a range update is then
		    // flagged for the next checkNeedsHooked.
		    checkHooks();
		    // The flagged update waits until the depth returns to zero. checkNeedsHooked then
		    // applies it, unless doClearControllingHook first applies it through the old hook.
		    setNeedsHooked();
    	} finally {
	    	endUpdate();
	}
    }


    /**
     * Confirms that the controlling hook allows all current ranges and sheets.
     */
	public void checkLegalControllingHook()
	{
        // Does nothing when no hook controls the group.
        if (null != controllingHook)
        {
	    	controllingHook.checkLegal();
        }
	}


    /**
     * Removes the hook that is controlling the rules and restrictions for this group.
     */
    public final void clearControllingHook()
    {
    	// The bracket makes an invalidate raised during unhook return at once instead of entering
    	// this method again.
    	beginUpdate();
    	try
    	{
    		doClearControllingHook();
    	} finally {
	    	endUpdate();
		}
	}


	void doClearControllingHook()
	{
	    // Any pending range update is applied through the old hook before that hook is dropped.
	    if (rangeUpdatePending && null != this.controllingHook)
	        this.controllingHook.updateSSRange();
	    RangeHook oldControllingHook = this.controllingHook;
        this.controllingHook = null;
        if (null != oldControllingHook)
        	oldControllingHook.unhook();
		// No update stays pending for a hook that is gone.
		rangeUpdatePending = false;
		checkNeedsHooked = true;
	    // The rebuild runs at once, so activeImpl is back on the registered hooks before the
	    // bracket closes.
	    checkHooks();
	}


	@Override
	protected void checkNeedsHooked()
	{
	    // Runs only outside an update, and at most once per setNeedsHooked call, because
	    // rangeUpdatePending is cleared after the update.
	    if (rangeUpdatePending && !isUpdating())
	    {
	    	beginUpdate();
	    	try
	    	{
		        // setNeedsHooked is public, and setControllingHook(null) calls it too, so there may be
		        // no controlling hook to update.
		        if (null != controllingHook)
		            controllingHook.updateSSRange();
		        rangeUpdatePending = false;
        } finally {
	        	endUpdate();
	        }
	    }
	}


	void beginUpdate()
	{
		// Each beginUpdate must be paired with one endUpdate. The depth is not clamped, and
		// isUpdating only tests for nonzero, so an unmatched endUpdate also reads as updating.
		++updateDepth;
	}


	void endUpdate()
	{
		--updateDepth;
	}


	boolean isUpdating()
	{
		return 0 != updateDepth;
	}


	public void beginSheetRefresh()
	{
		// Shares the counter with beginUpdate, so the two kinds of bracket may nest in each other.
		beginUpdate();
	}


	public void endSheetRefresh()
	{
		endUpdate();
        // The check is made after the decrement, so only closing the outermost bracket invalidates
        // the hooks.
        if (!isUpdating())
        	invalidate();
	}


	protected final ExclusiveHookManager getExclusiveManager()
	{
		return exclusiveManager;
	}


	protected final SharedHookManager getSharedManager()
	{
		return sharedManager;
	}


	public InternalRange getDefaultImpl()
	{
        // Created on first use; its copy factory binds the copy to the copied group.
        if (null == defaultImpl)
        	defaultImpl = new Impl();
        return defaultImpl;
	}


	public final void checkAreaIndex(int index)
		throws IndexOutOfRangeException
	{
		// Valid indexes run from 0 to getAreaCount() - 1. IndexOutOfRangeException is thrown for anything else,
		// including any index on an empty group.
		if (index < 0 || index >= getAreaCount())
		{
			throw new IndexOutOfRangeException();
		}
	}


	public final void checkSheetIndex(int index)
		throws IndexOutOfRangeException
	{
		// The same rule as checkAreaIndex, for sheet indexes. A group with no sheets rejects every
		// index.
		if (index < 0 || index >= getSheetCount())
		{
			throw new IndexOutOfRangeException();
		}
	}


	public final void checkOnlyOneCell()
		throws RangeException
	{
        // Exactly one area that is exactly one row by one column; anything else fails with
        // eOnlyOneCell.
        if (getAreaCount() != 1)
            throw new RangeException(RangeException.eOnlyOneCell);
        // A merged area of several cells fails here. PaneSelection.isSingleCell counts such an
        // area as one cell.
        ConstCellRange remove = this.getAreaConst(0);
        if (remove.getNrRows() != 1 ||
            remove.getNrCols() != 1)
        {
            throw new RangeException(RangeException.eOnlyOneCell);
        }
	}


	/**
	 * Base class for hook managers. Structural and query calls always go straight to the owner's
	 * default implementation and bypass any hook.
	 */
	public abstract static class HookAPIImpl extends FJ
		implements InternalRange
	{
		/**
		 * The group whose default implementation the final methods forward to. It is fixed by the
		 * constructor.
		 */
		protected Range 	owner;

		public final void getLock()
        {
			owner.getDefaultImpl().getLock();
        }


		public final void releaseLock()
        {
			owner.getDefaultImpl().releaseLock();
		}


		public final int addArea(int row1, int col1, int row2, int col2)
			throws CellException
        {
	        // Structural calls like this never reach a hook target, whichever manager is active.
	        return owner.getDefaultImpl().addArea(row1, col1, row2, col2);
        }


		public final void addSheet(Sheet sheet)
			throws CellException
        {
	        owner.getDefaultImpl().addSheet(sheet);
        }


		public final void advancedFilter(RangeAPI listRange,
	            boolean inPlace, boolean uniqueRows, RangeAPI destRange)
                throws CellException
        {
	        owner.getDefaultImpl().advancedFilter(listRange, inPlace, uniqueRows, destRange);
        }


		public final boolean contains(int row, int col)
			throws CellException
        {
	        return owner.getDefaultImpl().contains(row, col);
        }


		public final boolean contains(Sheet sheet)
        {
	        return owner.getDefaultImpl().contains(sheet);
        }


		public final RangeAPI getArea(int areaIndex)
			throws IndexOutOfRangeException, CellException
        {
	        return owner.getDefaultImpl().getArea(areaIndex);
        }


		public final RangeAPI getArea(RangeAPI out, int areaIndex)
			throws IndexOutOfRangeException, CellException
        {
	        return owner.getDefaultImpl().getArea(out, areaIndex);
        }


		public final int getAreaCount()
        {
	        return owner.getDefaultImpl().getAreaCount();
        }


		public final PivotRangeRange getPivotRangeRange()
        {
	        return owner.getDefaultImpl().getPivotRangeRange();
        }


		public final Sheet getSheet(int sheetIndex)
			throws IndexOutOfRangeException, CellException
        {
	        return owner.getDefaultImpl().getSheet(sheetIndex);
        }


		public final int getSheetCount()
        {
	        return owner.getDefaultImpl().getSheetCount();
        }


		public final int getCol1()
        {
	        return owner.getDefaultImpl().getCol1();
        }


		public final int getCol2()
        {
	        return owner.getDefaultImpl().getCol2();
        }


		public final int getContainingArea(int row, int col)
			throws CellException
        {
			return owner.getDefaultImpl().getContainingArea(row, col);
        }


		public final int getRow1()
        {
	        return owner.getDefaultImpl().getRow1();
        }


		public final int getRow2()
        {
	        return owner.getDefaultImpl().getRow2();
        }


		public final boolean isColHeaderSelected()
        {
	        return owner.getDefaultImpl().isColHeaderSelected();
        }


		public final boolean isRowHeaderSelected()
        {
	        return owner.getDefaultImpl().isRowHeaderSelected();
        }


		public final boolean isSheetProtected()
        {
	        return owner.getDefaultImpl().isSheetProtected();
        }


		public final boolean isTopLeftHeaderSelected()
        {
	        return owner.getDefaultImpl().isTopLeftHeaderSelected();
        }


		public final void removeArea(int areaIndex)
			throws IndexOutOfRangeException, CellException
        {
			owner.getDefaultImpl().removeArea(areaIndex);
        }


		public final void removeSheet(int sheet)
			throws RangeException, CellException
        {
			owner.getDefaultImpl().removeSheet(sheet);
        }


		public final int setEntry(String entry)
			throws CellException
        {
	        return owner.getDefaultImpl().setEntry(entry);
        }


		public final void setArea(int row1, int col1, int row2, int col2)
			throws CellException
        {
			// Final, so setArea through either manager always reaches the default implementation
			// and never a hook target.
			owner.getDefaultImpl().setArea(row1, col1, row2, col2);
        }


        /**
         * Not final, unlike the structural calls, though neither manager here overrides it.
         */
        public void setColHeaderSelected(boolean selected)
        {
			owner.getDefaultImpl().setColHeaderSelected(selected);
        }


        public void setRowHeaderSelected(boolean selected)
        {
			owner.getDefaultImpl().setRowHeaderSelected(selected);
        }


		public final void setSheet(Sheet sheet)
        {
			// Final in the same way: setSheet never reaches a hook target.
			owner.getDefaultImpl().setSheet(sheet);
        }


        public void setTopLeftHeaderSelected(boolean selected)
        {
			owner.getDefaultImpl().setTopLeftHeaderSelected(selected);
        }


        public void write(java.io.File destFile, DocumentType type)
	        throws CellException, IOException
	    {
	        // Writing is handled only by the owner's default implementation, never through a hook
	        // manager.
	        throw new AssertionError("Illegal call to range hook implementation of write(java.io.File, DocumentType)");
	    }


	    public void write(java.io.OutputStream destFile, DocumentType type)
	        throws CellException, IOException
	    {
	        throw new AssertionError("Illegal call to range hook implementation of write(java.io.OutputStream, DocumentType)");
	    }


        protected HookAPIImpl(Range range)
        {
	        owner = range;
        }
	}


	/**
	 * checkHooks makes this the active implementation only right after setTarget. A call between
	 * reset and setTarget would find no target.
	 */
	class ExclusiveHookManager
		extends HookAPIImpl
		implements InternalRange
	{
		/**
		 * Set by checkHooks; it is null after reset until a hook supplies its range API.
		 */
		InternalRange target;

		/**
		 * Called at the start of each rebuild, and again when a shared hook takes over.
		 */
		void reset()
		{
			target = null;
		}

		void setTarget(InternalRange target)
		{
			this.target = target;
		}

		public InstanceCopyable newCopy(CopyContext map)
		{
			// The copy belongs to the copied owner group.
			return ((Range) Range.this.getDstCopy(map)).new ExclusiveHookManager();
		}

		public void copyFields(Copyable object, CopyContext map)
		{
			final ExclusiveHookManager original = (ExclusiveHookManager) object;
			// The target is mapped into the copy through the same copy map.
			target = (null != original.target) ? (InternalRange) original.target.getDstCopy(map) : null;
		}

		ExclusiveHookManager()
		{
			super(Range.this);
		}

		public int setEntry(TextBuffer entry)
			throws RangeException, CellException
        {
			// If targetHandled is still false after the target call, the default implementation runs too and
			// its status bits are OR-ed in.
			targetHandled = false;
			// targetHandled lives on the group. A nested call on the same group between the reset
			// and the test changes what the test sees.
			int status = target.setEntry(entry);
			if (!targetHandled)
			{
				// Example: a target returning 0x2 without claiming the call, plus a default
				// returning 0x1, gives 0x3.
				status |= getDefaultImpl().setEntry(entry);
			}
	        return status;
        }


		public int setEntry(TextBuffer entry, O.TextRuns fontTable)
			throws RangeException, CellException
        {
			targetHandled = false;
			int status = target.setEntry(entry, fontTable);
			if (!targetHandled)
			{
				status |= getDefaultImpl().setEntry(entry, fontTable);
			}
	        return status;
        }


		public RangeCellFormat getCellFormat()
			throws CellException
        {
			// For reads, the default implementation's result replaces the target's result whenever
			// targetHandled stays false.
			targetHandled = false;
			RangeCellFormat result = target.getCellFormat();
			if (!targetHandled)
			{
				result = getDefaultImpl().getCellFormat();
			}
	        return result;
        }


		public RangeCellFormat getCellFormat(int i, int j)
			throws CellException
        {
			targetHandled = false;
			RangeCellFormat result = target.getCellFormat(i, j);
			if (!targetHandled)
			{
				result = getDefaultImpl().getCellFormat(i, j);
			}
	        return result;
        }


		public String getEntry()
			throws RangeException, CellException
        {
			targetHandled = false;
			String result = target.getEntry();
			if (!targetHandled)
			{
				result = getDefaultImpl().getEntry();
			}
	        return result;
        }


		public void setCellFormat(RangeCellFormat format)
			throws SheetOperationException, RangeException,
                CellException
        {
			targetHandled = false;
			// Calls with no result follow the same pattern. The default applies the format after
			// the target unless the target claims the call.
			target.setCellFormat(format);
			if (!targetHandled)
			{
				getDefaultImpl().setCellFormat(format);
			}
        }

        public void advancedFilter(ParsedFormula listRange, boolean inPlace, boolean uniqueRows, ParsedFormula destRange) throws RangeException,CellException
		{
			targetHandled = false;
			 // The same claim rule applies to filtering: the default runs too unless the target
			 // claims the call.
			 target.advancedFilter(listRange, inPlace, uniqueRows, destRange);
			 if (!targetHandled)
				 getDefaultImpl().advancedFilter(listRange, inPlace, uniqueRows, destRange);
		}


		public DataFilterAPI autoFilter() throws CellException {
			targetHandled = false;
			DataFilterAPI result = target.autoFilter();
			if (!targetHandled)
				result = getDefaultImpl().autoFilter();
			return result;
		}


	}


	/**
	 * Holds every hook that shares the group. Writes go to each hook in append order, then to the
	 * default implementation.
	 */
	class SharedHookManager
		extends HookAPIImpl
		implements InternalRange
	{
		/**
		 * Starts with 4 slots. append and copyFields grow the array by doubling.
		 */
		InternalRange targets[] = new InternalRange[4];
		/**
		 * Only slots below count are in use. reset and copyFields clear the rest.
		 */
		int count;

		public InstanceCopyable newCopy(CopyContext map)
		{
			return ((Range) Range.this.getDstCopy(map)).new SharedHookManager();
		}

		public void copyFields(Copyable object, CopyContext map)
		{
			final SharedHookManager original = (SharedHookManager) object;
			// Grows by doubling until the original's targets fit. For example, with 4 slots and
			// count 9 the array grows to 8 and then to 16.
			if (targets.length < original.count)
			{
				int size = 2 * targets.length;
				while (size < original.count)
				{
					size *= 2;
				}
				targets = new InternalRange[size];
			}
			for (int loop = 0; loop < original.count; ++loop)
			{
				final InternalRange test = original.targets[loop];
				targets[loop] = (null != test) ? (InternalRange) test.getDstCopy(map) : null;
			}
			// Slots past count are cleared, so no leftover targets remain in the copy.
			Arrays.fill(targets, original.count, targets.length, null);
			count = original.count;
		}

		void reset()
		{
			count = 0;
			// Clears every slot as well as the count.
			Arrays.fill(targets, null);
		}

		void append(InternalRange target)
		{
			// Doubles when full. For example, the fifth append grows the array from 4 to 8.
			if (count == targets.length)
			{
				final InternalRange later[] = new InternalRange[2 * targets.length];
				System.arraycopy(targets, 0, later, 0, targets.length);
				targets = later;
			}
			targets[count++] = target;
		}

		SharedHookManager()
		{
			super(Range.this);
		}

		public int setEntry(TextBuffer entry)
			throws RangeException, CellException
        {
			int status = 0;
			// Every shared target receives the entry first, then the default implementation; all
			// status bits are OR-ed together.
			for (int loop = 0; loop < count; ++loop)
			{
				status |= targets[loop].setEntry(entry);
			}
			// The default implementation runs after every target. An exception from a target stops
			// the loop and skips the default call.
			status |= getDefaultImpl().setEntry(entry);
	        return status;
        }


		public int setEntry(TextBuffer entry, O.TextRuns fontTable)
			throws RangeException, CellException
        {
			int status = 0;
			for (int loop = 0; loop < count; ++loop)
			{
				status |= targets[loop].setEntry(entry, fontTable);
			}
			status |= getDefaultImpl().setEntry(entry, fontTable);
	        return status;
        }


		public RangeCellFormat getCellFormat()
			throws CellException
        {
	        // Reads ignore the shared targets and always use the default implementation.
	        return getDefaultImpl().getCellFormat();
        }


		public RangeCellFormat getCellFormat(int i, int j)
			throws CellException
        {
	        return getDefaultImpl().getCellFormat(i, j);
        }


		public String getEntry()
			throws RangeException, CellException
        {
	        return getDefaultImpl().getEntry();
        }


		public void setCellFormat(RangeCellFormat format)
			throws SheetOperationException, RangeException, CellException
        {
	        // Formatting and filtering bypass the shared targets as well.
	        getDefaultImpl().setCellFormat(format);
        }


		public void advancedFilter(ParsedFormula listRange, boolean inPlace, boolean uniqueRows, ParsedFormula destRange) throws RangeException,CellException
		{
	        getDefaultImpl().advancedFilter(listRange, inPlace, uniqueRows, destRange);

		}


		public DataFilterAPI autoFilter() throws CellException {
	        return getDefaultImpl().autoFilter();
		}


	}


    protected abstract class LockableImpl
	    extends FJ
    {
        public void getLock()
        {
            // Locking is delegated to the owning group, so API, Impl and the hook managers all
            // share one lock.
            Range.this.getLock();
        }


        public void releaseLock()
        {
            Range.this.releaseLock();
        }
    }


    /**
     * Default implementation that performs every operation directly on the owning group, with no
     * argument checks and no locking.
     */
    protected class Impl
	    extends LockableImpl
        implements InternalRange
    {
        protected InstanceCopyable newCopy(CopyContext map)
        {
            // The copy is created as an inner object of the copied group, so its Range.this is the
            // copy.
            return ((Range) Range.this.getDstCopy(map)).new Impl();
        }


        protected void copyFields(Copyable object, CopyContext map)
        {
            super.copyFields(object, map);
        }


        public int addArea(int row1, int col1, int row2, int col2)
        {
            Range.this.add(row1, col1, row2, col2);
            // Returns getAreaCount() - 1, the last index, after the area has been added.
            return( getAreaCount() - 1);
        }


        public void addSheet(Sheet sheet)
        {
            Range.this.add(Sheet.fromAPI(sheet));
        }


        public void advancedFilter(RangeAPI listRange,
                boolean inPlace, boolean uniqueRows, RangeAPI destRange)
                throws CellException
        {
            // No argument checks are made here. The book comes from the group's first sheet, which
            // must exist.
            Book book = Range.this.getSheet(0).getBook();
            CalcEngine calc = book.getCalcEngine();
            ParsedFormula listRangeFormula = calc.rangeToFormula(book, Range.fromAPI(listRange));
            // A null destination range stays a null formula.
            ParsedFormula destRangeFormula = (null != destRange) ? calc.rangeToFormula(book, Range.fromAPI(destRange)) : null;
            advancedFilter(listRangeFormula, inPlace, uniqueRows, destRangeFormula);
        }

        public void advancedFilter(ParsedFormula listRange,
                boolean inPlace, boolean uniqueRows, ParsedFormula destRange)
                throws RangeException, CellException
        {
        	Range.this.advancedFilter(listRange,inPlace,uniqueRows,destRange);
        }

		public DataFilterAPI autoFilter() throws CellException
        {
            return Range.this.autoFilter();
        }

        public boolean contains(int row, int col)
        {
            return Range.this.contains(row, col);
        }


        public boolean contains(Sheet sheet)
        {
            return Range.this.contains(Sheet.fromAPI(sheet));
        }


        public RangeAPI getArea(int areaIndex)
        {
            return getArea(null, areaIndex);
        }


        public RangeAPI getArea(RangeAPI destRange, int areaIndex)
        {
            Range result = (null != destRange) ? Range.fromAPI(destRange) : null;
            result = Range.this.getArea(result, areaIndex);
            // When destRange is null, the group's getArea must create the result, because its
            // range API is dereferenced here.
            return result.getRangeAPI();
        }


        public int getAreaCount()
        {
            return Range.this.getAreaCount();
        }


    	public RangeCellFormat getCellFormat()
        	throws CellException
    	{
            return Range.this.getCellFormat();
    	}


    	public RangeCellFormat getCellFormat(int row, int col)
    		throws CellException
    	{
    		return Range.this.getCellFormat(row, col);
    	}


        public String getEntry()
        {
            // Shares the entry buffer with setEntry(String). Callers through API hold the owner's
            // lock around this call.
            Range.this.getEntry(Range.this.entry);
            return Range.this.entry.toString();
        }


        public PivotRangeRange getPivotRangeRange()
        {
            return (Range.this.getPivotRangeRange()).getAPI();
        }


        public Sheet getSheet(int index)
        {
            return Range.this.getSheet(index).getSheetAPI();
        }


        public int getSheetCount()
        {
            return Range.this.getSheetCount();
        }


        public int getCol1()
        {
            return Range.this.getCol1();
        }


        public int getCol2()
        {
            return Range.this.getCol2();
        }


        public int getContainingArea(int row, int col)
        {
    		return Range.this.getContainingArea(row, col);
        }


        public int getRow1()
        {
            return Range.this.getRow1();
        }


        public int getRow2()
        {
            return Range.this.getRow2();
        }


        public boolean isColHeaderSelected()
        {
            return Range.this.isColHeaderSelected();
        }


        public boolean isRowHeaderSelected()
        {
            return Range.this.isRowHeaderSelected();
        }

        public final boolean isSheetProtected()
        {
            // True when any sheet of the group is protected, not only the first.
            return Range.this.anySheetProtected();
        }


        public boolean isTopLeftHeaderSelected()
        {
            return Range.this.isTopLeftHeaderSelected();
        }


    	public void setCellFormat(RangeCellFormat format)
        	throws CellException
    	{
            Range.this.setCellFormat(format);
    	}


        public int setEntry(final String text)
        	throws CellException
        {
            // Writes into the shared entry buffer, which the entry methods reuse on every call.
            Range.this.entry.init(text);
            return Range.this.setEntry(Range.this.entry);
        }


        public void removeArea(int areaIndex)
        {
            Range.this.removeArea(areaIndex);
        }


        public void removeSheet(int sheet)
        {
            Range.this.removeSheet(sheet);
        }


        public void setArea(int row1, int col1, int row2, int col2)
        {
            // Replaces all existing areas with this one area.
            Range.this.clearAreas();
            Range.this.add(row1, col1, row2, col2);
        }


        public void setColHeaderSelected(boolean selected)
        {
            Range.this.setColHeaderSelected(selected);
        }


        public int setEntry(TextBuffer entry)
        	throws CellException
        {
            return Range.this.setEntry(entry);
        }


        public int setEntry(TextBuffer entry, O.TextRuns fontTable)
        	throws CellException
        {
            return Range.this.setEntry(entry, fontTable);
        }


        public void setRowHeaderSelected(boolean selected)
        {
            Range.this.setRowHeaderSelected(selected);
        }


        public void setSheet(Sheet sheet)
        {
            // Sheets are cleared first. Undo information is then compared with the new sheet's
            // book and kept when the book is the same.
            Range.this.clearSheets();
            // Undo information tied to another book is dropped when the group moves to a sheet
            // from a different book.
            if (null != Range.this.editView && Range.this.editView.getBook() != sheet.getBook())
            	Range.this.clearInfo();
            Range.this.add(Sheet.fromAPI(sheet));
        }


        public void setTopLeftHeaderSelected(boolean selected)
        {
            Range.this.setTopLeftHeaderSelected(selected);
        }


        public void write(java.io.File destFile, DocumentType type)
	        throws CellException, IOException
        {
	        // The output is released in the finally block, even when writing fails.
	        H.FileOutput out = H.FileOutput.create(destFile, "rw");
	        try
	        {
	            Range.this.writeTo(out, type);
	        }
	        finally
	        {
	            out.release();
	        }
        }


        public void write(java.io.OutputStream destFile, DocumentType  type)
	        throws CellException, IOException
        {
            H.StreamOutput out = new H.StreamOutput(destFile);
            Range.this.writeTo(out, type);
            out.release();
        }

		protected Impl()
        {
        }
    }

    /**
     * Returns the interface that allows referencing and controlling this group.
     * @return	object used to reference and control this group.
     */
	public InternalRange getRangeAPI()
	{
        // Created on first use, and the same object is returned on later calls.
        if (null == rangeAPI)
    		rangeAPI = new API();
		return rangeAPI;
	}


    /**
     * Returns the group behind a range API object.
     * @param api range API object; may be <code>null</code>.
     * @return the owning group, null if <code>api</code> is null.
     */
	public static Range fromAPI(RangeAPI api)
	{
		// Only API objects are accepted; any other RangeAPI implementation causes a ClassCastException.
		return (null != api) ? ((API) api).getOwner() : null;
	}


    /**
     * Public entry point. Each call takes the owner's lock, checks its arguments, and then uses
     * either the default or the active implementation.
     */
    protected class API
	    extends LockableImpl
        implements InternalRange
    {
        protected InstanceCopyable newCopy(CopyContext map)
        {
            return ((Range) Range.this.getDstCopy(map)).new API();
        }


		protected void copyFields(Copyable object, CopyContext map)
		{
			super.copyFields(object, map);
		}


		/**
		 * fromAPI uses this to find the group behind an API object.
		 */
		final Range getOwner()
	    {
	    	return Range.this;
	    }


        public int addArea(int row1, int col1, int row2, int col2)
        	throws InvalidArgumentException, CellException
        {
            // Each method takes the group's lock first. Where there is a try, the lock is released
            // in finally.
            getLock();
            try
            {
                // Coordinates are validated before they reach the default implementation.
                IA.checkRowsAndCols(row1, col1, row2, col2);
                int areaIndex = Range.this.getDefaultImpl().addArea(row1, col1, row2, col2);
                return areaIndex;
            }
            finally
            {
                releaseLock();
            }
        }


        public void addSheet(Sheet sheet)
	        throws CellException
        {
            getLock();
            try
            {
	            // Only sheets from the same book as the first sheet may join the group.
	            if (sheet.getBook() != Range.this.getSheet(0).getBook())
	            	throw new InvalidArgumentException(UnexpectedException.eGeneric);
            	Range.this.getDefaultImpl().addSheet(sheet);
            }
            finally
            {
               	releaseLock();
            }
        }


        public void advancedFilter(RangeAPI listRange, boolean inPlace,
        		boolean uniqueRows, RangeAPI destRange)
	        throws CellException
        {
            getLock();
            try
            {
                Sheet contextSheet = Range.this.getSheet(0);
                Book book = contextSheet.getBook();
                Range listGroup = Range.fromAPI(listRange);
                // listRange must be non-null and one area on this group's first sheet; the
                // destination, if given, must meet the same rule.
                if (listGroup.getAreaCount() != 1 || listGroup.getSheetCount() != 1 || listGroup.getSheet(0) != contextSheet)
                	throw new InvalidArgumentException(InvalidArgumentException.eIllegalRange);
                Range destGroup = Range.fromAPI(destRange);
                if (null != destGroup && (destGroup.getAreaCount() != 1 || destGroup.getSheetCount() != 1 || destGroup.getSheet(0) != contextSheet))   // The destination must be a single area on the same sheet
                	throw new InvalidArgumentException(InvalidArgumentException.eIllegalRange);

                CalcEngine calc = book.getCalcEngine();
                ParsedFormula listRangeFormula = calc.rangeToFormula(book, listGroup);
                ParsedFormula destRangeFormula = (null != destGroup) ? calc.rangeToFormula(book, destGroup) : null;
                // Goes through this API's ParsedFormula overload, which takes the lock again while
                // it is still held.
                advancedFilter(listRangeFormula, inPlace, uniqueRows, destRangeFormula);
            }
            finally
            {
               	releaseLock();
            }
        }


        public void advancedFilter(ParsedFormula listRange,
                boolean inPlace, boolean uniqueRows, ParsedFormula destRange)
                throws CellException
        {
            getLock();
            try
            {
                // This overload checks no arguments. Only the RangeAPI overload validates the
                // ranges.
                Range.this.getDefaultImpl().advancedFilter(listRange, inPlace, uniqueRows, destRange);
            }
            finally
            {
                releaseLock();
            }
        }


        public DataFilterAPI autoFilter() throws CellException
        {
            getLock();
            try
            {
                // Auto filter goes straight to the default implementation. Hooks are never asked
                // about it through this API.
                return Range.this.getDefaultImpl().autoFilter();
            }
            finally
            {
                releaseLock();
            }
        }


        public boolean contains(int row, int col)
    		throws CellException
        {
            getLock();
            try
            {
                IA.checkRowAndCol(row, col);
                boolean result = Range.this.getDefaultImpl().contains(row, col);
                return result;
            }
            finally
            {
                releaseLock();
            }
        }


        public boolean contains(Sheet sheet)
        {
            getLock();
            boolean result = Range.this.getDefaultImpl().contains(sheet);
            releaseLock();
            return result;
        }


        public RangeAPI getArea(int areaIndex)
        	throws CellException
        {
            getLock();
            try
            {
                // The index is checked here, because the default implementation does no argument
                // checks.
                Range.this.checkAreaIndex(areaIndex);
                RangeAPI result = Range.this.getDefaultImpl().getArea(areaIndex);
                return result;
            }
            finally
            {
                releaseLock();
            }
        }


        public RangeAPI getArea(RangeAPI destRange, int areaIndex)
	        throws CellException
        {
            getLock();
            try
            {
                Range.this.checkAreaIndex(areaIndex);
                RangeAPI result = Range.this.getDefaultImpl().getArea(destRange, areaIndex);
                return result;
            }
            finally
            {
                releaseLock();
            }
        }


        public int getAreaCount()
        {
            getLock();
            int result = Range.this.getDefaultImpl().getAreaCount();
            releaseLock();
            return result;
        }


        public RangeCellFormat getCellFormat()
        	throws CellException
        {
            getLock();
            // Cell format reads and writes, entries, setArea and setSheet use the active
            // implementation so hooks can intervene. The other calls use the default
            // implementation.
            RangeCellFormat result = Range.this.getActiveImpl().getCellFormat();
            releaseLock();
            return result;
        }


        public RangeCellFormat getCellFormat(int row, int col)
        	throws CellException
        {
            getLock();
            RangeCellFormat result = Range.this.getActiveImpl().getCellFormat(row, col);
            releaseLock();
            return result;
        }


        public String getEntry()
        	throws CellException
        {
            getLock();
            try
            {
                // getEntry requires the group to be a single cell, which is checked before any hook
                // is consulted.
                Range.this.checkOnlyOneCell();
                String text = Range.this.getActiveImpl().getEntry();
                return text;
            }
            finally
            {
                releaseLock();
            }
        }


        public PivotRangeRange getPivotRangeRange()
        {
            getLock();
            PivotRangeRange result = Range.this.getDefaultImpl().getPivotRangeRange();
            releaseLock();
            return result;
        }


        public Sheet getSheet(int sheetIndex)
        	throws CellException
        {
            getLock();
            try
            {
                Range.this.checkSheetIndex(sheetIndex);
                Sheet sheet = Range.this.getDefaultImpl().getSheet(sheetIndex);
                return sheet;
            }
            finally
            {
                releaseLock();
            }
        }


        public int getSheetCount()
        {
            getLock();
            int result = Range.this.getDefaultImpl().getSheetCount();
            releaseLock();
            return result;
        }


        public int getCol1()
        {
            getLock();
            int result = Range.this.getDefaultImpl().getCol1();
            releaseLock();
            return result;
        }


        public int getCol2()
	    {
            getLock();
            int result = Range.this.getDefaultImpl().getCol2();
            releaseLock();
            return result;
        }


        public int getContainingArea(int row, int col)
        	throws CellException
        {
            getLock();
            try
            {
                IA.checkRowAndCol(row, col);
                int areaIndex = Range.this.getDefaultImpl().getContainingArea(row, col);
                return areaIndex;
            }
            finally
            {
                releaseLock();
            }
        }


        public int getRow1()
	    {
            getLock();
            int result = Range.this.getDefaultImpl().getRow1();
            releaseLock();
            return result;
        }


        public int getRow2()
	    {
            getLock();
            int result = Range.this.getDefaultImpl().getRow2();
            releaseLock();
            return result;
        }


        public boolean isColHeaderSelected()
        {
            getLock();
            boolean result = Range.this.getDefaultImpl().isColHeaderSelected();
            releaseLock();
            return result;
        }


        public boolean isRowHeaderSelected()
        {
            getLock();
            boolean result = Range.this.getDefaultImpl().isRowHeaderSelected();
            releaseLock();
            return result;
        }

        public final boolean isSheetProtected()
        {
            getLock();
            boolean result = Range.this.getDefaultImpl().isSheetProtected();
            releaseLock();
            return result;
        }


        public boolean isTopLeftHeaderSelected()
        {
            getLock();
            try
            {
	            return Range.this.getDefaultImpl().isTopLeftHeaderSelected();
            }
            finally
            {
                releaseLock();
            }
        }


        public void removeArea(int areaIndex)
        	throws CellException
        {
            getLock();
            try
            {
	            Range.this.checkAreaIndex(areaIndex);
	            Range.this.getDefaultImpl().removeArea(areaIndex);
            }
            finally
            {
	            releaseLock();
            }
        }


        public void removeSheet(int sheet)
        	throws CellException
        {
            getLock();
            try
            {
	            Range.this.checkSheetIndex(sheet);
            	// The group's last sheet cannot be removed.
            	if (Range.this.getSheetCount() == 1)
            		throw new RangeException(RangeException.eLastSheet);
            	Range.this.getDefaultImpl().removeSheet(sheet);
            }
            finally
            {
	            releaseLock();
            }
        }


        public void setArea(int row1, int col1, int row2, int col2)
        	throws CellException
        {
            getLock();
            try
            {
	            IA.checkRowsAndCols(row1, col1, row2, col2);
	            // Both managers inherit a final setArea that forwards to the default
	            // implementation, so the result is the same whichever is active. getActiveImpl
	            // still runs any pending rebuild first.
	            Range.this.getActiveImpl().setArea(row1, col1, row2, col2);
            }
            finally
            {
	            releaseLock();
            }
        }


        public void setCellFormat(RangeCellFormat format)
        	throws CellException
        {
            getLock();
            try
            {
	            // Here a hook can take part, since setCellFormat is not final in the managers.
	            Range.this.getActiveImpl().setCellFormat(format);
            }
            finally
            {
	           	releaseLock();
            }
        }


        public void setColHeaderSelected(boolean selected)
        {
            getLock();
            try
            {
            	Range.this.getDefaultImpl().setColHeaderSelected(selected);
            }
            finally
            {
               	releaseLock();
            }
        }


        public int setEntry(String text)
        	throws CellException
        {
            getLock();
            try
            {
            	// Calls this API's setEntry(TextBuffer), which takes the lock again while it is already
            	// held.
            	return setEntry(new TextBuffer(text));
            }
            finally
            {
               	releaseLock();
            }
        }


        public int setEntry(TextBuffer entry)
        	throws CellException
        {
            getLock();
            try
            {
	            // The single-cell check runs before any hook. A merged area of several cells fails
	            // it.
	            Range.this.checkOnlyOneCell();
	    		return Range.this.getActiveImpl().setEntry(entry);
            }
            finally
            {
	           	releaseLock();
            }
        }


        public int setEntry(TextBuffer entry, O.TextRuns fontTable)
        	throws CellException
        {
            getLock();
            try
            {
            	Range.this.checkOnlyOneCell();
            	return Range.this.getActiveImpl().setEntry(entry, fontTable);
            }
            finally
            {
	          	releaseLock();
            }
        }


        public void setRowHeaderSelected(boolean selected)
        {
            getLock();
            try
            {
            	Range.this.getDefaultImpl().setRowHeaderSelected(selected);
            }
            finally
            {
               	releaseLock();
            }
        }


        public void setSheet(Sheet sheet)
	    {
            getLock();
            try
            {
            	// As with setArea, the managers' setSheet is final and reaches the default
            	// implementation.
            	Range.this.getActiveImpl().setSheet(sheet);
            }
            finally
            {
            	releaseLock();
            }
        }


        public void setTopLeftHeaderSelected(boolean selected)
	    {
            getLock();
            Range.this.getDefaultImpl().setTopLeftHeaderSelected(selected);
            releaseLock();
        }


        /**
         * Inside this class getAreaCount is the API's own method, which takes the lock again. Only
         * the area count is limited: a group of several sheets is written sheet after sheet.
         */
        private void checkWritable(DocumentType type)
    		throws CellException
    	{
            // Only a group with exactly one area of a type that passes type.isText() may be written.
            if (getAreaCount() != 1)
                throw new RangeException(RangeException.eOnlyOneArea);
            if (!type.isText())
            	throw new UnexpectedException();
    	}


        public void write(java.io.File destFile, DocumentType type)
	        throws CellException, IOException
        {
            getLock();
            try
            {
            	checkWritable(type);
            	// The default implementation writes through writeTo, which writes the same
            	// bounding box for every sheet.
            	Range.this.getDefaultImpl().write(destFile, type);
            }
            finally
            {
                releaseLock();
            }
        }


        public void write(java.io.OutputStream destFile, DocumentType  type)
	        throws CellException, IOException
        {
            getLock();
            try
            {
            	checkWritable(type);
            	Range.this.getDefaultImpl().write(destFile, type);
            }
            finally
            {
	            releaseLock();
            }
        }


    	/**
    	 * Instances come only from getRangeAPI and from newCopy.
    	 */
    	protected API()
	    {
        }
	}


	/**
	 * Hook that reacts to actions on the ranges of a group.
	 */
	public interface Hook
	{
		/**
		 * Called whenever an action that modifies any of the tracked ranges is about to occur.
		 * @param range Range to affect.
		 * @return Extent to which any of the tracked ranges have restrictive, shared, or exclusive modification rules.
		 */
		short checkRange(Range range);

		/**
		 * Returns the rule-enforcing implementation that affects the operations on the given range.
		 * @return Implementation that enforces the required rules.
		 */
		InternalRange getRangeAPI();
	}
}
