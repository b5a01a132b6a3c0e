/*
 * Holds one chart on a sheet and joins three parts: the chart data in data, the chart model in
 * chart, and the owning workbook reached through m_sheet.m_book. Most public methods forward to
 * one of these; range-only calls go through getRangeDataChecked. Shapes drawn inside the chart get
 * ids from initNewShape and are stored by id in m_shapes when onAddShape runs, with lastShapeId
 * kept at or above every id seen. Undo copies are made in two steps: newCopy builds the object,
 * then copyFields fills it. The inner API class exposes the same operations, each run while the
 * object's lock is held.
 */
package R;

import BI.Group;
import BI.InvalidStateException;

import S.ShapeGroup;
import S.Shape;
import S.DrawingEdit;

import com.mirafen.CellException;

/**
 * Drawing client for a chart object on a sheet. Chart data is held in data, and is either range
 * data (type 0) or pivot data. Calls that take cell ranges or formulas go through
 * getRangeDataChecked, so they throw SheetOperationException on a pivot chart.
 */
public class ChartObject extends FormControl implements B.ChartClient {
    /**
     * Changes only through setSizeWithWindow on a chart sheet, or through initChartSheet;
     * isResizable reads it.
     */
    boolean sizeWithWindow;
    /**
     * Set to true by copy() for a new chart; a change through the setter makes the data refresh
     * its values.
     */
    boolean plotVisibleValuesOnly;
    /**
     * Range data when getType() is 0; any other type counts as pivot data. Replaced by
     * setDataSource and deep-copied in copyFields.
     */
    ChartData data;
    /**
     * Created lazily by getChartModel around chart. copyFields does not assign it, so a copy
     * builds its own on first use.
     */
    B.ChartScriptModel chartModel;
    /**
     * Created in every constructor before copy() runs, because copy() calls chart.init(true) and
     * would fail on a null field.
     */
    B.ChartModel chart;
    // highest shape id handed out so far
    int lastShapeId = 0;

    /**
     * Indexed by shape id: onAddShape grows the array and stores each shape at its id, and
     * onDeleteShape empties that slot.
     */
    public BI.ObjectArray m_shapes = new BI.ObjectArray(Shape.class);   

    /**
     * Every public constructor ends in copy(), which starts with empty range data and default
     * flags. Only the protected clone constructor skips it, because copyFields fills those fields
     * from the source.
     */
    public ChartObject(Sheet worksheet, ShapeGroup owner) {
        super(worksheet, owner, (short) 5);
        // chart must exist before copy() runs, because copy() initialises it.
        chart = new B.ChartModel(this);
        copy();
    }

    public ChartObject(Sheet worksheet, S.ClientAnchor archive) {
        super(worksheet, archive, (short) 5);
        chart = new B.ChartModel(this);
        copy();
    }

    public ChartObject(Sheet worksheet, S.EmbeddedShape.Stub stub) {
        super(worksheet, stub, (short) 5);
        chart = new B.ChartModel(this);
        copy();
    }

    /**
     * Used for undo copies. data and the flags are left unset here and are filled by copyFields, so
     * this object must not be used before copyFields runs.
     */
    protected ChartObject(ChartObject clone, BI.CopyContext undo) {
        super(clone, undo);
        // A fresh model is created here so that copyFields has a target for chart.copy.
        chart = new B.ChartModel(this);
    }
    
    /**
     * The object returned here is an empty shell; the copy framework then fills it through
     * copyFields.
     */
    protected BI.InstanceCopyable newCopy(BI.CopyContext undo) {
        return new ChartObject(this, undo);
    }
    
    /**
     * The super call comes first because the copy info is built from the source drawing group.
     * data and chart are deep-copied through that info. The two flags and the style are plain
     * values, so assigning them is enough.
     */
    protected void copyFields(BI.Copyable source, BI.CopyContext undo) {
        super.copyFields(source, undo);
        ChartObject _source = (ChartObject) source;
        // The conversion info comes from the source's drawing group, so references held in data
        // and chart map into the copy's drawing.
        CopyInfo conv = CopyInfo.getCopyInfo(undo, _source.m_dg);
        data = (ChartData) IA.clone(_source.data, conv);
        
        chart.copy(_source.chart, conv);
        plotVisibleValuesOnly = _source.plotVisibleValuesOnly;
        sizeWithWindow = _source.sizeWithWindow;
        style = _source.style;
    }
    
    /**
     * On a pivot chart this throws SheetOperationException before any series is added.
     */
    public void addSeries() throws SheetOperationException, InvalidStateException {
        getRangeDataChecked().addSeries();
    }

    /**
     * Goes straight to data, so axis titles work for both range and pivot charts.
     */
    public String getAxisTitle(short axis, int axisGroup) throws InvalidArgumentException {
        return data.getAxisTitle(axis, axisGroup);
    }

    /**
     * The non-Local and Local getters and setters differ only in which method of the range data
     * they call.
     */
    public String getCategoryFormula() throws SheetOperationException, InvalidStateException {
        return getRangeDataChecked().getCategoryFormula();
    }

    public String getCategoryFormulaLocal() throws SheetOperationException, InvalidStateException {
        return getRangeDataChecked().getCategoryFormulaLocal();
    }

    public B.ChartModel getChart() {
        return chart;
    }

    /**
     * Lazy creation: the first call wraps chart with a null second argument, and later calls
     * return the same object.
     */
    public B.ChartScriptModel getChartModel() {
        if (chartModel == null) {
            chartModel = new B.ChartScriptModel(chart, null);
        }
        return chartModel;
    }

    /**
     * Goes through the script model, so the first call creates that model.
     */
    public short getChartType() {
        return getChartModel().getChartType();
    }

    /**
     * Returns null for a pivot chart, where the checked form would throw. The Local variant passes
     * true to rangeData.getLinkText, while this one passes false.
     */
    public String getLinkRange() {
        RangeChartData rangeData = getRangeData();
        return rangeData != null ? rangeData.getLinkText(false) : null;
    }

    public String getLinkRangeLocal() {
        RangeChartData rangeData = getRangeData();
        return rangeData != null ? rangeData.getLinkText(true) : null;
    }

    public String getSeriesName(int series) throws SheetOperationException, InvalidArgumentException {
        return getRangeDataChecked().getSeriesName(series);
    }

    public String getSeriesNameLocal(int series) throws SheetOperationException, InvalidArgumentException {
        return getRangeDataChecked().getSeriesNameLocal(series);
    }

    /**
     * Title access uses data directly, so it works on pivot charts too.
     */
    public String getTitle() {
        return data.getTitle();
    }

    public String getSeriesXValueFormula(int series) throws SheetOperationException, InvalidArgumentException, InvalidStateException {
        return getRangeDataChecked().getSeriesXValueFormula(series);
    }

    public String getSeriesXValueFormulaLocal(int series) throws SheetOperationException, InvalidArgumentException, InvalidStateException {
        return getRangeDataChecked().getSeriesXValueFormulaLocal(series);
    }

    public String getSeriesYValueFormula(int series) throws SheetOperationException, InvalidArgumentException {
        return getRangeDataChecked().getSeriesYValueFormula(series);
    }

    public String getSeriesYValueFormulaLocal(int series) throws SheetOperationException, InvalidArgumentException {
        return getRangeDataChecked().getSeriesYValueFormulaLocal(series);
    }

    public String getSeriesSizeValueFormula(int series) throws SheetOperationException, InvalidArgumentException, InvalidStateException {
        return getRangeDataChecked().getSeriesSizeValueFormula(series);
    }

    public String getSeriesSizeValueFormulaLocal(int series) throws SheetOperationException, InvalidArgumentException, InvalidStateException {
        return getRangeDataChecked().getSeriesSizeValueFormulaLocal(series);
    }

    /**
     * Returns false for a pivot chart instead of throwing.
     */
    public boolean isSeriesInRows() {
        RangeChartData rangeData = getRangeData();
        return rangeData != null ? rangeData.isSeriesInRows() : false;
    }

    public void removeSeries(int series) throws SheetOperationException, InvalidArgumentException, InvalidStateException {
        getRangeDataChecked().removeSeries(series);
    }

    public void setAxisTitle(short axis, int axisGroup, String title) throws InvalidArgumentException, InvalidStateException {
        data.setAxisTitle(axis, axisGroup, title);
    }

    public void setCategoryFormula(String formula) throws SheetOperationException, InvalidArgumentException, InvalidStateException {
        getRangeDataChecked().setCategoryFormula(formula);
    }

    public void setCategoryFormulaLocal(String formula) throws SheetOperationException, InvalidArgumentException, InvalidStateException {
        getRangeDataChecked().setCategoryFormulaLocal(formula);
    }

    /**
     * Goes through the script model, which may throw CellException for the chosen type.
     */
    public void setChartType(short type) throws InvalidArgumentException, CellException {
        getChartModel().setChartType(type);
    }

    public void setLinkRange(String linkRange, boolean isSeriesInRows) throws SheetOperationException, InvalidArgumentException {
        getRangeDataChecked().setLinkRange(linkRange, isSeriesInRows);
    }

    public void setLinkRangeLocal(String linkRange, boolean isSeriesInRows) throws SheetOperationException, InvalidArgumentException {
        getRangeDataChecked().setLinkRangeLocal(linkRange, isSeriesInRows);
    }

    public void setSeriesName(int series, String name) throws SheetOperationException, InvalidArgumentException {
        getRangeDataChecked().setSeriesName(series, name);
    }

    public void setSeriesNameLocal(int series, String name) throws SheetOperationException, InvalidArgumentException {
        getRangeDataChecked().setSeriesNameLocal(series, name);
    }

    public void setTitle(String title) throws InvalidArgumentException {
        data.setTitle(title);
    }

    public void setSeriesXValueFormula(int series, String name) throws SheetOperationException, InvalidArgumentException, InvalidStateException {
        getRangeDataChecked().setSeriesXValueFormula(series, name);
    }

    public void setSeriesXValueFormulaLocal(int series, String name) throws SheetOperationException, InvalidArgumentException, InvalidStateException {
        getRangeDataChecked().setSeriesXValueFormulaLocal(series, name);
    }

    public void setSeriesYValueFormula(int series, String name) throws SheetOperationException, InvalidArgumentException {
        getRangeDataChecked().setSeriesYValueFormula(series, name);
    }

    public void setSeriesYValueFormulaLocal(int series, String name) throws SheetOperationException, InvalidArgumentException {
        getRangeDataChecked().setSeriesYValueFormulaLocal(series, name);
    }

    public void setSeriesSizeValueFormula(int series, String name) throws SheetOperationException, InvalidArgumentException, InvalidStateException {
        getRangeDataChecked().setSeriesSizeValueFormula(series, name);
    }

    public void setSeriesSizeValueFormulaLocal(int series, String name) throws SheetOperationException, InvalidArgumentException, InvalidStateException {
        getRangeDataChecked().setSeriesSizeValueFormulaLocal(series, name);
    }
    
    /**
     * Unwraps a public API wrapper to the chart object it belongs to.
     */
    public static ChartObject fromFcChart(ChartObject.API fcchart) {
        return fcchart.getFcChartImpl();
    }

    /**
     * The formula accessors take a column index and call data directly, with no range-only check.
     */
    public ParsedFormula getFormula(int column) {
        return data.getFormula(column);
    }

    public FormulaSource getFormulaContainer(int column) {
        return data.getFormulaSource(column);
    }

    public int getFormulaCount() {
        return data.getFormulaCount();
    }

    /**
     * Returns the same object as getChart, typed as the view model.
     */
    public M.ViewModel getModel() {
        return chart;
    }

    public PivotChartData getPivotData() {
        // The cast relies on isPivotGraph being true only when the data type is not 0.
        return isPivotGraph() ? (PivotChartData) data : null;
    }

    public RangeChartData getRangeData() {
        // Returns null for pivot data. The cast relies on type 0 being used only by
        // RangeChartData, which createData builds for that type.
        return isRangeData() ? (RangeChartData) data : null;
    }

    /**
     * Throws SheetOperationException with eInvalidObject when the data is not range data, so range-only operations fail
     * loudly on a pivot chart.
     */
    public RangeChartData getRangeDataChecked() throws SheetOperationException {
        if (!isRangeData()) {
            throw new SheetOperationException(SheetOperationException.eInvalidObject);
        }
        return getRangeData();
    }

    public O.Bounds getTwipsCoordinates() {
        // The position in twips comes from the chart model, not from the drawing anchor.
        return chart.getTwipsCoordinates();
    }

    public void initChartSheet() {
        // Unlike setSizeWithWindow, this resets the dimensions and clears the flag without
        // checking the sheet type and without sending a change notification.
        getChart().setTwipsDimensionsDefault();
        sizeWithWindow = false;
    }

    public boolean isRangeData() {
        // isPivotGraph is the negation of this, so the two kinds together cover every data type.
        return data.getType() == 0;
    }

    public boolean isSizeWith() {
        return sizeWithWindow;
    }

    public boolean isXValueScale() {
        return chart.isXValueScale();
    }

    public boolean usesSizeValues() {
        return chart.usesSizeValues();
    }

    public void parseSelection(PaneSelection ranges) {
        data.parseSelection(ranges);
    }

    public void recalc() {
        data.recalc();
    }

    void valuesChanged() {
        data.valuesChanged();
    }

    public void setDefaults() {
        // A CellException from the data is caught and ignored, so callers never see it.
        try {
            data.setDefaults();
        }
        catch (CellException e) {
        }
    }

    protected String getDefaultName() {
        // The resource id is passed through unchanged, and the chart's name number is added as a
        // decimal string.
        return Y.I_2.getResources(getGroup()).formatString(1073741827, Integer.toString(getNameNumber()));
    }

    public Object getChartModelLink() {
        // The link to the chart model is the public API wrapper, not this object.
        return getAPI();
    }

    public B.ChartDataSource getDataSource() {
        return data.getDataSource();
    }

    public O.TextFont getDefaultFont() {
        // These client callbacks forward to the owning workbook, so fonts, value formats, the
        // palette, the drawing group and undo clients are shared with the book.
        return m_sheet.m_book.getDefaultFont();
    }

    public BI.ValueFormat getDefaultValueFormat() {
        return m_sheet.m_book.getDefaultValueFormat();
    }

    public S.DrawingGroup getDrawingGroupImpl() {
        return m_sheet.m_book.getDrawingGroupImpl();
    }

    public Group getGroup() {
        return m_sheet.m_book.getGroup();
    }

    public O.Palette getPalette() {
        return m_sheet.m_book.getPalette();
    }

    public PivotChartData getPivotGraphSource() {
        return getPivotData();
    }

    public DrawingUndoClient getUndoClient(DrawingEdit edit) {
        return m_sheet.m_book.getUndoClient(edit);
    }

    public int getValueFormatCount() {
        return m_sheet.m_book.getValueFormatCount();
    }

    public String[] getValueFormats(int group, BI.LocaleInfo locale) {
        return m_sheet.m_book.getValueFormats(group, locale);
    }

    public void initNewShape(Shape shape) {
        // Ids start at 1, because lastShapeId starts at 0 and is pre-incremented. For example, the
        // first new shape gets id 1 and the next gets 2; after onAddShape has seen id 9, the next
        // new id is 10.
        ShapeClientData client = new ShapeClientData(shape);
        client.m_nID = ++lastShapeId;
        shape.m_cd = client;
    }

    public boolean isChartSheet() {
        return m_sheet.isChartSheet();
    }

    public boolean isDrawingClient() {
        // Always true: a chart always acts as a drawing client for its inner shapes.
        return true;
    }

    public boolean isPlotVisibleValuesOnly() {
        return plotVisibleValuesOnly;
    }

    public boolean isPivotGraph() {
        return ! isRangeData();
    }

    public boolean isResizable() {
        // On an ordinary sheet this is always true. On a chart sheet it is true only while
        // size-with-window is on; for example, a chart sheet with the flag off reports false.
        return !isChartSheet() || isSizeWithWindow();
    }

    public boolean isSizeWithWindow() {
        return sizeWithWindow;
    }

    public O.TextFont makeFont(O.TextFont newFont) {
        return m_sheet.m_book.newFont(newFont);
    }

    public BI.ValueFormat makeValueFormat(BI.ValueFormat newValueFormat) {
        return m_sheet.m_book.newValueFormat(newValueFormat);
    }

    public void deleteChart() {
        // The chart removes itself from its drawing group; the drawing group does the actual
        // deletion.
        m_dg.deleteShape(this);
    }

    public void modified() {
        // A change to the chart only marks the drawing group as modified.
        m_dg.setModified();
    }

    public void onAddShape(Shape shape) {
        ShapeClientData client = shape.m_cd;
        // Grows the array to id + 1 so that the id is a valid index; for example, id 7 needs at
        // least 8 slots.
        m_shapes.growSize(client.m_nID + 1);
        m_shapes.setObject(client.m_nID, shape);
        
        // Keeps lastShapeId at or above every added id, so initNewShape never hands out an id that
        // is already in use.
        if (client.m_nID > lastShapeId)
            lastShapeId = client.m_nID;
        
    }

    public void onDeleteShape(Shape shape) {

        ShapeClientData client = shape.m_cd;
        // Only the slot is emptied; lastShapeId stays as it is, so a deleted shape's id is not
        // handed out again.
        m_shapes.setObject(client.m_nID, null);
    }
    
    /**
     * The grouping and placement hooks do nothing for charts.
     */
    public void onGroupShape(Shape shape) {
    }

    public void onPlacingShape(Shape shape) {
    }

    public void onPlacedShape(Shape shape) {
    }
    
    public void onUngroupShape(Shape shape) {
    }

    /**
     * Same-reference calls are ignored. Otherwise the chart's cached data is invalidated. The
     * argument must be a ChartData, or the cast throws.
     */
    public void setDataSource(B.ChartDataSource dataSource) {
        if (data != dataSource) {
            data = (ChartData) dataSource;
            chart.invalidateData();
        }
    }

    /**
     * The data is refreshed through data.valuesChanged() only when the flag actually changes.
     */
    public void setPlotVisibleValuesOnly(boolean plotVisibleValuesOnly) {
        if (this.plotVisibleValuesOnly != plotVisibleValuesOnly) {
            this.plotVisibleValuesOnly = plotVisibleValuesOnly;
            data.valuesChanged();
        }
    }

    public void setSizeWithWindow(boolean sizeWithWindow) {
        // Ignored on ordinary sheets and when the value does not change, so a repeated call sends
        // no notification.
        if (isChartSheet() && this.sizeWithWindow != sizeWithWindow) {
            this.sizeWithWindow = sizeWithWindow;
            // Turning the flag off puts the chart back to its default twips size, because it no
            // longer follows the window.
            if (!sizeWithWindow) {
                chart.setTwipsDimensionsDefault();
            }
            // The sheet is set up again for the new mode before the book is told about the change;
            // the notification codes are passed as literal values together with the sheet number.
            m_sheet.initChartSheet();
            m_sheet.m_book.notifyModified(8,
                    128, m_sheet.getSheetNumber(),
                    1048576, 16384,
                    m_sheet.getSheetNumber(), -2, -2);
        }
    }

    public void setFontsAsUsed() {
        // Marks the chart's fonts as used through the chart model.
        chart.setFontsAsUsed();
    }

    protected Shape.API createAPI() {
        // Each wrapper created here is bound to this chart through the inner-class reference.
        return new API();
    }

    private ChartData createData(short type) {
        // Type 1 builds pivot data; any other value builds range data, so copy() passing 0 starts
        // with range data.
        switch (type) {
            case 1:
                return new PivotChartData(this);
            default: // anything else gets range data
                return new RangeChartData(this);
        }
    }
    
    private void copy() {
        // Sets up a brand-new chart: empty range data, an initialised chart model, and the default
        // flags. It is called only from the public constructors, after chart has been assigned.
        data = createData((short) 0);
        chart.init(true);
        
        plotVisibleValuesOnly = true;
        sizeWithWindow = false;
    }

    
    /**
     * Public wrapper that holds the lock around each call. The calls that can throw release it in
     * finally.
     */
    public class API extends Shape.API {
        public void addSeries() throws InvalidStateException {
            // The lock is taken outside the try block, so the finally block runs only after the
            // lock has actually been acquired.
            getLock();
            try {
                ChartObject.this.addSeries();
            } finally {
                releaseLock();
            }
        }
        
        public String getAxisTitle(short axis, int axisGroup) throws InvalidArgumentException {
            getLock();
            String result = ChartObject.this.getAxisTitle(axis, axisGroup);
            releaseLock();
            return result;
        }
        
        public String getCategoryFormula() throws SheetOperationException, InvalidStateException {
            getLock();
            try {
                return ChartObject.this.getCategoryFormula();
            } finally {
                releaseLock();
            }
        }
        
        public B.ChartScriptModel getChartModel() {
            // Getters keep the result in a local variable so the lock can be released before they
            // return it.
            getLock();
            B.ChartScriptModel result = ChartObject.this.getChartModel();
            releaseLock();
            return result;
        }
        
        public short getChartType() {
            getLock();
            short result = ChartObject.this.getChartType();
            releaseLock();
            return result;
        }
        
        public ChartObject getFcChartImpl() {
            // Needs no lock, because it only returns the outer object.
            return ChartObject.this;
        }
        
        public String getLinkRange() {
            getLock();
            String result = ChartObject.this.getLinkRange();
            releaseLock();
            return result;
        }
        
        public String getSeriesName(int series) throws SheetOperationException, InvalidArgumentException {
            getLock();
            try {
                return ChartObject.this.getSeriesName(series);
            } finally {
                releaseLock();
            }
        }
        
        public String getTitle() {
            getLock();
            String result = ChartObject.this.getTitle();
            releaseLock();
            return result;
        }
        
        public String getSeriesXValueFormula(int series) throws SheetOperationException, InvalidArgumentException, InvalidStateException {
            getLock();
            try {
                return ChartObject.this.getSeriesXValueFormula(series);
            } finally {
                releaseLock();
            }
        }
        
        public String getSeriesYValueFormula(int series) throws SheetOperationException, InvalidArgumentException {
            getLock();
            try {
                return ChartObject.this.getSeriesYValueFormula(series);
            } finally {
                releaseLock();
            }
        }
        
        public String getSeriesSizeValueFormula(int series) throws SheetOperationException, InvalidArgumentException, InvalidStateException {
            getLock();
            try {
                return ChartObject.this.getSeriesSizeValueFormula(series);
            } finally {
                releaseLock();
            }
        }
        
        public boolean isSeriesInRows() {
            getLock();
            boolean result = ChartObject.this.isSeriesInRows();
            releaseLock();
            return result;
        }
        
        public void removeSeries(int series) throws InvalidArgumentException, InvalidStateException {
            getLock();
            try {
                ChartObject.this.removeSeries(series);
            } finally {
                releaseLock();
            }
        }
        
        public void setAxisTitle(short axis, int axisGroup, String title) throws InvalidArgumentException, InvalidStateException {
            getLock();
            try {
                ChartObject.this.setAxisTitle(axis, axisGroup, title);
            } finally {
                releaseLock();
            }
        }
        
        public void setCategoryFormula(String formula) throws InvalidArgumentException, InvalidStateException {
            getLock();
            try {
                ChartObject.this.setCategoryFormula(formula);
            } finally {
                releaseLock();
            }
        }
        
        public void setChartType(short type) throws CellException {
            getLock();
            try {
                ChartObject.this.setChartType(type);
            } finally {
                releaseLock();
            }
        }
        
        public void setLinkRange(String linkRange, boolean isSeriesInRows) throws SheetOperationException, InvalidArgumentException {
            getLock();
            try {
                ChartObject.this.setLinkRange(linkRange, isSeriesInRows);
            } finally {
                releaseLock();
            }
        }
        
        public void setSeriesName(int series, String name) throws SheetOperationException, InvalidArgumentException {
            getLock();
            try {
                ChartObject.this.setSeriesName(series, name);
            } finally {
                releaseLock();
            }
        }
        
        public void setTitle(String macroCompatibleTitle) throws InvalidArgumentException {
            getLock();
            try {
                ChartObject.this.setTitle(macroCompatibleTitle);
            } finally {
                releaseLock();
            }
        }
        
        public void setSeriesXValueFormula(int series, String name) throws InvalidArgumentException, InvalidStateException {
            getLock();
            try {
                ChartObject.this.setSeriesXValueFormula(series, name);
            } finally {
                releaseLock();
            }
        }
        
        public void setSeriesYValueFormula(int series, String name) throws SheetOperationException, InvalidArgumentException {
            getLock();
            try {
                ChartObject.this.setSeriesYValueFormula(series, name);
            } finally {
                releaseLock();
            }
        }
        
        public void setSeriesSizeValueFormula(int series, String name) throws InvalidArgumentException, InvalidStateException {
            getLock();
            try {
                ChartObject.this.setSeriesSizeValueFormula(series, name);
            } finally {
                releaseLock();
            }
        }

        public Sheet getSheet() {
            getLock();
            Sheet result = ChartObject.this.getSheet();
            releaseLock();
            return result;
        }
        
        /**
         * Takes this lock and then the source lock, both while holding the monitor of API.class,
         * so two threads copying in opposite directions at the same time cannot each hold one and
         * wait for the other. The locks are released in finally.
         */
        public void copy (ChartObject.API source) throws CellException {
            synchronized (API.class) {
                this.getLock();
                source.getLock();
            }
            try {
                Sheet sheet = source.getSheet();
                Shape _source = source.getFcChartImpl();
                ChartObject dest = getFcChartImpl();   
                
                // The copy info links the destination sheet (this chart's) with the source sheet,
                // and initCopyInfo then pairs the two drawing groups.
                CopyInfo conv = new CopyInfo(ChartObject.this.m_sheet, sheet);
                S.DrawingUtil.initCopyInfo (conv, _source.m_dg, dest.m_dg);
                // Runs the inherited copy of a shape with the copy info, with this chart as the
                // target and the source chart as the origin.
                dest.copy(_source, conv);
            } finally {
                // The locks are released in the reverse order of acquisition.
                source.releaseLock();
                this.releaseLock();
            }
        }
    }
    
    public void setStyle(int style)
    {
    		this.style = style;
    }
    
    public int getStyle()
    {
    		return style;
    }
    /**
     * Every new chart starts with style 0.
     */
    private int style = 0;
}
