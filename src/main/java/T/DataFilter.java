/*
 * Runs a sheet's autofilter and advanced-filter extraction. One ColumnFilter per database column
 * is kept in filters; startAutoFilter defines the database name, creates the filters, their
 * drop-down controls and the header anchor, then enables them, and stopAutoFilter tears this down
 * and unhides rows. extract() checks the database, criteria and extract references it is given and
 * runs an AdvancedFilter or InPlaceFilter over them. When the anchor moves, a refresh is queued on
 * the book's thread pool and run() reapplies the filters under the sheet lock.
 */
package T;

import BI.CopyUtil;
import BI.TrackedObject;
import BI.TaskThread;
import BI.CopyContext;
import BI.FJ;
import BI.Copyable;
import BI.InstanceCopyable;
import BI.IndexOutOfRangeException;

import R.ComboBoxListener;
import R.Cell;
import R.DropDownListHandler;
import R.FormControl;
import R.RecordReader;
import R.IA;
import R.Sheet;
import R.RecordWriter;
import R.CellRange;
import R.ParsedFormula;
import R.CopyInfo;
import R.Region;
import R.Book;
import R.DropDown;
import R.RangeException;
import R.SheetComponentPart;

import S.Shape;

import com.mirafen.CellException;
import com.mirafen.RangeRef;

public class DataFilter extends FJ implements Runnable, SheetComponentPart {
   /**
    * Scratch region refilled by every sheet region lookup here (database, criteria, extract and
    * showAll), so each caller reads area 0 before the next lookup.
    */
   private final transient Region region = new Region();
   /**
    * Scratch range shared by applyFilter, filterExcept, updateAnchor, initDataRange and
    * API.getRange; its contents last only until the next of these calls.
    */
   private final transient CellRange scratchRange = new CellRange();
   /**
    * Created lazily by filterFor and getIntersectionFilter; copyFields nulls all three so a copy
    * builds its own on first use.
    */
   private transient AdvancedFilter copyFilter;
   private transient InPlaceFilter inPlaceFilter;
   private transient IntersectionFilter intersectionFilter;
   /**
    * Set by extract(); while null, applyFilter takes the database and criteria ranges from the
    * sheet's own regions instead.
    */
   private transient ParsedFormula databaseRef;
   private transient ParsedFormula criteriaRef;
   /**
    * refreshPending marks that reapplyFilters is owed; runScheduled stops scheduleRun from queuing
    * a second run before run() clears it in its finally block.
    */
   private transient boolean refreshPending;
   private transient boolean runScheduled;
   /**
    * Result of the last growing in applyRange, valid while rangeStale is false.
    */
   private final CellRange cachedRange = new CellRange();
   private final Anchor anchor;
   private final ColumnFilter.Array filters;
   private boolean hidingData;
   /**
    * Modes of the last applyFilter call, kept and copied with the filter.
    */
   private boolean lastEvaluate;
   private boolean lastExtract;
   /**
    * Cleared to null whenever the hiding state changes or a copy-to extract runs; copies get a
    * clone.
    */
   private CellRange findRange;
   private boolean rangeStale;
   /**
    * Row passed to growRange; set by startAutoFilter, attachFilterControls and by the anchor when
    * it moves.
    */
   private int headerRow;
   private final transient Sheet sheet;
   private transient API api;

   protected DataFilter(DataFilter source, CopyContext context) {
      super(source, context);
      // Only the defaults are set here; the state from source is filled in by copyFields().
      this.filters = new ColumnFilter.Array();
      this.hidingData = false;
      this.lastEvaluate = true;
      this.lastExtract = false;
      this.rangeStale = true;
      this.sheet = (Sheet)CopyUtil.getDstCopy(source.sheet, context);
      // Built last because the Anchor constructor reads DataFilter.this.sheet, which must already
      // be assigned.
      this.anchor = this.new Anchor();
   }

   public DataFilter(Sheet sheet) {
      this.filters = new ColumnFilter.Array();
      this.hidingData = false;
      this.lastEvaluate = true;
      this.lastExtract = false;
      this.rangeStale = true;
      this.sheet = sheet;
      this.anchor = this.new Anchor();
   }

   @Override
   public InstanceCopyable newCopy(CopyContext context) {
      return new DataFilter(this, context);
   }

   @Override
   public void copyFields(Copyable source, CopyContext context) {
      DataFilter other = (DataFilter)source;
      this.cachedRange.copy(other.cachedRange);
      this.anchor.copy(other.anchor, context);
      this.filters.copy(other.filters, context);
      this.hidingData = other.hidingData;
      this.lastEvaluate = other.lastEvaluate;
      this.lastExtract = other.lastExtract;
      this.findRange = (CellRange)CopyUtil.clone(other.findRange, context);
      this.rangeStale = other.rangeStale;
      this.headerRow = other.headerRow;
      super.copyFields(source, context);
      // Superclass fields are copied before the transient filters and extract references are
      // dropped, so the copy rebuilds filters on demand and falls back to its sheet's regions.
      this.inPlaceFilter = null;
      this.copyFilter = null;
      this.intersectionFilter = null;
      this.databaseRef = null;
      this.criteriaRef = null;
   }

   protected final Sheet getSheet() {
      return this.sheet;
   }

   protected final Book book() {
      return this.sheet.m_book;
   }

   protected AdvancedFilter filterFor(boolean evaluate, boolean showRows) {
      // evaluate selects the in-place filter, whose showRows flag is reset on every call;
      // otherwise the copy filter is returned as is. Each is created once and reused.
      if (evaluate) {
         if (this.inPlaceFilter == null) {
            this.inPlaceFilter = new InPlaceFilter();
         }

         this.inPlaceFilter.setShowRows(showRows);
         return this.inPlaceFilter;
      } else {
         if (this.copyFilter == null) {
            this.copyFilter = new AdvancedFilter(true);
         }

         return this.copyFilter;
      }
   }

   protected void refilter() throws CellException {
      // Unhides every database row first, then lets each column filter hide its own rows again; no
      // filtering happens when the database area is missing or invalid.
      this.showAll(false);
      if (this.databaseArea() != null && !this.databaseArea().isInvalid()) {
         for(int i = 0; i < this.getAutoFilterCount(); ++i) {
            this.getAutoFilter(i).filterRows();
         }
      }

   }

   private void applyFilter(boolean evaluate, boolean extract) throws CellException {
      this.lastEvaluate = evaluate;
      this.lastExtract = extract;
      AdvancedFilter filter = this.filterFor(evaluate, true);
      // Ranges come from the references extract() stored, on their own 3D sheets, or else from
      // this sheet's database and criteria regions; a missing region yields a null string.
      if (this.databaseRef == null) {
         filter.setDatabase(this.sheet, this.databaseRangeString());
      } else {
         this.databaseRef.getRange(this.scratchRange);
         filter.setDatabase(this.databaseRef.get3dSheet(), this.scratchRange.toString());
      }

      if (this.criteriaRef == null) {
         filter.setCriteria(this.sheet, this.criteriaRangeString());
      } else {
         this.criteriaRef.getRange(this.scratchRange);
         filter.setCriteria(this.criteriaRef.get3dSheet(), this.scratchRange.toString());
      }

      // The extract range is always read from this sheet.
      filter.setExtract(this.sheet, this.extractRangeString());
      filter.extract(filter.getFilterInfo(false, extract));
      // In-place runs record whether any rows were hidden; copy runs leave hidingData as it was
      // and only clear findRange.
      if (evaluate) {
         this.setHidingData(filter.dataWasExtracted());
      } else {
         this.findRange = null;
      }

   }

   public void extract(ParsedFormula databaseRef, ParsedFormula criteriaRef, ParsedFormula extractRef, boolean evaluate, boolean extract) throws RangeException, CellException {
      // Any autofilter is stopped first, unhiding its rows. An in-place run needs the database on
      // this sheet, otherwise RangeException.
      this.stopAutoFilter();
      if (evaluate && this.sheet != databaseRef.get3dSheet()) {
         throw new RangeException();
      } else {
         this.databaseRef = databaseRef;
         this.criteriaRef = criteriaRef;
         // The references are registered as filter names with setDefinedNameForFilter; the
         // criteria reference only when it lies on this sheet.
         databaseRef.get3dSheet().setDefinedNameForFilter(13, databaseRef);
         if (this.sheet == criteriaRef.get3dSheet()) {
            criteriaRef.get3dSheet().setDefinedNameForFilter(5, criteriaRef);
         }

         if (!evaluate) {
            Region extractRegion = new Region();
            // extractRef is evaluated at row 0, column 0 to get its region; copying to another
            // sheet is refused.
            this.book().m_cache.getCalcEngine().evaluate(extractRef, this.sheet, 0, 0, false).getRegion(extractRegion);
            if (extractRegion.m_sheet != this.sheet) {
               throw new FilterException(FilterException.eOnlyCopyToActiveSheet);
            }

            Sheet extractSheet = extractRegion.m_sheet;
            Region databaseRegion = new Region();
            databaseRef.get3dSheet().getDatabaseRegion(databaseRegion);
            Sheet databaseSheet = databaseRegion.m_sheet;
            CellRange dbArea = databaseRegion.getArea(0);
            int dbHeaderRow = dbArea.getRow1();
            int dbCol1 = dbArea.getCol1();
            int dbCol2 = dbArea.getCol2();
            CellRange extractArea = extractRegion.getArea(0);
            int extractRow1 = extractArea.getRow1();
            int extractRow2 = extractArea.getRow2();
            int extractCol1 = extractArea.getCol1();
            int extractCol2 = extractArea.getCol2();
            int extractWidth = extractCol2 + 1 - extractCol1;
            int col = extractCol1;
            int dbCol = dbCol1;
            // once a heading matches the database heading, all following headings must match too
            boolean noHeaderMatched = true;

            Cell cell;
            // Walks the extract range's top row alongside the database header row from its first
            // column. Example: with database headings Name, Age, City and extract headings Name
            // then an empty cell, Name matches, so the empty second heading raises
            // eBadExtractRange.
            while (col <= extractCol2) {
               cell = extractSheet.getCell(extractRow1, col);
               if (!noHeaderMatched && (cell == null || cell.isEmpty() || !cell.equals(databaseSheet.getCell(dbHeaderRow, dbCol)))) {
                  throw new FilterException(FilterException.eBadExtractRange);
               }

               if (cell != null && databaseSheet.getCell(dbHeaderRow, dbCol) != null && cell.equals(databaseSheet.getCell(dbHeaderRow, dbCol))) {
                  noHeaderMatched = false;
               }

               ++col;
               ++dbCol;
            }

            // When no heading matched, a one-row, multi-cell extract range must be as wide as the
            // database. Example: database columns 2..4 give width 3, so a one-row extract of 2
            // cells fails; a single cell or several rows pass.
            if (noHeaderMatched && !extractArea.isSingleCell() && extractRow1 == extractRow2 && extractWidth != dbCol2 + 1 - dbCol1) {
               throw new FilterException(FilterException.eBadExtractRange);
            }

            // The extract name is registered only after all checks pass.
            this.sheet.setDefinedNameForFilter(3, extractRef);
         }

         this.applyFilter(evaluate, extract);
      }
   }

   public int getAutoFilterCount() {
      return this.filters.getSize();
   }

   public final ColumnFilter getAutoFilter(int index) {
      return this.filters.get(index);
   }

   protected int indexOf(ColumnFilter filter) {
      return this.filters.find(filter);
   }

   protected IntersectionFilter filterExcept(int excludedIndex) {
      // Always returns the same cached IntersectionFilter, reset here, so a second call overwrites the first
      // result.
      IntersectionFilter result = this.getIntersectionFilter();
      result.reset();
      int count = this.getAutoFilterCount();

      // Skips the excluded column and any column showing all. Each other column's two criteria
      // entries, column and and/or flag are run into the same result, and a CellException on one
      // column is ignored so the rest still apply.
      for(int i = 0; i < count; ++i) {
         if (i != excludedIndex) {
            ColumnFilter filter = this.getAutoFilter(i);
            if (!filter.isShowAll()) {
               try {
                  filter.getDatabaseRange(this.scratchRange);
                  result.setDatabase(this.sheet, this.scratchRange.toString());
                  result.extract(result.getFilterInfo(filter.getFirst().entry, filter.getSecond().entry, filter.getListState().getColumn(), filter.isAnd()));
               } catch (CellException e) {
               }
            }
         }
      }

      return result;
   }

   private IntersectionFilter getIntersectionFilter() {
      if (this.intersectionFilter == null) {
         this.intersectionFilter = new IntersectionFilter();
      }

      return this.intersectionFilter;
   }

   public ComboBoxListener getComboBoxListener(DropDown.View view) {
      FilterComboBoxListener listener = null;

      // Searches from the last filter back for the one owning the view's combo box; returns a new
      // listener on each call, or null when none matches.
      for(int i = this.getAutoFilterCount() - 1; i >= 0; --i) {
         ColumnFilter filter = this.getAutoFilter(i);
         if (filter.getComboBox() == view.m_comboBox) {
            listener = new FilterComboBoxListener(filter, view);
            break;
         }
      }

      return listener;
   }

   private String criteriaRangeString() {
      String result = null;
      // Null when the sheet has no criteria region; the text is taken before the shared region is
      // refilled.
      this.sheet.getCriteriaRegion(this.region);
      if (this.region.getAreaCount() > 0) {
         result = this.region.getArea(0).toString();
      }

      return result;
   }

   private String databaseRangeString() {
      String result = null;
      this.sheet.getDatabaseRegion(this.region);
      if (this.region.getAreaCount() > 0) {
         result = this.region.getArea(0).toString();
      }

      return result;
   }

   private String extractRangeString() {
      String result = null;
      // Null when the sheet has no extract region.
      this.sheet.getExtractRegion(this.region);
      if (this.region.getAreaCount() > 0) {
         result = this.region.getArea(0).toString();
      }

      return result;
   }

   // Leaves a trailing subtotal row out of the range
   private void excludeSubtotalRow(CellRange range) {
      // Only ranges of two or more rows are trimmed. lastRow is read once, so subtotals in several
      // columns still remove just one row: rows 5..20 with a subtotal in row 20 become 5..19.
      if (range.getNrRows() > 1) {
         int lastRow = range.getRow2();

         for(int col = range.getCol1(); col <= range.getCol2(); ++col) {
            Cell cell = this.sheet.getCell(lastRow, col);
            if (cell != null && cell.hasSubtotal()) {
               range.setRow2(lastRow - 1);
            }
         }
      }

   }

   protected void applyRange(CellRange range) {
      // The grown range is computed once and cached until resetState() sets rangeStale again;
      // later calls just receive the cache.
      if (this.rangeStale) {
         // On the first call, growRange widens the caller's range from headerRow, the subtotal row
         // is cut and the result is cached. Later calls ignore the range passed in and overwrite
         // it with the cache.
         this.sheet.growRange(range, this.headerRow);
         this.excludeSubtotalRow(range);
         this.cachedRange.copy(range);
         this.rangeStale = false;
      } else {
         range.copy(this.cachedRange);
      }

   }

   protected CellRange databaseArea() {
      CellRange result = null;
      // Null when the sheet has no database region; otherwise area 0 of it.
      this.sheet.getDatabaseRegion(this.region);
      if (this.region.getAreaCount() > 0) {
         result = this.region.getArea(0);
      }

      return result;
   }

   public void attachFilterControls() {
      // With no database area, the header row and the anchor fall back to the active range's
      // top-left cell.
      CellRange dataArea = this.databaseArea();
      if (dataArea != null) {
         this.headerRow = dataArea.getRow1();
      } else {
         RangeRef activeRange = this.sheet.getActiveRange();
         this.headerRow = activeRange.getRow1();
         this.anchor.set(activeRange.getRow1(), activeRange.getCol1());
      }

      int filterCount = this.getAutoFilterCount();
      if (filterCount > 0) {
         int attached = 0;
         S.Drawing drawing = this.sheet.getDrawingImpl();
         // Scans shapes from last to first for drop-downs of the kind addFilterControls adds
         // (control 20) whose handler is a FilterListHandler, and hands each one to its filter.
         int shapeIndex = drawing.getShapeCount();

         while(true) {
            if (shapeIndex-- <= 0) {
               this.updateAnchor();
               break;
            }

            Shape shape = drawing.getShapeImpl(shapeIndex);
            if (shape.m_eType == 2) {
               FormControl control = (FormControl)shape;
               if (control.m_eControl == 20) {
                  DropDown comboBox = (DropDown)control;
                  DropDownListHandler handler = ((DropDown.Model)comboBox.getModel()).getHandler();
                  if (handler instanceof FilterListHandler) {
                     FilterListHandler listHandler = (FilterListHandler)handler;
                     // The filter index is the handler's column minus the database's first column:
                     // a handler in column 5 over a database starting at column 3 goes to filter
                     // 2.
                     int filterIndex = listHandler.getColIndex() - dataArea.getCol1();
                     this.getAutoFilter(filterIndex).setHandler(listHandler);
                     this.getAutoFilter(filterIndex).setComboBox(comboBox);
                     // the button of a column that filters shows it, as after a pick in its list
                     ((DropDown.Model)comboBox.getModel()).setUseSpecialColor(this.getAutoFilter(filterIndex).isFiltering());
                     ++attached;
                     // Stops once every filter has a control; either way, updateAnchor runs before
                     // the loop ends.
                     if (attached == filterCount) {
                        this.updateAnchor();
                        break;
                     }
                  }
               }
            }
         }
      }

      try {
         // Filters are enabled unless the jxftcb property is set; a CellException here is ignored.
         if (!this.isJxftcbSet()) {
            this.evaluateFilters(true);
         }
      } catch (CellException e) {
      }

   }

   // System property "jxftcb" set to true skips evaluating the filters
   boolean isJxftcbSet() {
      String property = System.getProperty("jxftcb");
      // Compared ignoring case and read afresh on every call.
      if (property != null && property.equalsIgnoreCase("true")) {
         return true;
      } else {
         return false;
      }
   }

   protected void resetState() {
      // Clears each filter's values and marks the cached range stale, so the next applyRange grows
      // it again.
      int count = this.getAutoFilterCount();
      if (count > 0) {
         for(int i = 0; i < count; ++i) {
            this.getAutoFilter(i).clearValues();
         }
      }

      this.rangeStale = true;
   }

   public boolean isHidingData() {
      boolean hiding = this.hidingData;
      // With filters present, the stored flag is ignored: the result is true exactly when some
      // filter is not showing all, and false when every filter shows all.
      if (this.getAutoFilterCount() > 0) {
         int count = this.getAutoFilterCount();

         for(int i = 0; i < count; ++i) {
            hiding = !this.getAutoFilter(i).isShowAll();
            if (hiding) {
               break;
            }
         }
      }

      return hiding;
   }

   public void read(RecordReader input) throws Exception {
      // The record's first short picks the filter, which reads the rest; createAutoFilters must
      // already have made that many filters.
      this.getAutoFilter(input.getShort()).read(input);
   }

   public void createAutoFilters(int count) {
      // Appends count new filters; zero or a negative count adds none.
      for(int i = 0; i < count; ++i) {
         this.filters.add(new ColumnFilter(this));
      }

   }

   protected void resetFilters() throws CellException {
      // Filters are disabled before the list is emptied.
      this.evaluateFilters(false);
      this.filters.clear();
   }

   private void updateAnchor() {
      if (this.getAutoFilterCount() > 0) {
         // Needs filters and a database area. The grown range is collapsed to its header row, so
         // data in rows 4..30, columns 2..5 anchors on row 4, columns 2..5.
         CellRange dataArea = this.databaseArea();
         if (dataArea != null) {
            this.scratchRange.copy(dataArea);
            this.applyRange(this.scratchRange);
            this.scratchRange.setRow2(this.scratchRange.getRow1());
            this.anchor.init(this.scratchRange);
            this.anchor.insertAnchor(this.sheet, false);
         }
      }

   }

   private void applyFilterRange(int row, int firstCol) {
      int count = this.getAutoFilterCount();

      for(int i = 0; i < count; ++i) {
         // Filter i gets the header cell in column firstCol + i: with firstCol 3, filter 2 sits in
         // column 5. The filters are then enabled unless jxftcb is set.
         this.getAutoFilter(i).setHeaderCell(row, firstCol + i);
      }

      try {
         if (!this.isJxftcbSet()) {
            this.evaluateFilters(true);
         }
      } catch (CellException e) {
      }

   }

   private void evaluateFilters(boolean enable) throws CellException {
      int count = this.getAutoFilterCount();

      for(int i = 0; i < count; ++i) {
         this.getAutoFilter(i).setEnabled(enable);
      }

   }

   public void setHidingData(boolean hidingData) {
      this.hidingData = hidingData;
      // A change of hiding state also drops findRange.
      this.findRange = null;
   }

   protected void showAll() throws CellException {
      this.showAll(false);
   }

   public void showAll(boolean resetFilters) throws CellException {
      CellRange area = null;
      // Unhides all rows of the database's first area. With resetFilters, each filter's combo box
      // is set to entry 1, the (All) item in FilterListHandler, and the filter shows all.
      this.sheet.getDatabaseRegion(this.region);
      this.setHidingData(false);
      if (this.region.getAreaCount() > 0) {
         area = this.region.getArea(0);
         this.sheet.setRowHiddenDirect(area.getRow1(), area.getRow2(), false);
      }

      if (resetFilters) {
         int count = this.getAutoFilterCount();

         for(int i = 0; i < count; ++i) {
            ColumnFilter filter = this.getAutoFilter(i);
            filter.getComboBoxModel().setSelection(1, false);
            filter.showAll();
            this.showAll(false);
         }
      }

   }

   public void startAutoFilter(CellRange range) throws CellException {
      // Rows are unhidden, then the range becomes the database name and sets headerRow before any
      // filter exists. There is one filter per column, so range columns 1..4 give 4 filters.
      // Controls are added before updateAnchor and applyFilterRange place and enable them, and
      // finally the whole sheet is invalidated.
      this.showAll();
      this.defineDatabaseName(range);
      this.headerRow = range.getRow1();
      int row = range.getRow1();
      int firstCol = range.getCol1();
      this.createAutoFilters(range.getCol2() + 1 - firstCol);
      this.addFilterControls(row, firstCol);
      this.updateAnchor();
      this.applyFilterRange(row, firstCol);
      this.isInvertedRange(range.getRow1(), range.getCol1(), range.getRow1(), range.getCol2());
      this.sheet.invalidateAll(false, false);
   }

   // Each filter gets its drop-down button in its header cell, listing the column's values
   private void addFilterControls(int row, int firstCol) throws CellException {
      for(int i = 0; i < this.getAutoFilterCount(); ++i) {
         R.ShapeAnchor anchor = new R.ShapeAnchor();
         anchor.setRow1(row);
         anchor.setCol1(firstCol + i);
         anchor.setRow2(row + 1);
         anchor.setCol2(firstCol + i + 1);
         DropDown comboBox = (DropDown)this.sheet.getDrawingImpl().addFormControl((short)20, anchor);
         DropDown.Model model = (DropDown.Model)comboBox.getModel();
         model.setType(2);
         // The same handler goes to the model and to filter i; attachFilterControls later matches
         // filters to controls through this handler's column.
         FilterListHandler handler = new FilterListHandler(model);
         model.setHandler(handler);
         comboBox.setUsedByFilter(true);
         this.getAutoFilter(i).setHandler(handler);
         this.getAutoFilter(i).setComboBox(comboBox);
      }

   }

   public void initDataRange() {
      // Fills the range cache from the database area; does nothing when there is none.
      CellRange dataArea = this.databaseArea();
      if (dataArea != null) {
         this.scratchRange.copy(dataArea);
         this.applyRange(this.scratchRange);
      }

   }

   private boolean isInvertedRange(int firstRow, int firstCol, int lastRow, int lastCol) {
      return firstCol > lastCol;
   }

   public void stopAutoFilter() throws CellException {
      // Also removes the header anchor from the sheet.
      this.stopAutoFilter(true);
   }

   protected void stopAutoFilter(boolean removeAnchor) throws CellException {
      // Does nothing when no filters exist. The anchor's died() passes false so the anchor is left in
      // place.
      if (this.getAutoFilterCount() > 0) {
         for(int i = 0; i < this.getAutoFilterCount(); ++i) {
            // Controls are deleted before resetFilters disables and removes the filters, because
            // the list is empty afterwards.
            if (this.getAutoFilter(i).getComboBox() != null) {
               this.sheet.getDrawingImpl().deleteShape(this.getAutoFilter(i).getComboBox());
            }
         }

         this.resetFilters();
         this.showAll(true);
         this.resetState();
         if (removeAnchor) {
            this.anchor.deleteAnchor(this.sheet, false);
         }
      }

   }

   protected void defineDatabaseName(CellRange range) throws CellException {
      CellRange current = this.databaseArea();
      // The name is redefined only when the range differs from the current database area; the text
      // from IA.formatArea is registered under the same code extract() uses for the database
      // reference.
      if (current == null || !current.equals(range)) {
         BI.TextBuffer formula = new BI.TextBuffer();
         IA.formatArea(this.sheet, range.getRow1(), range.getCol1(), range.getRow2(), range.getCol2(), true, true, true, true, false, formula);
         this.sheet.setDefinedNameForFilter(13, formula.toString());
      }

   }

   public void run() {
      // Runs on the thread pool. The refresh happens only if it is still pending, under the sheet
      // lock. A CellException is dropped, and the finally block clears runScheduled and releases
      // the lock even on failure.
      this.sheet.getLock();

      try {
         if (this.refreshPending) {
            this.reapplyFilters();
            this.refreshPending = false;
         }
      } catch (CellException e) {
      } finally {
         this.runScheduled = false;
         this.sheet.releaseLock();
      }
   }

   private void scheduleRun() {
      // At most one run is queued. Without a thread pool nothing is queued and refreshPending
      // stays set.
      if (!this.runScheduled) {
         TaskThread threadPool = this.sheet.getBook().getGroup().getThreadPool();
         if (threadPool != null) {
            synchronized(this) {
               this.runScheduled = true;
            }

            threadPool.invokeLater(this);
         }
      }

   }

   private void scheduleRefresh() {
      // Pending is set before scheduling so the queued run sees it.
      this.refreshPending = true;
      this.scheduleRun();
   }

   // Inserts filters for columns that appeared between existing filters, then re-applies them
   private void reapplyFilters() throws CellException {
      this.evaluateFilters(true);
      int previousColumn = 0;
      int insertAt = -1;
      int missing = 0;
      int count = this.getAutoFilterCount();

      int i;
      for(i = 0; i < count; ++i) {
         ColumnFilter filter = this.getAutoFilter(i);
         int column = filter.getColumn();
         // Each filter's list state is synced to its current column.
         filter.getListState().setColumn(column);
         // Only the first gap is taken: filter columns 2, 3, 6 give missing = 6 - 3 - 1 = 2 at i =
         // 2, so two new filters go in at positions 2 and 3.
         if (i > 0 && missing == 0) {
            missing = column - previousColumn - 1;
            if (missing > 0) {
               insertAt = i;
            }
         }

         previousColumn = column;
      }

      for(i = 0; i < missing; ++i) {
         ColumnFilter filter = new ColumnFilter(this);
         this.filters.insert(filter, insertAt + i);
      }

      // Header cells are then reassigned from headerRow and the anchor's first column, and the
      // cached state is reset.
      this.applyFilterRange(this.headerRow, this.anchor.getCol1());
      this.resetState();
   }

   public void write(RecordWriter output) throws Exception {
      int count = this.getAutoFilterCount();
      // Writes nothing when there are no filters; otherwise a record 157 with the count, then each
      // filter with its index.
      if (count > 0) {
         output.start(157);
         output.putShort((short)count);
         output.write();

         for(int i = 0; i < count; ++i) {
            this.getAutoFilter(i).write(output, i);
         }
      }

   }

   public void recalc() {
      // Only clears the filter values and marks the range stale.
      this.resetState();
   }

   public DataFilterAPI getAPI() {
      // One API object is created lazily and reused.
      if (this.api == null) {
         this.api = new API();
      }

      return this.api;
   }

   public CellRange getAutoFilterRef() {
      return this.databaseArea();
   }

   /**
    * Its callbacks keep the filter in step with the header: a move updates headerRow and queues a
    * refresh, and death stops the autofilter but leaves the anchor in place.
    */
   public class Anchor extends R.RangeAnchor {
      @Override
      public R.AbstractRangeAnchor getClonedAnchor(CopyContext context) {
         // Undo keeps this anchor; other copies map to the destination sheet's filter anchor,
         // which needs a CopyInfo context.
         return context.isUndo() ? this : ((CopyInfo)context).getDstSheet().getDataFilter().anchor;
      }

      @Override
      protected void moved() {
         DataFilter.this.headerRow = this.getRow1();
         DataFilter.this.scheduleRefresh();
      }

      @Override
      protected void died() {
         try {
            DataFilter.this.stopAutoFilter(false);
         } catch (CellException e) {
         }

      }

      @Override
      public boolean diesWithCells(short flags) {
         // Dies with its cells only when the superclass agrees and flag bit 4 is set.
         return super.diesWithCells(flags) && (flags & 4) != 0;
      }

      Anchor() {
         // Starts at 0,0,0,0; updateAnchor or attachFilterControls positions it later.
         super(DataFilter.this.sheet, 0, 0, 0, 0, eAutoFilter, 124);
      }
   }

   /**
    * Each method takes the sheet lock around its work.
    */
   protected class API extends TrackedObject implements DataFilterAPI {
      public final void getLock() {
         DataFilter.this.sheet.getLock();
      }

      public final void releaseLock() {
         DataFilter.this.sheet.releaseLock();
      }

      public int getNumFilters() {
         this.getLock();
         int count = DataFilter.this.getAutoFilterCount();
         this.releaseLock();
         return count;
      }

      public ColumnFilterAPI getFilter(int index) throws IndexOutOfRangeException {
         this.getLock();
         // The lock is released before throwing IndexOutOfRangeException for an index outside 0..count-1.
         if (index < 0 || index >= DataFilter.this.getAutoFilterCount()) {
            this.releaseLock();
            throw new IndexOutOfRangeException();
         } else {
            ColumnFilterAPI filter = DataFilter.this.getAutoFilter(index).getAPI();
            this.releaseLock();
            return filter;
         }
      }

      public RangeRef getRange() {
         this.getLock();
         // The shared scratch range is filled from the cache and wrapped in a new RangeRef while
         // the lock is still held.
         DataFilter.this.applyRange(DataFilter.this.scratchRange);
         RangeRef range = new RangeRef(DataFilter.this.scratchRange);
         this.releaseLock();
         return range;
      }

      public void stop() throws CellException {
         this.getLock();

         try {
            DataFilter.this.stopAutoFilter();
         } finally {
            this.releaseLock();
         }
      }
   }
}
