/*
 * Builds a DrawingML chartSpace document by appending string fragments to one StringWriter while
 * walking a chart object top-down: chart and title, plot area with one chart-type element per plot
 * group, each series with its points, labels, trendlines, error bars and data references, then
 * axes, legend, shape properties and print settings. SerializeChart has to run first, because it
 * sets the book, dataSource and drawing fields that the helpers read. Colours go through the
 * drawing's palette, text bodies go through ChartTextWriter, and series data comes from the data
 * source cast to RangeChartData. Most optional elements are written only when a value differs from
 * what the code treats as the default. Element order inside each parent is fixed by the order of
 * the calls.
 */
package R;

import B.ChartPageSetup;
import B.ChartBackDrop;
import B.ChartAxis;
import B.AxisScale;
import B.DataLabels;
import B.AreaFormat;
import B.DataPoint;
import B.ChartSeries;
import B.ChartGroup;
import B.ChartPlot;
import B.SeriesScale;

import BI.Group;

import com.mirafen.CellException;

import java.io.StringWriter;

/**
 * Serializes a chart model into DrawingML chart XML.
 */
public class ChartXmlSerializer
{
	
	/**
	 * Axis selectors used by getAxisId, writeAxis and getAxPos. writeCrosses compares an axis type
	 * against AXIS_X - 1, which is 0.
	 */
	static int AXIS_X = 1;
	static int AXIS_Y = 2;
	static int AXIS_Z = 3;

	/**
	 * Set by SerializeChart. getHexColor reads this drawing's palette, so any helper that writes a
	 * colour needs this field to be non-null.
	 */
	private ChartObject drawing;
	/**
	 * Cast to RangeChartData and ChartData wherever series names, formulas, literal values or the
	 * title are read, so it must be a RangeChartData or those casts throw.
	 */
	private B.ChartDataSource dataSource;
	/**
	 * Passed to every ChartTextWriter that writeTextBody creates.
	 */
	private Book book;

	/**
	 * Indexed by data label position minus one in writeDataLabelFlags. Position 1 gives "outEnd"
	 * and 9 gives "bestFit". Position 0 writes no dLblPos, and a position above 9 would index past
	 * the array.
	 */
	private static String[] POSITION_NAMES = 
	{
		"outEnd",
		"inEnd",
		"ctr",
		"inBase",
		"t",
		"b",
		"l",
		"r",
		"bestFit",
	};

	
	protected static double locationLimit = 60000.0;
	
	
	public ChartXmlSerializer()
	{
	}

	
	/**
	 * Entry point that produces the whole chartSpace. It first captures the book, data source and
	 * drawing and prepares the chart. It then writes the root element with its namespaces, the
	 * optional style, the chart, chart-space shape and text properties, print settings, user
	 * shapes and the pivot extension, in that order.
	 */
	public void SerializeChart(StringWriter writer, ChartObject chartDrawing)
	{
		// The book is reached through the sheet that owns the drawing's client. It must be set
		// before any text body is written, because writeTextBody hands it to ChartTextWriter.
		book = Sheet.fromDrawingClient(chartDrawing.m_dg.getClient()).getBook();
		// The source is refreshed with valuesChanged and the chart is prepared with prepareForFile
		// before anything is read from them. The cast assumes a range-based data source.
		dataSource = chartDrawing.getDataSource();
		((RangeChartData)dataSource).valuesChanged();
		chartDrawing.getChart().prepareForFile();
		// Stored before the first write because getHexColor, reached from any shape properties,
		// reads the palette through this field.
		drawing = chartDrawing;
		

		//write opening tags
		writer.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		// The c, a and r prefixes declared here are used by all later elements. The r prefix is
		// needed for the r:id of userShapes.
		writer.write("<c:chartSpace xmlns:c=\"http://schemas.openxmlformats.org/drawingml/2006/chart\" ");
		writer.write("xmlns:a=\"http://schemas.openxmlformats.org/drawingml/2006/main\" ");
		writer.write("xmlns:r=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships\">");
		
		// A style of 0 is treated as "no style" and the element is omitted.
		int style = chartDrawing.getStyle();
		if (style != 0)
			writer.write("<c:style val=\"" + style + "\" />");
		
		// Pre-built pivot source markup is copied as is, ahead of the chart element.
		writePivotSourceText(chartDrawing, writer);
		writeChart(chartDrawing, writer);
        // Chart-space shape and text properties both come from the chart's own label, m_label.
        writeSpPr(chartDrawing.getChart().m_label, writer);
        writeTxPr(chartDrawing.getChart().m_label, writer);
		writePrintSettings(chartDrawing.getChart().getPrintInfo(), writer);
        
        // userShapes and the pivot extension list come after printSettings, as the last children
        // of chartSpace.
        writeUserShapes(chartDrawing, writer);
        writePivotSource(chartDrawing, writer);
		
		//writing closing tag
		writer.write("</c:chartSpace>");

	}


	/**
	 * The relationship id is always the fixed "rId1". It is written whenever getUserShapeRel() is
	 * non-null, and the returned object's contents are not used here.
	 */
	private void writeUserShapes(ChartObject chartDrawing, StringWriter writer)
	{
		if (chartDrawing.getChart().getUserShapeRel() != null)
			writer.write("<c:userShapes r:id=\"rId1\"/>");
	}

	
	/**
	 * Copies the chart's stored pivot source text verbatim, with no XML encoding. A null value
	 * writes nothing.
	 */
	private void writePivotSourceText(ChartObject chartDrawing, StringWriter writer)
	{
		String str = chartDrawing.getChart().getPivotSourceText();
		if(str != null)
			writer.write(str);
	}
	
	/**
	 * Whenever a pivot source exists, writes a fixed extension list that turns every pivot
	 * drop-zone flag on. None of these flags are read from the chart model.
	 */
	private void writePivotSource(ChartObject chartDrawing, StringWriter writer)
	{
		if (chartDrawing.getChart().getPivotSource() != null)
			writer.write("<c:extLst>" +
					"<c:ext uri=\"{781A3756-C4B2-4CAC-9D66-4F8BD8637D16}\" " +
						"xmlns:c14=\"http://schemas.microsoft.com/office/drawing/2007/8/2/chart\">" +
						"<c14:pivotOptions><c14:dropZoneFilter val=\"1\" /><c14:dropZoneCategories val=\"1\" />" +
						"<c14:dropZoneData val=\"1\" /><c14:dropZoneSeries val=\"1\" /><c14:dropZonesVisible val=\"1\" />" +
						"</c14:pivotOptions></c:ext></c:extLst>");
	}


	/**
	 * Copies the stored pivot formats markup verbatim. writeChart calls this right after
	 * autoTitleDeleted.
	 */
	private void writePivotFmts(ChartObject chartDrawing, StringWriter writer)
	{
		String pivotFmts = chartDrawing.getChart().getPivotFmtsText();
		if (pivotFmts != null)
			writer.write(pivotFmts);
	}


	/**
	 * printSettings is always written, with margins before page setup.
	 */
	private void writePrintSettings(ChartPageSetup printInfo, StringWriter writer)
	{
		writer.write("<c:printSettings>");
		writePageMargins(printInfo, writer);
		writePageSetup(printInfo, writer);
		writer.write("</c:printSettings>");
		
	}


	/**
	 * All six margins are always written as attributes, each converted by string concatenation of
	 * its getter's value.
	 */
	private void writePageMargins(ChartPageSetup printInfo, StringWriter writer)
	{
		writer.write("<c:pageMargins ");
		
		writer.write("b=\"" + printInfo.getBottomMargin() + "\" ");
		writer.write("l=\"" + printInfo.getLeftMargin() + "\" ");
		writer.write("r=\"" + printInfo.getRightMargin() + "\" ");
		writer.write("t=\"" + printInfo.getTopMargin() + "\" ");
		writer.write("header=\"" + printInfo.getHeaderMargin() + "\" ");
		writer.write("footer=\"" + printInfo.getFooterMargin() + "\" ");
		
		writer.write("/>");
	}


	/**
	 * Each attribute is written only when it departs from what the code treats as default. That
	 * means paper other than letter, a first page above 1, portrait orientation (landscape is the
	 * default here), black-and-white, manual page numbering, positive DPI values and more than one
	 * copy.
	 */
	private void writePageSetup(ChartPageSetup printInfo, StringWriter writer)
	{
		writer.write("<c:pageSetup ");
		
		short paper = printInfo.getPaperSize();
		if (paper != ChartPageSetup.kPaperLetter)
			writer.write("paperSize=\"" + paper + "\" ");
		
		int page = printInfo.getStartPageNumber();
		// A start page of 0 and a start page of 1 both omit firstPageNumber. A value of 3, for
		// example, writes firstPageNumber="3".
		if (page > 1)
			writer.write("firstPageNumber=\"" + page + "\" ");
		
		if (!printInfo.isLandscape())
			writer.write("orientation=\"portrait\" ");
		
		if (printInfo.isNoColor())
			writer.write("blackAndWhite=\"1\" ");
		
		// useFirstPageNumber is written when automatic numbering is off, independent of whether
		// firstPageNumber was written above.
		if (!printInfo.isAutoPageNumbering())
			writer.write("useFirstPageNumber=\"1\" ");
		
		// The resolution fields are read directly. Zero or negative values omit the DPI
		// attributes.
		short hdpi = printInfo.m_sRes;
		if (hdpi > 0)
			writer.write("horizontalDpi=\"" + hdpi + "\" ");
		short vdpi = printInfo.m_sVRes;
		if (vdpi > 0)
			writer.write("verticalDpi=\"" + vdpi + "\" ");
		
		int copies = printInfo.getNumCopies();
		if (copies > 1)
			writer.write("copies=\"" + copies + "\" ");
		
		writer.write("/>");
		
	}


	/**
	 * Writes c:chart with its children in this order: title, autoTitleDeleted, pivot formats, the
	 * 3D view with floor and walls (3D charts only), plot area, legend, plotVisOnly, dispBlanksAs.
	 */
	private void writeChart(ChartObject chartDrawing, StringWriter writer)
	{
		writer.write("<c:chart>");
		writeTitle(chartDrawing.getChart().getTitle(), writer);
		
		// The auto-title flag depends on the data source's title text, not on the chart title's
		// visibility. A null or empty source title marks the automatic title as deleted.
		if (BI.TextUtil.isNullOrEmpty(((ChartData)dataSource).getTitle(), false))
			writer.write("<c:autoTitleDeleted val=\"1\"/>");
        writePivotFmts(chartDrawing, writer);
		
		if (chartDrawing.getChartModel().do3Dimensional())
		{
			// The side and back walls are both written from getWalls(), so they always get
			// identical shape properties.
			writeView3D(chartDrawing.getChart().getPlot().getThreed(), writer);
			
			writer.write("<c:floor>");
			writeSpPr(chartDrawing.getChart().getPlot().getFloor(), writer);
			writer.write("</c:floor>");
			
			writer.write("<c:sideWall>");
			writeSpPr(chartDrawing.getChart().getPlot().getWalls(), writer);
			writer.write("</c:sideWall>");

			writer.write("<c:backWall>");
			writeSpPr(chartDrawing.getChart().getPlot().getWalls(), writer);
			writer.write("</c:backWall>");
		}

		writePlotArea(chartDrawing.getChart().getPlot(), writer);
		writeLegend(chartDrawing.getChart().getLegend(), writer);
		// plotVisOnly is written only when true; otherwise the element is omitted.
		if (chartDrawing.getChartModel().isPlotVisibleValuesOnly())
			writer.write("<c:plotVisOnly val=\"1\"/>");
		
		// getDispBlanksAs returns null for codes outside 0 to 2, and concatenation then writes the
		// text "null" as the value.
		writer.write("<c:dispBlanksAs val=\"" + getDispBlanksAs(chartDrawing.getChartModel().getPlotEmptyValuesType()) + "\"/>");

		writer.write("</c:chart>");
	}

	/**
	 * Maps the empty-value plotting code: 0 gives gap, 1 gives zero, 2 gives span. Any other code
	 * gives null.
	 */
	private String getDispBlanksAs(int plotEmptyValuesType)
	{
		switch (plotEmptyValuesType)
		{
			case 0:
				return "gap";
			case 1:
				return "zero";
			case 2:
				return "span";
			default:
				return null;
		}
	}


	/**
	 * Used for both the chart title and the axis titles. An invisible title writes nothing. A
	 * visible one writes rich text, then layout, then shape properties.
	 */
	private void writeTitle(B.ChartTitle title, StringWriter writer)
	{
		if (!title.isVisible())
			return;
		
		writer.write("<c:title>");
		
		writeRichTitle(title, writer);
        writeLayout(title, writer);
        writeSpPr(title, writer);
		
		writer.write("</c:title>");
	}


	/**
	 * Writes the plot area layout, then one chart-type element per plot group in group order, then
	 * the axes, then the plot area's shape properties when they are not default.
	 */
	private void writePlotArea(ChartPlot plot, StringWriter writer)
	{
		writer.write("<c:plotArea>");
		
		writeLayout(plot.m_label, writer);
		
		boolean useAxes = true;
		
		// The group count is taken once. Each iteration fetches the group list again with
		// getPlotGroups(false) and reads entry i.
		int groupCount = plot.getPlotGroups(false).getSize();
        for (int i = 0; i < groupCount; i++)
        {
        	ChartGroup plotGroup = (ChartGroup)plot.getPlotGroups(false).getObject(i);
        	// Group type codes: 0 and 4 go to writeBarChart (0 is written as columns, 4 as
        	// horizontal bars), 1 is line, 2 and 3 are area, 6 is pie, 10 is of-pie, 7 is
        	// doughnut, 8 is scatter, 9 is bubble. Any other code writes nothing for that group.
        	switch (plotGroup.getType())
        	{
        		case 0:
        		case 4:
        			writeBarChart(plotGroup, writer, plotGroup.getType() == 0);
        			break;
        		case 1:
        			writeLineChart(plotGroup, writer);
        			break;
        		case 2:
        		case 3:
        			writeAreaChart(plotGroup, writer);
        			break;
        		case 6:
        			// A single pie, of-pie or doughnut group turns off axis output for the whole
        			// plot area, even when the other groups use axes.
        			useAxes = false;
        			writePieChart(plotGroup, writer);
        			break;
        		case 10:
        			useAxes = false;
        			writeOfPieChart(plotGroup, writer);
        			break;        			
        		case 7:
        			useAxes = false;
        			writeDoughnutChart(plotGroup, writer);
        			break;
        		case 8:
        			writeScatterChart(plotGroup, writer);
        			break;
        		case 9:
        			writeBubbleChart(plotGroup, writer);
        			break;
        		default:
        			break;
        	}
        }
        
        if (useAxes)
        {
        	// Axis group 0 is always written. Group 1 is written only when the plot reports more
        	// than one axis group.
        	writeAxes(plot.getAxesImpl(0), writer);
        	if (plot.getAxesCount() > 1)
        		writeAxes(plot.getAxesImpl(1), writer);
        }
        
		if (!plot.m_label.isDefaultBackDropFormat(true))
			writeSpPr(plot.m_label, writer);

		writer.write("</c:plotArea>");
	}


	/**
	 * Always writes c:layout, which may be empty. manualLayout is added only when position or size
	 * is not automatic. In offset mode only x and y offsets are written; otherwise edge-mode x and
	 * y are written, plus w and h when the size is fixed.
	 */
	private void writeLayout(B.ChartText label, StringWriter writer)
	{
		writer.write("<c:layout>");
		
		// checkLocation is called before the location is read. If it returned false, the label's
		// location is cleared again after writing.
		boolean bLoc = label.checkLocation();
		B.ChartLocation.RWLocation dimensions = label.getLocation().getRWLocation();
		if (!dimensions.isAutoLocation() || !dimensions.isAutoSize())
		{
	        writer.write("<c:manualLayout>");
			
			if (dimensions.usesOffset())
			{
			    writer.write("<c:x val=\"" + dimensions.getXOffset() + "\"/>");
			    writer.write("<c:y val=\"" + dimensions.getYOffset() + "\"/>");
			}
			else
			{
				if (dimensions.isInner())
		        	writer.write("<c:layoutTarget val=\"inner\"/>");
	
				// This repeats the outer test, so within manualLayout the edge-mode x and y are
				// always written on the non-offset path.
				if (!dimensions.isAutoLocation() || !dimensions.isAutoSize())
				{
		        	writer.write("<c:xMode val=\"edge\"/>");
			        writer.write("<c:yMode val=\"edge\"/>");
		
		        	writer.write("<c:x val=\"" + dimensions.getX() + "\"/>");
			        writer.write("<c:y val=\"" + dimensions.getY() + "\"/>");
				}
		
				// Width and height need a fixed size. A fixed position with automatic size
				// therefore gives x and y without w and h.
				if (!dimensions.isAutoSize())
				{
			        writer.write("<c:w val=\"" + dimensions.getWidth() + "\"/>");
			        writer.write("<c:h val=\"" + dimensions.getHeight() + "\"/>");
				}
			}
			
			writer.write("</c:manualLayout>");
		}
		
		if (!bLoc)
			label.clearLocation();
		
		writer.write("</c:layout>");
	}

	/**
	 * The scatter style is always lineMarker, whatever the group's settings are.
	 */
	private void writeScatterChart(ChartGroup plotGroup, StringWriter writer)
	{
		writer.write("<c:scatterChart>");
		
		writer.write("<c:scatterStyle val=\"lineMarker\"/>");
		
		writeVaryColors(plotGroup, writer);

		writeSeries(plotGroup, writer);

        writeAxIds(plotGroup, writer);
        
        writer.write("</c:scatterChart>");
	}

	/**
	 * Doughnut charts write no axis ids. firstSliceAng and holeSize are always written, after the
	 * series.
	 */
	private void writeDoughnutChart(ChartGroup plotGroup, StringWriter writer)
	{
		writer.write("<c:doughnutChart>");
		
		writeVaryColors(plotGroup, writer);

		writeSeries(plotGroup, writer);
        
		writer.write("<c:firstSliceAng val=\"" + plotGroup.getStartAngle() + "\"/>");
		writer.write("<c:holeSize val=\"" + plotGroup.getDoughnutPercent() + "\"/>");
		
		writer.write("</c:doughnutChart>");
	}


	/**
	 * bubbleScale comes from getBubbleSize(), and negative bubbles are always shown.
	 */
	private void writeBubbleChart(ChartGroup plotGroup, StringWriter writer)
	{
		writer.write("<c:bubbleChart>");
		
		writeVaryColors(plotGroup, writer);
		
		writeSeries(plotGroup, writer);

		writer.write("<c:bubbleScale val=\"" + plotGroup.getBubbleSize() + "\"/>");
		
		writer.write("<c:showNegBubbles val=\"1\"/>");
		
		writeAxIds(plotGroup, writer);

		writer.write("</c:bubbleChart>");
	}


	/**
	 * Writes ofPieType (bar or pie), varyColors, the series, the gap width, and then the split
	 * settings. With automatic split, splitType is "auto" and no split position is written. After
	 * that come secondPieSize and the series lines.
	 */
	private void writeOfPieChart(ChartGroup plotGroup, StringWriter writer)
	{
		boolean bAutoSplit = plotGroup.isBOPPOPAutoSplit();
		
		writer.write("<c:ofPieChart>");

		writer.write("<c:ofPieType val=\"" + 
				(plotGroup.isBOPPOPTypeBar() ? "bar" : "pie") +
				"\"></c:ofPieType>");
		
		writeVaryColors(plotGroup, writer);
		
		writeSeries(plotGroup, writer);

		writeGapWidth(plotGroup, writer);
		
		// Split codes are shared with getSplitTypeName: 0 position, 1 value, 2 percent, 3 custom.
		short splitType = plotGroup.getBOPPOPSplitType();
		writer.write("<c:splitType val=\"" +
				(bAutoSplit ? "auto" : getSplitTypeName(splitType)) +
				"\"></c:splitType>");

		if (!bAutoSplit)
		{
			switch (splitType)
			{
			case 2:
				writer.write("<c:splitPos val=\"" + plotGroup.getBOPPOPSplitPercent() + "\"></c:splitPos>");
				break;

			case 0:
				writer.write("<c:splitPos val=\"" + plotGroup.getBOPPOPSplitPosition() + "\"></c:splitPos>");
				break;

			case 1:
				writer.write("<c:splitPos val=\"" + plotGroup.getBOPPOPSplitValue() + "\"></c:splitPos>");
				break;
				
			// A custom split lists the indexes of series 0's points that go to the second pie.
			// With five points where isCustomSplit is true for 3 and 4, it writes secondPiePt
			// val="3" and val="4".
			case 3:
				writer.write("<c:custSplit>");
				int count = plotGroup.getSeries(0).getDataPointCount();
				for (int i = 0; i < count; i++)
				{
					if (plotGroup.isCustomSplit(i))
					{
						writer.write("<c:secondPiePt val=\"" + i + "\"></c:secondPiePt>");
					}
				}
				writer.write("</c:custSplit>");
				break;
				
			default:
				break;
			}
		}

		writer.write("<c:secondPieSize val=\"" + plotGroup.getBOPPOPSizePercent() + "\"></c:secondPieSize>");
		
		writeLines("c:serLines", plotGroup.getSeriesLines(), writer);

		writer.write("</c:ofPieChart>");
	}

	/**
	 * Returns null for split codes outside 0 to 3, which would be written as the text "null".
	 */
	private String getSplitTypeName(int type)
	{
		switch (type)
		{
		case 0:
			return "pos";
		case 1:
			return "val";
		case 2:
			return "percent";
		case 3:
			return "cust";
		default:
			return null;
		}
	}


	/**
	 * 3D pies use pie3DChart and never write firstSliceAng. Neither pie form writes axis ids.
	 */
	private void writePieChart(ChartGroup plotGroup, StringWriter writer)
	{
		boolean is3Dim = plotGroup.do3Dimensional();
		
		writer.write(is3Dim ? "<c:pie3DChart>" : "<c:pieChart>");
		
		writeVaryColors(plotGroup, writer);
		
		writeSeries(plotGroup, writer);
		
		if(!is3Dim) //pie 3d doesn't have this
			writer.write("<c:firstSliceAng val=\"" + plotGroup.getStartAngle() + "\"></c:firstSliceAng>");
		
		writer.write(is3Dim ? "</c:pie3DChart>" : "</c:pieChart>");
	}


	/**
	 * A group whose doPercent() is true is written as a stockChart, which skips grouping and
	 * varyColors. Otherwise the group becomes line3DChart or lineChart depending on
	 * do3Dimensional(). Drop lines, gap depth (3D), high-low lines (2D), up-down bars, the marker
	 * flag (plain 2D line) and the axis ids follow the series in that order.
	 */
	private void writeLineChart(ChartGroup plotGroup, StringWriter writer)
	{
		boolean is3D = plotGroup.do3Dimensional();
		boolean isStock = plotGroup.doPercent();
		
		writer.write(isStock ? "<c:stockChart>" : (is3D ? "<c:line3DChart>" : "<c:lineChart>"));

		if (!isStock)
			writeGrouping(plotGroup, writer);
		
		if (!isStock)
			writeVaryColors(plotGroup, writer);
		
		writeSeries(plotGroup, writer);
		
		// writeLines writes nothing when the drop lines are not visible, so this call is safe for
		// groups that have none.
		writeLines("c:dropLines", plotGroup.getStockDropLines(), writer);

		if (is3D)
			writer.write("<c:gapDepth val=\"" + plotGroup.getGapDepth() + "\"></c:gapDepth>");
		
		// This is the same test as !is3D, so high-low lines are only ever written for 2D groups.
		if (!plotGroup.do3Dimensional())
			writeLines("c:hiLowLines", plotGroup.getStockHighLowLines(), writer);
		
		writeUpDownBars(plotGroup, writer);

		if (!is3D && !isStock)
			writer.write("<c:marker val=\"1\"></c:marker>");
        writeAxIds(plotGroup, writer);

        writer.write(isStock ? "</c:stockChart>" : (is3D ? "</c:line3DChart>" : "</c:lineChart>"));
	}


	/**
	 * Writes grouping (standard, stacked or percentStacked), varyColors, series, drop lines,
	 * gapDepth for 3D, and the axis ids.
	 */
	private void writeAreaChart(ChartGroup plotGroup, StringWriter writer)
	{
		boolean bIs3D = plotGroup.do3Dimensional();
		
		writer.write(bIs3D ? "<c:area3DChart>" : "<c:areaChart>");
		
		writeGrouping(plotGroup, writer);
		
		writeVaryColors(plotGroup, writer);
		
		writeSeries(plotGroup, writer);

		writeLines("c:dropLines", plotGroup.getStockDropLines(), writer);
		
		if (bIs3D)
			writer.write("<c:gapDepth val=\"" + plotGroup.getGapDepth() + "\"></c:gapDepth>");

        writeAxIds(plotGroup, writer);

        writer.write(bIs3D ? "</c:area3DChart>" : "</c:areaChart>");
	}


	/**
	 * isColumn selects barDir col or bar. Unlike writeGrouping, this grouping also has a clustered
	 * case, used for non-stacked clustered groups. Otherwise it falls back to standard.
	 */
	private void writeBarChart(ChartGroup plotGroup, StringWriter writer, boolean isColumn)
	{
		boolean is3Dim = plotGroup.do3Dimensional();
		
		writer.write(is3Dim ? "<c:bar3DChart>" : "<c:barChart>");
		
		writer.write((isColumn ? "<c:barDir val=\"col\"" : "<c:barDir val=\"bar\"") + " />");
		
		String val = "standard";
		if (plotGroup.isStacked())
			val = plotGroup.isPercent() ? "percentStacked" : "stacked";	
		else
			if (plotGroup.isClustered())
				val = "clustered";
		writer.write("<c:grouping val=\"" + val + "\" />");

		writeVaryColors(plotGroup, writer);

		writeSeries(plotGroup, writer);
		
		writeGapWidth(plotGroup, writer);
		
		if(is3Dim)
			writer.write("<c:gapDepth val=\"" + plotGroup.getGapDepth() + "\"></c:gapDepth>");
		// The stored bar gap ratio is negated to form the overlap. A ratio of 25 writes overlap
		// val="-25", and 0 omits the element.
		int overlap = plotGroup.getBarGapRatio();
		if (overlap != 0)
			writer.write("<c:overlap val=\"" + (-overlap) + "\"></c:overlap>");		
		
		writeLines("c:serLines", plotGroup.getSeriesLines(), writer);		
        writeAxIds(plotGroup, writer);
        
		if(is3Dim)
			writer.write("</c:bar3DChart>");
		else
			writer.write("</c:barChart>");
	}


	/**
	 * varyColors is written only when it is on.
	 */
	private void writeVaryColors(ChartGroup plotGroup, StringWriter writer)
	{
		if (plotGroup.isVaryColors())
			writer.write("<c:varyColors val=\"1\"></c:varyColors>");
	}


	/**
	 * A width of 150 is treated as the default and omitted. For example, 100 writes gapWidth
	 * val="100".
	 */
	private void writeGapWidth(ChartGroup plotGroup, StringWriter writer)
	{
		int width = plotGroup.getGapWidth();
		if (width != 150)
			writer.write("<c:gapWidth val=\"" + width + "\"></c:gapWidth>");
		
	}


	/**
	 * Series are written in the group's own order, from index 0 to getSeriesCount() - 1.
	 */
	private void writeSeries(ChartGroup plotGroup, StringWriter writer)
	{
		int count = plotGroup.getSeriesCount();

        for (int i = 0; i < count; i++)
        {
        	ChartSeries series = plotGroup.getSeries(i);
        	writeSeriesElement(series, writer);
        }
		
	}


	/**
	 * Writes one c:ser with children in this order: idx, order, tx, spPr, the type-specific
	 * marker, invertIfNegative or explosion, data points, data labels, trendlines, Y and then X
	 * error bars, category or X values, values or Y values, bubble sizes, and shape.
	 */
	private void writeSeriesElement(ChartSeries series, StringWriter writer)
	{
		short type = series.getType();
		
		writer.write("<c:ser>");

		writer.write("<c:idx val=\"" + series.getIndex() + "\"/>");
		writer.write("<c:order val=\"" + series.getDisplayOrder() + "\"/>");

        
		// Data-source series are looked up by series.getIndex(), not by position in the group.
		// Dimension 0's formula is the series name reference.
		RangeChartData src = (RangeChartData)dataSource;
		String strRef = src.getSeries(series.getIndex()).getDimFormula(0).getText(true);
		String str = src.getSeries(series.getIndex()).getName();

	    // tx is written when either the name formula or the literal name is non-empty. A non-null
	    // formula wins and is written as a strRef; otherwise the encoded name is written as c:v.
	    if(BI.TextUtil.isNotNullOrEmpty(strRef, false) || BI.TextUtil.isNotNullOrEmpty(str, false))
		{
			writer.write("<c:tx>");
			if(strRef == null)
				writer.write("<c:v>" + XmlText.encodeXML(str) + "</c:v>");
			else
				writeStrRef(strRef, writer);
			writer.write("</c:tx>");
		}
        
        writeSpPr(series.getBackDrop(), writer);
        
        // Series type codes 1 and 8 write a non-default marker, 0, 9 and 4 write invertIfNegative
        // when set, and 6 and 7 write a non-default explosion. Other codes add nothing here.
        switch (type)
        {
	        case 1:
	        case 8:
	        	if(!series.isDefaultMarker())
	        		writeMarker(series.m_marker, writer, series.getIndex());
	            break;
	        case 0:
	        case 9:
	        case 4:
	            if(series.isInvertNegative())
	                writer.write("<c:invertIfNegative val=\"1\"></c:invertIfNegative>");
	            break;
	        case 6:
	        case 7:
	            if(!series.isDefaultExplosion())
	                writer.write("<c:explosion val=\"" + series.getExplosion() + "\"></c:explosion>");
	            break;
        }
        
        writeDataPoints(series, writer);
        writeDataLabels(series, writer);
        
        int trendLines = series.getTrendLineCount();
        for (int i = 0; i < trendLines; i++)
        {
        	writeTrendline(series.getTrendLineImpl(i), writer);
        }
        
        // Error bar slots 2 and 3 are the Y plus and minus bars, and 0 and 1 are the X pair.
        // writeErrBars treats its first argument as the plus side.
        writeErrBars(series.getErrorBarsImpl(2), series.getErrorBarsImpl(3), "y", writer);
        writeErrBars(series.getErrorBarsImpl(0), series.getErrorBarsImpl(1), "x", writer);

	    // Types 8 and 9 use xVal and yVal; all others use cat and val. Dimension 2 holds
	    // categories or X, 1 holds values or Y, and 3 holds bubble sizes. The text-versus-numeric
	    // kind is always read from data-source series 0, so it applies to every series.
	    writeDataRef(series, type == 8 || type == 9 ? "c:xVal" : "c:cat", 2, ((RangeChartData)dataSource).getValueKind(0, 2), writer);
	    writeDataRef(series, type == 8 || type == 9 ? "c:yVal" : "c:val", 1,((RangeChartData)dataSource).getValueKind(0, 1), writer);
        
        if(type == 9)
        {
    	    writeDataRef(series, "c:bubbleSize", 3, ((RangeChartData)dataSource).getValueKind(0, 3), writer);
        }
        
        
        // Both flags give a cone, one flag gives a cylinder or a pyramid, and neither writes no
        // shape element.
        boolean bCy = series.isCylinder();
        boolean bPy = series.isPyramid();
        
        if (bCy || bPy)
        {
        	String shape = (bCy && bPy) ? "cone" : (bCy ? "cylinder" : "pyramid");
        	writer.write("<c:shape val=\"" + shape + "\"></c:shape>");
        }
        writer.write("</c:ser>");
	}


	/**
	 * Writes only the formula, encoded, with no string cache.
	 */
	private void writeStrRef(String strRef, StringWriter writer)
	{
		writer.write("<c:strRef>");
	    writer.write("<c:f>" + XmlText.encodeXML(strRef) + "</c:f>");
	    writer.write("</c:strRef>");
		
	}


	/**
	 * The marker for the given series index is resolved through getRWMarker. Automatic markers
	 * write nothing. Symbol 0 ("none") writes only the symbol; other symbols add the size and,
	 * when not default, shape properties.
	 */
	private void writeMarker(B.ChartMarker marker, StringWriter writer, int seriesIndex)
	{
		B.ChartMarker.RWMarkerImpl m = marker.getRWMarker(seriesIndex);
		
		if(m.isAuto())
			return;
		
		writer.write("<c:marker>");
			writer.write("<c:symbol val=\"" + getMarkerSymbol(m.getStyle()) + "\"/>");
			if(m.getStyle() != 0)
			{
				writer.write("<c:size val=\"" + m.getSize() + "\"/>");
				if(!m.isDefaultFormat())
					writeSpPr(m, writer);
			}
		writer.write("</c:marker>");
		
	}


	/**
	 * Maps marker style codes to symbol names. Codes 3 and 10 both give triangle, and 7 and 11
	 * both give dash. Unknown codes give null.
	 */
	private String getMarkerSymbol(int st)
	{
		switch (st)
		{
            case 8:
                return "circle";
            case 2:
                return "diamond";
            case 9:
                return "plus";
            case 1:
                return "square";
            case 5:
                return "star";
            case 3:
            case 10:
                return "triangle";
            case 4:
                return "x";
            case 7:
            case 11:
                return "dash";
            case 6:
                return "dot";
            case 0:
                return "none";
            default:
                return null;
        }
	}


	/**
	 * Only points that have a backdrop are considered. A point is written when it has an
	 * explosion, an invert-negative flag, a marker or a non-default backdrop format. Its idx is
	 * its position in the series.
	 */
	private void writeDataPoints(ChartSeries series, StringWriter writer)
	{
		int count = series.getDataPointCount();
		
        for (int i = 0; i < count; i++)
        {
        	DataPoint point = series.getDataPoint(i);
        	
        	if (!point.hasBackDrop())
        		continue;

        	// This backdrop is built from the point's fill and line style only for the
        	// default-format test. The spPr below is written from getBackDropImpl() itself.
        	S.BackDrop backDrop = new ChartBackDrop(null, point.getBackDropImpl().getFill(), point.getBackDropImpl().getLineStyle());
        	
        	if (!point.hasExplosion() && !point.hasInvertNegative() && !point.hasMarker() && backDrop.isDefaultFormat())
        		continue;
        	
        	writer.write("<c:dPt>");
	        writer.write("<c:idx val=\"" + i + "\"/>");			//holds the index of the point
	        
        	if (point.hasInvertNegative())
        		writer.write("<c:invertIfNegative val=\"" + (point.isInvertNegative() ? 1 : 0) + "\"/>");

        	if (point.hasMarker())
	        	writeMarker(point.getMarker(), writer, series.getIndex());

        	if (point.hasExplosion())
	        	writer.write("<c:explosion val=\"" + point.getExplosion() + "\"/>");

        	writeSpPr(point.getBackDropImpl(), writer);
        	
        	writer.write("</c:dPt>");
        }
	}


	/**
	 * Labels are written at series level when the series label style type is non-zero. Otherwise
	 * they are written only if some point has its own label or style. Per-point dLbl elements come
	 * first, then either the series flags and leader lines or a delete.
	 */
	private void writeDataLabels(ChartSeries series, StringWriter writer)
	{
		DataLabels dataLabel = series.getDataLabel(); 
		boolean bSeriesLabel = dataLabel.getStyleImpl().m_sType != 0;
		
		boolean bOutputLabel = bSeriesLabel;
		
		int count = series.getDataPointCount();

		if (!bOutputLabel)
		{
			for (int i = 0; i < count; i++)
			{
				DataPoint point = series.getDataPointImpl(i);
				
				if (point.m_dataLabel.hasLabel() || point.m_dataLabel.hasStyle())
				{
					bOutputLabel = true;
					break;
				}
			}
		}

		if (!bOutputLabel)
			return;
		
		writer.write("<c:dLbls>");
        
		for (int i = 0; i < count; i++)
		{
			writeDataLabel(series, i, writer);
		}

        if (bSeriesLabel)
        {
        	writeDataLabelFlags(dataLabel, writer);
        	
        	if (dataLabel.getLeaderLines().isVisible())
        	{
        		writer.write("<c:showLeaderLines val=\"1\"></c:showLeaderLines>");
        		writeLines("c:leaderLines", dataLabel.getLeaderLines(), writer);
        	}
        }
        else
        	writeDelete(writer);
        
        
		writer.write("</c:dLbls>");
	}


	/**
	 * Writes nothing for invisible lines. Otherwise it wraps the line's shape properties in the
	 * given element name. It is shared by gridlines, drop, high-low, series and leader lines.
	 */
	private void writeLines(String propName, B.ChartLines dataLabels, StringWriter writer)
	{
		if (!dataLabels.isVisible())
			return;
		
		writer.write("<" + propName + ">");
		
		writeSpPr(dataLabels.getRWLine(), writer);
		
		writer.write("</" + propName + ">");
	}


	/**
	 * A point with neither label nor style writes nothing. Layout and rich text need a label, and
	 * rich text is skipped when the label style uses automatic text.
	 */
	private void writeDataLabel(ChartSeries series, int i, StringWriter writer)
	{
		DataPoint point = series.getDataPointImpl(i);

		if (!point.m_dataLabel.hasLabel() && !point.m_dataLabel.hasStyle())
			return;
		
		writer.write("<c:dLbl>");
		writer.write("<c:idx val=\"" + i + "\"></c:idx>");
		
		if (point.m_dataLabel.hasLabel())
		{
	        writeLayout(point.m_dataLabel.getLabelImpl(), writer);
	        if(!point.m_dataLabel.getStyleImpl().isAutoText())
	        	writeRichTitle(point.m_dataLabel.getLabelImpl(), writer);
		}

		writeDataLabelFlags(point.m_dataLabel, writer);
		
		writer.write("</c:dLbl>");
	}



	/**
	 * Writes numFmt and txPr when there is a label, then dLblPos, then the show flags decoded from
	 * m_sType, then the separator. dLblPos is written before the early return, so it appears even
	 * when there is no label or style.
	 */
	private void writeDataLabelFlags(DataLabels dataLabel, StringWriter writer)
	{
		if (dataLabel.hasLabel())
			writeNumFmt(dataLabel.getLabelImpl(), writer);
		if (dataLabel.hasLabel())
			writeTxPr(dataLabel.getLabelImpl(), writer);
		
		short pos = dataLabel.getStyleImpl().getPosition();
		if (pos != 0)
			writer.write("<c:dLblPos val=\"" + POSITION_NAMES[pos - 1] + "\"/>");
		
		if (!dataLabel.hasLabel() && !dataLabel.hasStyle())
			return;

		short type = dataLabel.getStyleImpl().m_sType;

		// The bits are 4 value, 2 category name, 1 series name, 8 percent, 0x10 bubble size. For
		// example, type 6 writes showVal and then showCatName.
		if ((type & 4) != 0)
			writer.write("<c:showVal val=\"1\"></c:showVal>");
		if ((type & 2) != 0)
			writer.write("<c:showCatName val=\"1\"></c:showCatName>");
		if ((type & 1) != 0)
			writer.write("<c:showSerName val=\"1\"></c:showSerName>");
		if ((type & 8) != 0)
			writer.write("<c:showPercent val=\"1\"></c:showPercent>");
		if ((type & 0x10) != 0)
			writer.write("<c:showBubbleSize val=\"1\"></c:showBubbleSize>");
		
		String separator = dataLabel.getStyleImpl().m_separator;
		if (separator != null)
		{
			//the default separator is not written
			boolean bWriteSeparator;
			// Type 10 (bits 2 and 8) treats a newline as the default separator; every other type
			// treats a comma as the default. Only a non-default separator is written, XML-encoded.
			if (type == 10)
				bWriteSeparator = !"\n".equals(separator);
			else
				bWriteSeparator = !",".equals(separator);
			
			if (bWriteSeparator)
				writer.write("<c:separator>" + XmlText.encodeXML(separator) + "</c:separator>");
		}
	}


	/**
	 * Written only for a non-default value format. The format code comes from unparsing the
	 * label's value format with its group's basic locale info. sourceLinked is taken from
	 * m_bValueFormatLinked.
	 */
	private void writeNumFmt(B.ChartText label, StringWriter writer)
	{
		if (!label.isDefaultValueFormat())
		{
            writer.write("<c:numFmt ");
            BI.ValueFormat formatter = label.m_valueFormat;
            BI.TextBuffer codeSb = new BI.TextBuffer();
            Group group = label.getGroup();
            formatter.unparse(group, group.getBasicLocaleInfo(), codeSb);
            
            writer.write("formatCode=\"" + 
                    XmlText.encodeXML(codeSb.toString()) +
                    "\" ");
            
            writer.write("sourceLinked=\"" + (label.m_bValueFormatLinked ? "1" : "0") +"\"");
            writer.write("/>");
		}
	}


	private void writeDelete(StringWriter writer)
	{
		writer.write("<c:delete val=\"1\"/>");
	}


	/**
	 * Writes the X and Y ids, plus Z for 3D groups. They must match the ids that writeAxis
	 * produces for the same axes through getAxisId.
	 */
	private void writeAxIds(ChartGroup plotGroup, StringWriter writer)
	{
		B.AxisGroup axes = plotGroup.getAxes();
			writer.write("<c:axId val=\"" + getAxisId(axes, AXIS_X) + "\"/>");
	        writer.write("<c:axId val=\"" + getAxisId(axes, AXIS_Y) + "\"/>");
	    if (plotGroup.do3Dimensional())
	        	writer.write("<c:axId val=\"" + getAxisId(axes, AXIS_Z) + "\"/>");
	}


	/**
	 * Ids are hash codes of the axis objects, so one axis object gives the same id in axId and
	 * crossAx during a run. The X axis of a non-primary group is always 1, which writeAxis uses to
	 * mark that axis deleted. Unknown selectors give -1.
	 */
	private int getAxisId(B.AxisGroup axes, int axis)
	{
		switch (axis)
		{
            case 1:
                return axes.isPrimary() ? axes.getXAxisImpl().hashCode() : 1;
            case 2:
                return axes.getYAxisImpl().hashCode();
            case 3:
                return axes.getZAxisImpl().hashCode();
            default:
                return -1;
        }
	}




	/**
	 * Trendline codes: -1 linear, 0 poly, 1 exp, 2 log, 3 power, 4 movingAvg. Any other code gives
	 * an empty string.
	 */
	private String getTrendlineType(int trendlineType)
	{
		switch(trendlineType)
		{
		case 4:
			return "movingAvg";
		case 1:
			return "exp";
		case -1:
			return "linear";
		case 2:
			return "log";
		case 0:
			return "poly";
		case 3:
			return "power";
		default:
			return "";
		}
	}


	/**
	 * The encoded name is always written. Polynomial lines add an order and moving averages add a
	 * period. Forecasts are written only when non-zero, and an intercept only for poly, exp or
	 * linear lines without an automatic intercept. Then come the R-squared and equation flags and
	 * the line properties.
	 */
	private void writeTrendline(B.TrendLine trendLine, StringWriter writer)
	{
		writer.write("<c:trendline>");

		writer.write("<c:name>" + XmlText.encodeXML(trendLine.getName()) + "</c:name>");

		short type = trendLine.getType();
		writer.write("<c:trendlineType val=\"" + getTrendlineType(type) + "\"/>");
		
		switch (type)
		{
			case 0:				
				writer.write("<c:order val=\"" + trendLine.getOrder() + "\"/>");
				break;
			case 4:
				writer.write("<c:period val=\"" + trendLine.getPeriod() + "\"/>");
				break;
		}

		double forwardVal = trendLine.getForecastForward();
		if (forwardVal != 0.0)
			writer.write("<c:forward val=\"" + forwardVal + "\"/>");
		
		double backwardVal = trendLine.getForecastBackward();
		if (backwardVal != 0.0)
			writer.write("<c:backward val=\"" + backwardVal + "\"/>");
		
		if ((type == 0 || type == 1 || type == -1) &&
				!trendLine.isAutoIntercept())
		{
			writer.write("<c:intercept val=\"" + trendLine.getIntercept() + "\"/>");
		}
		
		if (trendLine.isDisplayRSquared())
			writer.write("<c:dispRSqr val=\"1\"/>");
		
		if (trendLine.isDisplayEquation())
			writer.write("<c:dispEq val=\"1\"/>");
		
		writeSpPr(trendLine.getRWLine(), writer);

		writer.write("</c:trendline>");
	}


	/**
	 * Maps the error value source: 1 percentage, 2 fixedVal, 3 stdDev. Other sources give null.
	 */
	private String getErrValType(int source)
	{
		switch(source)
		{
		case 2:
			return "fixedVal";
		case 1:
			return "percentage";
		case 3:
			return "stdDev";
		default:
			return null;
		}
	}

	/**
	 * Nothing is written unless at least one side is visible. The value type, end cap, value and
	 * line come from the plus bars when they are visible, else from the minus bars. For example,
	 * only minus visible writes errBarType minus with the minus settings, while both visible
	 * writes "both" using only the plus settings.
	 */
	private void writeErrBars(B.ErrorBars up, B.ErrorBars down, String direction, StringWriter writer)
	{
		boolean upVisible = up.isVisible();
		boolean downVisible = down.isVisible();
		if (!upVisible && !downVisible)
			return;
		
		writer.write("<c:errBars>");
		
		writer.write("<c:errDir val=\"" + direction + "\"></c:errDir>");
		writer.write("<c:errBarType val=\"" + (upVisible && downVisible ? "both" : (upVisible ? "plus" : "minus"))  + "\"></c:errBarType>");
		
		B.ErrorBars bars = upVisible ? up : down;
		writer.write("<c:errValType val=\"" + getErrValType(bars.getSource())  + "\"></c:errValType>");
		if (!bars.isTeeTop())
			writer.write("<c:noEndCap val=\"1\"></c:noEndCap>");
		writer.write("<c:val val=\"" + bars.getValue()+ "\"></c:val>");
		
		if (upVisible)
			writeSpPr(up.getRWLine(), writer);
		else
			writeSpPr(down.getRWLine(), writer);
		
		
		writer.write("</c:errBars>");
	}


	/**
	 * A literal value array takes precedence over a formula. With no array and a null formula
	 * nothing is written. Formulas become multiLvlStrRef, strRef or numRef.
	 */
	private void writeDataRef(ChartSeries series, String axisType, int dimension, String formulaDomain, StringWriter writer)
	{
		int sIndex = series.getIndex();
		if (writeLiteral(series, axisType, sIndex, dimension, formulaDomain, writer))
			return;
		
		RangeChartData src = (RangeChartData)dataSource;
		String strRef = src.getSeries(sIndex).getDimFormula(dimension).getText(true);
		if(strRef != null)
		{
			writer.write("<" + axisType + ">");
			
			if(src.isMultiLevelFormula(sIndex, dimension))
				writeMultiLvlStrRef(strRef, writer);
			else
				if (formulaDomain.equalsIgnoreCase("text"))
					writeStrRef(strRef, writer);
				else
					writeNumRef(strRef, writer);

			writer.write("</" + axisType + ">");
		}
	}


	private void writeMultiLvlStrRef(String formula, StringWriter writer)
	{
		writer.write("<c:multiLvlStrRef>");
    	writer.write("<c:f>" + XmlText.encodeXML(formula) + "</c:f>");
    	writer.write("</c:multiLvlStrRef>");
	}


	/**
	 * The numeric cache is always written empty, so readers get only the formula.
	 */
	private void writeNumRef(String formula, StringWriter writer)
	{
		writer.write("<c:numRef>");
		writer.write("<c:f>" + XmlText.encodeXML(formula) + "</c:f>");
		
    		writer.write("<c:numCache/>");      
		
	    writer.write("</c:numRef>");		
	}


	/**
	 * Returns false when the data source has no value array for this series and dimension.
	 * Otherwise it writes a numLit for "numeric" or a strLit for anything else. ptCount is the
	 * array's column count, and points are taken from row 0 only, stopping early if that row is
	 * shorter. With 4 columns and a 3-cell row 0, ptCount is 4 and three pt elements follow.
	 */
	private boolean writeLiteral(ChartSeries series, String tag, int sIndex, int dimension, String type, StringWriter writer)
	{
		BI.ArrayValue arr = ((RangeChartData)dataSource).getValueArray(sIndex, dimension);
		if(arr == null)
			return false;
		
		writer.write("<" + tag + ">");
		
		String lit = type.equalsIgnoreCase("numeric") ? "c:numLit" : "c:strLit";
		writer.write("<" + lit + ">");
		
        int len = arr.getColCount();
        writer.write("<c:ptCount val=\"" + len + "\"></c:ptCount>");
        
		for(int i = 0; i < len; i++)
		{
			if(i >= arr.m_rows[0].length)
				break;
			
			writer.write("<c:pt ");
			writer.write("idx=\"" + i);
			writer.write("\">");
			
			writer.write("<c:v>");
			
			BI.CellValue value = arr.m_rows[0][i];
			if (type.equalsIgnoreCase("numeric"))                
			{
				// Numbers are converted with String.valueOf. A domain that is neither numeric nor
				// text leaves the c:v element empty.
				writer.write(String.valueOf(value.getNumber()));
			}
			else
				if (type.equalsIgnoreCase("text"))
				{
					BI.TextBuffer buf = new BI.TextBuffer();
					value.getText(buf, ((RangeChartData)dataSource).getGroup());
					writer.write(XmlText.encodeXML(buf.toString()));
				}	
              
			writer.write("</c:v>");
			
			writer.write("</c:pt>");			
		}
		
		writer.write("</" + lit + ">");
		writer.write("</" + tag + ">");

		return true;
	}



	/**
	 * An invisible legend writes nothing. Otherwise the order is position, entries, layout, shape
	 * properties and text properties.
	 */
	private void writeLegend(B.ChartLegend legend, StringWriter writer)
	{
		if (!legend.isVisible())
			return;
		
		writer.write("<c:legend>");
		
		writer.write("<c:legendPos val=\"" + getLegendPosition(legend.getPlacement()) + "\"></c:legendPos>");
		
		int items = legend.getItemCount();
		for (int i = 0; i < items; i++)
		{
			B.LegendEntry entry = legend.getItemImpl(i);
			writeLegendEntry(entry, i, writer);
		}
		
        writeLayout(legend, writer);	        
        writeSpPr(legend, writer);
        writeTxPr(legend, writer);

        writer.write("</c:legend>");
		
	}


	/**
	 * An entry is written only when it is hidden or has its own label. A visible entry without a
	 * label is skipped, and a hidden one gets a delete element.
	 */
	private void writeLegendEntry(B.LegendEntry legendEntry, int idx, StringWriter writer)
	{
		if (legendEntry.isVisible() && !legendEntry.hasLabel())
			return;
		
		
		writer.write("<c:legendEntry>");
		writer.write("<c:idx val=\"" + idx + "\"></c:idx>");
		
		if (!legendEntry.isVisible())
			writeDelete(writer);
		
		if (legendEntry.hasLabel())
			writeTxPr(legendEntry.getLabelImpl(), writer);
		
		writer.write("</c:legendEntry>");
	}


	/**
	 * Legend position
	 */
	private String getLegendPosition(int placement)
	{
		// Placement codes: 0 b, 1 tr, 2 t, 3 r, 4 l. Other codes give null.
		switch (placement)
		{
            case 0:
                return "b";
            case 1:
                return "tr";
            case 4:
                return "l";
            case 3:
                return "r";
            case 2:
                return "t";
            default:
                return null;
        }
	}


	/**
	 * The AreaFormat and ChartText overloads both wrap the fill and line style in a new
	 * ChartBackDrop and pass it to the BackDrop overload.
	 */
	protected void writeSpPr(AreaFormat shape, StringWriter writer)
	{
		S.BackDrop bdp = new ChartBackDrop(null, shape.getFill(), shape.getLineStyle());
		
		writeSpPr(bdp, writer);
		
	}


	protected void writeSpPr(B.ChartText label, StringWriter writer)
	{
		S.BackDrop bdp = new ChartBackDrop(null, label.getFill(), label.getLineStyle());
		writeSpPr(bdp, writer);
	}

	/**
	 * spPr is always written, even if empty, with fill, then line, then effects.
	 */
	protected void writeSpPr(S.BackDrop bdp, StringWriter writer)
	{
		writer.write("<c:spPr>");
		
		if(bdp.isFillUsed())
			writeFill(bdp.getFill(), writer);

		if(bdp.isLineUsed())
			writeLine(bdp.getPen(), writer);
				
		writeEffects(bdp, writer);
		
		writer.write("</c:spPr>");
	}


	private void writeEffects(S.BackDrop bdp, StringWriter writer)
	{
		// A shadowed backdrop gets a fixed black outer shadow with constant distance, direction
		// and alignment.
		if (bdp.isShadow())
			writer.write("<a:effectLst><a:outerShdw dist=\"35921\" dir=\"2700000\" algn=\"br\">\n<a:srgbClr val=\"000000\" />\n</a:outerShdw>\n</a:effectLst>");			
	}


	/**
	 * Checked in order: automatic writes nothing, then solid, then pattern, then transparent as
	 * noFill. The first match wins, and a fill matching none of these writes nothing.
	 */
	private void writeFill(O.FillFormat fill, StringWriter writer)
	{
		
		if(fill.isAuto())
			return;
		else
			if(fill.isSolid())
				writeFillColor(fill, writer);
			else
				if(fill.isPattern())
					writePatternFill(fill, writer);
				else
					if(fill.isTransparent())
						writeNoFill(writer);
	}


	private void writeNoFill(StringWriter writer)
	{
		writer.write("<a:noFill/>");
		
	}


	/**
	 * A gradient string, when present, is written verbatim in place of the solid fill.
	 */
	protected void writeFillColor(O.FillFormat fill, StringWriter writer)
	{
		String grad = fill.getGradientString();
		
		if(grad != null)
		{
			writer.write(grad);
			return;
		}
		
		
		int colorIndex = fill.getForegroundColor();
		writeSolidFill(colorIndex, writer);
	}


	protected void writeSolidFill(int colorIndex, StringWriter writer)
	{
		writer.write("<a:solidFill>");
		
		writer.write("<a:srgbClr val=\"" + getHexColor(colorIndex) + "\"/>");
		
		writer.write("</a:solidFill>");
	}


	private void writeColorElement(String elem, int colorIndex, StringWriter writer)
	{
		writer.write("<" + elem + ">");
		
		writer.write("<a:srgbClr val=\"" + getHexColor(colorIndex) + "\"/>");
		
		writer.write("</" + elem + ">");
		
	}


	/**
	 * Looks up the palette index in the drawing's palette and appends the RGB value as six hex
	 * digits.
	 */
	private String getHexColor(int fg)
	{
		int c = drawing.getPalette().getRGB(fg);

		BI.TextBuffer sb = new BI.TextBuffer();
		
		sb.appendHex(c, 6);
		
		return sb.toString();
	}


	/**
	 * The preset comes from getPatternName, followed by foreground and background colours, each
	 * through the palette.
	 */
	private void writePatternFill(O.FillFormat fill, StringWriter writer)
	{
		writer.write("<a:pattFill prst=\"");
		
		String pattern = getPatternName(fill.getPattern());
		writer.write(pattern + "\">");
		
		writeColorElement("a:fgClr", fill.getForegroundColor(), writer);
		writeColorElement("a:bgClr", fill.getBackgroundColor(), writer);

		writer.write("</a:pattFill>");
	}

	/**
	 * Maps pattern codes 0 to 47 to preset names. Other codes give null.
	 */
	private String getPatternName(int pattern)
	{
		switch (pattern)
		{
			case 0 :	return "pct5";
			case 1 :	return "pct50";
			case 2 :	return "ltDnDiag";
			case 3 :	return "vert";
			case 4 :	return "dashDnDiag";
			case 5 :	return "zigZag";
			case 6 :	return "divot";
			case 7 :	return "smGrid";
			case 8 :	return "pct10";
			case 9 :	return "pct60";
			case 10 :	return "ltUpDiag";
			case 11 :	return "horz";
			case 12 :	return "dashUpDiag";
			case 13 :	return "wave";
			case 14 :	return "dotGrid";
			case 15 :	return "lgGrid";
			case 16 :	return "pct20";
			case 17 :	return "pct70";
			case 18 :	return "dkDnDiag";
			case 19 :	return "narVert";
			case 20 :	return "dashHorz";
			case 21 :	return "diagBrick";
			case 22 :	return "dotDmnd";
			case 23 :	return "smCheck";
			case 24 :	return "pct25";
			case 25 :	return "pct75";
			case 26 :	return "dkUpDiag";
			case 27 :	return "narHorz";
			case 28 :	return "dashVert";
			case 29 :	return "horzBrick";
			case 30 :	return "shingle";
			case 31 :	return "lgCheck";
			case 32 :	return "pct30";
			case 33 :	return "pct80";
			case 34 :	return "wdDnDiag";
			case 35 :	return "dkVert";
			case 36 :	return "smConfetti";
			case 37 :	return "weave";
			case 38 :	return "trellis";
			case 39 :	return "openDmnd";
			case 40 :	return "pct40";
			case 41 :	return "pct90";
			case 42 :	return "wdUpDiag";
			case 43 :	return "dkHorz";
			case 44 :	return "lgConfetti";
			case 45 :	return "plaid";
			case 46 :	return "sphere";
			case 47 :	return "solidDmnd";

			default :
				return null;
		}
	}

	/**
	 * An automatic line writes nothing. The width attribute is written only for a non-zero EMU
	 * width. A transparent line gets noFill; otherwise the line gets a solid colour and, for
	 * styles other than 1, a preset dash.
	 */
	private void writeLine(O.ShapeLine line, StringWriter writer)
	{
		if( line.isAuto())
			return;
			
		writer.write("<a:ln ");
		if(line.getWidthEMUs() != 0)
			writer.write("w=\"" + line.getWidthEMUs() + "\"");
		writer.write(">");
		
		if (line.isTransparent())
		{
			writeNoFill(writer);
		}
		else
		{
			// Automatic lines already returned at the top, so this test always passes.
			if (!line.isAuto())
				writeSolidFill(line.getColor(), writer);
			
			short style = (short)line.getStyle();
			if (style != 1)
				writer.write("<a:prstDash val=\"" + getDashName(style) + "\"></a:prstDash>");
		}
		writer.write("</a:ln>");
	}


	/**
	 * Maps dash style codes 1 to 9 to preset names, with 1 being solid. Other codes give null.
	 */
	private String getDashName(int style)
	{
		switch (style)
		{
			case 1:
				return "solid";

			case 2:
				return "dot";

			case 3:
				return "sysDash";

			case 4:
				return "dash";

			case 5:
				return "dashDot";

			case 6:
				return "lgDash";

			case 7:
				return "lgDashDot";

			case 8:
				return "lgDashDotDot";

			case 9:
				return "sysDashDotDot";

			default:
				return null;
		}
	}

	/**
	 * A primary group writes X crossing Y, Y crossing X, and Z (crossing Y) when used. A secondary
	 * group writes Y first, then X. A CellException is printed and stops the remaining axes of
	 * this group, while text already written stays in the writer.
	 */
	private void writeAxes(B.AxisGroup axes, StringWriter writer)
	{
		try
		{
	        if(axes.isPrimary())
	        {
	    		writeAxis(axes, AXIS_X, AXIS_Y, writer);
			    writeAxis(axes, AXIS_Y, AXIS_X, writer);
			    if (axes.usesZAxis())
			        writeAxis(axes, AXIS_Z, AXIS_Y, writer);
	        }
	        else
			{
				writeAxis(axes, AXIS_Y, AXIS_X, writer);
				writeAxis(axes, AXIS_X, AXIS_Y, writer);
			}
		}
        catch(CellException ex)
        {
        	ex.printStackTrace();
        }
	}


	/**
	 * The element is chosen by scale type: 1 valAx, 2 dateAx, 3 serAx, anything else catAx.
	 * Children follow in this order: axId, scaling, delete, axPos, gridlines, title, numFmt, tick
	 * marks, tickLblPos, spPr, txPr, crossAx and crossing, then the type-specific units and skips.
	 */
	private void writeAxis(B.AxisGroup axes, int axis, int intersection, StringWriter writer) throws CellException
	{
		// The intersection axis can only be X or Y. The Z axis is written only as a crossing
		// partner of Y.
		ChartAxis axisImpl = axis == AXIS_Y ? axes.getYAxisImpl() : (axis == AXIS_Z ? axes.getZAxisImpl() : axes.getXAxisImpl());
		ChartAxis intersectionAxis = intersection == AXIS_Y ? axes.getYAxisImpl() : axes.getXAxisImpl();
		
		AxisScale scale = axisImpl.getScale();
		short type = axisImpl.getScale().getType();
		
		String tag;
		switch (type)
		{
		default:
			tag = "c:catAx";
			break;
		case 1:
			tag = "c:valAx";
			break;
		case 2:
			tag = "c:dateAx";
			break;
		case 3:
			tag = "c:serAx";
			break;
		}
		
		writer.write("<" + tag + ">");
		
		int id = getAxisId(axes, axis);
		writer.write("<c:axId val=\"" + id + "\"/>");
		
		writer.write("<c:scaling>");
		// Category and series axes write only orientation. Value axes add a log base and bounds,
		// and date axes add bounds. Other scale codes leave scaling empty.
		switch (type)
		{
			case 0:			//intended fall- through
			case 3:
				writeOrientation(scale, writer);
				break;
				
			case 1:
				writeValueScaling(axisImpl.getValueScaleImpl(), writer);
				break;
				
			case 2:
				writeTimeScaling(axisImpl.getTimeScaleImpl(), writer);
				break;
		}
		
		writer.write("</c:scaling>");

		//id 1 is the X axis of a non-primary axis group
		if (id == 1 || !axisImpl.isVisible())
			writeDelete(writer);
		
		writer.write("<c:axPos val=\"" + getAxPos(axes, axis) + "\"/>");
		
		writeLines("c:majorGridlines", axisImpl.getMajorGrid(), writer);
		writeLines("c:minorGridlines", axisImpl.getMinorGrid(), writer);
		
		writeTitle(axisImpl.getTitle(), writer);
		
		writeNumFmt(axisImpl.getLabels(), writer);
		
		if (!axisImpl.getMajorTick().isDefaultStyle())
			writer.write("<c:majorTickMark val=\"" + getTickMark(axisImpl.getMajorTick().getStyle()) + "\"/>");
		if (!axisImpl.getMinorTick().isDefaultStyle())
			writer.write("<c:minorTickMark val=\"" + getTickMark(axisImpl.getMinorTick().getStyle()) + "\"/>");
		
		// tickLblPos is always written and comes from the major tick's label position, even when
		// the major tick style is default.
		writer.write("<c:tickLblPos val=\"" + getTickLabelPos(axisImpl.getMajorTick().getLabelPosition()) + "\"/>");

		writeSpPr(axisImpl.getRWLine(), writer);
		writeTxPr(axisImpl.getLabels(), writer);
		
		writer.write("<c:crossAx val=\"" + getAxisId(axes, intersection) + "\"/>");
		
	    writeCrosses(intersectionAxis, axes.isPrimary(), writer);
		
		if (type == 1)
		{
			B.ValueScale vScale = axisImpl.getValueScaleImpl();
			
	        if (!vScale.isAutoMajorUnit())
	        {
	        	writer.write("<c:majorUnit val=\"" + vScale.getMajorUnit() + "\"/>");
	        }
	        
	        if (!vScale.isAutoMinorUnit())
	        {
	        	writer.write("<c:minorUnit val=\"" + vScale.getMinorUnit() + "\"/>");
	        }
	
	        // Display unit -1 writes a custom unit from displayUnitValue, and codes 1 to 9 write a
	        // built-in unit name. Zero writes nothing.
	        if (vScale.displayUnit != 0)
	        {
	            if (vScale.displayUnit == -1)
	            {
	            	writer.write("<c:dispUnits><c:custUnit val=\"" + vScale.displayUnitValue + "\" /></c:dispUnits>");
	            }
	            else
	            {
	            	String unit = getBuiltInUnit(vScale.displayUnit);  
	            	
	            	writer.write("<c:dispUnits><c:builtInUnit val=\"" + unit + "\" /></c:dispUnits>");
	            }
	
	        }
		}
		else
		{
			// Every non-value axis except series axes gets auto val="1". Category axes add
			// lblOffset unless it is -1. Date axes add the major unit and time unit when not
			// automatic. Category and series axes write both tick skips.
			if (type != 3)
				writer.write("<c:auto val=\"1\"/>");

			if (type == 0)
			{
				int offset = axisImpl.getSeriesScale().getOffset();
				if (offset != -1)
					writer.write("<c:lblOffset val=\"" + offset + "\"/>");
			}
			
			if (type == 2)
			{
				B.DateScale tScale = axisImpl.getTimeScaleImpl();
				if (!tScale.isAutoMajorUnit())
				{
					writer.write("<c:majorUnit val=\"" + tScale.getMajorUnitInterval()  + "\"></c:majorUnit>");
					writer.write("<c:majorTimeUnit val=\"" + getTimeUnit(tScale.getMajorUnitType()) + "\"></c:majorTimeUnit>");
				}
			}
			else
				if (type == 0 || type == 3)
				{
					SeriesScale sScale = axisImpl.getSeriesScale();
					writer.write("<c:tickLblSkip val=\"" + sScale.getTickLabelFrequency() + "\"/>");
					writer.write("<c:tickMarkSkip val=\"" + sScale.getTickFrequency() + "\"/>");
				}
		}
		
		writer.write("</" + tag + ">");
	}


	/**
	 * Maps display unit codes 1 to 9 from hundreds up to trillions. Other codes give null.
	 */
	private String getBuiltInUnit(int displayUnit)
	{
		switch (displayUnit)
		{
    		case 1:
    			return "hundreds";
    		case 2:
    			return "thousands";
    		case 3:
    			return "tenThousands";
    		case 4:
    			return "hundredThousands";
    		case 5:
    			return "millions";
    		case 6:
    			return "tenMillions";
    		case 7:
    			return "hundredMillions";
    		case 8:
    			return "billions";
    		case 9:
    			return "trillions";
    		default:
    			return null;
    	}	
	}


	/**
	 * Codes 0 to 4 all give days, 5 and 6 give months, and 7 gives years. Other codes give null.
	 */
	private String getTimeUnit(int type)
	{
		switch (type)
		{
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
				return "days";
				
			case 5:
			case 6:
				return "months";
				
			case 7:
				return "years";
				
			default:
				return null;
		}
	}


	/**
	 * A reversed axis is written as maxMin; otherwise minMax.
	 */
	private void writeOrientation(AxisScale timeUS, StringWriter writer)
	{
        writer.write("<c:orientation val=\"" + (timeUS.isReverseOrder() ? "maxMin" : "minMax") + "\"/>");
	}


	/**
	 * The log base is always 10. Bounds are written only when not automatic. An exception is
	 * printed, and any elements already written stay.
	 */
	private void writeValueScaling(B.ValueScale vs, StringWriter writer)
	{
		try
		{
			if (vs.isLogarithmic())
		        writer.write("<c:logBase val=\"10\"/>");

			writeOrientation(vs, writer);
		    if (!vs.isAutoMaximum())
			    writer.write("<c:max val=\"" + vs.getMaximum() + "\"/>");
		    if (!vs.isAutoMinimum())
			    writer.write("<c:min val=\"" + vs.getMinimum() + "\"/>");
			
		}
        catch(CellException ex)
        {
        	ex.printStackTrace();
        }
	}


	private void writeTimeScaling(B.DateScale tScale, StringWriter writer)
	{
		try
		{
			writeOrientation(tScale, writer); 
	
			if(!tScale.isAutoMaximum())
				writer.write("<c:max val=\"" + tScale.getMaximum() + "\"></c:max>");
			if(!tScale.isAutoMinimum())
				writer.write("<c:min val=\"" + tScale.getMinimum() + "\"></c:min>");
		}
        catch(CellException ex)
        {
        	ex.printStackTrace();
        }
	}


	private String getTickLabelPos(int position)
	{
		switch (position)
		{
    		case 0:		return "none";
    		case 1:		return "low";
    		case 2:		return "high";
    		case 3:		return "nextTo";
    		default:	return null;
    	}
	}


	private String getTickMark(int style)
	{
		switch (style)
		{
    		case 0 :	return "none";
    		case 1 :	return "in";
    		case 2 :	return "out";
    		case 3 :	return "cross";
    		default :	return null;
    	}
	}


	/**
	 * A Y axis is placed left or right (vertical) or bottom or top (horizontal), choosing the
	 * first of each pair for the primary group. X and Z axes use only the X axis's direction: l
	 * when vertical, else b, whatever the group.
	 */
	private String getAxPos(B.AxisGroup axes, int axis)
	{
		if(axis == AXIS_Y)
		{
			boolean b = axes.isPrimary();
			return axes.getYAxisImpl().isVertical() ? (b ? "l" : "r") : (b ? "b" : "t");
		}
		else
			return axes.getXAxisImpl().isVertical() ? "l" : "b";
	}


	/**
	 * Crossing settings come from the intersection axis's scale, not from the axis being written.
	 * An intersection axis of type 0 in a secondary group always crosses at max. Otherwise a named
	 * crossing is used if one exists, else crossesAt with the intersection value. crossBetween is
	 * added only when the intersection scale type is 0.
	 */
	private void writeCrosses(ChartAxis intersectionAxis, boolean primaryX, StringWriter writer) throws CellException
	{
		AxisScale scale = intersectionAxis.getScale();
		String crossStr = getCrossesValue(scale);
		if(intersectionAxis.getType() == AXIS_X - 1 && !primaryX)
			writer.write("<c:crosses val=\"max\"></c:crosses>");
		else if(crossStr != null)
			writer.write("<c:crosses val=\"" + crossStr + "\"></c:crosses>");
		else
			writer.write("<c:crossesAt val=\"" + scale.getIntersection()+ "\"></c:crossesAt>");
        
		if (scale.getType() == 0)
        {
			B.CategoryScale axis = intersectionAxis.getCategoryScaleImpl();
            writer.write("<c:crossBetween val=\"" + (axis.isCrossBetween() ? "between" : "midCat") + "\"></c:crossBetween>");
        }		

	}


	/**
	 * The order of checks is max, then min, then automatic zero. null tells writeCrosses to write
	 * an explicit crossesAt value.
	 */
	private String getCrossesValue(AxisScale scale)
	{
		if(scale.isCrossMax())
			return "max";
		else if(scale.m_bCrossMin)
			return "min";
		else if (scale.m_bAutoIntersection)
			return "autoZero";
			
		else 
			return null;
			
	}


	/**
	 * Wraps the text body in c:tx and c:rich, so the label's own text is stored with the chart.
	 */
	private void writeRichTitle(B.ChartText title, StringWriter writer)
	{
		writer.write("<c:tx>");
		
	    writer.write("<c:rich>");
	    writeTextBody(title, writer);
	    writer.write("</c:rich>");

	    writer.write("</c:tx>");
	}

    private void writeTxPr(B.ChartText label, StringWriter writer)
    {
        writer.write("<c:txPr>");
        
        writeTextBody(label, writer);

        writer.write("</c:txPr>");
    }


	/**
	 * Part of title, txPr of axis and data labels...
	 */
	private void writeTextBody(B.ChartText title, StringWriter writer)
	{
		// A new ChartTextWriter is created for every text body and given the book and this
		// serializer.
		ChartTextWriter serializer = new ChartTextWriter(book, this);
		serializer.writeTextContainer(title, writer);
		
	}


	/**
	 * Offers no clustered option, unlike the bar grouping: only standard, stacked or
	 * percentStacked.
	 */
	private void writeGrouping(ChartGroup plotGroup, StringWriter writer)
	{
		String val = "standard";
		if (plotGroup.isStacked())
			val = plotGroup.isPercent() ? "percentStacked" : "stacked";	
		
		writer.write("<c:grouping val=\"" + val + "\"/>");
	}


	/**
	 * The values treated as defaults are elevation 15, height ratio 100 and rotation 20. Each of
	 * these is written only when it differs from that default.
	 */
	private void writeView3D(B.View3D threed, StringWriter writer)
	{
		writer.write("<c:view3D>");
		
		// When isRightAngles is true, right-angle axes are written. Otherwise the perspective
		// distance is written, and depthPercent is written even at 100.
		boolean rightAngles = threed.isRightAngles();
		
		//WRITTEN ONLY IF THEY HOLD A NON-DEFAULT VALUE
		int val = threed.getElevation();
		if (val != 15)
			writer.write("<c:rotX val=\"" + val + "\"></c:rotX>");
		val = threed.getHeightRatio();
		if (val != 100)
			writer.write("<c:hPercent val=\"" + val + "\"></c:hPercent>");
		val = threed.getRotation();
		if (val != 20)
			writer.write("<c:rotY val=\"" + val + "\"></c:rotY>");
		val = threed.getDepthRatio();
		if (!rightAngles || val != 100)
			writer.write("<c:depthPercent val=\"" + val + "\"></c:depthPercent>");
		
		
		if (rightAngles)
			writer.write("<c:rAngAx val=\"1\"></c:rAngAx>");
		else
			writer.write("<c:perspective val=\"" + threed.getDistance() + "\"></c:perspective>");
		
		writer.write("</c:view3D>");		
	}


	/**
	 * Written only for visible 2D up-down bars. The gap width is always 150, followed by the up
	 * bars and then the down bars.
	 */
	private void writeUpDownBars(ChartGroup plotGroup, StringWriter writer)
	{
		if (plotGroup.do3Dimensional() || !plotGroup.isUpDownBarsVisible())
			return;
		
		
		writer.write("<c:upDownBars>");


		writer.write("<c:gapWidth val=\"150\"></c:gapWidth>");
		writeUpBars(plotGroup, writer);
		writeDownBars(plotGroup, writer);
		
		writer.write("</c:upDownBars>");
	}


	/**
	 * Callers must check isUpDownBarsVisible() first. The AssertionError is thrown explicitly, so
	 * it fires even when Java assertions are disabled.
	 */
	private void writeUpBars(ChartGroup plotGroup, StringWriter writer)
	{
		if (!plotGroup.isUpDownBarsVisible())
			throw new AssertionError();
		
		writer.write("<c:upBars>");
		
		writeSpPr(plotGroup.getStockUpBars(), writer);
		
		writer.write("</c:upBars>");
	}

	
	private void writeDownBars(ChartGroup plotGroup, StringWriter writer)
	{
		if (!plotGroup.isUpDownBarsVisible())
			throw new AssertionError();

		writer.write("<c:downBars>");
		
		writeSpPr(plotGroup.getStockDownBars(), writer);
		
		writer.write("</c:downBars>");
	}
}
