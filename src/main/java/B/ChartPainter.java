package B;

import O.ImageMapNode;

import com.mirafen.CellException;

/**
 * View over a chart model. Depending on the chart type, a type-specific plot view does most of the painting;
 * the legend, title and pivot field views paint the rest.
 */
public class ChartPainter extends ChartElementView implements S.ClientPainter
{
	// the container chart model
	private ChartModel chart;
	/**
	 * May be null. getSelection, getRscString, formatRscString, getScaledGC and isPivotChart check
	 * for it; applyChange, delete and the pivot branch of applyChange do not.
	 */
	private ChartView view;

	// subviews & models
	private ChartPlot plot;
	private ChartTitle title;
	private ChartLegend legend;
	private PlotView plotView;
	private PivotFieldView pivotView;
	private LegendView legendView;
	private TitleView titleView;

	// layout resolution, -1 when not set
	private int layoutPixelsX;
	private int layoutPixelsY;

	// internal states
	boolean layoutPending;
	/**
	 * Set by markDirty and applyChange; together with layoutPending they make up isDirty, which
	 * gates the pivot layout in layoutWithView.
	 */
	boolean plotDirty;
	boolean legendDirty;
	boolean B_3;
	boolean F;
	boolean metricsDirty;
	boolean plotViewReplaced;

	// scale in percent
	private int scale;

	// For internal use.
	public boolean m_bAutoLayout;
	/**
	 * These hold 18, 36, 72, 144 and 360 twips in device units, each at least 1. They are filled
	 * only by updateMetrics, and m_iX72 and m_iY72 are the chart's inner margin.
	 */
	public int m_iX18;
	public int m_iY18;
	public int m_iX36;
	public int m_iY36;
	public int m_iX72;
	public int m_iY72;
	public int m_iX144;
	public int m_iY144;
	public int m_iX360;
	public int m_iY360;
	/**
	 * Both the pixel sizes and the log pixels come from the last updateMetrics call;
	 * twipsToDeviceX and twipsToDeviceY divide by 1440 with the log pixels.
	 */
	private int onePixelX;
	private int onePixelY;
	private int logPixelsX;
	private int logPixelsY;

	// Wraps the passed context while painting at the layout resolution; released at the end of painting.
	private S.ScaledContext scaledGC = null;

	// Pools handed out by the getGlobal... methods to avoid allocation;
	// generally, if nested calls don't exist, these should be safe
	private int arrayCount;
	/**
	 * Each count, like arrayCount, is the number of pooled objects in use. Gets and releases must
	 * pair up in last-in, first-out order: a release only lowers the count, and the next get hands
	 * back the object released most recently, reset.
	 */
	private int pointCount;
	private int rectCount;
	private int rectangleCount;
	private int sizeCount;
	private O.Bounds paintBounds;
	private ChartFontManager fontManager;
	private MarkerPainter markerPainter;
	private BI.FormattedText textBuffer;
	private SavedSelection globalSelection;
	private BI.ObjectArray pointPool;
	private BI.ObjectArray rectPool;
	private BI.ObjectArray arrayPool;
	private BI.ObjectArray rectanglePool;
	private BI.ObjectArray sizePool;

	// repaint requests, handled by the method invalidateRequested()
	private boolean repaintChart;
	private boolean repaintLegend;
	private boolean repaintPlot;
	private boolean repaintTitle;

	/**
	 * A new instance.
	 *
	 * @param chart The Chart Model.
	 * @param view View interfacing with the client, may be null.
	 */
	public ChartPainter(ChartModel chart, ChartView view)
	{
		super(null);

		// The chart model is dereferenced without a check throughout, so it must not be null; only
		// the view may be null.
		this.chart = chart;
		this.view = view;

		// 100 percent is unscaled; paint sets this scale on the context and puts the old one back
		// afterwards.
		scale = 100;
		// -1 marks the layout resolution as unset, which isResolutionChanged treats as no scaling.
		layoutPixelsY = -1;
		layoutPixelsX = -1;

		// The legend and title views are built once here and kept for the life of the painter;
		// refreshViews replaces only the plot and pivot views.
		legendView = new LegendView(this);
		titleView = new TitleView(this);
		paintBounds = new O.Bounds();
		textBuffer = new BI.FormattedText();
		pointPool = new BI.ObjectArray(O.Point.class);
		rectPool = new BI.ObjectArray(O.Rect.class);
		rectanglePool = new BI.ObjectArray(O.Bounds.class);
		arrayPool = new BI.ObjectArray(BI.ObjectArray.class);
		sizePool = new BI.ObjectArray(O.Size.class);
		fontManager = new ChartFontManager();

		// Runs before markDirty() so the plot view exists when the legend is marked for refresh; markDirty() calls
		// legendView.markForLayout() and the plot and legend views are built before any layout.
		refreshViews();

		// to be refreshed
		markDirty();
		// Flags the margins and pixel metrics for recomputation, so m_iX72 and the other metrics
		// stay at zero until the first layout supplies a context.
		markMetricsDirty();
	}

	/**
	 * Paints the whole chart without selection info.
	 */
	public void draw(O.DeviceContext gc)
	{
		// Without a selection, gc must not be null, because paint reads the selection when it has
		// no context.
		paint(gc, null);
	}

	/**
	 * Returns the formatted resource string with one argument.
	 *
	 * @see KD#formatString
	 */
	public String formatRscString(int rscId, String arg0)
	{
		return formatRscString(rscId, arg0, null, null);
	}

	/**
	 * Returns the formatted resource string with two arguments.
	 *
	 * @see KD#formatString
	 */
	public String formatRscString(int rscId, String arg0, String arg1)
	{
		return formatRscString(rscId, arg0, arg1, null);
	}

	/**
	 * Returns the formatted resource string with three arguments, or null without a view.
	 *
	 * @see KD#formatString
	 */
	public String formatRscString(int rscId, String arg0, String arg1, String arg2)
	{
		String result = null;
		if (view != null)
		{
			result = KD.getResources(view.getGroup()).formatString(rscId, arg0, arg1, arg2);
		}

		return result;
	}

	/**
	 * Obtains an empty array object from the global pool or creates a new one if the pool is exhausted.
	 */
	public BI.ObjectArray getGlobalArray()
	{
		// Returns an array of size 0.
		return getGlobalArray(0);
	}

	/**
	 * Obtains an array object of the given size from the global pool or creates a new one if the pool is exhausted.
	 */
	public BI.ObjectArray getGlobalArray(int size)
	{
		// The counter is the index of the next free slot; the pool only grows, so objects handed
		// out earlier keep their identity until released.
		if (arrayCount >= arrayPool.getSize())
		{
			// Arrays are created for BI.InstanceCopyable elements.
			arrayPool.add(new BI.ObjectArray(BI.InstanceCopyable.class));
		}

		BI.ObjectArray array = (BI.ObjectArray) arrayPool.getObject(arrayCount++);
		// Every pooled array is resized before reuse, so callers never see leftover entries from
		// an earlier use.
		array.setSize(size, false);
		return array;
	}

	/**
	 * Obtains an array object from the global pool filled with the objects of the source array.
	 */
	public BI.ObjectArray getGlobalArray(BI.ObjectArray source)
	{
		final int sourceSize = source.getSize();
		BI.ObjectArray target = getGlobalArray(sourceSize);
		for (int i = 0; i < sourceSize; ++i)
		{
			// The target already has the source's size, so every slot is overwritten and none is
			// left over from earlier use.
			target.setObject(i, source.getObject(i));
		}

		return target;
	}

	/**
	 * Obtains a point set to (0, 0) from the global pool or creates one if the pool is exhausted.
	 */
	public O.Point getGlobalPoint()
	{
		if (pointCount >= pointPool.getSize())
		{
			pointPool.add(new O.Point());
		}

		O.Point point = (O.Point) pointPool.getObject(pointCount++);
		// Each pooled point is reset on every get, so callers never see old coordinates.
		point.set(0, 0);
		return point;
	}

	/**
	 * Obtains an empty rect from the global pool or creates one if the pool is exhausted.
	 */
	public O.Rect getGlobalRect()
	{
		if (rectCount >= rectPool.getSize())
		{
			rectPool.add(new O.Rect());
		}

		O.Rect rect = (O.Rect) rectPool.getObject(rectCount++);
		rect.set(0, 0, 0, 0);
		return rect;
	}

	/**
	 * Obtains an empty rectangle from the global pool or creates one if the pool is exhausted.
	 */
	public O.Bounds getGlobalRectangle()
	{
		if (rectangleCount >= rectanglePool.getSize())
		{
			rectanglePool.add(new O.Bounds());
		}

		O.Bounds rect = (O.Bounds) rectanglePool.getObject(rectangleCount++);
		rect.setBounds(0, 0, 0, 0);
		return rect;
	}

	/**
	 * Obtains a rectangle from the global pool set to the bounds of the given one.
	 */
	public O.Bounds getGlobalRectangle(O.Bounds r)
	{
		O.Bounds rect = getGlobalRectangle();
		rect.setBounds(r);
		return rect;
	}

	/**
	 * Obtains a size set to (0, 0) from the global pool or creates one if the pool is exhausted.
	 */
	public O.Size getGlobalSize()
	{
		if (sizeCount >= sizePool.getSize())
		{
			sizePool.add(new O.Size());
		}

		O.Size size = (O.Size) sizePool.getObject(sizeCount++);
		size.set(0, 0);
		return size;
	}

	/**
	 * Notifies this instance that the last global array won't be used anymore.
	 */
	public void releaseGlobalArray()
	{
		releaseGlobalArrays(1);
	}

	/**
	 * Notifies this instance that the N last global arrays won't be used anymore.
	 */
	public void releaseGlobalArrays(int count)
	{
		// Releases must mirror gets in reverse order; the counter is not checked, so releasing
		// more than was obtained makes it negative and the next get fails on a negative index.
		arrayCount -= count;
	}

	/**
	 * Notifies this instance that the last global point won't be used anymore.
	 */
	public void releaseGlobalPoint()
	{
		releaseGlobalPoints(1);
	}

	/**
	 * Notifies this instance that the N last global points won't be used anymore.
	 */
	public void releaseGlobalPoints(int count)
	{
		pointCount -= count;
	}

	/**
	 * Notifies this instance that the last global rect won't be used anymore.
	 */
	public void releaseGlobalRect()
	{
		releaseGlobalRects(1);
	}

	/**
	 * Notifies this instance that the N last global rects won't be used anymore.
	 */
	public void releaseGlobalRects(int count)
	{
		rectCount -= count;
	}

	/**
	 * Notifies this instance that the last global rectangle won't be used anymore.
	 */
	public void releaseGlobalRectangle()
	{
		releaseGlobalRectangles(1);
	}

	/**
	 * Notifies this instance that the N last global rectangles won't be used anymore.
	 */
	public void releaseGlobalRectangles(int count)
	{
		rectangleCount -= count;
	}

	/**
	 * Notifies this instance that the last global size won't be used anymore.
	 */
	public void releaseGlobalSize()
	{
		releaseGlobalSizes(1);
	}

	/**
	 * Notifies this instance that the N last global sizes won't be used anymore.
	 */
	public void releaseGlobalSizes(int count)
	{
		sizeCount -= count;
	}

	public ChartFontManager getGlobalFontManager()
	{
		return fontManager;
	}

	public MarkerPainter getGlobalMarkerPainter()
	{
		// Created the first time it is asked for, then the same painter is always returned.
		if (markerPainter == null)
		{
			markerPainter = new MarkerPainter();
		}

		return markerPainter;
	}

	/**
	 * Gets a cleared shared text buffer to avoid allocation on each call.
	 */
	public BI.FormattedText getGlobalBuffer()
	{
		// Every call clears the same buffer, so text obtained earlier is lost once this is called
		// again before that text is used.
		textBuffer.clear();
		return textBuffer;
	}

	/**
	 * Gets a global instance of SavedSelection to avoid allocation on each call.
	 *
	 * This method should never be called in a nested context, e.g. after retrieving the selection object
	 * and before releasing it, do not retrieve the selection object again or call code that indirectly calls this method.
	 */
	public SavedSelection getGlobalSelection()
	{
		// Created lazily and cleared on every call, so whatever an earlier caller saved in it is
		// gone.
		if (globalSelection == null)
		{
			globalSelection = new SavedSelection();
		}

		globalSelection.clear();
		return globalSelection;
	}

	/**
	 * Gets the inner size of the chart (no margins).
	 */
	public void getInnerSize(O.Point result)
	{
		// The chart bounds are shrunk in place and restored right after; any exit between the two
		// calls would leave the bounds shrunk by the margins.
		shrinkMargins();
		// These are this view's own bounds, already reduced by shrinkMargins; for example, width
		// 1000 with m_iX72 at 10 gives 980.
		result.x = width;
		result.y = height;
		growMargins();
	}

	/**
	 * Converts a size whose components are expressed in percents of the inner chart size to an absolute size,
	 * in place.
	 */
	public void getInnerSizeFromPercent(O.Size size)
	{
		O.Point csize = getGlobalPoint();
		getInnerSize(csize);
		// Integer math truncates; e.g. an inner width of 333 at 50 percent gives 166.
		size.cx = (csize.x * size.cx / 100);
		size.cy = (csize.y * size.cy / 100);
		releaseGlobalPoint();
	}

	/**
	 * Returns the resource string with the specified resource integer handle, or null without a view.
	 *
	 * @see KD#getString
	 */
	public String getRscString(int rscId)
	{
		String result = null;
		if (view != null)
		{
			result = KD.getResources(view.getGroup()).getString(rscId);
		}

		return result;
	}

	/**
	 * Returns scale in percentage unit.
	 */
	public int getScale()
	{
		return scale;
	}

	/**
	 * Returns a flag whether auto-layout is on and text intersection is not allowed.
	 */
	public boolean isAdjustTextIntersect()
	{
		// Text may only be moved to avoid overlap when auto-layout is on and the extended features
		// do not allow intersection.
		return m_bAutoLayout && !chart.getExtendedFeatures().isAllowTextIntersect();
	}

	/**
	 * Selects the specified font into the specified context.
	 *
	 * @param gc Context for which to select the font.
	 * @param font Font to select.
	 */
	public void selectFontForLayout(O.DeviceContext gc, O.TextFont font)
	{
		gc.setFont(font);
	}

	/**
	 * Selects the specified font with the given height into the specified context. The font's own height is
	 * left unchanged.
	 *
	 * @param gc
	 *		Context for which to select the font.
	 * @param font
	 *		Font to select.
	 * @param size
	 *		Height to select the font with.
	 */
	public void selectFontForLayout(O.DeviceContext gc, O.TextFont font, int size)
	{
		final int oldHeight = font.m_nHeight;
		// The shared font is changed only for the setFont call and restored at once, so the height
		// must be read by the context during setFont.
		font.m_nHeight = size;
		gc.setFont(font);
		font.m_nHeight = oldHeight;
	}

	/**
	 * Selects the font of the specified text element with the given height into the specified context.
	 *
	 * @param gc
	 *		Context for which to select the font.
	 * @param textElement Text element from which to obtain the font.
	 * @param fontHeight
	 *		Height to select the font with.
	 */
	public void selectFontForLayout(O.DeviceContext gc, ChartText textElement, int fontHeight)
	{
		selectFontForLayout(gc, textElement.getFont(), fontHeight);
	}

	/**
	 * Selects the font of the specified text element into the specified context.
	 *
	 * @param gc Context for which to select the font.
	 * @param textElement Text element from which to obtain the font.
	 */
	public void selectFontForLayout(O.DeviceContext gc, ChartText textElement)
	{
		selectFontForLayout(gc, textElement.getFont());
	}

	/**
	 * Sets the layout resolution; painting at another resolution then goes through a scaled context.
	 * <i>This modifies a global field and thus interferes with concurrent painting.</i>
	 *
	 * @param actualPixelsX Horizontal resolution.
	 * @param actualPixelsY Vertical resolution.
	 */
	public void setLayoutResolution(int actualPixelsX, int actualPixelsY)
	{
		// Nothing is marked for layout. Only the next paint sees the change, through getScaledGC,
		// and -1 for either axis turns scaling off.
		layoutPixelsX = actualPixelsX;
		layoutPixelsY = actualPixelsY;
	}

	/**
	 * Sets the scale that will be used for painting.
	 * <i>This modifies a global field and thus interferes with concurrent painting.</i>
	 *
	 * @param nscale Scale in percentage.
	 */
	public void setScale(int nscale)
	{
		scale = nscale;
		markMetricsDirty();
	}

	@Override
	void addToImageMap(O.DeviceContext g)
	{
		// Nests a chart element under the current image map node and makes it the current one, so
		// later map entries go under the chart.
		ImageMapNode map = g.getImageMap();
		map.setType(ChartMapNode.eChartMapElement);
		ChartMapNode coords = new ChartMapNode(ChartMapNode.eChartElement);
		map.addChild(coords);
		coords.setCoordinates(this);
		g.setImageMap(coords);
	}

	/**
	 * Takes the auto-layout flag from the chart model.
	 */
	void readAutoLayout()
	{
		m_bAutoLayout = chart.isAutoLayout();
	}

	/**
	 * Checks to see whether the given rectangle is vertically within the inner bounds of the chart.
	 *
	 * @param orgBounds
	 *		Rectangle to check.
	 * @return
	 *		true if specified rectangle is within chart bounds.
	 */
	public boolean checkBestFitBounds(O.Bounds orgBounds)
	{
		shrinkMargins();
		boolean fits = true;

		// Only the vertical extent is tested; a rectangle sticking out left or right still counts
		// as fitting.
		if (orgBounds.y < y || orgBounds.bottom() > bottom())
		{
			fits = false;
		}

		growMargins();
		return fits;
	}

	/**
	 * Moves and, if needed, shrinks the given bounds to fit within the inner chart bounds, below the title
	 * unless positioning the title itself.
	 */
	void fitIntoInnerBounds(O.Bounds bounds, boolean horiz, boolean forTitle)
	{
		// Horizontally, with horiz set, a box wider than the inner area is clipped to it.
		// Otherwise the box is only moved: first left off the right edge, then right onto the left
		// edge, so a box that is too wide ends at the left edge and overhangs on the right. For
		// example, with inner x 100 and width 500, a box at x 450 and width 200 moves to x 400.
		shrinkMargins();

		// reposition self
		if (horiz && bounds.width > width)
		{
			bounds.x = x;
			bounds.width = width;
		}
		else
		{
			if (bounds.right() > right())
			{
				bounds.x -= (bounds.right() - right());
			}

			if (bounds.x < x)
			{
				bounds.x = x;
			}
		}

		// repositioning another vertical element with respect to this one
		int curY;
		if (forTitle)
		{
			curY = y;
		}
		else
		{
			// Elements other than the title start one m_iY72 margin below the title view's bottom,
			// even when the title is not visible.
			curY = getTitleView().bottom() + m_iY72;
		}

		// Height left from curY to the inner bottom; e.g. inner y 100, height 500 and curY 160
		// give 440.
		int maxHeight = height - (curY - y);
		// A box that fits is only clamped between y and the inner bottom, not between curY and the
		// bottom.
		if (bounds.height > maxHeight)
		{
			bounds.y = curY;
			bounds.height = maxHeight;
		}
		else
		{
			if (bounds.bottom() > bottom())
			{
				bounds.y -= (bounds.bottom() - bottom());
			}

			if (bounds.y < y)
			{
				bounds.y = y;
			}
		}

		growMargins();
	}

	/**
	 * Marks layout and repaint of the model according to the specified context.
	 *
	 * @param context
	 *		Layout context
	 */
	void applyChange(ChartChange context)
	{
		// layout stuff
		if (context.isInitPlotLayout())
		{
			// The plot layout is reset before anything is marked, so the next layout starts from
			// scratch.
			plotView.resetLayout();
		}

		// A chart-wide layout marks everything; the plot and legend flags are only looked at when
		// it is not set. The repaint requests below follow the same rule.
		if (context.isLayoutChart())
		{
			if (isPivotChart())
			{
				getView().invalidateOverlays();
			}

			markDirty();
		}
		else
		{
			if (context.isLayoutPlot() || context.isLayoutSeries() || context.isLayoutDataPoint())
			{
				markPlotDirty();
			}

			if (context.isLayoutLegend())
			{
				markLegendDirty();
			}
		}

		// paint stuff
		if (context.isRepaintChart())
		{
			repaintChart = true;
		}
		else
		{
			if (context.isRepaintLegend())
			{
				repaintLegend = true;
			}

			if (context.isRepaintPlot() || context.isRepaintSeries() || context.isRepaintDataPoint())
			{
				repaintPlot = true;
			}

			if (context.isRepaintTitle())
			{
				repaintTitle = true;
			}
		}

		// Dereferences the view without a check, so this is only to be called with a view.
		view.handleRequests(4);
	}

	/**
	 * Invalidates the areas of the view whose repaint was requested, then clears the requests.
	 */
	void invalidateRequested()
	{
		// The finally block clears all requests even if invalidation throws, so a failed repaint
		// is not retried.
		try
		{
			if (repaintChart)
			{
				view.invalidate();
			}
			else
			{
				// One pooled rectangle is reused for all three regions; each getBounds(bounds) overwrites
				// it before it is passed to invalidate.
				O.Bounds bounds = getGlobalRectangle();

				if (repaintLegend)
				{
					view.invalidate(legendView.getBounds(bounds));
				}

				if (repaintPlot)
				{
					view.invalidate(plotView.getBounds(bounds));
				}

				if (repaintTitle)
				{
					view.invalidate(titleView.getBounds(bounds));
				}

				releaseGlobalRectangle();
			}
		}
		finally
		{
			repaintTitle = false;
			repaintPlot = false;
			repaintLegend = false;
			repaintChart = false;
		}
	}

	/**
	 * Performs the pending layout, if any, using the given context.
	 *
	 * @param gc graphic rendering context used to compute sizes.
	 */
	void layoutIfNeeded(O.DeviceContext gc)
	{
		if (layoutPending)
		{
			// Layout runs only when the layoutPending flag is set and clears it afterwards, so repeated paints
			// without invalidation skip layout.
			layout(gc);
			layoutPending = false;
		}
	}

	/**
	 * Updates the pivot field layout and the pixel metrics from the given view's context when needed.
	 */
	void layoutWithView(ChartView sourceView)
	{
		// Pivot layout is refreshed only while some re-layout flag is still set and the source
		// view says its context is ready.
		if (hasPivotView() && isDirty() && sourceView.hasLayoutContext())
		{
			// The chart layout runs first because it refreshes the views and the metrics that the
			// plot, legend and pivot layouts use. The context is released after each block that
			// took it.
			layoutIfNeeded(sourceView.layoutContext);
			plotView.layout(sourceView.layoutContext);
			legendView.layoutIfNeeded(sourceView.layoutContext);
			pivotView.layout(sourceView.layoutContext);
			sourceView.releaseLayoutContext();
		}

		// The metrics are updated even for a chart without a pivot view.
		if (metricsDirty && sourceView.hasLayoutContext())
		{
			updateMetrics(sourceView.layoutContext);
			sourceView.releaseLayoutContext();
		}
	}

	/**
	 * Check the intersection of the axis titles with the axis tick labels.
	 *
	 * @param g Rendering context.
	 * @param axisLabels Axis labels (i.e. the tick labels) whose intersection with axis titles is to be checked.
	 * @param axisTitles Axis titles whose intersection with tick labels is to be checked.
	 */
	public void checkAxisTitleIntersection(O.DeviceContext g, BI.ObjectArray axisLabels, BI.ObjectArray axisTitles)
	{
		int labelCount = axisLabels.getSize();
		int titleCount = axisTitles.getSize();
		for (int i = 0; i < titleCount; ++i) // move titles away from the legend and the chart title
		{
			AxisText title = (AxisText) axisTitles.getObject(i);
			O.Point shift = getGlobalPoint();

			// Each pass moves the title by the accumulated shift and resets it; the loop ends only
			// when no overlap with the legend or title is left, so a move that never clears the
			// overlap loops forever.
			while (intersectsLegendOrTitle(title, shift))
			{
				title.move(g, shift);
				shift.set(0, 0);
			}

			releaseGlobalPoint();
		}

		int i, j;
		// This pooled array is released before the label loop below, which only uses pooled
		// points.
		BI.ObjectArray intersects = getGlobalArray();
		for (i = 0; i < titleCount; ++i) // collect titles intersecting each other
		{
			AxisText a = (AxisText) axisTitles.getObject(i);
			for (j = 0; j < titleCount; ++j)
			{
				AxisText b = (AxisText) axisTitles.getObject(j);
				// Each pair is seen twice, once as (a, b) and once as (b, a); find keeps every
				// title in the list only once.
				if ((i != j) && intersects(a, b, null))
				{
					if (intersects.find(a) == -1)
					{
						intersects.add(a);
					}

					if (intersects.find(b) == -1)
					{
						intersects.add(b);
					}
				}
			}
		}

		int intersectCount = intersects.getSize();
		for (i = 0; i < intersectCount; ++i)
		{
			AxisText title = (AxisText) intersects.getObject(i);
			// Titles overlapping other titles are handled by the title itself, without a computed
			// shift.
			title.moveAside(g);
		}

		releaseGlobalArray();

		boolean offset;
		for (i = 0; i < labelCount; ++i) // move labels away from the titles, the legend and the chart title
		{
			AxisText label = (AxisText) axisLabels.getObject(i);
			O.Point shift = getGlobalPoint();

			while (true)
			{
				offset = false;

				for (j = 0; j < titleCount; ++j)
				{
					AxisText title = (AxisText) axisTitles.getObject(j);
					// The shift grows to the largest overlap found against any title, the legend
					// and the chart title in this pass.
					offset |= intersects(label, title, shift);
				}

				offset |= intersectsLegendOrTitle(label, shift);

				if (!offset)
				{
					break;
				}

				label.move(g, shift);
				shift.set(0, 0);
			}

			releaseGlobalPoint();
		}
	}

	/**
	 * Checks to see whether the given axis text intersects the given rectangle and if so
	 * returns the adjustment that needs to be done in order to no longer intersect.
	 *
	 * @param t The axis text to be checked
	 * @param orgBounds The rectangle with which to check the axis text for intersection.
	 * @param shift Receives the shift needed to resolve the intersection, may be null.
	 *
	 * @return true, if they overlap.
	 */
	private boolean intersects(AxisText t, O.Bounds orgBounds, O.Point shift)
	{
		boolean inters = false;
		O.Bounds intersectRect = getGlobalRectangle();
		// Works on a pooled copy so that the clipping leaves the text's own bounds alone.
		intersectRect.copy(t);
		// intersection() presumably clips the copy to the overlap, so its width or height is the
		// amount to move.
		if (intersectRect.intersection(orgBounds))
		{
			inters = true;
			if (shift != null)
			{
				// Vertical tick labels are moved along y by the overlap height, others along x by
				// the overlap width.
				if (t.m_axisInfo.m_bVerticalForTickLabels)
				{
					shift.y = Math.max(shift.y, intersectRect.height);
				}
				else
				{
					shift.x = Math.max(shift.x, intersectRect.width);
				}
			}
		}

		releaseGlobalRectangle();
		return inters;
	}

	/**
	 * Checks the given axis text against the visible legend and chart title.
	 */
	private boolean intersectsLegendOrTitle(AxisText t, O.Point shift)
	{
		boolean inters = false;

		if (legendView.isVisible())
		{
			inters |= intersects(t, legendView, shift);
		}

		if (titleView.isVisible())
		{
			inters |= intersects(t, titleView, shift);
		}

		return inters;
	}

	/**
	 * Moves the given wedge rectangle into the inner chart bounds along the given ratio and translates
	 * the other rectangle by the same amount.
	 *
	 * @param ratio
	 *		The slope along which the rectangle is moved.
	 * @param rbounds
	 *		Rectangle that is checked against the chart bounds.
	 * @param bbounds
	 *		Rectangle that is translated if a move is needed.
	 *
	 * @return
	 *		 True if a move was needed.
	 */
	public boolean checkWedgeBounds(final double ratio, final O.Bounds rbounds, O.Bounds bbounds)
	{
		int i = rbounds.x;
		int j = rbounds.y;
		int k = i;
		int l = j;
		int x = 0;
		int y = 0;
		shrinkMargins();

		if (k < this.x)
		{
			// Moving the rectangle back to the left edge also shifts it vertically along the
			// slope; e.g. ratio 0.5 and 20 units left of the edge raise y by 10 more units.
			l = (int) (l - ratio * (k - this.x) + 0.5);
			k = this.x;
		}
		else if (k + rbounds.width > this.x + width)
		{
			l = (int) (l - ratio * (k - (this.x + width - rbounds.width)) + 0.5);
			k = this.x + width - rbounds.width;
		}

		if (l < this.y)
		{
			// The vertical correction runs after the horizontal one and can push x outside again;
			// x is not checked a second time.
			k = (int) (k - (l - this.y) / ratio + 0.5);
			l = this.y;
		}
		else if (l + rbounds.height > this.y + height)
		{
			k = (int) (k - (l - (this.y + height - rbounds.height)) / ratio + 0.5);
			l = this.y + height - rbounds.height;
		}

		// The offset is the total move; for example, a start of (90, 40) ending at (100, 60)
		// translates bbounds by (10, 20).
		x = k - i;
		y = l - j;
		boolean found = x != 0 || y != 0;

		if (found)
		{
			bbounds.translate(x, y);
		}

		growMargins();
		return found;
	}

	/**
	 * Returns the selected object if the current selection has the given type, null otherwise.
	 */
	Object getSelectedItemOfType(short type)
	{
		final ChartSelection selection = getSelection();
		return (selection == null || selection.getCurSelectedType() != type) ? null : selection.getSelectedItem();
	}

	/**
	 * Shrinks the longer side of the given bounds to make a centered square.
	 */
	static void centerSquare(O.Bounds bounds)
	{
		int place = bounds.height;
		if (bounds.width > place)
		{
			// Keeps the centre; e.g. a 300 by 200 box becomes 200 by 200 with x moved right by 50.
			bounds.x += ((bounds.width - place) / 2);
			bounds.height = place;
			bounds.width = place;
		}
		else
		{
			// This covers height at least width. A square box is left unchanged, and a 200 by 300
			// box becomes 200 by 200 with y moved down by 50.
			bounds.y += ((bounds.height - bounds.width) / 2);
			bounds.width = bounds.height = bounds.width;
		}
	}

	/**
	 * Returns true if the given region intersects the bounds of the last paint.
	 */
	boolean intersectsPaintBounds(O.Bounds copyRegion)
	{
		return paintBounds.intersects(copyRegion);
	}

	/**
	 * Paints the view into the given context, or, without a context, processes the given selection info.
	 *
	 * @param gc			Context to paint into, may be null.
	 * @param selection	Selection related object.
	 */
	void paint(O.DeviceContext gc, ChartSelection selection)
	{
		// -1 means there is no context state to put back; it stays -1 when painting without a
		// context.
		int nPrevScale = -1;
		short nPrevEffects = -1;
		// May return a scaled wrapper of the passed context; it is released at the end of this
		// method, and before the return for invalid data.
		O.DeviceContext paintGC = getScaledGC(gc);

		// Captures the selection before painting; the matching restoreSelection(saved) call after
		// painting restores it only when plotViewReplaced was set meanwhile.
		SavedSelection saved = saveSelection();

		// The model data is read again on every call, for hit tests as well as for paints.
		short dataError = chart.validateData();
		boolean bValid = (dataError == 1);
		// Without a context the selection must not be null; it is read at once.
		if (paintGC == null)
		{
			if (selection.isAPIMode())
			{
				// In API mode the paint bounds cover a huge area so that every element is
				// considered for selection.
				paintBounds.setBounds(-100000, -100000, 200000, 200000);
				if (selection.checkAPISelection(this))
				{
					return;
				}
			}
			else
			{
				try
				{
					if (!bValid)
					{
						return;
					}
				}
				catch (Throwable t)
				{
					// paintGC is always null in this branch, so the catch never draws anything.
					if (paintGC != null)
					{
						drawUnavailable(paintGC, t.toString());
					}
				}

				// Without a context the paint bounds shrink to the one-unit point being
				// hit-tested.
				paintBounds.setBounds(selection.m_x, selection.m_y, 1, 1);
				hitTest(selection);
			}
		}
		else
		{
			// reset device context states
			nPrevScale = paintGC.getScale();
			nPrevEffects = paintGC.getAntialiasing();
			// The previous scale and antialiasing are saved first and restored after painting, or
			// after the message for invalid data.
			paintGC.setScale(scale);
			paintGC.setAntialiasing(chart.isAntialiasing() ? (short) 1 : (short) 0);

			// don't continue if there is no data
			if (!bValid)
			{
				// A data error code of zero with the no-data label enabled selects a different
				// message resource from other errors.
				drawUnavailable(paintGC, getRscString(dataError == 0 && chart.getExtendedFeatures().isShowNoDataLabel() ? 1073741854
						: 1073741853));
				paintGC.setScale(nPrevScale);
				paintGC.setAntialiasing(nPrevEffects);
				releaseScaledGC();
				return;
			}

			// The clip bounds become the paint bounds, which intersectsPaintBounds tests against.
			paintBounds.copy(paintGC.getClipBounds());

			// perform lazy layout if necessary
			layoutIfNeeded(paintGC);

			// The backdrop is painted before the plot, title, legend and pivot views, so they draw
			// over it.
			paintBackDrop(paintGC, this);
		}

		// The chart-type view, title, legend and pivot views are called both for painting and for
		// selection, with paintGC possibly null.
		plotView.paint(paintGC, selection);
		titleView.paint(paintGC, selection);

		// show legend
		legendView.paint(paintGC, selection);

		// show pivot fields
		if (hasPivotView())
		{
			pivotView.paint(paintGC, selection);
		}

		// Selection handles are painted last so they sit on top of every element.
		if (paintGC != null)
		{
			paintSelectionHandles(paintGC, this);
		}

		restoreSelection(saved);

		// restore device context states
		if (nPrevScale != -1)
		{
			paintGC.setScale(nPrevScale);
		}

		if (nPrevEffects != -1)
		{
			paintGC.setAntialiasing(nPrevEffects);
		}

		releaseScaledGC();
	}

	/**
	 * Returns the bounds of the last paint. The caller must not modify it.
	 */
	O.Bounds getPaintBounds()
	{
		return paintBounds;
	}

	@Override
	protected ChartLocation getModelLocation()
	{
		return chart.getLabel().getLocation();
	}

	@Override
	protected AreaFormat getBackDrop()
	{
		return getLabel();
	}

	@Override
	protected ChartText getLabel()
	{
		return chart.getLabel();
	}

	LegendView getLegendView()
	{
		return legendView;
	}

	PlotView getPlotView()
	{
		return plotView;
	}

	PivotFieldView getPivotFieldView()
	{
		return pivotView;
	}

	TitleView getTitleView()
	{
		return titleView;
	}

	ChartModel getModel()
	{
		return chart;
	}

	ChartPlot getPlot()
	{
		return plot;
	}

	ChartPivotTable getPivotTable()
	{
		return chart.getPivotGraph();
	}

	ChartTitle getTitle()
	{
		return title;
	}

	ChartLegend getLegend()
	{
		return legend;
	}

	ChartSelection getSelection()
	{
		return view == null ? null : view.getSelectionInfo();
	}

	ChartView getView()
	{
		return view;
	}

	/**
	 * Refreshes the model references and recreates the chart-type view if the chart type changed.
	 */
	void refreshViews()
	{
		// The model references are read again each time, before the chart type is checked.
		plot = chart.getPlot();
		title = chart.getTitle();
		legend = chart.getLegend();

		// type can change, same instance must not be re-used to handle both types
		final short type = chart.getChartType();
		// A new plot view is created only when there is none or the current one cannot handle the
		// chart type.
		if (null == plotView || !plotView.checkType(type))
		{
			if (null != plotView)
			{
				// plotViewReplaced marks that a view was replaced, so the selection is restored after the next
				// paint or hit test.
				plotViewReplaced = true;
			}

			// 3-D is checked before radar, so a 3-D chart with polar axes gets the 3-D axes view;
			// charts without axes get a pie view, 3-D or flat.
			if (chart.usesAxes())
			{
				if (plot.do3Dimensional())
				{
					// If the 3-D view constructor throws, the previous plot view is kept, even
					// though it failed the type check.
					try 
					{
						plotView = new D.AxesPlotView3D(this);
					}
					catch( Exception ex ) 
					{
						// Don't do anything.
					}
				}
				else if (chart.usesAxesPolar())
				{
					plotView = new RadarPlotView(this);
				}
				else
				{
					plotView = new AxesPlotView(this);
				}
			}
			else
			{

				if (plot.do3Dimensional())
				{
					try 
					{
						plotView = new D.PiePlotView3D(this);
					}
					catch( Exception ex ) 
					{
						// Don't do anything.
					}
				}
				else
				{
					plotView = new PiePlotView(this);
				}
			}
		}

		if (isPivotChart())
		{
			if (null == pivotView)
			{
				pivotView = new PivotFieldView(this);
			}
		}
		else
		{
			// Dropping the pivot view makes hasPivotView() false, which turns off pivot layout and painting.
			pivotView = null;
		}
	}

	SavedSelection saveSelection()
	{
		// Cleared before each paint; only a plot view replacement during this paint sets it again.
		plotViewReplaced = false;
		final ChartSelection selection = getSelection();
		if (view != null && selection != null)
		{
			// Uses the shared selection object, so no other code may get it until restoreSelection has
			// run.
			SavedSelection saved = getGlobalSelection();
			saved.save(selection);
			return saved;
		}

		return null;
	}

	void restoreSelection(SavedSelection saved)
	{
		if (plotViewReplaced)
		{
			// Any failure restoring the selection is ignored; plotViewReplaced is cleared either way.
			try
			{
				if (saved != null)
				{
					saved.setRestore(true);
					saved.restore(getSelection());
				}
			}
			catch (final Throwable t)
			{
			}

			plotViewReplaced = false;
		}
	}

	/**
	 * Recomputes the margins and pixel metrics from the given context when flagged.
	 */
	void updateMetrics(O.DeviceContext gc)
	{
		if (metricsDirty)
		{
			// Each metric is at least one device unit, so margins never collapse to zero at low
			// resolutions.
			m_iX18 = Math.max(gc.twips2DeviceX(18), 1);
			m_iY18 = Math.max(gc.twips2DeviceY(18), 1);
			m_iX36 = Math.max(gc.twips2DeviceX(36), 1);
			m_iY36 = Math.max(gc.twips2DeviceY(36), 1);
			m_iX72 = Math.max(gc.twips2DeviceX(72), 1);
			m_iY72 = Math.max(gc.twips2DeviceY(72), 1);
			m_iX144 = Math.max(gc.twips2DeviceX(144), 1);
			m_iY144 = Math.max(gc.twips2DeviceY(144), 1);
			m_iX360 = Math.max(gc.twips2DeviceX(360), 1);
			m_iY360 = Math.max(gc.twips2DeviceY(360), 1);

			// The pixel sizes and log pixels are not clamped, unlike the twips metrics above.
			onePixelX = gc.draw2DeviceX(1);
			onePixelY = gc.draw2DeviceY(1);
			logPixelsX = gc.getLogPixelsX();
			logPixelsY = gc.getLogPixelsY();

			metricsDirty = false;
		}
	}

	/**
	 * Returns the horizontal size of one pixel as computed at the last metrics update.
	 */
	public final int getOnePixelX()
	{
		return onePixelX;
	}

	/**
	 * Returns the vertical size of one pixel as computed at the last metrics update.
	 */
	public final int getOnePixelY()
	{
		return onePixelY;
	}

	/**
	 * Resizes an array containing rectangles and initializes newly created rectangles.
	 */
	static void resizeRectangles(BI.ObjectArray array, int newSize)
	{
		int oldSize = array.getSize();
		if (oldSize != newSize)
		{
			// Only new slots get fresh rectangles; existing ones are kept, and shrinking drops the
			// tail.
			array.setSize(newSize, true);
			for (int i = oldSize; i < newSize; ++i)
			{
				array.setObject(i, new O.Bounds());
			}
		}
	}

	/**
	 * Mark this instance and its sub-entities as dirty (i.e. need re-layout).
	 */
	void markDirty()
	{
		// With layoutPending set, the next paint runs the full layout once.
		layoutPending = true;
		F = true;
		markPlotDirty();
		markLegendDirty();
	}

	/**
	 * Completely forces re-layout of this view.
	 */
	public void invalidateAll()
	{
		// The plot layout is reset and the metrics are flagged first; the next layout then
		// recomputes both, since layout calls updateMetrics.
		getPlotView().resetLayout();
		markMetricsDirty();
		markDirty();
	}

	/**
	 * Marks the legend to be refreshed.
	 */
	void markLegendDirty()
	{
		legendDirty = true;
		// legendView must already exist; the constructor builds it before the first markDirty.
		legendView.markForLayout();
	}

	/**
	 * Marks the plot to be refreshed.
	 */
	void markPlotDirty()
	{
		plotDirty = true;
	}

	/**
	 * Flags the margins and pixel metrics to be recomputed.
	 */
	void markMetricsDirty()
	{
		metricsDirty = true;
	}

	/**
	 * Checks if the pivot field view is created.
	 */
	boolean hasPivotView()
	{
		return pivotView != null;
	}

	/**
	 * Performs layout of all its components using the specified context.
	 *
	 * @param gc Context used to compute sizes.
	 */
	void layout(final O.DeviceContext gc)
	{
		// models might have changed and need to be re-mapped
		refreshViews();
		// refreshViews runs first so that the plot view being laid out matches the current chart
		// type. The metrics are updated before anything that uses m_iY72 or m_iY144.
		updateMetrics(gc);
		readAutoLayout();

		// The chart size in twips is stored before layout so the model sees the current view size.
		chart.setTwipsDimensions(gc.device2TwipsX(width), gc.device2TwipsY(height));

		if (m_bAutoLayout)
		{
			// The plot's auto layout runs in two steps: the first before the title and legend are
			// laid out, the last after them. Only then is the plot written back to the model.
			plotView.preLayoutAutoFirst(gc);
			if (titleView.isVisible())
			{
				titleView.layout(gc);
				// The plot is moved down by the title height plus twice its default offset, less
				// one m_iY144 margin.
				plotView.moveY(titleView.height + titleView.m_iDefaultY * 2 - m_iY144);
				// The title is written back to the model after the plot has been moved. For
				// example, a title height of 300, a default offset of 20 and m_iY144 of 40 move
				// the plot down by 300.
				titleView.view2Model();
			}

			if (legendView.isVisible())
			{
				legendView.layout(gc);
			}

			plotView.preLayoutAutoLast(gc);
			plotView.view2Model();
		}
		else
		{
			// Without auto-layout the model positions are pushed to the views; with it the views
			// are computed and written back to the model.
			plotView.model2View(); // push model to views

			if (titleView.isVisible())
			{
				titleView.layout(gc);
				titleView.model2View();
			}

			if (legendView.isVisible())
			{
				legendView.model2View();
				legendView.layout(gc);
			}
		}
	}

	/**
	 * Selects the font of the given text element with the given height, and its text color, into the
	 * specified context. The font's own height is left unchanged.
	 *
	 * @param gc The context that is used to paint
	 */
	public void selectFontForPaint(O.DeviceContext gc, ChartText textElement, int fontHeight)
	{
		O.TextFont font = textElement.getFont();
		int oldHeight = font.m_nHeight;
		// As in selectFontForLayout, the shared font is given the height only for the setFont call
		// and restored right after.
		font.m_nHeight = fontHeight;
		gc.setFont(font);
		gc.setTextColor(textElement.getFontColorIndex());
		font.m_nHeight = oldHeight;
	}

	/**
	 * Select font and text color of the given text element in the specified context for painting.
	 */
	void selectFontForPaint(O.DeviceContext gc, ChartText textElement)
	{
		gc.setFont(textElement.getFont());
		gc.setTextColor(textElement.getFontColorIndex());
	}

	/**
	 * Selects the pen for the given line format into the specified context. An automatic format
	 * gets a solid pen built from the given values.
	 *
	 * @param gc Context that will be used to paint.
	 * @param line Line format to select.
	 */
	void selectPen(O.DeviceContext gc, O.LineFormat line, int color, int width)
	{
		if (line.isAuto())
		{
			// An automatic line ignores the format and takes the given width and color.
			gc.setPen(1, width, color);
		}
		else
		{
			gc.setPen(line);
		}
	}

	/**
	 * Performs text rendering according to the given text element.
	 *
	 * @param gc The context used for text rendering.
	 * @param e Text element that serves as logical unit of text.
	 * @param b Receives the boundaries of the text.
	 * @param data Text to be displayed.
	 * @param width Available width.
	 * @param height Available height.
	 * @param fontHeight Font height to use, or -1 for the element's own font.
	 * @param percentSize Flag indicating that width and height are given in percent of the inner chart size.
	 * @param fitToSize Flag indicating that text exceeding the available size is drawn again within it.
	 */
	void drawText(O.DeviceContext gc, ChartText e, O.Bounds b, BI.TextBuffer data, int width, int height, int fontHeight, boolean percentSize, boolean fitToSize)
	{
		// Draw only if length > 0
		if (data != null && data.getLength() > 0)
		{
			final O.TextStyle textAttr = e.getTextStyle();
			ChartFeatures extendedFeatures = chart.getExtendedFeatures();

			if (extendedFeatures.isShowMissingTextIndicator())
			{
				// With the missing-text indicator on, ellipses are turned off for the first draw
				// and turned back on only if the text overflowed.
				textAttr.setEllipses(false);
			}

			// The orientation is resolved here, before its type is read below to choose the flags.
			if (textAttr.isOrientationAuto())
			{
				textAttr.setOrientationValue(0);
			}

			if (percentSize)
			{
				O.Size size = getGlobalSize();
				size.cx = width;
				size.cy = height;
				getInnerSizeFromPercent(size);
				width = size.cx;
				height = size.cy;
				releaseGlobalSize();
			}

			long flags;
			switch (textAttr.getOrientationType())
			{
				case 0:
					flags = 32768L;
					break;
				case 1:
				case 2:
				case 3:
					flags = 8192L;
					break;
				default:
					// Unknown orientation types are never redrawn to fit.
					fitToSize = false;
					flags = 8192L;
			}

			boolean isRightAngle = textAttr.isOrientationRightAngle();
			if (!isRightAngle || e.isAutoWordWrap())
			{
				// Word wrap is forced off for non right-angle text and only set from the
				// orientation when the element auto-wraps.
				textAttr.setWordWrap(isRightAngle);
			}
			// Character wrap is on only when the element allows it and word wrap ended up on.
			textAttr.setCharacterWrap(e.isAllowCharacterWrap() && textAttr.isWordWrap());
			textAttr.setTopLineAdjustment(isRightAngle);

			// -1 selects the element's own font height.
			if (fontHeight == -1)
			{
				selectFontForLayout(gc, e);
			}
			else
			{
				selectFontForLayout(gc, e, fontHeight);
			}

			// On input b holds the available size; drawText replaces it with the size the text
			// needs.
			b.width = width;
			b.height = height;

			gc.drawText(data, b, textAttr, flags);

			// Overflow is clipped to the available size and, for right-angle text, drawn again
			// within it.
			if (fitToSize && ((b.width > width) || (b.height > height)))
			{
				b.width = Math.min(b.width, width);
				b.height = Math.min(b.height, height);
				if (isRightAngle)
				{
					gc.drawText(data, b, textAttr, 67108864L);
				}

				if (extendedFeatures.isShowMissingTextIndicator())
				{
					textAttr.setEllipses(true);
				}
			}
		}
		else
		{
			// Empty or null text reports a zero size so callers lay out nothing.
			b.height = b.width = 0;
		}
	}

	/**
	 * Paints a rectangle on the given graphic context.
	 *
	 * @param g Context used to paint the rectangle.
	 * @param rect Rectangle that will be painted.
	 * @param imageMapping If true, the rectangle is extended by one drawing unit in each direction.
	 */
	static void paintRectangle(O.DeviceContext g, O.Bounds rect, boolean imageMapping)
	{
		paintRectangle(g, rect.x, rect.y, rect.width, rect.height, imageMapping);
	}

	/**
	 * Paints a rectangle on the given graphic context, translating the origin to its upper-left corner.
	 *
	 * @param g Context used to paint the rectangle.
	 * @param nLeft Left coordinate.
	 * @param nTop Top coordinate.
	 * @param nWidth Width.
	 * @param nHeight Height.
	 * @param imageMapping If true, the rectangle is extended by one drawing unit in each direction.
	 */
	static void paintRectangle(O.DeviceContext g, int nLeft, int nTop, int nWidth, int nHeight, boolean imageMapping)
	{
		// Drawn at the origin after the translation; the reverse translation at the end puts the
		// context back as it was.
		g.translate(nLeft, nTop);
		if (imageMapping)
		{
			// Adds one drawing unit, converted to device units, so the area also covers the
			// outline.
			nWidth += g.draw2DeviceX(1);
			nHeight += g.draw2DeviceY(1);
		}

		g.rectangle(0, 0, nWidth, nHeight);
		g.translate(-nLeft, -nTop);
	}

	/**
	 * Paints a rectangle given by two corners on the given graphic context using the specified color and fill.
	 *
	 * @param g Context used to paint the rectangle.
	 * @param imageMapping If true, the rectangle is extended by one unit on its far sides.
	 */
	static void paintRectangle(O.DeviceContext g, int nLeft, int nTop, int nRight, int nBottom, int nColor, int nFill, boolean imageMapping)
	{
		int nMinLeft = Math.min(nLeft, nRight);
		int nMinTop = Math.min(nTop, nBottom);
		g.translate(nMinLeft, nMinTop);

		if (imageMapping)
		{
			// The extra unit goes on the far side in either corner order, so swapped corners are
			// extended the same way.
			if (nRight >= nLeft)
			{
				++nRight;
			}
			else
			{
				++nLeft;
			}

			if (nBottom >= nTop)
			{
				++nBottom;
			}
			else
			{
				++nTop;
			}
		}
		// Corners become relative to the top-left; for example, corners (50, 40) and (10, 20) are
		// drawn from (40, 20) to (0, 0) after translating to (10, 20).
		g.rectangle(nLeft - nMinLeft, nTop - nMinTop, nRight - nMinLeft, nBottom - nMinTop, nColor, nFill);

		g.translate(-nMinLeft, -nMinTop);
	}

	/**
	 * Paints a polygon on the given graphic context. The origin is translated to the upper-left corner
	 * of its bounds while painting.
	 *
	 * @param g Context used to paint the polygon.
	 * @param quad Polygon to paint.
	 */
	static void paintPolygon(O.DeviceContext g, O.Polygon quad)
	{
		O.Bounds bounds = quad.getBounds();
		int left = bounds.x, top = bounds.y;
		g.translate(left, top);

		// The polygon is moved to local coordinates and moved back after painting, so the caller's
		// polygon is unchanged.
		quad.translate(-left, -top);
		g.polygon(quad);

		quad.translate(left, top);
		g.translate(-left, -top);
	}

	/**
	 * Paints a pie slice on the given graphic context.
	 *
	 * @param g Context used to paint the slice.
	 * @param segment Pie segment that will be painted.
	 */
	static void paintPieSlice(O.DeviceContext g, PieSegment segment)
	{
		O.Bounds bounds = segment.m_bounds;
		// The start angle is negated, presumably to match the drawing direction of the context.
		g.pieSlice(bounds.x, bounds.y, bounds.width, bounds.height, -(segment.m_startAngle + segment.m_extent), segment.m_extent);
	}

	/**
	 * Translates a size in twips to the equivalent in device unit depending on the X dimension.
	 *
	 * @param size Size in twips to convert.
	 *
	 * @return Equivalent size in device unit.
	 */
	int twipsToDeviceX(int size)
	{
		// 1440 twips per inch; e.g. 720 twips at 96 log pixels give 48.
		return size * logPixelsX / 1440;
	}

	/**
	 * Translates a size in twips to the equivalent in device unit depending on the Y dimension.
	 *
	 * @param size Size in twips to convert.
	 *
	 * @return Equivalent size in device unit.
	 */
	int twipsToDeviceY(int size)
	{
		return size * logPixelsY / 1440;
	}

	/**
	 * Converts the given coordinates to anchor coordinates relative to the inner chart size, on a scale of 4000.
	 *
	 * @param anchor Anchor receiving the coordinates.
	 * @param x1 Left coordinate.
	 * @param y1 Top coordinate.
	 * @param x2 Right coordinate.
	 * @param y2 Bottom coordinate.
	 */
	void toAnchor(ChartAnchor anchor, long x1, long y1, long x2, long y2)
	{
		O.Point csize = getGlobalPoint();
		getInnerSize(csize);
		int cx = csize.x;
		int cy = csize.y;
		releaseGlobalPoint();

		// Anchors are in 1/4000 of the inner size, measured from the margin and rounded to
		// nearest; e.g. x1 = m_iX72 + 500 with cx 1000 gives 2000. A zero inner size divides by
		// zero.
		anchor.left = (((int) x1 - m_iX72) * 4000 + cx / 2) / cx;
		anchor.top = (((int) y1 - m_iY72) * 4000 + cy / 2) / cy;
		anchor.right = (((int) x2 - m_iX72) * 4000 + cx / 2) / cx;
		anchor.bottom = (((int) y2 - m_iY72) * 4000 + cy / 2) / cy;
	}

	/**
	 * Returns a context scaled to the layout resolution wrapping the given one when the resolution differs,
	 * or the given context otherwise.
	 *
	 * @param gc Context whose resolution is checked.
	 *
	 * @return The context to paint with; null only if the given one is null.
	 */
	private O.DeviceContext getScaledGC(final O.DeviceContext gc)
	{
		// Without a view, at an unchanged resolution, or for a default-info context, the given
		// context is used as it is.
		if (gc == null || view == null || !isResolutionChanged(gc) || gc.isDefaultInfo())
		{
			return gc;
		}

		if (scaledGC == null)
			scaledGC = new S.ScaledContext();

		// The one wrapper is reused; each paint points it at the current context and resolution.
		scaledGC.setDC(gc);
		scaledGC.setPixelRes(layoutPixelsX, layoutPixelsY);
		return scaledGC;
	}

	/**
	 * Answers true if a layout resolution is set and the given context doesn't match it at 96 dpi.
	 *
	 * @param gc
	 *		Graphic context to check.
	 *
	 * @return true The resolution differs.
	 */
	private boolean isResolutionChanged(final O.DeviceContext gc)
	{
		// Scaling is skipped when either axis already matches at 96; otherwise any set resolution
		// scales.
		if (layoutPixelsX == -1 || layoutPixelsY == -1 ||
			(layoutPixelsX == gc.getActualPixelsX() && gc.getActualPixelsX() == 96) ||
			(layoutPixelsY == gc.getActualPixelsY() && gc.getActualPixelsY() == 96))
		{
			return false;
		}

		return true;
	}

	/**
	 * Releases the scaled context, if any.
	 */
	private void releaseScaledGC()
	{
		if (scaledGC != null)
		{
			// The wrapper is disposed but kept for reuse by the next paint.
			scaledGC.dispose();
		}
	}

	/**
	 * Fills the chart area and paints the specified string in it. This is used for charts that can't be painted.
	 *
	 * @param g Context to draw with.
	 * @param str String to draw.
	 */
	private void drawUnavailable(O.DeviceContext g, String str)
	{
		g.setFill(1);
		g.rectangle(this);

		// Uses the shared text buffer, so text taken from getGlobalBuffer earlier is cleared here.
		BI.FormattedText text = getGlobalBuffer();
		text.init(str);

		ChartText label = getLabel();
		selectFontForPaint(g, label);
		g.drawText(text, this, label.getTextStyle());
	}

	/**
	 * Quick testing of this instance's flags to check if some re-layout is necessary.
	 */
	private boolean isDirty()
	{
		return layoutPending || plotDirty || legendDirty || B_3 || F;
	}

	/**
	 * Returns true if the view source is a drawing client and the chart is
	 * configured to display the pivot table fields.
	 */
	private boolean isPivotChart()
	{
		return view != null && view.getViewSource() != null && view.getViewSource().isDrawingClient() && chart.isPivotFieldsDisplayed();
	}

	/**
	 * Removes the margins from the bounds. Remember to call growMargins() after.
	 */
	private void shrinkMargins()
	{
		// Shrinks the bounds in place by one m_iX72 and m_iY72 margin on each side.
		grow(-m_iX72, -m_iY72);
	}

	/**
	 * Restores the margins removed by shrinkMargins().
	 */
	private void growMargins()
	{
		grow(m_iX72, m_iY72);
	}

	@Override
	public void delete()
	{
		// Needs a view that has a view source.
		getView().getViewSource().deleteChart();
	}

	@Override
	public void getSelectionRgn(final O.Region r)
	{
		ChartSelection.addBounds(r, this);
	}

	public ChartElementFormat getSelectedFormat()
	{
		return chart.getFormat();
	}

	public Object getSelectedItem()
	{
		return chart;
	}

	public String getSelectedTip()
	{
		return getRscString(1073741833);
	}

	public short getSelectedType()
	{
		return 1;
	}

	public boolean isSelectionDraggable()
	{
		return false;
	}

	public void setSelectedFormat(ChartElementFormat fmt) throws CellException
	{
		chart.setFormat(fmt);
	}

	public S.ClientAnchor getClientAnchor(S.ClientAnchor anchor, long l, long t, long r, long b)
	{
		// Starts from a clone of the given anchor, or a new anchor when none is given, and fills
		// it through toAnchor.
		ChartAnchor a = (anchor != null) ? (ChartAnchor) anchor.clone(null) : new ChartAnchor();
		toAnchor(a, l, t, r, b);
		return a;
	}

	public S.ClientAnchor getClientAnchorForEditPaste(S.ClientAnchor anchor)
	{
		return anchor;
	}

	public void getCurrentRect(O.DrawingRect r)
	{
		// Always reports an empty rectangle.
		r.set(0L, 0L, 0L, 0L);
	}

	public void getClientRect(O.Rect rect)
	{
		// The client rectangle is the inner area without margins, while getDrawingClipRect gives
		// the full bounds.
		shrinkMargins();
		rect.set(this);
		growMargins();
	}

	public void getDrawingClipRect(O.Rect rect)
	{
		rect.set(this);
	}

	public void getDocBounds(O.DrawingRect r)
	{
		shrinkMargins();
		r.set(this);
		growMargins();
	}

	public void getDocBounds(O.Rect rect)
	{
		getClientRect(rect);
	}

	public void getRect(S.ClientAnchor anchor, O.DrawingRect bounds)
	{
		ChartAnchor a = (ChartAnchor) anchor;
		if (a.isModelCoordinates())
		{
			// For example, an a.left of 2000 with an inner width of 1000 gives m_iX72 + 500,
			// undoing the toAnchor example.
			final O.Point csize = getGlobalPoint();
			getInnerSize(csize);
			int cx = csize.x;
			int cy = csize.y;
			releaseGlobalPoint();

			// Reverses toAnchor(): 1/4000 units back to device units plus the margin, rounded to
			// nearest.
			bounds.left = m_iX72 + (a.left * cx + 2000) / 4000;
			bounds.top = m_iY72 + (a.top * cy + 2000) / 4000;
			bounds.right = m_iX72 + (a.right * cx + 2000) / 4000;
			bounds.bottom = m_iY72 + (a.bottom * cy + 2000) / 4000;
		}
		else
		{
			// Anchors that are not in model coordinates are taken as device coordinates,
			// unchanged.
			bounds.left = a.left;
			bounds.top = a.top;
			bounds.right = a.right;
			bounds.bottom = a.bottom;
		}
	}

	public boolean isInDrawingClient(int x, int y)
	{
		shrinkMargins();
		boolean rc = contains(x, y);
		growMargins();
		return rc;
	}

	public boolean isInView(S.ClientAnchor viewAnchor, int hAlignFlag, double offset)
	{
		// Always true, whatever the anchor, alignment or offset.
		return true;
	}

	public void snapToGrid(O.Point ptTopLeft)
	{
	}

	public void snapToGrid(O.Rect itemRect)
	{
	}

	public void paintTextbox(O.DeviceContext gc, R.ShapeText drawer, O.Rect rect)
	{
	}
}
