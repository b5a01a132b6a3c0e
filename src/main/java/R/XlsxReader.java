/*
 * Reads an .xlsx zip package into the workbook model held by the read context. Construct sets the
 * order: theme colors, then shared strings, then styles.xml (palette, number formats, fonts,
 * fills, borders, cell formats, differential formats), then workbook.xml with its relationships,
 * sheet list, external books, defined names and pivot caches, and finally each worksheet. The
 * theme, style, relationship and workbook parts are parsed into DOM trees through the shared
 * document field. Worksheets, shared strings and external books are pulled through a streaming
 * reader that reports names as Element4Sheet and Attribute4Sheet constants. Cells resolve their s
 * index against cellFormats and their shared-string index against sharedStrings, and rules resolve
 * dxfId against dxfs, so those lists must be filled before any sheet is read.
 */
package R;

import BI.Group;
import BI.StringParser;

import EI.Relationships;

import O.RichText;
import O.TextRuns;

import com.mirafen.CellException;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.zip.ZipEntry;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Holds the parse state of one package. It keeps the style lists, indexed by the ids used in
 * styles.xml, the shared string table, and the external book names by link number. It also keeps
 * the array formulas of the sheet being read. The constructor creates the lists once, and the
 * loaders only append to them.
 */
public class XlsxReader extends BookReader {
	// Document currently being parsed.
	private Document document = null;
	// the object that contains all of the data from the theme xml.
	private Theme theme = new Theme();

	// Index of the tab which is active when the workbook opens
	private int activeTab;

	/**
	 * Position in this list is the index a cell of type s stores as its value, which is the order
	 * of si elements in sharedStrings.xml. Entries without runs are BI.TextBuffer and the others
	 * are RichText; readSheetData tells them apart with instanceof.
	 */
	private ArrayList sharedStrings;// list of shared strings (BI.TextBuffer or RichText)
	/**
	 * Position is the fontId that cellXfs refer to. readCellFormat copies an entry through newFont
	 * rather than sharing it, and entry 0 also sets the workbook default font.
	 */
	private ArrayList fonts;// list of O.TextFont fonts
	/**
	 * Position is the fillId an xf refers to, filled in readFills in document order.
	 */
	private ArrayList fillData;// list of FillPatternData objects
	/**
	 * Position is the borderId an xf refers to. Each entry keeps per-side styles and colors in the
	 * slot order set by readBorders.
	 */
	private ArrayList borderData;// list of BordersData objects
	/**
	 * Position is the s index of cells and rows and the style index of col elements. readSheetData
	 * and readCols copy entries through newFormat instead of using them directly.
	 */
	private ArrayList cellFormats;// list of CellFormat cell formats
	/**
	 * Position is the dxfId of a cfRule element, so loadDxfs must run before any sheet is read.
	 */
	private ArrayList dxfs; // list of differential formats (DifferentialFormat)
	/**
	 * Keyed by the numFmtId text exactly as written, not by a parsed int, which is why
	 * readCellFormat looks codes up with the raw attribute string. The dxf numFmt entries go into
	 * the same map, but they are added after readCellFormats has already run.
	 */
	private HashMap numFormats; // format codes by numFmtId

	/**
	 * Maps the link numbers "1", "2" and so on to resolved external book names. It is set in
	 * readWorkbook before defined names are parsed, because replaceBookNumbers reads it while
	 * rewriting [n] prefixes.
	 */
	private Hashtable externalBookTargets;

	/**
	 * Created in readWorkbook just before the external references and pivot caches are read. It is
	 * then handed to every PivotTableReader, so tables see the caches loaded from workbook.xml.
	 */
	private V.PivotCacheReader pivotCaches;

	/**
	 * Indexed by column. Each slot holds the array formula whose range covers that column, so a
	 * cell inside the range with no f element of its own still gets the formula. It is replaced by
	 * an empty array at the start of each sheet and grown with makeNewArray.
	 */
	private ArrayFormulaInfo[] arrayFormulas;

	/**
	 * Set in readWorkbook to the number of sheet elements found in workbook.xml.
	 */
	int sheetCount;

	/**
	 * Only allocates the style and string tables; no part of the package is read until Construct
	 * runs.
	 */
	public XlsxReader(EI.ZipPackage zipPackage, ReadContext readTarget) {
		super(zipPackage, readTarget);
		this.sharedStrings = new ArrayList();
		this.fonts = new ArrayList();
		this.fillData = new ArrayList();
		this.borderData = new ArrayList();
		this.cellFormats = new ArrayList();
		this.dxfs = new ArrayList();
		this.numFormats = new HashMap();
	}

	/**
	 * The order matters. readColor needs the theme for theme attributes, readCellFormats looks
	 * fonts, fills and borders up by position, and cells need sharedStrings and cellFormats. So
	 * theme, strings and styles come before sheets. Any checked or unchecked failure leaves as an
	 * IllegalStateException wrapping the cause.
	 */
	@Override
	public void Construct() {
		try {
			// read the theme
			loadTheme();

			// load in the shared strings
			loadSharedStrings();

			// now load in the styles.xml and populate the style lists
			loadStyles();

			// read the workbook and its sheets
			loadSheets();

			// update external book references now that all sheet names
			// are loaded
			readTarget.bookImpl().checkSupBooks();

		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Only /xl/theme/theme1.xml is read. The color scheme goes into theme, then the whole theme
	 * element is serialized back to text and stored on the book. An exception from reading or
	 * parsing the part is caught and ignored, so the load continues without theme colors.
	 */
	private void loadTheme() {
		try {
			String partName = "/xl/theme/theme1.xml";

			document = EI.RawXmlReader .parseXML(zipPackage.GetPart(partName));
			Element documentElement = document.getDocumentElement();
			// create a theme object and store it away
			theme = new Theme();
			theme.readColorScheme(documentElement);

			StringWriter sw = new StringWriter();
			Transformer serializer;
			try {
				// A Transformer built without a stylesheet copies the DOM unchanged. A failure
				// here is printed and does not undo the color scheme already read.
				serializer = TransformerFactory.newInstance().newTransformer();
				Source source = new DOMSource(documentElement);
				Result result = new StreamResult(sw);
				serializer.transform(source, result);
				String content = sw.toString();
				readTarget.bookImpl().setThemeContent(content);
			} catch (Exception e) {
				e.printStackTrace();
			} 
		} catch (Exception e) {
			
		} finally {
			// Cleared even on failure, so no later loader sees the theme DOM.
			document = null;
		}
	}

	/**
	 * Returns whichever Theme object is current. Before Construct runs, this is the empty one
	 * created at field initialisation.
	 */
	@Override
	public Theme getTheme()
	{
		return this.theme;
	}
	
	/**
	 * <dxfs count="493"><dxf><font>... </font></dxf>..</dxfs>
	 * 
	 * @param styleSheet
	 * @throws CellException 
	 */
	private void loadDxfs(Element styleSheet) throws CellException {
		// Each dxf becomes one DifferentialFormat in document order, so a cfRule's dxfId is its
		// position in dxfs. Every format is bound to whatever sheet is current when styles load.
		Sheet sheet = readTarget.sheetImpl();
		Element dxfsNode = EI.RawXmlReader .getChildNodeByTagName(styleSheet, "dxfs");
		if (dxfsNode == null) {
			return;
		}

		EI.RawXmlReader .getAttribute(dxfsNode, "count");
		NodeList dl = EI.RawXmlReader .getChildNodesByTagName(dxfsNode, "dxf");

		// The loop runs over the dxf children actually found, not over the count attribute.
		int count = dl.getLength();
		for (int i = 0; i < count; i++) {
			Element node = (Element) dl.item(i);
			DifferentialFormat dxf = new DifferentialFormat(sheet);
			
			readDxf(node, dxf);
			dxfs.add(dxf);
		}
	}

	/**
	 * Sets an Is...Defined flag only for the parts present in the dxf, so a conditional format
	 * overrides only those properties and absent children leave the DifferentialFormat untouched.
	 * For b, i and strike, the presence of the element alone turns the property on; unlike
	 * readFont, no val attribute is consulted.
	 */
	private void readDxf(Element nodeElement, DifferentialFormat dxf) throws CellException {
		Element e = null;

		Element fontNode = EI.RawXmlReader .getChildNodeByTagName(nodeElement, "font");
		if (fontNode != null) {
			
			dxf.setIsFontDefined(true);

			// bold
			e = EI.RawXmlReader .getChildNodeByTagName(fontNode, "b");
			if (e != null) {
				dxf.setIsFontStyleDefined(true);
				dxf.setIsFontBoldDefined(true);
				dxf.setIsFontBold(true);
			}

			// italic
			e = EI.RawXmlReader .getChildNodeByTagName(fontNode, "i");
			if (e != null) {
				dxf.setIsFontStyleDefined(true);
				dxf.setIsFontItalicDefined(true);
				dxf.setIsFontItalic(true);
			}

			// underline
			e = EI.RawXmlReader .getChildNodeByTagName(fontNode, "u");
			if (e != null) {
				dxf.setIsFontUnderlineDefined(true);
				// Any u element gives underline value 1, whatever underline kind it names.
				dxf.setFontUnderline((short) 1);
			}

			// strikeout
			e = EI.RawXmlReader .getChildNodeByTagName(fontNode, "strike");
			if (e != null) {
				dxf.setIsFontStrikeoutDefined(true);
				dxf.setIsFontStrikeout(true);
			}

			// font color
			// <color theme="3" tint="0.39997558519241921" />
			e = EI.RawXmlReader .getChildNodeByTagName(fontNode, "color");
			if (e != null) {
				dxf.setIsFontColorDefined(true);
				try {
					// Only the palette index of the resolved color is kept for the font. The RGB
					// carried by the IndexedColor is not stored.
					dxf.setFontColor(readColor(e).getIndex());
				} catch (NumberFormatException ex) {}
			}
		}

		// fill
		// <fill><patternFill patternType="solid"><fgColor
		// theme="3" tint="0.79998168889431442" /><bgColor theme="0" /></patternFill></fill>
		e = EI.RawXmlReader .getChildNodeByTagName(nodeElement, "fill");
		if (e != null) {
			// patternFill pattern type=lightDown
			Element pN = EI.RawXmlReader .getChildNodeByTagName(e, "patternFill");
			if (pN != null) {

				dxf.setIsPatternDefined(true);
				dxf.setIsFillPatternDefined(true);

				// With no patternType the dxf is treated as solid, since 1 is the solid entry of
				// patternTypeIndex.
				String type = EI.RawXmlReader .getAttribute(pN, "patternType");
				if (type != null) {
					dxf.setFillPattern((byte) patternTypeIndex(type));
				} else {
					dxf.setFillPattern((byte) 1);
				}

				// FG color - <fgColor theme="3" tint="0.79998168889431442" />
				e = EI.RawXmlReader .getChildNodeByTagName(pN, "fgColor");
				if (e != null) try {
					
					dxf.setIsPatternFGDefined(true);
					dxf.setFGColor(readColor(e));

				} catch (NumberFormatException ex) {}

				// BG color - <bgColor theme="0" />
				e = EI.RawXmlReader .getChildNodeByTagName(pN, "bgColor");
				// For a solid pattern the bgColor is the visible color, so it is stored as the
				// foreground. Because it is read after fgColor, it replaces any fgColor just set.
				// Example: patternType="solid" with bgColor theme="0" sets FG to theme color 0.
				// With any other pattern it stays the background.
				if (e != null) try {
					if (dxf.getFillPattern() == 1) {// solid: set as fill
													// foreground
						dxf.setIsPatternFGDefined(true);
						dxf.setFGColor(readColor(e));
					} else {// set to BG
						dxf.setIsPatternBGDefined(true);
						dxf.setBGColor(readColor(e));
					}
				} catch (NumberFormatException ex) {}

			}

		}

		// border
		// <border><left style="thin">
		// <color auto="1" /></left><right /><top /><bottom /></border>
		e = EI.RawXmlReader .getChildNodeByTagName(nodeElement, "border");
		if (e != null) {

			dxf.setIsBorderDefined(true);

			// left
			// <left style="thin">
			// <color auto="1" /></left>
			Element nsNode = EI.RawXmlReader .getChildNodeByTagName(e, "left");
			if (nsNode != null) {
				dxf.setIsLeftBorderDefined(true);

				String tAtt = EI.RawXmlReader .getAttribute(nsNode, "style");
				// A side without a style attribute gets 0 from borderStyleIndex, the same as
				// style="none".
				int border = borderStyleIndex(tAtt);
				dxf.getBorder().m_nLeftStyle = (byte) border;

				// color
				Element colorNode = EI.RawXmlReader .getChildNodeByTagName(nsNode, "color");
				// A side with no color child keeps whatever color the DifferentialFormat already
				// had for it.
				if (colorNode != null) try {
					dxf.getBorder().m_nLeftColor = readColor(colorNode);
				} catch (NumberFormatException ex) {}
			}

			// right
			// <right style="thin">
			// <color auto="1" /></right>
			nsNode = EI.RawXmlReader .getChildNodeByTagName(e, "right");
			if (nsNode != null) {
				dxf.setIsRightBorderDefined(true);

				String tAtt = EI.RawXmlReader .getAttribute(nsNode, "style");
				int border = borderStyleIndex(tAtt);
				dxf.getBorder().m_nRightStyle = (byte) border;

				// color
				Element colorNode = EI.RawXmlReader .getChildNodeByTagName(nsNode, "color");
				if (colorNode != null) try {
					dxf.getBorder().m_nRightColor = readColor(colorNode);
				} catch (NumberFormatException ex) {}
			}

			// top
			// <top style="thin">
			// <color auto="1" /></top>
			nsNode = EI.RawXmlReader .getChildNodeByTagName(e, "top");
			if (nsNode != null) {
				dxf.setIsTopBorderDefined(true);

				String tAtt = EI.RawXmlReader .getAttribute(nsNode, "style");
				int border = borderStyleIndex(tAtt);
				dxf.getBorder().m_nTopStyle = (byte) border;

				// color
				Element colorNode = EI.RawXmlReader .getChildNodeByTagName(nsNode, "color");
				if (colorNode != null) try {
					dxf.getBorder().m_nTopColor = readColor(colorNode);
				} catch (NumberFormatException ex) {}
			}

			// bottom
			// <bottom style="thin">
			// <color auto="1" /></bottom>
			nsNode = EI.RawXmlReader .getChildNodeByTagName(e, "bottom");
			if (nsNode != null) {
				dxf.setIsBottomBorderDefined(true);

				String tAtt = EI.RawXmlReader .getAttribute(nsNode, "style");
				int border = borderStyleIndex(tAtt);
				dxf.getBorder().m_nBottomStyle = (byte) border;

				// color
				Element colorNode = EI.RawXmlReader .getChildNodeByTagName(nsNode, "color");
				if (colorNode != null) try {
					dxf.getBorder().m_nBottomColor = readColor(colorNode);
				} catch (NumberFormatException ex) {}
			}

		}

		// alignment
		// <alignment vertical="bottom" horizontal="left" indent="4"
		// wrapText="1" />
		e = EI.RawXmlReader .getChildNodeByTagName(nodeElement, "alignment");
		if (e != null) {
			dxf.setIsAlignDefined(true);

			// All alignment attributes are read before any is applied. Each applied one also sets
			// its own Is...Defined flag, so an unset attribute is not overridden by the rule.
			String vertical = EI.RawXmlReader .getAttribute(e, "vertical");
			String horizontal = EI.RawXmlReader .getAttribute(e, "horizontal");
			String indent = EI.RawXmlReader .getAttribute(e, "indent");
			String wrapText = EI.RawXmlReader .getAttribute(e, "wrapText");
			String shrinkToFit = EI.RawXmlReader .getAttribute(e, "shrinkToFit");
			String textRotation = EI.RawXmlReader .getAttribute(e, "textRotation");
			String readingOrder = EI.RawXmlReader .getAttribute(e, "readingOrder");
			// vertical
			if (vertical != null) {
				dxf.setIsVAlignDefined(true);

				// Vertical maps top 0, center 1, bottom 2, justify 3, distributed 4. An
				// unrecognised value still sets the defined flag but leaves the value as it was.
				if (vertical.equalsIgnoreCase("Top")) {
					dxf.setVAlignment(0);
				} else if (vertical.equalsIgnoreCase("Center")) {
					dxf.setVAlignment(1);
				} else if (vertical.equalsIgnoreCase("Bottom")) {
					dxf.setVAlignment(2);
				} else if (vertical.equalsIgnoreCase("justify")) {
					dxf.setVAlignment(3);
				} else if (vertical.equalsIgnoreCase("distributed")) {
					dxf.setVAlignment(4);
				}
			}

			// horizontal
			if (horizontal != null) {
				dxf.setIsHAlignDefined(true);

				if (horizontal.equalsIgnoreCase("General")) {
					dxf.setHAlignment(0);
				} else if (horizontal.equalsIgnoreCase("Left")) {
					dxf.setHAlignment(1);
				} else if (horizontal.equalsIgnoreCase("Center")) {
					dxf.setHAlignment(2);
				} else if (horizontal.equalsIgnoreCase("Right")) {
					dxf.setHAlignment(3);
				} else if (horizontal.equalsIgnoreCase("Fill")) {
					dxf.setHAlignment(4);
				} else if (horizontal.equalsIgnoreCase("Justify")) {
					dxf.setHAlignment(5);
				} else if (horizontal.equalsIgnoreCase("Across")
						|| horizontal.equalsIgnoreCase("centerContinuous")) {
					dxf.setHAlignment(6);
				} else if (horizontal.equalsIgnoreCase("distributed")) {
					dxf.setHAlignment(7);
				}
			}

			// wrap
			if (wrapText != null) {
				dxf.setIsWrapDefined(true);
				dxf.setIsWrap(true);
			}

			// rotation
			if (textRotation != null) {
				dxf.setIsRotateDefined(true);
				// The file angle goes through rotationValue. Example: textRotation="135" becomes
				// 90 - 135 = -45, and 255 becomes 91.
				dxf.setRotation(
						(short) rotationValue(Integer.parseInt(textRotation)));
			}

			// indent
			if (indent != null) {
				dxf.setIsIndentDefined(true);
				// A non-numeric indent, rotation or reading order throws NumberFormatException out
				// of readDxf. loadStyles catches it, so the remaining dxfs are not read.
				dxf.setIndent(Integer.parseInt(indent));
			}
			// readOrder
			if (readingOrder != null) {
				dxf.setIsReadingOrderDefined(true);
				dxf.setReadingOrder((short) Integer.parseInt(readingOrder));
			}
		}

		// <numFmt numFmtId="173" formatCode="&quot;$&quot;#,##0.00" />
		e = EI.RawXmlReader .getChildNodeByTagName(nodeElement, "numFmt");
		if (e != null) {
			dxf.setIsValueFormatDefined(true);
			String numFmtId = EI.RawXmlReader .getAttribute(e, "numFmtId");
			String formatCode = EI.RawXmlReader .getAttribute(e, "formatCode");
			// Shares numFormats with the numFmts section, so the same numFmtId from either place
			// maps to its latest formatCode.
			numFormats.put(numFmtId, formatCode);
			
			int nfi = -1;
			try
			{
				nfi = Integer.parseInt(numFmtId);
			}
			catch(Exception ex)
			{
				
			}
			
			// A numFmtId that does not parse as an int leaves nfi at -1, and the code is only
			// recorded in numFormats.
			if(nfi!=-1)
			{
				Book book = readTarget.bookImpl();
				// Every value format id from 0 to nfi is created when missing, so the book's table
				// has no gaps before getValueFormat(nfi) is called. Example: numFmtId 173 makes
				// sure ids 0 through 173 all exist, creating each missing one with
				// makeValueFormat(i, i, false).
				for(int i=0;i<=nfi;i++)
				{
					BI.ValueFormat valueFormat = book.getValueFormat(i);
					if(valueFormat==null)
					{
						book.makeValueFormat(i, i, false);
					}
				}
				
				BI.ValueFormat valueFormat =  readTarget.bookImpl().getValueFormat(nfi);
				
				// The formatCode is parsed into the book's value format at index nfi, replacing
				// what that id held, and the dxf refers to that same object.
				BI.LocaleInfo group = book.getGroup().getBasicLocaleInfo(1073741825);
				StringParser stringParser = new StringParser(book.getGroup(), new BI.TextBuffer(formatCode));
				valueFormat.parse(book.getGroup(), stringParser, null, group);
				dxf.setValueFormat(valueFormat);
			}
		}

	}

	// borderStyle index
	private static int borderStyleIndex(String borderStyle) {
		// Null and none both give 0. Matching lowercases the input against lowercase keys, so
		// mediumDashed and mediumdashed both give 8. A name not in the table gets null from the
		// map, and Integer.parseInt then throws NumberFormatException.
		if (borderStyle == null || borderStyle.equalsIgnoreCase("none"))
			return 0;
		HashMap borderDic = new HashMap();
		borderDic.put("none", "0");
		borderDic.put("thin", "1");
		borderDic.put("medium", "2");
		borderDic.put("dashed", "3");
		borderDic.put("dotted", "4");
		borderDic.put("thick", "5");
		borderDic.put("double", "6");
		borderDic.put("hair", "7");
		borderDic.put("mediumdashed", "8");
		borderDic.put("dashdot", "9");
		borderDic.put("mediumdashdot", "10");
		borderDic.put("dashdotdot", "11");
		borderDic.put("mediumdashdotdot", "12");
		borderDic.put("slantdashdot", "13");

		return Integer.parseInt((String) borderDic.get(borderStyle.toLowerCase()));
	}

	/*
	 * Loads the cell formats (cellXfs) into the cellFormats list
	 * 
	 * @param styles the styleSheet element
	 */
	private void readCellFormats(Element styles) throws CellException {
		// Reads cellXfs in document order, so position i in cellFormats is the s index that cells
		// use. Each xf starts from a new default format, and readCellFormat overwrites only what
		// the xf states.
		NodeList cellXfs = EI.RawXmlReader .getChildNodesByTagName(EI.RawXmlReader .getChildNodeByTagName(styles, "cellXfs"), "xf");
		Book book = readTarget.bookImpl();

		int len = cellXfs.getLength();

		for (int i = 0; i < len; i++) {
			Element e = (Element) cellXfs.item(i);
			CellFormat defaultFmt = new CellFormat();

			// 2 is Bottom in the vertical mapping used by readAlignment. An xf with no vertical
			// attribute is therefore bottom aligned.
			defaultFmt.m_eVAlignment = 2;

			// The defaults take the book's entry 0 font, value format and validation rule, so an
			// xf with no fontId or numFmtId falls back to them.
			defaultFmt.setFont(book.getFont(0));
			defaultFmt.setValueFormat(book.getValueFormat(0));
			defaultFmt.setValidationRule(book.getValidationRule(0));

			CellFormat fmt = readCellFormat(e, defaultFmt);
			cellFormats.add(fmt);
		}

	}

	/**
	 * Writes slot borderIndex of BorderStyle and BorderColorIndex. A missing style, or
	 * style="none", leaves the style slot unchanged, and readCellFormat skips any side whose style
	 * slot is 0.
	 */
	private void readBorderSide(Element side, BordersData borderData,
			int borderIndex) {
		String styleValue = EI.RawXmlReader .getAttribute(side, "style");
		if (styleValue != null && (!styleValue.equalsIgnoreCase("none")))// nonEmpty
		{
			int excelBord = borderStyleIndex(styleValue);
			borderData.BorderStyle[borderIndex] = excelBord;
		}

		// Find the border color
		Element colorNode = EI.RawXmlReader .getChildNodeByTagName(side, "color");
		if (colorNode != null) {
			// The color is stored even when the side has no style, so it only shows if a style is
			// set on the same slot.
			borderData.BorderColorIndex[borderIndex] = readColor(colorNode);
		}

	}

	/*
	 * Loads the border styles
	 * 
	 * @param styles the styleSheet element
	 */
	private void readBorders(Element styles) {
		// Position in borderData is the borderId an xf refers to. Each border element adds exactly
		// one entry, even when it has no sides.
		NodeList nodeList = EI.RawXmlReader .getChildNodesByTagName(EI.RawXmlReader .getChildNodeByTagName(styles, "borders"), "border");
		int borderCount = nodeList.getLength();
		Element node = null;

		// Find the styles for each border in turn
		for (int i = 0; i < borderCount; i++) {
			BordersData borderData = new BordersData();
			node = (Element) nodeList.item(i);

			// The slot order differs from the XML order: top is 0, bottom 1, left 2, right 3 and
			// diagonal 4. readCellFormat reads the same slots back.
			readBorderSide(EI.RawXmlReader .getChildNodeByTagName(node, "left"),
					borderData, 2);
			readBorderSide(EI.RawXmlReader .getChildNodeByTagName(node, "right"),
					borderData, 3);
			readBorderSide(EI.RawXmlReader .getChildNodeByTagName(node, "top"),
					borderData, 0);
			readBorderSide(EI.RawXmlReader .getChildNodeByTagName(node, "bottom"),
					borderData, 1);
			readBorderSide(EI.RawXmlReader .getChildNodeByTagName(node, "diagonal"),
					borderData, 4);

			// Add the border info to the border list
			this.borderData.add(borderData);
		}
	}

	/*
	 * Helper method to populate the fill list
	 * 
	 * @param styles the styleSheet element
	 */
	private void readFills(Element styles) {
		// Position in fillData is the fillId. When a fill carries both a patternFill and a
		// gradientFill, the gradient branch runs second and overwrites pattern and colors.
		NodeList nodeList = EI.RawXmlReader .getChildNodesByTagName(EI.RawXmlReader .getChildNodeByTagName(styles, "fills"), "fill");
		int fillCount = nodeList.getLength();
		// Find the styles for each fill in turn
		for (int i = 0; i < fillCount; i++) {
			FillPatternData fillData = new FillPatternData();
			Element node = (Element) nodeList.item(i);

			// A fill with neither child keeps the initial FillPatternData values and still takes
			// its slot, so the ids of later fills stay aligned.
			Element pattern = EI.RawXmlReader .getChildNodeByTagName(node, "patternFill");

			if (pattern != null) {
				// PatternType
				fillData.pattern = patternTypeIndex(EI.RawXmlReader .getAttribute(pattern,
						"patternType"));

				// foregound color - fgColor
				Element colorNode = EI.RawXmlReader .getChildNodeByTagName(pattern, "fgColor");
				if (colorNode != null) try {
					fillData.foreground = readColor(colorNode);
				} catch (NumberFormatException e) {}

				// background color -bgColor
				Element bcolorNode = EI.RawXmlReader .getChildNodeByTagName(pattern, "bgColor");
				if (bcolorNode != null) try {
					fillData.background = readColor(bcolorNode);
				} catch (NumberFormatException e) {
				

				}

			}
			Element gfill = EI.RawXmlReader .getChildNodeByTagName(node, "gradientFill");
			if (gfill != null) {
				String gradientStyle = EI.RawXmlReader .getAttribute(gfill, "type");

				// Collects one color per stop in document order; foreground and background later
				// take the first two.
				ArrayList GradientcolorArray = new ArrayList();
				NodeList GradientStopNodes = EI.RawXmlReader .getChildNodesByTagName(gfill,
						"stop");
				for (int j = 0; j < GradientStopNodes.getLength(); j++) {
					Element GradientStop = (Element) GradientStopNodes.item(j);
					Element colNode = EI.RawXmlReader .getChildNodeByTagName(GradientStop,
							"color");
					GradientcolorArray.add(readColor(colNode));
				}

				// For a path gradient the four edges, each 0 when absent, choose style and
				// variant. All 0.5 gives From_Center with variant 1; all 1 gives From_Corner 4;
				// top and bottom 1 give From_Corner 3; left and right 1 give From_Corner 2; all 0
				// gives From_Corner 1. Example: top=1 bottom=1 left=0 right=0 gives From_Corner 3.
				// Other combinations leave both fields unset.
				if (gradientStyle != null
						&& gradientStyle.equalsIgnoreCase("path")) {

					double top = 0;
					if (EI.RawXmlReader .hasAttribute(gfill, "top"))
						top = EI.RawXmlReader .getAttributeAsDouble(gfill, "top");

					double bottom = 0;
					if (EI.RawXmlReader .hasAttribute(gfill, "bottom"))
						bottom = EI.RawXmlReader .getAttributeAsDouble(gfill, "bottom");

					double left = 0;
					if (EI.RawXmlReader .hasAttribute(gfill, "left"))
						left = EI.RawXmlReader .getAttributeAsDouble(gfill, "left");

					double right = 0;
					if (EI.RawXmlReader .hasAttribute(gfill, "right"))
						right = EI.RawXmlReader .getAttributeAsDouble(gfill, "right");

					// The all-equal tests come before the two-edge tests, so all four edges at 1
					// gives variant 4 rather than 3.
					if (top == 0.5 && bottom == 0.5 && left == 0.5
							&& right == 0.5) {
						fillData.GradientStyle = StringToExcelGradientStyle(
								"From_Center");
						fillData.GradientVariant = 1;
					} else if (top == 1 && bottom == 1 && left == 1
							&& right == 1) {
						fillData.GradientStyle = StringToExcelGradientStyle(
								"From_Corner");
						fillData.GradientVariant = 4;
					} else if (top == 1 && bottom == 1) {
						fillData.GradientStyle = StringToExcelGradientStyle(
								"From_Corner");
						fillData.GradientVariant = 3;
					} else if (left == 1 && right == 1) {
						fillData.GradientStyle = StringToExcelGradientStyle(
								"From_Corner");
						fillData.GradientVariant = 2;
					} else if (top == 0 && bottom == 0 && left == 0
							&& right == 0) {
						fillData.GradientStyle = StringToExcelGradientStyle(
								"From_Corner");
						fillData.GradientVariant = 1;
					}

				} else {
					if (EI.RawXmlReader .hasAttribute(gfill, "degree")) {
						double degree = EI.RawXmlReader .getAttributeAsDouble(gfill, "degree");

						// For a linear gradient with three stops the variant is 3 and the degree
						// picks the style: 90, 135, 0 or 45. Any other degree leaves the style
						// unset. A gradient without a degree attribute sets neither field.
						if (GradientcolorArray.size() == 3) {
							fillData.GradientVariant = 3;

							// three gradient stops
							if (degree == 90)
								fillData.GradientStyle = StringToExcelGradientStyle(
										"Horizontal");
							if (degree == 135)
								fillData.GradientStyle = StringToExcelGradientStyle(
										"Diagonl_Down");
							if (degree == 0)
								fillData.GradientStyle = StringToExcelGradientStyle(
										"Vertical");
							if (degree == 45)
								fillData.GradientStyle = StringToExcelGradientStyle(
										"Diagonl_Up");

						} else {
							// A linear gradient with other than three stops has its style and
							// variant chosen by SetGradientStyleVariant from the degree.
							SetGradientStyleVariant(fillData, degree);
						}

					}

				}
				// Every gradientFill ends with pattern 51 and takes its colors from its first two
				// stops, replacing anything its patternFill set. With fewer than two stops, get(1)
				// throws IndexOutOfBoundsException, which loadStyles catches.
				fillData.foreground=(O.IndexedColor) GradientcolorArray.get(0);
				fillData.background=(O.IndexedColor)GradientcolorArray.get(1);
				fillData.pattern = 51;
				
				
			}
			
			// Add the fill to the fill list
			this.fillData.add(fillData);
		}
	}

	// Resolves a color element from its indexed, rgb, theme and tint attributes.
	O.IndexedColor readColor(Element nodeColor) {
		// Attributes take precedence in this order. indexed returns at once through fixClr.
		// Otherwise rgb and then theme each set compColor and the nearest palette index, so theme
		// wins over rgb. tint then adjusts whichever RGB was found, or the palette RGB at
		// colorIndex when neither gave one. Example: theme="3" tint="0.4" tints theme color 3 with
		// ConvertColorByTint and returns that RGB with its nearest palette index.
		String themeAtt = EI.RawXmlReader .getAttribute(nodeColor, "theme");
		String indexedAtt = EI.RawXmlReader .getAttribute(nodeColor, "indexed");
		String rgbAtt = EI.RawXmlReader .getAttribute(nodeColor, "rgb");
		String tintAtt = EI.RawXmlReader .getAttribute(nodeColor, "tint");

		int colorIndex = 0;// default palette index
		try {

			if (indexedAtt != null) {
				int hex = Integer.parseInt(indexedAtt);
				colorIndex = fixClr(hex, 0);

				return new O.IndexedColor(colorIndex);
			}

			int compColor = -1;// default skip rgb color setting

			// rgb color
			if (rgbAtt != null) {
				// rgb is an ARGB hex string. Parsing through long and then casting keeps all 32
				// bits, so FF000000 becomes a negative int instead of overflowing
				// Integer.parseInt.
				compColor = (int) Long.parseLong(rgbAtt, 16);

				// find nearest index
				colorIndex = readTarget.getBook().getPalette().getNearestPaletteIndex(compColor, 8);

			}

			// theme
			if (themeAtt != null) {
				// theme refers to an entry of the color scheme read in loadTheme. An index the
				// Theme cannot resolve is handled by getThemeColor.
				int themeIndex = Integer.parseInt(themeAtt);

				compColor = theme.getThemeColor(themeIndex).getRGB();

				// find nearest index
				colorIndex = readTarget.getBook().getPalette().getNearestPaletteIndex(compColor, 8);

			}

			// tint
			if (tintAtt != null) {
				
				double tint = Double.parseDouble(tintAtt);//like 0.6
				double tintPercent = 1 - tint;
				
				readTarget.getBook().getPalette().getRed(colorIndex);
				readTarget.getBook().getPalette().getGreen(colorIndex);
				readTarget.getBook().getPalette().getBlue(colorIndex);
				int rgb = readTarget.getBook().getPalette().getRGB(colorIndex);
				// When rgb or theme supplied a color, that color is tinted; otherwise the tint
				// applies to the palette entry reached so far, index 0 by default.
				if (compColor != -1) {
					rgb = compColor;
				}
				Color c = new Color(rgb);
				
				rgb = ConvertColorByTint(c, tint).getRGB();
				
				// find nearest index
				colorIndex = readTarget.getBook().getPalette().getNearestPaletteIndex(rgb, 8);

				return new O.IndexedColor(rgb, colorIndex);

			}

			// With no tint, a color that had neither rgb nor theme returns RGB -1 with palette
			// index 0.
			return new O.IndexedColor(compColor, colorIndex);

		} catch (NumberFormatException e) {
			// A malformed number is printed, and the method falls back to the palette index
			// reached before the failure.
			e.printStackTrace();
		}
		
		return new O.IndexedColor(colorIndex);

	}

	/*
	 * Helper method to populate the fonts list
	 * 
	 * @param styles the styleSheet element
	 */
	private void readFonts(Element styles) {
		// Each font starts as Arial, so a font element without a name child still has a name.
		// Position in fonts is the fontId.
		Element fontsNode = EI.RawXmlReader .getChildNodeByTagName(styles, "fonts");
		NodeList nodeList = EI.RawXmlReader .getChildNodesByTagName(fontsNode, "font");
		// Find the styles for each font in turn
		int fontCount = nodeList.getLength();
		for (int i = 0; i < fontCount; i++) {
			Element node = (Element) nodeList.item(i);
			O.TextFont font = new O.TextFont((Group) null);
			font.m_name = "Arial";

			readFont(node, font);
			fonts.add(font);
		}
		// Only entry 0 feeds the workbook default font name and height.
		if (fonts.size() >= 1) {
			// the first font is used as the workbook default font
			O.TextFont defaultFont = (O.TextFont) fonts.get(0);

			readTarget.setDefaultFont(defaultFont.m_name, defaultFont.m_nHeight);
		}
	}

	@Override
	protected void readFont(Element node, O.TextFont font) {
		if (node == null) {
			return;
		}

		Element bn = EI.RawXmlReader .getChildNodeByTagName(node, "b");
		if (bn != null) {
			boolean bold = true;
			if (EI.RawXmlReader .hasAttribute(bn, "val")) {
				bold = EI.RawXmlReader .getAttributeAsBoolean(bn, "val");
			}

			font.m_bBold = bold;
		}

		Element in = EI.RawXmlReader .getChildNodeByTagName(node, "i");
		if (in != null) {
			boolean italic = true;
			if (EI.RawXmlReader .hasAttribute(in, "val")) {
				italic = EI.RawXmlReader .getAttributeAsBoolean(in, "val");
			}

			font.m_bItalic = italic;
		}

		Element un = EI.RawXmlReader .getChildNodeByTagName(node, "u");
		if (un != null) {
			boolean underline = true;
			if (EI.RawXmlReader .hasAttribute(un, "val")) {
				String val = EI.RawXmlReader .getAttribute(un, "val");
				// Any u val other than none, such as single or double, is stored as plain
				// underline on.
				underline = val == null || !val.equalsIgnoreCase("none");
			}

			font.m_bUnderline = underline;
		}

		Element sn = EI.RawXmlReader .getChildNodeByTagName(node, "strike");
		if (sn != null) {
			boolean strikeout = true;
			if (EI.RawXmlReader .hasAttribute(sn, "val")) {
				strikeout = EI.RawXmlReader .getAttributeAsBoolean(sn, "val");
			}

			font.m_bStrikeout = strikeout;
		}

		Element shn = EI.RawXmlReader .getChildNodeByTagName(node, "shadow");
		if (shn != null) {
			font.m_bShadow = true;
		}

		Element se = EI.RawXmlReader .getChildNodeByTagName(node, "sz");
		if (se != null) {
			String val = EI.RawXmlReader .getAttribute(se, "val");
			try {
				double heightInPoints = Double.parseDouble(val);

				// sz is in points and heights are stored in twentieths, so sz val="11" becomes
				// 220.
				int size = (int) (heightInPoints * 20.0);
				font.m_nHeight = size;
			} catch (NumberFormatException e) {}
		} else {
			// Only a missing sz element sets the 10 point height; an unparsable sz leaves the
			// height as it was.
			font.m_nHeight = 200;// 200 twips (10 points)
		}

		Element nameNode = EI.RawXmlReader .getChildNodeByTagName(node, "name");
		if (nameNode != null) {
			font.m_name = EI.RawXmlReader .getAttribute(nameNode, "val");
		}

		Element rFontNode = EI.RawXmlReader .getChildNodeByTagName(node, "rFont");
		if (rFontNode != null) {
			// rFont is read after name, so when both are present rFont wins.
			font.m_name = EI.RawXmlReader .getAttribute(rFontNode, "val");
		}

		Element charNode = EI.RawXmlReader .getChildNodeByTagName(node, "charset");
		if (charNode != null) {
			String charSet = EI.RawXmlReader .getAttribute(charNode, "val");
			try {
				font.m_iCharSet = Integer.parseInt(charSet);
			} catch (NumberFormatException e) {}
		}

		Element fontColor = EI.RawXmlReader .getChildNodeByTagName(node, "color");
		if (fontColor != null) {
			try {
				O.IndexedColor c = readColor(fontColor);
				font.setColor(c);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}

	}

	/*
	 * Helper method to set the custom color palette.
	 * 
	 * @param styles the styleSheet element
	 */
	private void readIndexedColors(Element styles) {
		// Each rgbColor overwrites palette entry i, its position in indexedColors. loadStyles runs
		// this first, so every later nearest-index lookup uses the file's palette.
		Element e = EI.RawXmlReader .getChildNodeByTagName(styles, "colors");
		if (e == null)
			return;
		e = EI.RawXmlReader .getChildNodeByTagName(e, "indexedColors");
		if (e == null)
			return;
		NodeList nodeList = EI.RawXmlReader .getChildNodesByTagName(e, "rgbColor");
		int count = nodeList.getLength();
		// Add each of the colors in turn to the palette
		for (int i = 0; i < count; i++) {
			Element node = (Element) nodeList.item(i);
			String hexNum = EI.RawXmlReader .getAttribute(node, "rgb");
			if (hexNum != null) {
				// Parsed through long like readColor, so the high alpha byte does not overflow.
				int rgbVal = (int) Long.parseLong(hexNum, 16);
				readTarget.getBook().getPalette().setRGB(i, rgbVal);
			}
		}

	}

	/*
	 * Loads the number formats into the book's value formats
	 * 
	 * @param styles the styleSheet element
	 */
	private void readNumFormats(Element styles) {
		// Records each custom format in numFormats and also parses it into the book's value format
		// at that id. Missing lower ids are created first, as in readDxf. Unlike readDxf, the
		// parsed format is not attached to any style here; readCellFormat finds it later through
		// numFormats.
		Element e = EI.RawXmlReader .getChildNodeByTagName(styles, "numFmts");
		if (e == null)
			return;
		NodeList nodeList = EI.RawXmlReader .getChildNodesByTagName(e, "numFmt");
		e = null;
		int formatCount = nodeList.getLength();
		for (int i = 0; i < formatCount; i++) {
			e = (Element) nodeList.item(i);
			String formatID = EI.RawXmlReader .getAttribute(e, "numFmtId");
			String formatCode = EI.RawXmlReader .getAttribute(e, "formatCode");

			// numFormats keeps the formatCode under its raw text id, so readCellFormat finds it
			// with the numFmtId text of an xf.
			numFormats.put(formatID, formatCode);
			
			int nfi = -1;
			try
			{
				nfi = Integer.parseInt(formatID);
			}
			catch(Exception ex)
			{
				
			}
			
			if(nfi!=-1)
			{
				Book book = readTarget.bookImpl();
				for(int it=0;it<=nfi;it++)
				{
					BI.ValueFormat valueFormat = book.getValueFormat(it);
					if(valueFormat==null)
					{
						book.makeValueFormat(it, it, false);
					}
				}
				
				BI.ValueFormat valueFormat =  readTarget.bookImpl().getValueFormat(nfi);
				
				BI.LocaleInfo group1 = book.getGroup().getBasicLocaleInfo(1073741825);
				StringParser stringParser = new StringParser(book.getGroup(), new BI.TextBuffer(formatCode));
				valueFormat.parse(book.getGroup(), stringParser, null, group1);
			}
			
		}
	}

	/*
	 * Reads the relationship list from the workbook.xml.rels file. The
	 * resulting Hashtable maps the relationship ids of the worksheet,
	 * chartsheet, external link and pivot cache relationships to their
	 * targets. A vbaProject relationship is stored as the book's macro item.
	 * 
	 * @return rels a Hashtable of the relationships from the workbook.xml.rels
	 *         file
	 */
	private Hashtable readWorkbookRels() {
		// Only worksheet, chartsheet, externalLink and pivotCacheDefinition relationships go into
		// the table, keyed by Id. readWorkbook, readExternalReferences and readPivotCaches look
		// their targets up by r:id.
		Hashtable rels = new Hashtable();
		
		Book book = readTarget.bookImpl();
		//try to read Macro data defined in workbook.xml.rels
		book.setMacroZipItem(null);

		try {
			// create a reader to read the workbook.xml.rels file part
			String partName = "/xl/_rels/workbook.xml.rels";
			document = EI.RawXmlReader .parseXML(zipPackage.GetPart(partName));

			// find the relationship list node and pull out the id values
			NodeList relationList = EI.RawXmlReader .getChildNodesByTagName(document.getDocumentElement(), "Relationship");
			int relationCount = relationList.getLength();
			for (int i = 0; i < relationCount; i++) {
				Element node = (Element) relationList.item(i);

				String relType = EI.RawXmlReader .getAttribute(node, "Type");

				// Relationship types are compared without regard to case against the full type
				// URI.
				if (!relType
						.equalsIgnoreCase(
								"http://schemas.openxmlformats.org/officeDocument/2006/relationships/worksheet")
						&& !relType
								.equalsIgnoreCase(
										"http://schemas.openxmlformats.org/officeDocument/2006/relationships/chartsheet")
						&& !relType
								.equalsIgnoreCase(
										"http://schemas.openxmlformats.org/officeDocument/2006/relationships/externalLink")
						&& !relType
								.equalsIgnoreCase(
										"http://schemas.openxmlformats.org/officeDocument/2006/relationships/pivotCacheDefinition")) {
					
					if (relType.equalsIgnoreCase(
							"http://schemas.microsoft.com/office/2006/relationships/vbaProject")){
						EI.RawXmlReader .getAttribute(node, "Id");
						String targetPath = EI.RawXmlReader .getAttribute(node, "Target");
						//for workbook, it is /xl/
						if(!targetPath.startsWith("/xl/"))
						{
							targetPath = "/xl/"+targetPath;
						}
						
						ZipEntry ze = zipPackage.GetZipEntry(targetPath);
						
						InputStream in = zipPackage.GetPart(targetPath);
						// The buffer is sized from available(). The loop keeps reading because one
						// read may return fewer bytes than asked, and it stops once read returns 0
						// (buffer full) or -1 (end of stream).
						int len = in.available();
						byte[] data = new byte[len];
						
						int offset = 0;
					    int count;
					    while ((count = in.read(data, offset, len - offset)) > 0) {
					        offset += count;
					    }
					    
					    String entryName = ze.getName();
					    // The zip entry name and the bytes read are kept together as the book's
					    // macro item.
					    book.setMacroZipItem(new ZipArchiveItem(entryName, data));
					}
				
		            continue;// other relationship types are not kept
				}

				// get the id and save it in the relationship list
				String id = EI.RawXmlReader .getAttribute(node, "Id");
				// the target path, like worksheets/sheet1.xml
				String loationPath = EI.RawXmlReader .getAttribute(node, "Target");
				// The target is stored as written, relative to /xl/, and callers add the prefix
				// themselves.
				EI.Relationship relation = new EI.Relationship(loationPath, relType);
				rels.put(id, relation);//each sheet, each external link, each pivot cache
			}
		}

		catch (Exception ex) {
			// A failure is printed, and the relationships added before it are still returned.
			ex.printStackTrace();
		} finally {
			document = null;
		}

		return rels;
	}

	/*
	 * Reads a relationships part.
	 * 
	 * @param filename The name of the part to be loaded. @return Returns a
	 * relationships object containing the data from the requested
	 * relationship file.
	 */
	private Relationships readRelationships(String filename) {
		// Unlike readWorkbookRels, this keeps every relationship of any type. It returns null only
		// when parseXML gives no document. On an exception it prints it and returns the object
		// filled so far.
		Relationships relationships = new Relationships();

		try {
			document = EI.RawXmlReader .parseXML(zipPackage.GetPart(filename));
			if(document == null)
			{
				return null;
			}
			NodeList relationList = EI.RawXmlReader .getChildNodesByTagName(document.getDocumentElement(), "Relationship");
			int relationCount = relationList.getLength();
			// Traverse the relationship list and add all the data to the
			// relationship list
			for (int i = 0; i < relationCount; i++) {
				Element el = (Element) relationList.item(i);// look for <Relationship>
				String type = EI.RawXmlReader .getAttribute(el, "Type");
				String id = EI.RawXmlReader .getAttribute(el, "Id");
				String target = EI.RawXmlReader .getAttribute(el, "Target");
				
				EI.Relationship rel = new EI.Relationship(target, type);
				relationships.Add(id, rel);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			document = null;
		}

		return relationships;
	}

	/**
	 * Reads workbook.xml in a fixed order: sheet list, book view, sheet names and states, code
	 * name, protection, external references, defined names and pivot caches. External references
	 * come before defined names, because replaceBookNumbers needs externalBookTargets to rewrite
	 * [n] in name formulas. It returns the part paths of the sheets in document order, and
	 * loadSheets reads path i into sheet i.
	 */
	private String[] readWorkbook(Hashtable rels) {
		// The per-sheet arrays are sized by the number of kept relationships, and each sheet
		// element uses the entry of its own r:id.
		int count = 0;

		int arrLength = rels.size();
		String sheetName[] = new String[arrLength];
		String fileNames[] = new String[arrLength];
		int[] hiddenStates = new int[arrLength];// record the corresponding
												// file's sheet state
		int[] chartStates = new int[arrLength];

		int activeSheet = 0;

		try {

			String partLongName = "/xl/workbook.xml";// the part path to work
														// book xml

			document = EI.RawXmlReader .parseXML(zipPackage.GetPart(partLongName));

			// now parse out the sheets
			NodeList sheetsNodeList = null;

			Element sheetsElement = document.getDocumentElement();

			// handle each worksheet
			EI.Relationship relationSheet;
			String sheetNodeName = "sheets";// call sheets
			Element sheetsNode = EI.RawXmlReader .getChildNodeByTagName(sheetsElement, sheetNodeName);

			sheetsNodeList = EI.RawXmlReader .getChildNodesByTagName(sheetsNode, "sheet");
			int sheetCount = sheetsNodeList.getLength();

			// Parse out the sheets
			for (int i = 0; i < sheetCount; i++) {
				Element e = (Element) sheetsNodeList.item(i);

				// Find the name of the sheet
				String nm = EI.RawXmlReader .getAttribute(e, "name");
				String state = EI.RawXmlReader .getAttribute(e, "state");
				// get the sheet Id
				String sheetValue = EI.RawXmlReader .getAttribute(e, "sheetId");
				int sheetIndex = Integer.parseInt(sheetValue) - 1;

				// get the sheet r:Id
				String idValue = EI.RawXmlReader .getAttribute(e, "r:id");

				hiddenStates[i] = sheetStateIndex(state);

				sheetName[i] = nm;

				// match by ID to get the location of the part file
				relationSheet = (EI.Relationship) rels.get(idValue);
				// Targets are relative to /xl/, so worksheets/sheet1.xml becomes
				// /xl/worksheets/sheet1.xml.
				fileNames[i] = "/xl/" + relationSheet.getTarget();

				// A chartsheet relationship marks the slot, so the sheet created for it gets
				// initChartSheet below.
				if(relationSheet.getType().equalsIgnoreCase("http://schemas.openxmlformats.org/officeDocument/2006/relationships/chartsheet"))
				{
					chartStates[i] = 1;
				}
				count++;
			}

			// Reset here so that a workbook without bookViews opens on the first sheet.
			activeTab = 0;

			// Get the book view info (activeTab, first sheet, window)
			String bookViewNodeName = "bookViews";
			Element bookViewNode = EI.RawXmlReader .getChildNodeByTagName(sheetsElement, bookViewNodeName);
			
			if(bookViewNode != null)
			{
				Element viewNode = EI.RawXmlReader .getChildNodeByTagName(bookViewNode, "workbookView");
				if(viewNode!=null)
				{
					activeTab = 0;
					int firsSheet = 0;
					int xWindow = 0, yWindow = 0, windowWidth = 100, windowHeight = 100;
					int tabRatio = 600;
					boolean showSheetTabs = true;
					boolean minimized = false;
					
					if(EI.RawXmlReader .hasAttribute(viewNode, "activeTab"))
					{
						activeTab = EI.RawXmlReader .getAttributeAsInt(viewNode, "activeTab");
					}
					if(EI.RawXmlReader .hasAttribute(viewNode, "firstSheet"))
					{
						firsSheet = EI.RawXmlReader .getAttributeAsInt(viewNode, "firstSheet");
					}
					if(EI.RawXmlReader .hasAttribute(viewNode, "minimized"))
					{
						minimized = EI.RawXmlReader .getAttributeAsBoolean(viewNode, "minimized");
					}
					if(EI.RawXmlReader .hasAttribute(viewNode, "showSheetTabs"))
					{
						showSheetTabs = EI.RawXmlReader .getAttributeAsBoolean(viewNode, "showSheetTabs");
					}
					if(EI.RawXmlReader .hasAttribute(viewNode, "tabRatio"))
					{
						tabRatio = EI.RawXmlReader .getAttributeAsInt(viewNode, "tabRatio");
					}
					if(EI.RawXmlReader .hasAttribute(viewNode, "windowHeight"))
					{
						windowHeight = EI.RawXmlReader .getAttributeAsInt(viewNode, "windowHeight");
					}
					if(EI.RawXmlReader .hasAttribute(viewNode, "windowWidth"))
					{
						windowWidth = EI.RawXmlReader .getAttributeAsInt(viewNode, "windowWidth");
					}
					if(EI.RawXmlReader .hasAttribute(viewNode, "xWindow"))
					{
						xWindow = EI.RawXmlReader .getAttributeAsInt(viewNode, "xWindow");
					}
					if(EI.RawXmlReader .hasAttribute(viewNode, "yWindow"))
					{
						yWindow = EI.RawXmlReader .getAttributeAsInt(viewNode, "yWindow");
					}
					
					// The window is passed as corners, so xWindow=240 with windowWidth=15000 gives
					// a right edge of 15240. tabRatio is stored in thousandths, so 600 becomes
					// 0.6.
					readTarget.getBookViewInfo().init(xWindow, yWindow, xWindow+windowWidth, yWindow+windowHeight, activeTab, firsSheet, tabRatio/1000.0, 
							false, minimized, showSheetTabs?(short)1:(short)0);
					
				}
				
			}
			
			// make a sheet array
			this.sheetCount = count;
			String[] sheets = new String[count];

			// make the correct # of sheets and initialize the sheets
			readTarget.setNumSheets(count);

			// Sheet j of the book takes the name, state and chart flag of the j-th sheet element,
			// so book order follows workbook.xml, not sheetId.
			for (int j = 0; j < count; j++) {
				Sheet s = readTarget.bookImpl().getSheetImpl(j);
				boolean isUseCount = false;
				boolean toUpper = false;
				s.setNameFromFile(sheetName[j], isUseCount, toUpper);
				s.setHiddenState((short)hiddenStates[j]);
				// copy file name to array
				sheets[j] = fileNames[j];
				if(chartStates[j] == 1)
				{
					s.initChartSheet();
				}
			}
			
			// Sheet 0 becomes current here; loadSheets later switches to each sheet in turn and
			// finally to activeTab.
			readTarget.setSheet(activeSheet);

			// Get the workbook properties and protection
			Book book = readTarget.bookImpl();
      		
			// Only codeName is taken from workbookPr.
			Element workbookPr = EI.RawXmlReader .getChildNodeByTagName(sheetsElement, "workbookPr");
	      	if(workbookPr != null&&EI.RawXmlReader .hasAttribute(workbookPr, "codeName"))
	      	{
	      		String val = EI.RawXmlReader .getAttribute(workbookPr, "codeName");
	      		book.setCodeName(val);
	      	}
	      	
	      	
			String protectionNodeName = "workbookProtection";
			Element protectionNode = EI.RawXmlReader .getChildNodeByTagName(sheetsElement, protectionNodeName);
			if (protectionNode != null) {

				boolean structureLocked = false;// no edit for sheets
				boolean windowsLocked = false;// no edit for Windows
				boolean hasSecurity =false;
				
				if(EI.RawXmlReader .hasAttribute(protectionNode, "lockStructure"))
				{
					structureLocked = EI.RawXmlReader .getAttributeAsBoolean(protectionNode, "lockStructure");
				}
				
				if(EI.RawXmlReader .hasAttribute(protectionNode, "lockWindows"))
				{
					windowsLocked = EI.RawXmlReader .getAttributeAsBoolean(protectionNode, "lockWindows");
				}
				if(EI.RawXmlReader .hasAttribute(protectionNode, "workbookPassword"))
				{
					String strPW = EI.RawXmlReader .getAttribute(protectionNode, "workbookPassword");
					// the password hash is parsed but not applied
					int hex = (int) Long.parseLong(strPW, 16);//hexadecimal Base 16
				}
				
				// Protection is applied only when structure or windows are locked. The password
				// attribute alone does not set it.
				if(structureLocked || windowsLocked)
				{
					hasSecurity = true;
				}
				if(hasSecurity)
				{
					// Integer.MIN_VALUE stands for lockStructure and 1073741824 for lockWindows;
					// both bits are set when both are locked.
					int masks = (structureLocked?Integer.MIN_VALUE:0)|(windowsLocked?1073741824:0);
					book.setProtection(true, null, masks);
				}
			}
			
			// Created before the external references and names, so it exists when readPivotCaches
			// fills it.
			pivotCaches = new V.PivotCacheReader(readTarget.bookImpl());
			// Must precede the defined names loop, whose replaceBookNumbers call reads this table.
			externalBookTargets = readExternalReferences(sheetsElement, rels);

			Element definedNames = EI.RawXmlReader .getChildNodeByTagName(sheetsElement, "definedNames");

			if (definedNames != null) // Read defined names.
			{
				NodeList definedNameList = EI.RawXmlReader .getChildNodesByTagName(definedNames, "definedName");

				int namesCount = definedNameList.getLength();
				for (int i = 0; i < namesCount; i++) {
					Element el = (Element) definedNameList.item(i);
					String name = EI.RawXmlReader .getAttribute(el, "name");
					// Built-in names lose the _xlnm. prefix, so _xlnm.Print_Area is stored as
					// Print_Area.
					if (name.startsWith("_xlnm.") == true) {
						name = name.substring(6);
					}

					// -1 marks workbook scope, and the name's sheet then stays null.
					int localSheetId = -1;
					if (EI.RawXmlReader .hasAttribute(el, "localSheetId") == true) {
						localSheetId = EI.RawXmlReader .getAttributeAsInt(el, "localSheetId");
					}

					String text = EI.RawXmlReader .getValue(el);

					// Represent references to deleted sheets with a
					// reference error.

					text = replaceBookNumbers(text);
					int errIndex = -1;

					DefinedName defName = null;
					try {

						// Any text containing #REF is replaced as a whole, so Sheet9!#REF! becomes
						// just #REF!.
						if (text == null || (errIndex = text.indexOf("#REF")) != -1) {
							text = "#REF!";
						}
						if(name.equalsIgnoreCase("BoundsCheck.IPM.RAWR.LOAD.ON"))
						{
							errIndex++;
						}
						// Sheet scope or workbook scope names
						Sheet sheet = null;
						if (localSheetId != -1) {
							sheet = book.getSheet(localSheetId);
						}

						// Each name is appended at index getDefinedNameCount(), so names keep
						// document order.
						defName = book.makeDefinedName(
								book.getDefinedNameCount());
						defName.setName(name);
						defName.m_sheet = sheet;
						
						StringParser stringParser;
						try
						{
							stringParser = book.getGroup().getStringParser(text );
							
							
						
							// The formula is parsed in workbook context with no sheet, at row 0
							// and column 0.
							defName.setFormula( book.getCalcEngine().parse(stringParser, 
												book, 
												null, 
												0,
												0, 
												4198400, 
												null,
												book.getGroup().getBasicLocaleInfo(
														536870912))
										);
						}
						catch(InvalidArgumentException da)
						{
							// A formula the calc engine rejects is printed. The name is still kept
							// without a formula and gets its hidden and function flags below.
							System.out.println("name:"+name+" nameFormula:"+text);
						}
						if(EI.RawXmlReader .hasAttribute(el, "hidden"))
						{
							defName.setHidden(EI.RawXmlReader .getAttributeAsBoolean(el, "hidden"));
						}

						if(EI.RawXmlReader .hasAttribute(el, "function"))
						{
							defName.setFunction(EI.RawXmlReader .getAttributeAsBoolean(el, "function"));
						}

						if(EI.RawXmlReader .hasAttribute(el, "functionGroupId"))
						{
							defName.setFunctionGroup(EI.RawXmlReader .getAttributeAsInt(el, "functionGroupId"));
						}

						if(EI.RawXmlReader .hasAttribute(el, "vbProcedure"))
						{
							defName.setProc(EI.RawXmlReader .getAttributeAsBoolean(el, "vbProcedure"));
						}
					}

					catch( CellException cellException ) { }

					
				}
			}
			
			Element pivotCacheNode = EI.RawXmlReader .getChildNodeByTagName(sheetsElement, "pivotCaches");
			if(pivotCacheNode!=null)
			{
				// Pivot caches are read last, once all sheets exist in the book.
				readPivotCaches(book, pivotCacheNode, rels);
			}

			return sheets;
		}

		catch (Exception e) {
			// Any failure is wrapped and rethrown, so a broken workbook.xml stops the whole load.
			// Failures in the style loaders are only printed.
			throw new IllegalStateException(e);
		} finally {
			document = null;
		}
	}

	private int sheetStateIndex(String stateName) {
		// A missing or unrecognised state gives 0, which is visible.
		String state = stateName;
		// states: 0:visible 1:hidden, 2:very hidden
		// anything else is treated as visible

		if (state != null) {
			if (state.equalsIgnoreCase("visible")) {
				return 0;
			} else if (state.equalsIgnoreCase("hidden")) {
				return 1;
			} else if (state.equalsIgnoreCase("veryHidden")) {
				return 2;
			}
		}

		return 0;
	}

	private void readPivotCaches(Book book, Element node, Hashtable rels)
			throws Exception {
		// Works in two passes. First, each pivotCache element creates a cache in the book,
		// registers it under its cacheId, and records its r:id at the cache's book index. Then
		// every cache is read in book index order from its part and relationships.
		ArrayList cacheFilepathsOrdered = new ArrayList();// relationship ids by cache index
		ArrayList cacheIDs = new ArrayList();

		NodeList lst = EI.RawXmlReader .getChildNodesByTagName(node, "pivotCache");
		for (int i = 0; i < lst.getLength(); ++i) {
			Element pivotNode = (Element) lst.item(i);
			// Read the relationship id
			int cacheID = -1;
			String relID = null;
			
			if(EI.RawXmlReader .hasAttribute(pivotNode, "cacheId"))
			{
				cacheID = EI.RawXmlReader .getAttributeAsInt(pivotNode, "cacheId");
			}
			
			if(EI.RawXmlReader .hasAttribute(pivotNode, "r:id"))
			{
				relID = EI.RawXmlReader .getAttribute(pivotNode, "r:id");
			}
			
			// A cache missing cacheId or r:id throws InvalidDataException, which readWorkbook
			// wraps, so the load stops.
			if (cacheID < 0 || relID == null)
				throw new BI.InvalidDataException();

			// Add a pivot cache
			V.PivotCache pivotCache = book.makePivotCache();
			pivotCaches.add(cacheID, pivotCache);
			cacheIDs.add(String.valueOf(cacheID));
			int pivotCacheID = pivotCache.getIndex();

			// Pads with nulls so set can store at the cache's index even when indexes are not
			// consecutive.
			while ( cacheFilepathsOrdered.size() <= pivotCacheID )
				cacheFilepathsOrdered.add(null);
			cacheFilepathsOrdered.set(pivotCacheID, relID);
		}

		for (int i = 0; i < cacheFilepathsOrdered.size(); ++i) {
			V.PivotCache cache = book.getPivotCache(i);
			EI.Relationship cachePathRel = (EI.Relationship) rels
					.get((String)cacheFilepathsOrdered.get(i));
			// Paths are built without a leading slash and get one only when passed to
			// readRelationships and the package.
			String cachePath = CombinePath("xl/", cachePathRel.getTarget());
			String relationPath = GetCorrespondingRelations(cachePath);
			Relationships relations = readRelationships("/" + relationPath);
			InputStream contents = zipPackage.GetPart("/" + cachePath);
			Element xr = EI.RawXmlReader .parseXML(contents).getDocumentElement();
			// A cache whose read gives null is removed from the book and, by its cacheId, from
			// pivotCaches.
			if (pivotCaches.read(cache, xr, relations, zipPackage, "/" + cachePath) == null) {
				book.removePivotCache(cache);
				pivotCaches.removeCache(Integer.valueOf((String) cacheIDs.get(i)));
			}
		}

	}

	/**
	 * Replaces all the occurrences of e.g. [1] with the name of the
	 * referenced external book, looked up in externalBookTargets.
	 */
	@Override
	String replaceBookNumbers(String name) {
		// Rewrites each bracketed integer [n] with externalBookTargets entry n and keeps the
		// brackets. Example: [1]Sheet1!A1, with link 1 named C:\data\b.xlsx, becomes
		// [C:\data\b.xlsx]Sheet1!A1, and link 0 leaves an empty pair, so [0]Sheet1!A1 becomes
		// []Sheet1!A1. The loop stops at the first bracket pair that does not hold an integer, or
		// when no pair remains.
		String result = "";
		for (int start = 0;;) {

			int rightBracket = -1;
			
			int leftBracket = -1;
			String linkId = "";
			boolean bookNameFound = false;

			// Both brackets are searched from start independently, and the pair is used only when
			// [ comes before ].
			if ((leftBracket = name.indexOf("[", start)) != -1
					&& (rightBracket = name.indexOf("]", start)) != -1
					&& leftBracket <= rightBracket) {
				try {
					linkId = name.substring(leftBracket + 1, rightBracket);
					Integer.parseInt(linkId);
					bookNameFound = true;
				} catch (NumberFormatException e) {
					// this is a workbook name, leave it as is.
				}
			}

			if (bookNameFound == false)
				break;

			String bookName = (String) externalBookTargets.get(linkId);

			if (linkId.equalsIgnoreCase("0")) {
				// unresolved external reference
				result = name.substring(0, leftBracket + 1)
						+ name.substring(rightBracket);
				start = rightBracket + 1;
			} else {
				// The search resumes past the inserted name, so text inside it is not scanned
				// again.
				result = name.substring(0, leftBracket + 1) + bookName
						+ name.substring(rightBracket);
				start = rightBracket + bookName.length();
			}
			name = result;
		}
		
		return name;
	}

	private void loadStyles() {

		// styles.xml is read in a fixed order. The palette comes first, so nearest-index lookups
		// see the file's indexed colors. Number formats, fonts, fills and borders come before
		// cellXfs, because xfs refer to them by id. The dxfs come last. An exception is printed
		// and skips every later step, so those lists stay shorter than the ids that refer to them.
		try {

			String partName = "/xl/styles.xml";
			document = EI.RawXmlReader .parseXML(zipPackage.GetPart(partName));
			Element nodeStyles = document.getDocumentElement();

			// read in the indexed colors (they overwrite the default
			// palette colors).
			readIndexedColors(nodeStyles);

			// read the number formats
			readNumFormats(nodeStyles);

			// Add the fonts and fills
			readFonts(nodeStyles);
			readFills(nodeStyles);

			// add the border styles
			readBorders(nodeStyles);

			// store the cell formats
			readCellFormats(nodeStyles);

			loadDxfs(nodeStyles);

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			document = null;
		}

	}

	private void loadSheets() throws CellException, IOException, JI.XmlReadException, SAXException, ParserConfigurationException {
		// Relationships are read before workbook.xml, because each sheet element is resolved
		// through its r:id.
		Hashtable workbookRels = readWorkbookRels();
		String[] sheets = readWorkbook(workbookRels);

		// Load the sheets
		for (int i = 0; i < sheets.length; i++) {
			// Each sheet is made current before it loads, because the per-sheet readers write
			// through readTarget's current sheet.
			readTarget.setSheet(i);
			loadSheet(sheets[i]);
		}

		// After all sheets are read, the workbook view's active tab becomes current and the view
		// info is saved.
		readTarget.setSheet(activeTab);
		readTarget.saveViewInfo();
	}

	private void lockSheet(Sheet sheetImpl) {
		// Sets every lock flag that readSheetProtection can change to its starting value. A
		// sheetProtection element then overrides only the attributes it carries. The sheet itself
		// starts unlocked.
		Sheet.RWSheetImpl sheetImplRW = sheetImpl.getRWSheet();
		// defaults before the sheetProtection element is read
		sheetImplRW.setObjectsLocked(true);
		sheetImplRW.setScenariosLocked(true);
		sheetImplRW.setAutoFilterLocked(true);
		sheetImplRW.setDeleteColumnsLocked(true);
		sheetImplRW.setDeleteRowsLocked(true);
		sheetImplRW.setFormatCellsLocked(true);
		sheetImplRW.setFormatColumnsLocked(true);
		sheetImplRW.setFormatRowsLocked(true);
		sheetImplRW.setInsertColumnsLocked(true);
		sheetImplRW.setInsertHyperlinksLocked(true);
		sheetImplRW.setInsertRowsLocked(true);
		sheetImplRW.setPivotTablesLocked(true);
		sheetImplRW.setSelectLockedCellsLocked(false);
		sheetImplRW.setSelectUnlockedCellsLocked(false);
		sheetImplRW.setSheetLocked(false);
		sheetImplRW.setSortLocked(true);
	}

	private void readPivotTables(Sheet sheet, Relationships rels)
			throws CellException, IOException, SAXException, ParserConfigurationException {
		// A sheet whose relationships object is null has no pivot tables to read.
		if (rels == null)
			return;

		ArrayList pivotTables = rels
				.FindRelationByContentTypes("http://schemas.openxmlformats.org/officeDocument/2006/relationships/pivotTable");
		for (int i = 0; i < pivotTables.size(); ++i) {
			V.PivotRange pivotTable = sheet.makePivotRange();
			// Each table gets its own reader, and all of them share pivotCaches, which
			// readWorkbook has filled.
			V.PivotTableReader pivotTableReader = new V.PivotTableReader(this, sheet, pivotCaches);

			String relation = "";
			String tablePath = CombinePath("xl/pivotCache/", (String) pivotTables.get(i));
			String relationPath = GetCorrespondingRelations(tablePath);
			Relationships tableRels = readRelationships("/" + relationPath);
			InputStream contents = zipPackage.GetPart("/" + tablePath);

			Element xr = EI.RawXmlReader .parseXML(contents).getDocumentElement();
			pivotTableReader.read(pivotTable, xr);
		}
	}

	/**
	 * The method reads a single worksheet that actually contains the data to be
	 * read in.
	 * 
	 * @param filename the part name of the sheet.
	 * @throws JI.XmlReadException 
	 */
	private void loadSheet(String filename) throws CellException, JI.XmlReadException, IOException, SAXException, ParserConfigurationException {
		// Prepares the sheet before streaming it. The array formula table is cleared, the default
		// lock flags are set, the header and footer are blanked, and the sheet's relationships are
		// read from the _rels folder next to the part.
		try {
			Sheet imp = readTarget.sheetImpl();
			// clear array formulas
			arrayFormulas = new ArrayFormulaInfo[0];

			lockSheet(imp);

			// set the page header and footer to blank strings
			// in-case they are not present in the file.
			imp.getPrintInfo().setHeader("");
			imp.getPrintInfo().setFooter("");

			int trimIdx = filename.lastIndexOf("/");
			String leadingStr = filename.substring(0, trimIdx);
			String trailingStr = filename.substring(trimIdx);
			// Example: /xl/worksheets/sheet1.xml gives /xl/worksheets/_rels/sheet1.xml.rels.
			String relName = leadingStr + "/_rels" + trailingStr + ".rels";
			Relationships rel = readRelationships(relName);

			InputStream it = zipPackage.GetPart(filename);
			
			JI.XmlReader<Element4Sheet, Attribute4Sheet> reader = new JI.XmlReaderFactory().createXMLReader(new JI.TokenNamespaces("http://schemas.openxmlformats.org/spreadsheetml/2006/main")
                    .add("r", "http://schemas.openxmlformats.org/officeDocument/2006/relationships"), Element4Sheet.class, Attribute4Sheet.class, it);
			int state = 0;
			// Each child of the root element is dispatched by its Element4Sheet constant, and
			// names without a case are skipped. Each handler reads the element the stream is
			// currently on.
			for (Element4Sheet e : reader.childElements()) {
				
				
				switch (e) {
					case worksheet:

						break;
					case sheetViews:
						readSheetViews(reader);
						break;
					case sheetPr:
						readSheetPr(reader);
						break;
					case pageMargins:
						readPageMargins(reader);
						break;
					case cols:
						readCols(reader);
						break;
					case mergeCells:
						readMergeCells(reader);
						break;
					case sheetData:
						readSheetData(reader);
						break;
					case sheetFormatPr:
						readSheetFormat(reader);
						break;
					case autoFilter:
						readAutoFilter(reader);
						break;
					case printOptions:
						readPrintOptions(reader);
						break;
					case pageSetup:
						readPageSetup(reader);
						break;
					case headerFooter:
						readHeaderFooter(reader);
						break;
					case rowBreaks:
						readRowBreaks(reader);
						break;
					case colBreaks:
						readColBreaks(reader);
						break;
					case hyperlinks:
						readHyperlinks(reader, rel);
						break;
					case conditionalFormatting:
						readConditionalFormatting(reader);
						break;
					case dataValidations:
						readDataValidations(reader);
						break;
					case legacyDrawingHF:
						readLegacyDrawingHF(reader, rel);
						break;
					case legacyDrawing:
						readLegacyDrawing(reader, rel);
						break;
					case sheetProtection:
						readSheetProtection(imp, reader);
						// After the protection settings are read, protection is suspended and the
						// returned state is kept. resumeProtection restores it once the rest of
						// the sheet, including pivot tables, is read. A sheet without
						// sheetProtection keeps state 0.
						state = imp.suspendProtection();
						break;
					case drawing:
						readDrawing(reader, rel);
						break;
					case controls:
						readControls(imp, reader, rel);
						break;
					default:
						break;
				}
			}

			// save to sheet
			imp.m_rowInfo.finishRead();
			imp.m_colInfo.finishRead();
			readPivotTables(imp, rel);
			// Filter controls are attached after the cells exist, and only when an autoFilter
			// element started a filter.
			if (imp.hasDataFilter())
				imp.getDataFilter().attachFilterControls();
			imp.resumeProtection(state);
		} finally {
			document = null;
		}

	}

	private void readSheetData(JI.XmlReader<Element4Sheet, Attribute4Sheet> reader) throws CellException, JI.XmlReadException {
		String cellName = null;
		String typeNode = null;

		Sheet worksheet = readTarget.sheetImpl();
		Book bookImpl = readTarget.bookImpl();

		// Lives for one sheetData. areas keeps the array formula ranges, formulaNameParts the
		// shared formulas by si, and formats one CellFormat per style index, so cells with the
		// same s share a format made once by newFormat.
		BI.A1ReferenceReader formulaHelper = new BI.A1ReferenceReader();
		ArrayList formulaNameParts = new ArrayList();
		HashMap areas = new HashMap();
		HashMap formats = new HashMap();

		for (Element4Sheet e : reader.childElements()) {

			switch (e) {
				// A row element carries its 1-based index r, optional height and style, and its
				// cell children.
				case row:
					int height = worksheet.getDefaultRowHeight();
					int lastCol = -1;

					int colCount = 0;
					int outlineLevel = 0;
					boolean collapsed, customFormat, customHeight, hidden;
					int rowIndex = -1;
					int formatIndex = 0;

					rowIndex = EI.RawXmlReader .getAttributeAsInt(reader, "r");
					collapsed = EI.RawXmlReader .getAttributeAsBoolean(reader, "collapsed");
					customFormat = EI.RawXmlReader .getAttributeAsBoolean(reader, "customFormat");
					customHeight = EI.RawXmlReader .getAttributeAsBoolean(reader, "customHeight");
					hidden = EI.RawXmlReader .getAttributeAsBoolean(reader, "hidden");

					if (EI.RawXmlReader .hasAttribute(reader, "ht")) {
						// ht is in points and stored in twentieths, so ht="15" gives 300.
						height = (int) (EI.RawXmlReader .getAttributeAsDouble(reader,
								"ht") * 20.0);
					}
					if (EI.RawXmlReader .hasAttribute(reader, "outlineLevel")) {
						outlineLevel = EI.RawXmlReader .getAttributeAsInt(reader,
								"outlineLevel");
					}
					if (EI.RawXmlReader .hasAttribute(reader, "s")) {
						formatIndex = EI.RawXmlReader .getAttributeAsInt(reader, "s");
					}

					// A negative row index breaks out of the switch, so that row's cells are not
					// read.
					if (rowIndex < 0)
						break;

					if (EI.RawXmlReader .hasAttribute(reader, "spans")) {
						String cols = EI.RawXmlReader .getAttribute(reader, "spans");
						// Only the first span before a space is used. It is read with getArea and
						// transposed, and its second column becomes colCount, the last column
						// index used to size the row.
						int endIndex = cols.indexOf(' ');
						if (endIndex != -1) {
							cols = cols.substring(0, endIndex);
						}

						CellRange colRange = formulaHelper.getArea(
								cols);
						colRange.transpose();
						colCount = colRange.getCol2();
					}

					// The row is 1-based in the file and 0-based in the sheet, so r="1" is row 0.
					SheetRow row = worksheet.initRow(rowIndex - 1);

					row.setSize(colCount + 1, false);

					// Row info is written only when something differs from the defaults. The row
					// format is xf s only when customFormat is set, otherwise xf 0. Auto height is
					// passed as the inverse of customHeight.
					if (customHeight || customFormat || hidden || collapsed
							|| outlineLevel != 0) {
						CellFormat rowFormat = bookImpl
								.newFormat(
										(CellFormat) (cellFormats
												.get(customFormat
														? formatIndex : 0)));

						worksheet.setRowInfo(
								rowIndex - 1,
								rowIndex - 1,
								!customHeight,
								worksheet.getDefaultRowHeight() == height,
								height, rowFormat, outlineLevel, collapsed,
								hidden);
					}

					// Grown to at least colCount + 1 slots, so array formula ranges can be
					// recorded for every column of the row.
					if (arrayFormulas.length <= colCount) {
						arrayFormulas = (ArrayFormulaInfo[])makeNewArray(
								arrayFormulas, colCount + 1);
					}

					for (Element4Sheet e1 : reader.childElements()) {
						switch (e1) {
							case c:
								cellName = EI.RawXmlReader .getAttribute(reader, "r");
								typeNode = EI.RawXmlReader .getAttribute(reader, "t");
								String indexStr = EI.RawXmlReader .getAttribute(reader, "s");

								CellPosition cell = null;

								try {
									// A cell reference that cannot be parsed skips only that cell.
									cell = formulaHelper.getCell(cellName);
								} catch (BI.InvalidDataException e11) {
									break;
								}

								int typeIndex = 3; // Default type is
													// number.
								if (typeNode != null)
									typeIndex = cellType(typeNode);

								int styleIndex = 0;
								if (indexStr != null)
									styleIndex = Integer.parseInt(indexStr);

								CellFormat file = null;
								// The format cache is keyed by style index, so each xf is copied
								// into the book once per sheetData.
								if (formats.containsKey(new Integer(styleIndex))) {
									file = (CellFormat) formats.get(new Integer(styleIndex));
								} else {
									file = bookImpl
											.newFormat(
													(CellFormat) (cellFormats.get(styleIndex)));
									formats.put(new Integer(styleIndex), file);
								}

								double value = Double.NaN;
								boolean hasValue = false;
								Cell calcCell = null;
								BI.TextBuffer sval =  new BI.TextBuffer();
								if(cellName.equalsIgnoreCase("C5"))
									value++;
								for (Element4Sheet e2 : reader.childElements()) {
									switch (e2) {
										// A formula that fails to parse is dropped here with its
										// exception, and the cell keeps only its cached v value.
										case f:
											try {
												// read the formula of the <c> element
												calcCell = readCellFormula(worksheet,
														reader, formulaNameParts, cell,
														areas);
											} catch (Exception exc) {
											}
											break;
										case is:
											// inline string of the <c> element
											sval = readRichText(reader);
											hasValue = true;
											break;
										// The meaning of v depends on t. b, inlineStr, n and s are
										// read as numbers, and for s that number is the shared
										// string index. e is mapped through errorType, and str
										// keeps the text.
										case v:
											hasValue = true;
											switch (typeIndex) {
												case 0:
												case 2:
												case 3:
												case 4:
													value = EI.RawXmlReader .getValueAsDouble(reader);
													break;
												case 1:
													value = errorType(EI.RawXmlReader .getValue(reader));
													break;
												case 5:
													sval = new BI.TextBuffer(EI.RawXmlReader .getValue(reader));
													break;
												default:
													hasValue = false;
													break;
											}

											

									}
								}

								// A cell without its own formula that lies inside an array
								// formula's range gets that formula. A cell in the same column
								// outside the range clears the slot, so later rows stop matching
								// it.
								if (calcCell == null
										&& arrayFormulas.length > cell.getCol()) {
									ArrayFormulaInfo range = arrayFormulas[cell.getCol()];
									if (range != null) {
										if (range.contains(cell)) {
											calcCell = createFormulaCell(worksheet,
													cell.getRow(), cell.getCol(),
													range.formula);
										} else
											arrayFormulas[cell.getCol()] = null;
									}
								}

								// The cached value goes on the formula cell when there is one,
								// otherwise on a new plain cell with the cached format.
								if (hasValue) {
									if (calcCell == null)
										calcCell = new Cell(worksheet, file);
									switch (typeIndex) {
										case 0:
											// Booleans are stored as numbers in the file, and any
											// nonzero value is true.
											calcCell.setValue(value != 0.0);
											break;
										case 1:
											// errorType counts from 0 and setError receives one
											// more, so #DIV/0!, which errorType maps to 1, is
											// stored as 2.
											calcCell.setError((short) (value + 1));
											break;
										case 2:
											calcCell.setValue(sval);
											break;
										case 3:
											calcCell.setValue(value);
											break;
										case 4:
											// Shared strings holding runs go in as rich text, and
											// plain ones as a text value.
											long lvalue = (long) value;
											Object sstr = sharedStrings
													.get((int) lvalue);
											RichText cfbData = null;
											if (sstr instanceof RichText) {
												cfbData = (RichText) sstr;
												calcCell.setMFCharBuffer(cfbData);
											} else {
												sval = (BI.TextBuffer) sstr;
												calcCell.setValue(sval);
											}
											break;
										case 5:
											calcCell.setValue(sval);
											break;
									}
								}

								// A cell without a value or formula is still created, so its style
								// survives.
								if (calcCell == null) {
									calcCell = new Cell(worksheet, file);
								} else {
									calcCell.setFormat(file);
								}

								// grow the row's cell array to fit the column
								row.growCells(cell.getCol());
								row.putCell(cell.getCol(), calcCell);
						}
					}					

				default:
					break;
			}
		}
	}

	/*
	 * Reads the <f> element of a cell and creates the formula cell. Shared
	 * formulas are remembered by their si index, array formulas are recorded
	 * for every column of their range.
	 */
	private Cell readCellFormula(Sheet worksheet, JI.XmlReader<Element4Sheet, Attribute4Sheet> reader, ArrayList sharedFormulas,
			CellPosition cell, Map areas) throws BI.InvalidDataException, IOException, CellException, JI.XmlReadException {
		CellRange range = null;
		int sharedIndex = -1;
		int type = 2;// normal
		BI.A1ReferenceReader formulaHelper = new BI.A1ReferenceReader();
		Book bookImpl = readTarget.bookImpl();

		// Attributes are read first: ref gives the array range, si the shared index, and t the
		// type, which is normal (2) when absent.
		for (Attribute4Sheet key : reader.attributes()) {
			switch (key) {
				case ref:
					range = formulaHelper.getArea(reader.getText());
					break;
				case si:
					sharedIndex = reader.getInt();
					break;
				case t:
					type = formulaType(reader.getText());
					break;
			}
		}

		String value = EI.RawXmlReader .getValue(reader);

		// A shared cell whose si was already seen reuses that compiled formula at this cell's
		// position. A null slot, padding for an si not yet defined, gives no cell.
		if (type == 3 && sharedIndex < sharedFormulas.size()) {
			Object shared = sharedFormulas.get(sharedIndex);
			return shared != null ? createFormulaCell(worksheet, cell.getRow(),
					cell.getCol(), (Z.CompiledFormula) shared) : null;
		}

		// Any non-array formula inside a range recorded in areas returns null, so the array
		// formula fills that cell instead. An array formula records its range and text here.
		boolean outsideAreas = true;
		if (type != 0) {
			java.util.Iterator keys = areas.keySet().iterator();
			while (keys.hasNext()) {
				if (((CellRange) keys.next()).contains(cell)) {
					outsideAreas = false;
				}
			}
		} else {
			areas.put(new CellRange(range), value);
		}

		if (!outsideAreas)
			return null;

		// As for defined names, book numbers are rewritten first and any #REF text becomes a plain
		// #REF! error.
		String text = replaceBookNumbers(value);
		if (text == null || text.indexOf("#REF") != -1) {
			text = "#REF!";
		}

		StringParser stringParser = bookImpl.getGroup().getStringParser(text);
		CalcEngine calcEngine = bookImpl.getCalcEngine();
		ParsedFormula formula;
		try {
			// The cell's own row and column are passed for relative references. 16384 is added to
			// the flags only for array formulas.
			formula = calcEngine.parse(stringParser, bookImpl, worksheet,
					cell.getRow(), cell.getCol(),
					0x3000 | (type == 0 ? 16384 : 0) | 0x400000, null,
					bookImpl.getGroup().getBasicLocaleInfo(1073741828));
		} catch (InvalidArgumentException da) {
			System.err.println("Cell address:" + cell.toString() + " Formula:" + text);
			throw da;
		} finally {
			// The parser is released whether parsing succeeds or throws.
			bookImpl.getGroup().release(stringParser);
		}

		if (type == 3) {
			// The list is padded with nulls so si values can be stored at their own index. A later
			// shared cell with the same si then reuses this formula.
			while (sharedFormulas.size() <= sharedIndex)
				sharedFormulas.add(null);
			sharedFormulas.set(sharedIndex, formula);
		}

		// An array formula is bound to its whole range and registered in arrayFormulas for every
		// column from col1 to col2. readSheetData uses those slots for the range's other cells.
		if (type == 0) {
			((Z.CompiledFormula) formula).setArrayRange(calcEngine, range.getRow1(),
					range.getCol1(), range.getRow2(), range.getCol2());
			ArrayFormulaInfo info = new ArrayFormulaInfo((Z.CompiledFormula) formula, range);
			if (arrayFormulas.length <= range.getCol2())
				arrayFormulas = (ArrayFormulaInfo[])makeNewArray(arrayFormulas, range.getCol2() + 1);
			for (int col = range.getCol1(); col <= range.getCol2(); col++) {
				arrayFormulas[col] = info;
			}
		}

		// A null formula gives a null cell, and the caller then makes a plain value cell.
		return formula != null ? createFormulaCell(worksheet, cell.getRow(),
				cell.getCol(), (Z.CompiledFormula) formula) : null;
	}

	public static Object[] makeNewArray(Object[] orig, int newLength)
	{
		// Uses the runtime component type of orig, so the caller's cast to ArrayFormulaInfo[]
		// succeeds. New slots are null, and a shorter length truncates.
		Object[] newArray = (Object[])java.lang.reflect.Array.newInstance(orig.getClass().getComponentType(), newLength);
		System.arraycopy(orig, 0, newArray, 0, Math.min(orig.length, newLength));
		return newArray;
	}

	private Cell createFormulaCell(Sheet worksheet,
			int rowIndex, int colIndex, Z.CompiledFormula formula) {
		// Creates the cell through the sheet at its position; readSheetData sets its format
		// afterwards.
		Cell calcCell = worksheet.newCalcCell(rowIndex,
				colIndex, false, true, false);
		calcCell.setFormula(formula);
		return calcCell;
	}

	int formulaType(String type) {
		// An unknown type gives 0, the same code as array.
		if (type.equalsIgnoreCase("array"))
			return 0;
		else if (type.equalsIgnoreCase("dataTable"))
			return 1;
		else if (type.equalsIgnoreCase("normal"))
			return 2;
		else if (type.equalsIgnoreCase("shared"))
			return 3;
		else
			return 0;
	}

	int errorType(String typeStr) {
		// a file writes the error as it shows, #DIV/0! for DIV0
		typeStr = typeStr.replaceAll("[#/!?]", "");
		if (typeStr.equalsIgnoreCase("NULL"))
			return 0;
		else if (typeStr.equalsIgnoreCase("DIV0"))
			return 1;
		else if (typeStr.equalsIgnoreCase("VALUE"))
			return 2;
		else if (typeStr.equalsIgnoreCase("REF"))
			return 3;
		else if (typeStr.equalsIgnoreCase("NAME"))
			return 4;
		else if (typeStr.equalsIgnoreCase("NUM"))
			return 5;
		else if (typeStr.equalsIgnoreCase("NA"))
			return 6;
		else
			return 6;
	}

	int cellType(String typeStr) {
		// An unknown t gives 3, the number type, which is also readSheetData's default for a
		// missing t.
		if (typeStr.equalsIgnoreCase("b"))
			return 0;
		else if (typeStr.equalsIgnoreCase("e"))
			return 1;
		else if (typeStr.equalsIgnoreCase("inlineStr"))
			return 2;
		else if (typeStr.equalsIgnoreCase("n"))
			return 3;
		else if (typeStr.equalsIgnoreCase("s"))
			return 4;
		else if (typeStr.equalsIgnoreCase("str"))
			return 5;
		else
			return 3;
	}

	private void readAlignment(Element style, CellFormat info) throws CellException {
		Element cellXfAlignment = EI.RawXmlReader .getChildNodeByTagName(style, "alignment");
		if (cellXfAlignment == null)
			return;

		// Set as soon as an alignment element exists, even if none of its attributes is
		// recognised.
		info.m_bUseAlignmentAndWrap = true;

		String v1 = EI.RawXmlReader .getAttribute(cellXfAlignment, "vertical");
		String v2 = EI.RawXmlReader .getAttribute(cellXfAlignment, "horizontal");
		String v3 = EI.RawXmlReader .getAttribute(cellXfAlignment, "indent");
		String v4 = EI.RawXmlReader .getAttribute(cellXfAlignment, "wrapText");
		String v5 = EI.RawXmlReader .getAttribute(cellXfAlignment, "shrinkToFit");
		String v6 = EI.RawXmlReader .getAttribute(cellXfAlignment, "textRotation");
		String v7 = EI.RawXmlReader .getAttribute(cellXfAlignment, "readingOrder");

		// vertical
		if (v1 != null) {
			String vStr = v1;

			if (vStr.equalsIgnoreCase("Top"))
				info.m_eVAlignment = 0;
			else if (vStr.equalsIgnoreCase("Center"))
				info.m_eVAlignment = 1;
			else if (vStr.equalsIgnoreCase("Bottom"))
				info.m_eVAlignment = 2;
			else if (vStr.equalsIgnoreCase("justify"))
				info.m_eVAlignment = 3;
			else if (vStr.equalsIgnoreCase("distributed"))
				info.m_eVAlignment = 4;
		}

		// horizontal
		if (v2 != null) {
			String vStr = v2;
			if (vStr.equalsIgnoreCase("General"))
				info.setHorizontalAlignment(
						(short) 0);
			else if (vStr.equalsIgnoreCase("Left"))
				info.setHorizontalAlignment(
						(short) 1);
			else if (vStr.equalsIgnoreCase("Center"))
				info.setHorizontalAlignment(
						(short) 2);
			else if (vStr.equalsIgnoreCase("Right"))
				info.setHorizontalAlignment(
						(short) 3);
			else if (vStr.equalsIgnoreCase("Fill"))
				info.setHorizontalAlignment(
						(short) 4);
			else if (vStr.equalsIgnoreCase("Justify"))
				info.setHorizontalAlignment(
						(short) 5);
			else if (vStr.equalsIgnoreCase("Across")
					|| vStr.equalsIgnoreCase("centerContinuous"))
				info.setHorizontalAlignment(
						(short) 6);
			else if (vStr.equalsIgnoreCase("distributed"))
				info.setHorizontalAlignment(
						(short) 7);
		}

		if (v4 != null)
			info.m_bWrap = true;

		// Angles go through rotationValue and indent and reading order through parseInt. A
		// non-numeric value throws out of readCellFormat, and loadStyles catches it.
		if (v6 != null) {// read rotation

			info.m_eOrientation = (short) rotationValue(Integer.parseInt(v6));
		}

		if (v3 != null) {// read indent
			info.setIndent(Integer.parseInt(v3));
		}

		if (v7 != null) {// read reading order
			info.m_eReadingOrder = (short) Integer.parseInt(v7);
		}

	}

	/**
	 * Takes the value of the text rotation attribute and converts
	 * it to a rotation angle.
	 * 
	 * @param tr
	 *            Text rotation [0 - 180] and 255 (stacked)
	 * @return Rotation value [-90, 90], or 91 for stacked text
	 */
	private int rotationValue(int tr) {
		// 0 to 90 pass through unchanged. 91 to 180 become 90 - tr, so 135 gives -45 and 180 gives
		// -90. 255 gives 91, and any other value above 180 gives 0.
		int r = 0;
		if (tr > 90) {
			if (tr > 180) {
				if (tr == 255) {
					r = 91;
				} else {
					// illegal value
					r = 0;
				}
			} else {
				r = 90 - tr;
			}
		} else {
			r = tr;
		}

		return r;
	}

	/**
	 * Applies the attributes of a cellXfs xf element to the given format.
	 * 
	 * @param defaultInfo
	 *            the format to fill in
	 */

	private CellFormat readCellFormat(Element style, CellFormat defaultInfo)
			throws CellException {
		// Modifies and returns the format it is given; no copy is made. Only the border depends on
		// its apply flag (applyBorder="1"). Number format, font and fill apply whenever their id
		// is present, while alignment and protection apply when their child element exists.
		CellFormat info = defaultInfo;

		Book bookImpl = readTarget.bookImpl();

		// read attributes
		String v1 = EI.RawXmlReader .getAttribute(style, "numFmtId");
		String v2 = EI.RawXmlReader .getAttribute(style, "fontId");
		String v3 = EI.RawXmlReader .getAttribute(style, "fillId");
		String v4 = EI.RawXmlReader .getAttribute(style, "borderId");
		String v5 = EI.RawXmlReader .getAttribute(style, "xfId");
		String v6 = EI.RawXmlReader .getAttribute(style, "applyNumberFormat");
		String v7 = EI.RawXmlReader .getAttribute(style, "applyFont");
		String v8 = EI.RawXmlReader .getAttribute(style, "applyFill");
		String v9 = EI.RawXmlReader .getAttribute(style, "applyBorder");
		String v10 = EI.RawXmlReader .getAttribute(style, "applyAlignment");

		// numFmtId 0 keeps the default value format from readCellFormats. A custom id found in
		// numFormats gets a freshly parsed ValueFormat registered through newValueFormat. Any
		// other id uses the book's value format at that number.
		if (v1 != null && !v1.equalsIgnoreCase("0")) {
			// Sets the number format
			info.m_bUseFormat = true;

			String rule = (String) numFormats.get(v1);

			if (rule != null) {
				BI.ValueFormat vf = new BI.ValueFormat(0, false);
				BI.LocaleInfo group = bookImpl.getGroup().getBasicLocaleInfo(
						1073741825);
				
				StringParser stringParser = new StringParser(bookImpl.getGroup(), new BI.TextBuffer(rule));
				vf.parse(bookImpl.getGroup(), stringParser, null, group);// use rule
																			// as
																			// format
																			// code

				info.setValueFormat(bookImpl.newValueFormat(vf));

			} else {
				// using shared value format
				info.setValueFormat(bookImpl
						.getValueFormat(Integer.parseInt(v1.toString())));
			}
		}

		if (v2 != null) {
			// the font id
			info.m_bUseFont = true;

			// Sets the font
			int iFont = Integer.parseInt(v2);
			O.TextFont oFont = bookImpl.newFont(
					(O.TextFont) fonts.get(iFont));// vector position
			info.setFont(oFont);
			// When the font copy has palette index 4, the copy stored in the format is given index
			// 0 instead.
			if (oFont.getColor().getIndex() == 4) {
				info.m_font.setColor(new O.IndexedColor(0));
			}
		}

		if (v3 != null) {
			// the fill id
			int iFill = Integer.parseInt(v3);

			FillPatternData fillInfo = null;
			fillInfo = (FillPatternData) fillData.get(iFill);// vector
																	// position

			// set gradient style
			info.gradientStyle = fillInfo.GradientStyle;
			info.gradientVar = fillInfo.GradientVariant;

			// Solid fills pass the foreground first, and every other pattern passes the background
			// first.
			if (fillInfo.pattern == 1) {
				// solid fill: foreground first
				info.setPattern(fillInfo.pattern, fillInfo.foreground,
						fillInfo.background);
			} else {
				info.setPattern(fillInfo.pattern, fillInfo.background,
						fillInfo.foreground);
			}

			info.m_bUsePattern = true;
		}

		if (v9 != null && v9.equalsIgnoreCase("1") && v4 != null) {
			// the border id
			info.m_bUseBorder = true;

			// Sets the border style
			bookImpl.getPalette();

			int ndx = Integer.parseInt(v4);

			BordersData borderData = (BordersData) this.borderData.get(ndx);// vector
																				// position
			// only apply the sides that have a style set
			if (borderData.BorderStyle[0] != 0) {
				info.m_border.m_nTopStyle = (byte) borderData.BorderStyle[0];
				info.m_border.m_nTopColor = borderData.BorderColorIndex[0];
			}
			if (borderData.BorderStyle[1] != 0) {
				info.m_border.m_nBottomStyle = (byte) borderData.BorderStyle[1];
				info.m_border.m_nBottomColor = borderData.BorderColorIndex[1];
			}
			if (borderData.BorderStyle[2] != 0) {
				info.m_border.m_nLeftStyle = (byte) borderData.BorderStyle[2];
				info.m_border.m_nLeftColor = borderData.BorderColorIndex[2];
			}
			if (borderData.BorderStyle[3] != 0) {
				info.m_border.m_nRightStyle = (byte) borderData.BorderStyle[3];
				info.m_border.m_nRightColor = borderData.BorderColorIndex[3];
			}
		}

		// Apply cell format based on other settings.
		if (style != null) {
			readAlignment(style, info);
		}

		// locked and hidden are set only when present, so an attribute left out keeps the
		// default's value.
		Element protection = EI.RawXmlReader .getChildNodeByTagName(style, "protection");
		if (protection != null) {
			info.m_bUseLockedAndHidden = true;

			if(EI.RawXmlReader .hasAttribute(protection, "locked"))
			{
				info.m_bLocked = EI.RawXmlReader .getAttributeAsBoolean(protection, "locked");
			}
			
			if(EI.RawXmlReader .hasAttribute(protection, "hidden"))
			{
				info.m_bHidden = EI.RawXmlReader .getAttributeAsBoolean(protection, "hidden");
			}
		}

		return info;

	}

	/*
	 * Pattern Type codes for easy use.
	 */
	private static int patternTypeIndex(String type) {
		// Null gives 0 (none). Keys are case sensitive, unlike borderStyleIndex: mediumGray
		// matches, but mediumgray gets null and parseInt throws NumberFormatException.
		if (type == null)
			return 0;
		HashMap patternTypeDic = new HashMap();
		patternTypeDic.put("none", "0");
		patternTypeDic.put("solid", "1");
		patternTypeDic.put("mediumGray", "2");

		patternTypeDic.put("darkGray", "3");
		patternTypeDic.put("lightGray", "4");
		patternTypeDic.put("darkHorizontal", "5");

		patternTypeDic.put("darkVertical", "6");
		patternTypeDic.put("darkDown", "7");
		patternTypeDic.put("darkUp", "8");

		patternTypeDic.put("darkGrid", "9");
		patternTypeDic.put("darkTrellis", "10");
		patternTypeDic.put("lightHorizontal", "11");

		patternTypeDic.put("lightVertical", "12");
		patternTypeDic.put("lightDown", "13");
		patternTypeDic.put("lightUp", "14");

		patternTypeDic.put("lightGrid", "15");
		patternTypeDic.put("lightTrellis", "16");
		patternTypeDic.put("gray125", "17");

		patternTypeDic.put("gray0625", "18");
		return Integer.parseInt((String) patternTypeDic.get(type));
	}

	private void readSheetFormat(JI.XmlReader<Element4Sheet, Attribute4Sheet> reader) throws CellException, JI.XmlReadException {
		Sheet imp = readTarget.sheetImpl();
		// customHeight means the default row height is not automatic. The column width is stored
		// in 1/256 character units, so 8.43 becomes 2158, and the row height in twentieths of a
		// point, so 15 becomes 300.
		if (EI.RawXmlReader .hasAttribute(reader, "customHeight"))
			imp.setDefRowHeightAuto(!EI.RawXmlReader .getAttributeAsBoolean(reader, "customHeight"));
		if (EI.RawXmlReader .hasAttribute(reader, "defaultColWidth"))
			imp.setDefaultColumnWidth((int) (EI.RawXmlReader .getAttributeAsDouble(reader,
					"defaultColWidth") * 256.0));
		if (EI.RawXmlReader .hasAttribute(reader, "defaultRowHeight"))
			imp.setDefaultRowHeight((int) (EI.RawXmlReader .getAttributeAsDouble(reader,
					"defaultRowHeight") * 20.0));
	}

	private void readSheetViews(JI.XmlReader<Element4Sheet, Attribute4Sheet> reader) throws CellException, JI.XmlReadException {
		Sheet sheetImpl = readTarget.sheetImpl();
		SheetViewInfo svi = readTarget.getSheetViewInfo();
		BI.A1ReferenceReader formulaHelper = new BI.A1ReferenceReader();

		// One switch handles three levels. Inside sheetView, a recursive call reads the view's
		// pane and selection children. Every sheetView writes the same SheetViewInfo, so with
		// several views the last one wins.
		for (Element4Sheet e : reader.childElements()) {
			switch (e) {
				case sheetView:
					boolean windowProtection = false;
					boolean showFormulas = false;
					boolean showGridLines = true;
					boolean showRowColHeaders = true;
					boolean showZeros = true;
					boolean rightToLeft = false;
					boolean tabSelected = false;

					boolean defaultGridColor = true;
					int firstRow = 0, firstCol = 0, zoomScale = 100;

					// Attributes missing from the view keep the defaults above: gridlines, headers
					// and zeros shown, left to right, 100 percent zoom, top-left cell A1.
					for (Attribute4Sheet att : reader.attributes()) {
						switch (att) {
							case windowProtection:
								windowProtection = reader.getBoolean();
								break;
							case showFormulas:
								showFormulas = reader.getBoolean();
								break;
							case showGridLines:
								showGridLines = reader.getBoolean();
								break;
							case showRowColHeaders:
								showRowColHeaders = reader.getBoolean();
								break;
							case showZeros:
								showZeros = reader.getBoolean();
								break;
							case rightToLeft:
								rightToLeft = reader.getBoolean();
								break;
							case tabSelected:
								tabSelected = reader.getBoolean();
								break;
							case zoomScale:
							
								// The zoom is passed to the view info immediately, not collected
								// with the other settings.
								int zoomInt = reader.getInt();
									
									readTarget.getSheetViewInfo().setFileScale(
											(short) zoomInt,
											(BI.ObjectKind) null);
								
								break;
							case topLeftCell:
								CellPosition topLeft = formulaHelper.getCell(reader
										.getText());

								firstRow = topLeft.getRow();
								firstCol = topLeft.getCol();

								break;
							case defaultGridColor:
								defaultGridColor = reader.getBoolean();
								break;

						}
					}

					if (windowProtection) {
						sheetImpl.setEnableProtection(true);
					}
					// The three false arguments are not taken from the file.
					svi.setFileSettings(showFormulas, showGridLines,
							showRowColHeaders, false, showZeros,
							defaultGridColor, rightToLeft, false,
							false, tabSelected, firstRow, firstCol,
							null);

					if (windowProtection) {
						sheetImpl.setEnableProtection(true);
					}
					// the pane and selections of the view
					readSheetViews(reader);
					break;
				case pane:
					int xSplit = 0, ySplit = 0, topRow = 0, leftCol = 0, activePane = 0;
					if (EI.RawXmlReader .hasAttribute(reader, "xSplit")) {
						xSplit = EI.RawXmlReader .getAttributeAsInt(reader, "xSplit");
					}
					if (EI.RawXmlReader .hasAttribute(reader, "ySplit")) {
						ySplit = EI.RawXmlReader .getAttributeAsInt(reader, "ySplit");
					}
					if (EI.RawXmlReader .hasAttribute(reader, "topLeftCell")) {
						CellPosition companion = formulaHelper.getCell(
								EI.RawXmlReader .getAttribute(reader, "topLeftCell"));
						topRow = companion.getRow();
						leftCol = companion.getCol();
					}
					String pane = EI.RawXmlReader .getAttribute(reader, "activePane");
					if (pane != null) {
						activePane = parsePane(pane);
					}
					String state = EI.RawXmlReader .getAttribute(reader, "state");
					if (state == null)
						state = "";

					// frozen and frozenSplit both mark the pane frozen, and only frozen sets the
					// second flag. A missing state sets neither.
					svi.setPane(state.equalsIgnoreCase("frozen")
							|| state.equalsIgnoreCase("frozenSplit"), state
							.equalsIgnoreCase("frozen"), xSplit, ySplit,
							topRow, leftCol, activePane);

					break;
				
				case selection:
					CellPosition active = null;
					CellRange sqref = null;
					if (EI.RawXmlReader .hasAttribute(reader, "activeCell"))
						active = formulaHelper.getCell(
								EI.RawXmlReader .getAttribute(reader, "activeCell"));
					if (EI.RawXmlReader .hasAttribute(reader, "sqref")) {
						String str = EI.RawXmlReader .getAttribute(reader, "sqref");
						// sqref may list several ranges separated by spaces, and only the first
						// becomes the selection.
						String[] firstStrs = str.split(" ");
						if (firstStrs.length > 1)
							str = firstStrs[0]; // Get the first range
												// str in the sqref
												// field

						sqref = formulaHelper.getArea(str);
						
					}
					if (sqref != null) {
						svi
								.getSelection()
								.setSelection(sqref.getRow1(),
										sqref.getCol1(), sqref.getRow2(),
										sqref.getCol2());
					}
					if (active != null) {
						svi.getSelection().setActive(
								active.getRow(), active.getCol());// record
																	// the
																	// last
																	// active
																	// cell
					}
					
					break;
				default:
					break;
			}
		}
	}

	private void readSheetPr(JI.XmlReader<Element4Sheet, Attribute4Sheet> reader) throws CellException, JI.XmlReadException {
		Sheet sheet = readTarget.sheetImpl();
		// codeName is stored directly on the sheet, and a tabColor child sets the tab color.
		for (Attribute4Sheet att : reader.attributes()) {
			switch (att) {
				case codeName:
					String str = reader.getText();					
					sheet.setCodeNameDirect(str);					
					break;
			}
		}
		for (Element4Sheet e : reader.childElements()) {
			switch (e) {
				case tabColor:
					O.IndexedColor color = readColorElement(reader);

					// Only the palette index of the tab color is kept.
					sheet.setSheetTabColor(color.getIndex());
					break;
			}
		}
	}

	O.IndexedColor readColorElement(JI.XmlReader<Element4Sheet, Attribute4Sheet> reader) throws JI.XmlReadException {

		String strTheme = null;
		String strIndexed = null;
		String strTint = null;
		String strRGB = null;

		// All attributes are collected before any is used, so their order in the file does not
		// affect the result. The precedence then matches readColor: indexed, then rgb, then theme,
		// then tint.
		for (Attribute4Sheet att : reader.attributes()) {
			switch (att) {
				case theme:
					strTheme = reader.getText();
					break;
				case indexed:
					strIndexed = reader.getText();
					break;
				case tint:
					strTint = reader.getText();
					break;
				case rgb:
					strRGB = reader.getText();
					break;
			}
		}

		int colorIndex = 0;
		try {

			if (strIndexed != null) {
				int hex = Integer.parseInt(strIndexed);
				colorIndex = fixClr(hex, 0);

				return new O.IndexedColor(colorIndex);
			}

			int compColor = -1;// default skip rgb color setting

			// rgb color
			if (strRGB != null) {
				compColor = (int) Long.parseLong(strRGB, 16);

				// find nearest index
				colorIndex = readTarget.getBook().getPalette().getNearestPaletteIndex(compColor, 8);

			}

			// theme
			if (strTheme != null) {
				int themeIndex = Integer.parseInt(strTheme);

				compColor = theme.getThemeColor(themeIndex).getRGB();

				// find nearest index
				colorIndex = readTarget.getBook().getPalette().getNearestPaletteIndex(compColor, 8);

			}

			// tint
			if (strTint != null) {
				
				double tint = Double.parseDouble(strTint);
				double tintPercent = 1 - tint;//shade=1-tint
				
				readTarget.getBook().getPalette().getRed(colorIndex);
				readTarget.getBook().getPalette().getGreen(colorIndex);
				readTarget.getBook().getPalette().getBlue(colorIndex);
				int rgb = readTarget.getBook().getPalette().getRGB(colorIndex);
				// As in readColor, an rgb or theme color takes priority over the palette entry
				// when the tint is applied.
				if (compColor != -1) {
					rgb = compColor;
				}
				Color c = new Color(rgb);
				
				rgb = ConvertColorByTint(c, tint).getRGB();
				
				// find nearest index
				colorIndex = readTarget.getBook().getPalette().getNearestPaletteIndex(rgb, 8);

				return new O.IndexedColor(rgb, colorIndex);
					
			}

			return new O.IndexedColor(compColor, colorIndex);

		} catch (NumberFormatException e) {
			e.printStackTrace();
		}//catch

		return new O.IndexedColor(colorIndex);
	}

	private int parsePane(String pane) {
		// An unrecognised pane name gives 0, the same as bottomRight.
		if (pane.equalsIgnoreCase("bottomRight"))
			return 0;
		else if (pane.equalsIgnoreCase("topRight"))
			return 1;
		else if (pane.equalsIgnoreCase("bottomLeft"))
			return 2;
		else if (pane.equalsIgnoreCase("topLeft"))
			return 3;
		else
			return 0;
	}

	private RichText readRichText(JI.XmlReader<Element4Sheet, Attribute4Sheet> reader) throws JI.XmlReadException, CellException {
		// A t child appends text with no run. Each r child appends its text and records a TextRun
		// at the offset where its formatting starts. A string made only of t children ends with no
		// runs, which loadSharedStrings uses to store it as a plain TextBuffer.
		RichText sharedStringData = new RichText();

		// no attributes are used
		for (Attribute4Sheet att : reader.attributes()) {
			switch (att) {

			}
		}

		ArrayList textParts = new ArrayList();

		for (Element4Sheet e : reader.childElements()) {
			switch (e) {
				case t:
					String simpleText = EI.RawXmlReader .getValue(reader);
					sharedStringData.append(simpleText);
					break;

				case r:
					O.TextRun textPart = new O.TextRun();

					readRichRun(reader, sharedStringData, textPart);

					textParts.add(textPart);

					break;
			}
		}

		// The runs are copied into an array in document order, so run offsets increase along the
		// text.
		O.TextRun[] parts = new O.TextRun[textParts.size()];
		for (int i = 0; i < textParts.size(); i++) {
			parts[i] = (O.TextRun) textParts.get(i);
		}

		sharedStringData.m_textRuns = new TextRuns(
				parts);

		return sharedStringData;
	}

	/*
	 * Reads the contents of a rich text run: its text and run font.
	 */
	private void readRichRun(JI.XmlReader<Element4Sheet, Attribute4Sheet> reader, RichText sharedStringData, O.TextRun textPart)
			throws JI.XmlReadException, CellException {
		// no attributes are used
		for (Attribute4Sheet att : reader.attributes()) {
			switch (att) {

			}
		}

		// Each run starts from a copy of the book's default font, so properties absent from rPr
		// take their default values.
		Book book = readTarget.getBook();
		O.TextFont font = new O.TextFont((Group) null);
		font.copy(book.getDefaultFont());
		// a run without properties starts where its text does too
		textPart.m_iPos = sharedStringData.length();

		for (Element4Sheet e : reader.childElements()) {
			switch (e) {
				case t:
					sharedStringData.append(EI.RawXmlReader .getValue(reader));
					break;
				case rPr:
					readRunFont(reader, font);
					// The font is registered with the book after its properties are read.
					book.addFont(font);
					textPart.m_font = font;
					// The position is set again after rPr. When rPr precedes t, as it does in the
					// examples, this is the start of the run's text.
					textPart.m_iPos = sharedStringData.length();
					break;
			}
		}

		// A run without rPr uses the default font copy, which is not registered with the book.
		if (textPart.m_font == null) {
			textPart.m_font = font;
		}
	}

	/*
	 * Reads the run properties (rPr) of a rich text run into the font.
	 */
	private void readRunFont(JI.XmlReader<Element4Sheet, Attribute4Sheet> reader, O.TextFont font) throws JI.XmlReadException, CellException {
		// no attributes are used
		for (Attribute4Sheet att : reader.attributes()) {
			switch (att) {

			}
		}

		// Unlike readFont, b, i, u and strike turn on by presence alone. name and rFont share one
		// case, so whichever comes later wins.
		for (Element4Sheet e : reader.childElements()) {
			switch (e) {
				case b:
					font.m_bBold = true;
					break;
				case i:
					font.m_bItalic = true;
					break;
				case u:
					font.m_bUnderline = true;
					break;
				case strike:
					font.m_bStrikeout = true;
					break;
				case shadow:
					font.m_bShadow = true;
					break;
				case sz: {
					String size = EI.RawXmlReader .getAttribute(reader, "val");
					try {
						// Points are converted to twentieths, and an unparsable size leaves the
						// default height.
						font.m_nHeight = (int) (Double.parseDouble(size) * 20.0);
					} catch (NumberFormatException ex) {}
					break;
				}
				case name:
				case rFont:
					font.m_name = EI.RawXmlReader .getAttribute(reader, "val");
					break;
				case charset: {
					String charSet = EI.RawXmlReader .getAttribute(reader, "val");
					try {
						font.m_iCharSet = Integer.parseInt(charSet);
					} catch (NumberFormatException ex) {}
					break;
				}
				case color:
					try {
						font.setColor(readColorElement(reader));
					} catch (NumberFormatException ex) {
						ex.printStackTrace();
					}
					break;
			}
		}
	}
	
	private void readMergeCells(JI.XmlReader<Element4Sheet, Attribute4Sheet> reader) throws JI.XmlReadException, CellException {
		// Each mergeCell ref is merged as one area, and a mergeCell without ref is skipped.
		Sheet worksheet = readTarget.sheet();
		for (Element4Sheet e : reader.childElements()) {
			switch (e) {
				case mergeCell:
					String str = EI.RawXmlReader .getAttribute(reader, "ref");
					if (str != null) {
						try {
							BI.A1ReferenceReader formulaHelper = new BI.A1ReferenceReader();
							CellRange range = formulaHelper.getArea(str);
							worksheet.mergeCellsDirect(range.getRow1(), range
									.getCol1(), range.getRow2(), range
									.getCol2(), false);
						} catch (Throwable error) {
							throw error;
						}
					}
					break;
			}
		}
	}

	private void readCols(JI.XmlReader<Element4Sheet, Attribute4Sheet> reader) throws JI.XmlReadException, CellException {
		Sheet worksheet = readTarget.sheet();
		Book bookImpl = readTarget.bookImpl();

		for (Element4Sheet node : reader.childElements()) {
			switch (node) {
				case col:
					int styleIndex = 0;

					int outline = 0;
					// The width starts from the sheet default converted from 1/256 units to
					// characters, so a col element without width keeps the default.
					double width = worksheet.getDefaultColWidth() / 256.0;
					boolean collapsed, customWidth, hidden;

					int firstCol = EI.RawXmlReader .getAttributeAsInt(reader, "min");
					int lastCol = EI.RawXmlReader .getAttributeAsInt(reader, "max");
					hidden = EI.RawXmlReader .getAttributeAsBoolean(reader,
							"hidden");
					boolean bAutoWidth = EI.RawXmlReader .getAttributeAsBoolean(reader,
							"bestFit");
					collapsed = EI.RawXmlReader .getAttributeAsBoolean(reader,
							"collapsed");
					customWidth = EI.RawXmlReader .getAttributeAsBoolean(reader,
							"customWidth");

					if (EI.RawXmlReader .hasAttribute(reader, "outlineLevel")) {
						outline = EI.RawXmlReader .getAttributeAsInt(reader, "outlineLevel");
					}
					if (EI.RawXmlReader .hasAttribute(reader, "style")) {
						styleIndex = EI.RawXmlReader .getAttributeAsInt(reader, "style");
					}
					if (EI.RawXmlReader .hasAttribute(reader, "width")) {
						width = EI.RawXmlReader .getAttributeAsDouble(reader, "width");
					}

					// outline levels are limited to seven
					if (outline > 7)
						outline = 7;
					// min and max are 1-based, and a col element where either is not above 0 is
					// skipped. Example: min=2 max=4 width=10 sets columns 1 to 3 to 2560.
					if (firstCol > 0 && lastCol > 0) {
						CellFormat colFormat = bookImpl
								.newFormat(
										(CellFormat) cellFormats.get(
												styleIndex));

						// The column format is a newFormat copy of the col's style xf, so later
						// changes to one column do not reach cellFormats.
						worksheet.setColInfo(firstCol - 1, lastCol - 1,
								false, (int) (width * 256), colFormat,
								outline, collapsed, hidden);
					}
					break;
			}
		}
	}

	private void readPageMargins(JI.XmlReader<Element4Sheet, Attribute4Sheet> reader) throws JI.XmlReadException, CellException {
		
		// Each margin attribute present is passed to the print setup unchanged, and absent ones
		// keep their current value.
		PrintSetup printInfo = readTarget.sheetImpl().getPrintInfo();
		double tmp;
		for (Attribute4Sheet key : reader.attributes()) {
			switch (key) {
				case left:
					tmp = EI.RawXmlReader .getAttributeAsDouble(reader, "left");
					
					printInfo.setLeftPageMargin(tmp);
					break;
				
				case right:
					tmp = EI.RawXmlReader .getAttributeAsDouble(reader, "right");
					printInfo.setRightPageMargin(tmp);
					break;
				case top:
					tmp = EI.RawXmlReader .getAttributeAsDouble(reader, "top");
					printInfo.setTopPageMargin(tmp);
					break;
				case bottom:
					tmp = EI.RawXmlReader .getAttributeAsDouble(reader, "bottom");
					printInfo.setBottomPageMargin(tmp);
					break;
				case header:
					tmp = EI.RawXmlReader .getAttributeAsDouble(reader, "header");
					printInfo.setHeaderPageMargin(tmp);
					break;
				case footer:
					tmp = EI.RawXmlReader .getAttributeAsDouble(reader, "footer");
					printInfo.setFooterPageMargin(tmp);
					break;
			}
		}
	}

	/**
	 * Each si becomes one entry, in order, so its position is the index s cells hold.
	 */
	private void loadSharedStrings() {
		InputStream it = null;

		try {
			String filename = "/xl/sharedStrings.xml";
			it = zipPackage.GetPart(filename);
			JI.XmlReader<Element4Sheet, Attribute4Sheet> reader = new JI.XmlReaderFactory().createXMLReader(new JI.TokenNamespaces("http://schemas.openxmlformats.org/spreadsheetml/2006/main")
                    .add("r", "http://schemas.openxmlformats.org/officeDocument/2006/relationships"),Element4Sheet.class, Attribute4Sheet.class, it);

			for (Element4Sheet e : reader.childElements()) {
				switch (e) {
					case si:
						RichText cfbData = readRichText(reader);
						// Rich text without runs is wrapped in a TextBuffer, so plain strings are
						// stored as the same type whether or not they came through readRichText.
						if (cfbData.getTextRuns().isEmpty() == true)
							sharedStrings.add(new BI.TextBuffer(cfbData));
						else
							sharedStrings.add(cfbData);
				}
			}

			// The stream is closed only on success.
			if (it != null)
				it.close();
		} catch (Exception exception) {
			// a book without text has no shared strings part
			if (it != null)
				throw new IllegalStateException(exception);
		}

	}

	private void readAutoFilter(JI.XmlReader<Element4Sheet, Attribute4Sheet> reader) throws JI.XmlReadException, CellException {

		Sheet sheet = readTarget.sheetImpl();
		T.DataFilter dataFilter = sheet.getDataFilter();

		for (Attribute4Sheet key : reader.attributes()) {
			switch (key) {
				case ref:
					String str = reader.getText();
					CellRange a = new BI.A1ReferenceReader().getArea(
							str);
					// The filter is started on its ref range before the filterColumn children are
					// read, so readFilterColumn works on a started filter.
					dataFilter.startAutoFilter(a);
			}
		}

		for (Element4Sheet e : reader.childElements()) {
			switch (e) {
				case filterColumn:
					readFilterColumn(reader, dataFilter);
					break;
				default:
					break;
			}
		}
	}

	private void readFilterColumn(JI.XmlReader<Element4Sheet, Attribute4Sheet> reader, T.DataFilter dataFilter)
			throws JI.XmlReadException, CellException {
		
		// The colId attribute selects the column filter that the child criteria are written to.
		T.ColumnFilter filter = null;
		
		for (Attribute4Sheet key : reader.attributes()) {
			switch (key) {
				case colId:
					
					int filterIndex = reader.getInt();
					filter = dataFilter
							.getAutoFilter(filterIndex);// column index
					
					break;
				
				default:
					break;
			}
		}

		for (Element4Sheet e : reader.childElements()) {
			switch (e) {
				case customFilters:
					readCustomFilters(filter, reader);
					break;

				case filters:
					readFilters(filter, reader);
					break;

				case top10:
					readTop10(filter, reader);
					break;

				default:
					break;
			}
		}
	}

	private void readCustomFilters(T.ColumnFilter filter, JI.XmlReader<Element4Sheet, Attribute4Sheet> reader)
			throws JI.XmlReadException, CellException {
		// Conditions are collected in pairs, and each complete pair, and a final single one, goes
		// to initializeCustomFilter. Operators are stored as comparisonOperator + 1, so lessThan
		// gives 1 and a missing operator stays 0.
		int[] functions = { 0, 0 };// operator
		String[] conditions = { null, null };
		boolean isAnd = false;
		int conditionIndex = 0;

		for (Attribute4Sheet key : reader.attributes()) {
			switch (key) {
				case and:
					isAnd = reader.getBoolean();
					break;
			}
		}

		for (Element4Sheet e : reader.childElements()) {
			switch (e) {
				case customFilter:
					for (Attribute4Sheet key : reader.attributes()) {
						switch (key) {
							case operator:
								String ops = reader.getText();
								functions[conditionIndex] = comparisonOperator(ops) + 1;
								break;

							case val:
								String vs = reader.getText();
								conditions[conditionIndex] = vs;
								break;
						}
					}
					// After two conditions the pair is applied and the index returns to 0 for the
					// next pair.
					if (++conditionIndex == 2) {
						filter.initializeCustomFilter(functions[0],
								functions[1], conditions[0], conditions[1],
								isAnd);
						conditionIndex = 0;
					}

					break;
				default:
					break;
			}
		}

		if (conditionIndex == 1)
			filter.initializeCustomFilter(functions[0], functions[1],
					conditions[0], conditions[1], isAnd);
	}

	private void readFilters(T.ColumnFilter filter, JI.XmlReader<Element4Sheet, Attribute4Sheet> reader)
			throws JI.XmlReadException, CellException {
		// blank="1" puts null in the first slot before any value. Values are then passed two at a
		// time to initializeFilterCriteriaValues, and an odd last one is passed at the end.
		boolean includeBlanks = false;
		String[] eqValues = new String[2];
		int iv = 0;

		for (Attribute4Sheet key : reader.attributes()) {
			switch (key) {
				case blank:
					includeBlanks = reader.getBoolean();
					break;

			}
		}
		if (includeBlanks)
			eqValues[iv++] = null;

		for (Element4Sheet e : reader.childElements()) {
			switch (e) {
				case filter:
					for (Attribute4Sheet key : reader.attributes()) {
						switch (key) {
							case val:
								eqValues[iv++] = reader.getText();
								break;

						}
					}
					if (iv == 2) {
						filter.initializeFilterCriteriaValues(eqValues[0],
								eqValues[1]);
						iv = 0;
					}
					break;
				default:
					break;
			}
		}
		if (iv == 1)
			filter.initializeFilterCriteriaValues(eqValues[0], eqValues[1]);
	}

	private void readTop10(T.ColumnFilter filter, JI.XmlReader<Element4Sheet, Attribute4Sheet> reader)
			throws JI.XmlReadException, CellException {

		// Defaults apply to missing attributes: top is true and the count is 0. filterVal is
		// passed as text and val as an int, so val="10" percent="1" asks for the top 10 percent.
		double filterVal = 0;
		boolean percent = false;
		boolean top = true;
		double value = 0;

		for (Attribute4Sheet key : reader.attributes()) {
			switch (key) {
				case top:
					top = reader.getBoolean();
					break;
				case val:
					value = reader.getDouble();
					break;
				case filterVal:
					filterVal = reader.getDouble();
					break;
				case percent:
					percent = reader.getBoolean();
					break;
			}
		}

		filter.initializeTop10Filter(String.valueOf(filterVal), top, percent,
				(int) value);

	}

	private int comparisonOperator(String key) {
		// Null or unrecognised operators give 0, the same as lessThan.
		if (key != null) {
			if (key.equalsIgnoreCase("lessThan"))
				return 0x0;
			if (key.equalsIgnoreCase("equal"))
				return 0x1;
			if (key.equalsIgnoreCase("lessThanOrEqual"))
				return 0x2;
			if (key.equalsIgnoreCase("greaterThan"))
				return 0x3;
			if (key.equalsIgnoreCase("notEqual"))
				return 0x4;
			if (key.equalsIgnoreCase("GreaterThanOrEqual"))
				return 0x5;
		}
		return 0;
	}

	private void readPrintOptions(JI.XmlReader<Element4Sheet, Attribute4Sheet> reader) throws JI.XmlReadException,
			CellException {
		PrintSetup printInfo = readTarget.sheetImpl().getPrintInfo();
		for (Attribute4Sheet key : reader.attributes()) {
			switch (key) {
				case horizontalCentered:
					boolean hc = reader.getBoolean();
					printInfo.setHorizontalCentered(hc);
					break;

				case verticalCentered:
					boolean vc = reader.getBoolean();
					printInfo.setVerticalCentered(vc);
					break;

				case gridLines:
					boolean showGrid = reader.getBoolean();
					printInfo.setShowGridLines(showGrid);
					break;

				// One headings attribute controls both row and column headings.
				case headings:
					boolean showheadings = reader.getBoolean();
					printInfo.setShowRowHeadings(showheadings);
					printInfo.setShowColHeadings(showheadings);
					break;
			}
		}
	}

	private void readHeaderFooter(JI.XmlReader<Element4Sheet, Attribute4Sheet> reader) throws JI.XmlReadException,
			CellException {
		// Only oddHeader and oddFooter are read, and they are stored as the full header and footer
		// strings.
		PrintSetup printInfo = readTarget.sheetImpl().getPrintInfo();

		for (Element4Sheet e : reader.childElements()) {
			switch (e) {
				case oddHeader:
					String text = reader.getText();
					printInfo.setFullHeaderString(text);
					break;

				case oddFooter:
					text = reader.getText();
					printInfo.setFullFooterString(text);
					break;
			}
		}
	}

	private void readPageSetup(JI.XmlReader<Element4Sheet, Attribute4Sheet> reader) throws JI.XmlReadException,
			CellException {
		PrintSetup printInfo = readTarget.sheetImpl().getPrintInfo();

		// These defaults apply to attributes that are absent.
		int ps = 1;
		int scale = 100;

		int fp = 1;
		int fw = 1;
		int fh = 1;
		int copies = 1;

		boolean bnc = false;

		String pageOrder = "";
		String orientations = "";

		for (Attribute4Sheet key : reader.attributes()) {
			switch (key) {
				case paperSize:
					ps = reader.getInt();

					// A paperSize above 41 falls back to 1, and setPaperSize below also turns 0 or
					// less into 1.
					if (ps > 41)
						ps = 1;
					break;
				case scale:
					scale = reader.getInt();
					break;
				case firstPageNumber:
					fp = reader.getInt();
					break;

				case fitToWidth:
					fw = reader.getInt();
					break;
				case fitToHeight:
					fh = reader.getInt();
					break;
				case blackAndWhite:
					bnc = reader.getBoolean();
					break;

				case copies:
					copies = reader.getInt();
					break;
				case pageOrder:
					pageOrder = reader.getText();
					break;
				case orientation:
					orientations = reader.getText();
					break;

			}
		}
		printInfo.setPaperSize((short) (ps <= 0 ? 1 : ps));
		printInfo.setScale(scale);
		printInfo.setFirstPageNumber(fp);
		printInfo.setFitToWidth(fw);
		printInfo.setFitToHeight(fh);
		
		// overThenDown sets left to right, and any other or missing pageOrder clears it. Only
		// landscape sets landscape orientation.
		boolean isLeftToRight = pageOrder.equalsIgnoreCase("overThenDown");
		printInfo.setLeftToRight(isLeftToRight);
		boolean isLandscape = orientations.equalsIgnoreCase("landscape");
		printInfo.setLandscape(isLandscape);
		printInfo.setNoColor(bnc);
		printInfo.setNumberOfCopies(copies);
	}

	private void readRowBreaks(JI.XmlReader<Element4Sheet, Attribute4Sheet> reader) throws JI.XmlReadException, CellException {
		PageBreaks breaks = readTarget.sheetImpl().getPrintInfo().getRowBreaks();
		readBreaks(breaks, reader);
	}

	private void readColBreaks(JI.XmlReader<Element4Sheet, Attribute4Sheet> reader) throws JI.XmlReadException, CellException {
		PageBreaks breaks = readTarget.sheetImpl().getPrintInfo().getColBreaks();
		readBreaks(breaks, reader);
	}

	private void readBreaks(PageBreaks entries, JI.XmlReader<Element4Sheet, Attribute4Sheet> reader)
			throws JI.XmlReadException, CellException {
		int manualBreakCount = 0;
		int count = 0;
		for (Attribute4Sheet key : reader.attributes()) {
			switch (key) {
				case manualBreakCount:
					manualBreakCount = reader.getInt();
					break;
				case count:
					count = reader.getInt();
					break;

			}
		}

		// The array is sized by the larger of count and manualBreakCount, and each brk adds its id
		// in document order.
		int[] marks = new int[Math.max(count, manualBreakCount)];
		int idx = 0;

		for (Element4Sheet e : reader.childElements()) {
			switch (e) {
				case brk:
					for (Attribute4Sheet key : reader.attributes()) {
						switch (key) {
							case id:
								marks[idx++] = reader.getInt();
								break;
						}
					}
					break;
				default:
					break;
			}
		}

		entries.setBreaks(marks);

	}

	/**
	 * Reads the hyperlinks defined in a given worksheet
	 * 
	 * @param rels
	 */
	private void readHyperlinks(JI.XmlReader<Element4Sheet, Attribute4Sheet> reader, Relationships rels)
			throws JI.XmlReadException, CellException {
		Sheet worksheet = readTarget.sheet();
		// Loop through the link list for this worksheet
		for (Element4Sheet e : reader.childElements()) {
			if (e != Element4Sheet.hyperlink)
				continue;

			int linkKind = 0;// Cell links are default
			String linkRef = null;
			String ref = null;
			String linkID = null;
			String tip = null;
			String linkText = null;
			String location = null;

			for (Attribute4Sheet key : reader.attributes()) {

				switch (key) {
					case ref:
						ref = reader.getText();
						break;

					case r_id:
					case id:
						linkID = reader.getText(); // linkID has something like
												// "rId1"
						break;
					case display:
						linkText = reader.getText();
						break;

					case tooltip:
						tip = reader.getText();
						break;
					case location:
						location = reader.getText();
						break;
				}
			}

			CellRange linkRange = new BI.A1ReferenceReader()
					.getArea(ref);
			linkRef = location;
			// links with a relationship id point at the relationship target
			if (linkID != null) {
				// Get the relationship target for this link
				linkRef = rels.getTarget(linkID);

				if (linkRef.startsWith("file:///")) {
					linkKind = 3;// Local file links
					linkRef = linkRef.substring("file:///".length());
				} else if (linkRef.startsWith("mailto:")
						|| linkRef.indexOf("://") >= 0) {
					linkKind = 1;// web and mail links
				} else {
					linkKind = 4;// other links
				}
			}
			// decode encoded spaces
			linkRef = linkRef.replaceAll("%20", " ");
			worksheet.addHyperlink(linkRange.getRow1(),
					linkRange.getCol1(), linkRange.getRow2(),
					linkRange.getCol2(), linkRef,
					linkKind, tip);

		}
	}

	private void readConditionalFormatting(JI.XmlReader<Element4Sheet, Attribute4Sheet> reader)
			throws JI.XmlReadException, CellException {
		// sqref lists ranges separated by spaces. The top-left cell of the first range is the base
		// that relative rule formulas are read against. Example: sqref="B2:B10 D2:D10" gives the
		// base of B2 for both ranges.
		Sheet worksheet = readTarget.sheetImpl();
		
		String ref = null;

		for (Attribute4Sheet key : reader.attributes()) {
			if (key == Attribute4Sheet.sqref) {
				ref = reader.getText();
			}
		}

		int baseRow = 0, baseCol = 0;

		String[] refs = ref.split(" ");
		CellRange[] ranges = new CellRange[refs.length];
		for (int i = 0; i < refs.length; ++i) {
			String subRef = refs[i];
			CellRange range = new BI.A1ReferenceReader()
					.getArea(subRef);
			ranges[i] = range;

			if (i == 0) {
				baseRow = range.getRow1();
				baseCol = range.getCol1();
			}
		}

		ArrayList ruleList = new ArrayList();

		for (Element4Sheet e : reader.childElements()) {
			if (e != Element4Sheet.cfRule)
				continue;

			ConditionalFormatRule rule = new ConditionalFormatRule(worksheet);
			readCfRule(reader, rule, baseRow, baseCol);
			ruleList.add(rule);

		}

		ConditionalFormatRule[] rules = new ConditionalFormatRule[ruleList.size()];
		for (int i = 0; i < rules.length; i++)
			rules[i] = (ConditionalFormatRule) ruleList.get(i);
		// All the rules of this element are added for all of its ranges at once.
		worksheet.addConditionalFormatsWithoutShrink(rules, ranges);

	}

	private void readCfRule(JI.XmlReader<Element4Sheet, Attribute4Sheet> reader, ConditionalFormatRule rule, int baseRow,
			int baseCol) throws JI.XmlReadException, CellException {
		
		// The dxfId attribute indexes dxfs, which loadDxfs filled while reading styles.
		for(Attribute4Sheet att:reader.attributes())
		{
			switch (att) {
			case operator:
				String op = reader.getText();

				rule.setOperatorDrectly(getCFOperator(op));

				break;
			case type:
				String type = reader.getText();

				rule.setType(getCFType(type));

				break;
			case text: // Reads the test condition.
				String text = reader.getText();
				rule.setContainText(text);
				break;

			case dxfId: // Custom format
				String ds = reader.getText();
				if (ds != null)
					rule.setCustomFormat((DifferentialFormat) dxfs.get(Integer
							.parseInt(ds)));
				break;
			
			}
		}
		
		// Only the first two formula children are kept, as formula1 and formula2 relative to the
		// base cell, and any further ones are ignored.
		int formulaIndex = 0;
		for (Element4Sheet e : reader.childElements()) {
			
			switch (e) {

				case formula: // the first two formulas of the rule
					if ( formulaIndex == 0 )
					{
						String formula = reader.getText();
						rule.setFormula1(formula, baseRow, baseCol);
						++formulaIndex;
					}
					else if ( formulaIndex == 1 )
					{
						String formula = reader.getText();
						rule.setFormula2(formula, baseRow, baseCol);
						++formulaIndex;
					}
					break;

				case colorScale:
					ColorScaleRule colorRule = rule.getColorScale();
					readColorScale(reader, colorRule);
					break;

				case dataBar: 
					DataBarRule dataBarRule = rule.getDatabar();
					readDataBar(reader, dataBarRule);

					break;

				case iconSet: 
					IconSetRule iconRule = rule.getIconSet();
					readIconSet(reader, iconRule);
					break;
			}

		
		}
	}

	private void readDataValidations(JI.XmlReader<Element4Sheet, Attribute4Sheet> reader) throws JI.XmlReadException,
			CellException {
		// Each dataValidation child gets its own DataValidation, which is added to the sheet once
		// its attributes and formulas are read.
		Sheet worksheet = readTarget.sheetImpl();

		ValidationInputBox v = new ValidationInputBox();

		for (Attribute4Sheet key : reader.attributes()) {
			switch (key) {
				case xWindow:// TEXT BOX HORIZONTAL LOCATION
					v.setPromtBoxHPos(reader.getInt());
					break;
				case yWindow:// TEXT BOX VERTICAL LOCATION
					v.setPromtBoxVPos(reader.getInt());
					break;
				case disablePrompts:
					v.setPromtBoxVisible(!reader.getBoolean());
					break;
			}
		}

		for (Element4Sheet e : reader.childElements()) {
			
			switch (e) {
				case dataValidation: {
					DataValidation validation = new DataValidation(worksheet);
					for (Attribute4Sheet key : reader.attributes()) {
						String[] areas;
						String area;
						switch (key) {
									case operator:// comparisonOperator
										validation.setOperator(operatorIndex(reader.getText()));
										break;
									case showInputMessage:// check to display
															// the input text
															// msg
										reader.getText();// visibleInputMsg
										break;
									case showErrorMessage:// showErrorMsg
										reader.getText();// visibleErrorMsg
										break;
									case errorTitle:// title of the error dialog box
										validation.setErrorBoxTitle(reader.getText());
										break;
									case error:// Error message
										validation.setErrorBoxText(reader.getText());
										break;
									
									case promptTitle: // input message title
										validation.setPromtBoxTitle(reader.getText());
										break;
									case prompt: // input message
										validation.setPromtBoxText(reader.getText());
										break;
									case type: // compareType
										validation.setType(validationType(reader.getText()));
										break;
									case errorStyle: // errorStyle
										validation.setErrorStyle(errorStyleIndex(reader
												.getText()));
										break;
									case allowBlank:
										reader.getText();// allow blank
										break;
									// All the areas of sqref go into one Region, so one rule
									// covers them all.
									case sqref:
										areas = reader.getText().split(" ");
										BI.A1ReferenceReader formulaHelper = new BI.A1ReferenceReader();
										int numAreas = areas.length;
										
										CellRange subRng = null;
										Region rngList = new Region();
										for (int i = 0; i < numAreas; ++i) {
											area = areas[i];
											
											subRng = formulaHelper.getArea(area);
											rngList.add(new CellRange(subRng.getRow1(), subRng
													.getCol1(), subRng.getRow2(), subRng
													.getCol2()));
										}

										validation.setAreas(rngList);
										break;
									case showDropDown:// inlinelistdropdown
										reader.getText();
										break;
									
								}
					}
					
					// Validation formulas are given base 0,0 rather than the top-left cell of
					// sqref.
					for (Element4Sheet e1 : reader.childElements()) {
						switch (e1) {
									case formula2: // Condition Input String 2
										String condInputStr2 = reader.getText();
										validation.setFormula2(condInputStr2,0,0);
										break;
														
									case formula1: // Condition Input String 1
										String condInputStr1 = reader.getText();
										validation.setFormula1(condInputStr1,0,0);
										break;
								}
					}
					worksheet.addValidation(validation);
					break;
				}
			}
		}

	}

	// Reads the type and value of a cfvo element into the given value object.
	private void readCfvo(JI.XmlReader<Element4Sheet, Attribute4Sheet> reader, ConditionalFormatValue cfvo) throws JI.XmlReadException, CellException {

		// type and val are collected first, then val is stored as text and type is mapped by
		// valueObjectType.
		String szValue = null;
		String szType = null;
		
		for (Attribute4Sheet key : reader.attributes()) {
			switch (key) {
			case type:
				szType = reader.getText();
				break;
			case val:
				szValue = reader.getText();
				break;
			}
		}
		
		cfvo.setType(valueObjectType(szType));
		cfvo.setValue(szValue);
		
	}

	private int valueObjectType(String ruleText) {
		// An unrecognised type gives 0, the same as num.
		if (ruleText.equalsIgnoreCase("num"))
			return 0;
		else if (ruleText.equalsIgnoreCase("min"))
			return 1;
		else if (ruleText.equalsIgnoreCase("max"))
			return 2;
		else if (ruleText.equalsIgnoreCase("percent"))
			return 3;
		else if (ruleText.equalsIgnoreCase("formula"))
			return 4;
		else if (ruleText.equalsIgnoreCase("percentile"))
			return 5;
		else
			return 0;
	}

	private int iconSetType(String ruleText) {
		// An unrecognised icon set name gives 0, the same as 3Arrows.
		if (ruleText.equalsIgnoreCase("3Arrows"))
			return 0;
		else if (ruleText.equalsIgnoreCase("3ArrowsGray"))
			return 1;
		else if (ruleText.equalsIgnoreCase("3Flags"))
			return 2;
		else if (ruleText.equalsIgnoreCase("3TrafficLights1"))
			return 3;
		else if (ruleText
				.equalsIgnoreCase("3TrafficLights2"))
			return 4;
		else if (ruleText.equalsIgnoreCase("3Signs"))
			return 5;
		else if (ruleText.equalsIgnoreCase("3Symbols"))
			return 6;
		else if (ruleText.equalsIgnoreCase("3Symbols2"))
			return 7;
		else if (ruleText.equalsIgnoreCase("4Arrows"))
			return 8;
		else if (ruleText.equalsIgnoreCase("4ArrowsGray"))
			return 9;
		else if (ruleText
				.equalsIgnoreCase("4RedToBlack"))
			return 10;
		else if (ruleText.equalsIgnoreCase("4Rating"))
			return 11;
		else if (ruleText
				.equalsIgnoreCase("4TrafficLights"))
			return 12;
		else if (ruleText.equalsIgnoreCase("5Arrows"))
			return 13;
		else if (ruleText.equalsIgnoreCase("5ArrowsGray"))
			return 14;
		else if (ruleText.equalsIgnoreCase("5Rating"))
			return 15;
		else if (ruleText.equalsIgnoreCase("5Quarters"))
			return 16;
		else
			return 0; // Default Set
		
	}

	// Maps a data validation operator to its DataValidation constant.
	private int operatorIndex(String s) {

		// A missing operator means between, and an unrecognised one gives -1.
		if (s == null || (s.equalsIgnoreCase("between")))
			return DataValidation.eBetween;
		if (s.equalsIgnoreCase("notBetween"))
			return DataValidation.eNotBetween;
		if (s.equalsIgnoreCase("equal"))
			return DataValidation.eEqual;
		if (s.equalsIgnoreCase("notEqual"))
			return DataValidation.eNotEqual;
		if (s.equalsIgnoreCase("greaterThan"))
			return DataValidation.eGreater;
		if (s.equalsIgnoreCase("lessThan"))
			return DataValidation.eLess;
		if (s.equalsIgnoreCase("GreaterThanOrEqual"))
			return DataValidation.eGreaterOrEqual;
		if (s.equalsIgnoreCase("LessThanOrEqual"))
			return DataValidation.eLessOrEqual;

		return -1;

	}

	// Maps a data validation type to its DataValidation constant.
	private int validationType(String s) {
		// list maps to eUser and custom to eFormula, while a missing or unrecognised type gives
		// eAny.
		if (s == null)
			return DataValidation.eAny;
		if (s.equalsIgnoreCase("none"))
			return DataValidation.eAny;
		if (s.equalsIgnoreCase("whole"))
			return DataValidation.eInteger;
		if (s.equalsIgnoreCase("decimal"))
			return DataValidation.eDecimal;
		if (s.equalsIgnoreCase("list"))
			return DataValidation.eUser;
		if (s.equalsIgnoreCase("date"))
			return DataValidation.eDate;
		if (s.equalsIgnoreCase("time"))
			return DataValidation.eTime;
		if (s.equalsIgnoreCase("textLength"))
			return DataValidation.eTextLength;
		if (s.equalsIgnoreCase("custom"))
			return DataValidation.eFormula;

		return DataValidation.eAny;
	}

	// Maps a data validation error style to its DataValidation constant.
	private int errorStyleIndex(String s) {
		// A missing style gives stop, and an unrecognised one gives -1.
		if (s == null)
			return DataValidation.eStop;
		if (s.equalsIgnoreCase("stop"))
			return DataValidation.eStop;
		if (s.equalsIgnoreCase("warning"))
			return DataValidation.eWarning;
		if (s.equalsIgnoreCase("information"))
			return DataValidation.eInfo;

		return -1;
	}

	/**
	 * Reads color gradation for conditional formatting
	 * 
	 * @param reader
	 * @throws JI.XmlReadException 
	 * @throws CellException
	 */

	private void readColorScale(JI.XmlReader<Element4Sheet, Attribute4Sheet> reader, ColorScaleRule colorRule) throws JI.XmlReadException, CellException {
		// Clears the existing criteria. cfvo elements then add points and color elements color
		// them by position: the n-th color goes to the n-th point, so a color must follow at least
		// as many cfvo elements.
		ArrayList colorData = colorRule.getCriteria();
		colorData.clear();

		int indexOfColor = 0;

		for (Element4Sheet e : reader.childElements()) {
			int colorIndex;

			switch (e) {
				case cfvo: // get the interpolation point
					ColorScalePoint cfvo = new ColorScalePoint();
					readCfvo(reader, cfvo);
					colorData.add(cfvo);
					break;

				case color: // color of the matching cfvo
				{
					ColorScalePoint GradientCfvo;
					colorIndex = indexOfColor;
					GradientCfvo = (ColorScalePoint) colorData.get(colorIndex);
					O.IndexedColor hexNum = readColorElement(reader);

					// Only the RGB of the resolved color is kept; its palette index is dropped.
					Color colr = new Color(hexNum.getRGB());
					GradientCfvo.setFormatColorRGB(colr);
					indexOfColor++;
					break;
				}

			}
		}

	}

	/**
	 * 
	 * Gets Data bar for Conditional formatting
	 * 
	 */
	private void readDataBar(JI.XmlReader<Element4Sheet, Attribute4Sheet> reader, DataBarRule dataBarRule) throws JI.XmlReadException,
			CellException {

		// minLength and maxLength become the bar's minimum and maximum percent. The first cfvo
		// becomes the minimum point and the second the maximum, and any further cfvo is read but
		// not stored.
		int marker = 0;
		for(Attribute4Sheet key:reader.attributes())
		{
			switch(key)
			{
				
				case minLength:
					dataBarRule.setPercentMin(reader.getInt());
					break;
				case maxLength:
					dataBarRule.setPercentMax(reader.getInt());
					break;
				case showValue:
					dataBarRule.setShowValue(reader.getBoolean());
					break;
			}
		}

		for (Element4Sheet e : reader.childElements()) {
			
			switch (e) {
			
				case cfvo: {
					// first cfvo is the minimum, second the maximum
					ConditionalFormatValue cfvo = new ConditionalFormatValue();
					readCfvo(reader, cfvo);
					switch (marker) {
					case 0:
						dataBarRule.setMinPoint(cfvo);
						break;
					case 1:
						dataBarRule.setMaxPoint(cfvo);
						break;
					}
					marker++;
					break;
				}

				case color: // Reads Data bar
				{
					
					O.IndexedColor hexNum = readColorElement(reader);// Gets
																		// Data
																		// bar
																		// color
					Color colr = new Color(hexNum.getRGB());
					dataBarRule.setBarColor(colr);
					break;
				}
				
			}// switch
			
		}

		
	}

	/**
	 * Reads icon sets for conditional formatting
	 * 
	 * @param reader
	 */
	private void readIconSet(JI.XmlReader<Element4Sheet, Attribute4Sheet> reader, IconSetRule rules) throws JI.XmlReadException,
			CellException {

		int index = 0;
		
		for (Attribute4Sheet key : reader.attributes()) {
			switch (key) {
				case reverse:
					boolean reverseOrder = reader.getBoolean();
					rules.setReverseOrder(reverseOrder);
					break;
				case showValue:
					// The file's showValue is inverted, so showValue="0" means icons only.
					boolean showIconsOnly = !reader.getBoolean();
					rules.setShowIconOnly(showIconsOnly);
					break;
				case iconSet:
					String icons = reader.getText();
					rules.setIconSet(iconSetType(icons));
					break;
				case percent:
					boolean percentile = reader.getBoolean();
					rules.setPercentileValues(percentile);
					break;
			}
		}//for
	
		// The rule's own criteria array is filled in place, in cfvo order.
		ConditionalFormatValue[] criteria = rules.getIconCriteria();
		
		for (Element4Sheet e : reader.childElements()) {
			switch (e) {
				case cfvo: {
					// collect the criteria of the icons
					ConditionalFormatValue cfvo = new ConditionalFormatValue();
					
					readCfvo(reader, cfvo);
					
					criteria[index]=cfvo;
					index++;
					break;
				}
			}
		}
		
	}

	private void readLegacyDrawingHF( JI.XmlReader<Element4Sheet, Attribute4Sheet> reader, Relationships rels )
			throws JI.XmlReadException, CellException
	{
		// This element contains the header and footer pictures
		String id = null;
		// Header and footer pictures come from the VML part named by r:id in the sheet's
		// relationships.
		for ( Attribute4Sheet key : reader.attributes() )
		{
			if ( key == Attribute4Sheet.r_id )
			{
				id = reader.getText();
			}// if
		}// for

		if ( id != null )
		{
			String file = rels.getTarget( id );
			
			drawingReader.ParseVmlShapes( zipPackage, readTarget, file );
		}
	}
	
	private void readLegacyDrawing( JI.XmlReader<Element4Sheet, Attribute4Sheet> reader, Relationships rels )
			throws JI.XmlReadException, CellException
	{
		// This element contains the comment objects
		String id = null;
		// The VML part named by r:id is parsed first. The comments part, found by relationship
		// type among the sheet's relationships, is parsed only when both exist.
		for ( Attribute4Sheet key : reader.attributes() )
		{
			if ( key == Attribute4Sheet.r_id )
			{
				id = reader.getText();
			}
		}

		if ( id != null )
		{
			String file = rels.getTarget( id );
			drawingReader.ParseVmlShapes( zipPackage, readTarget, file );

			String commentFile = rels.FindRelationByContentType( "http://schemas.openxmlformats.org/officeDocument/2006/relationships/comments" );
			if ( commentFile != null )
			{
				drawingReader.ParseComments( zipPackage, readTarget, commentFile , this );
			}
		}
	}
	
	private void readDrawing( JI.XmlReader<Element4Sheet, Attribute4Sheet> reader, Relationships rels )
			throws JI.XmlReadException, CellException
	{
		// This element contains the object(s)
		String id = null;
		// Drawing objects are parsed from the part named by r:id, and an element without r:id is
		// skipped.
		for ( Attribute4Sheet key : reader.attributes() )
		{
			if ( key == Attribute4Sheet.r_id )
			{
				id = reader.getText();
			}
		}

		if ( id != null )
		{
			String file = rels.getTarget( id );
			drawingReader.ParseDrawings( zipPackage, readTarget, file );
		}
	}
	

	private void readSheetProtection(Sheet sheet,JI.XmlReader<Element4Sheet, Attribute4Sheet> reader) throws JI.XmlReadException, CellException
	{
		
		// Each attribute present overrides the default set by lockSheet. When the sheet attribute
		// locks the sheet and objects or scenarios were not given, those two are set to false,
		// replacing lockSheet's true.
		Sheet.RWSheetImpl sheetRW = sheet.getRWSheet();
		
		boolean scenariosSet = false;
		boolean objectSet = false;
			
			for(Attribute4Sheet key:reader.attributes())
			{
				switch(key)
				{
					case autoFilter:
						boolean autoFilter= reader.getBoolean();
						sheetRW.setAutoFilterLocked(autoFilter);
						break;
						
					case deleteColumns:
						boolean deleteColumns= reader.getBoolean();
						sheetRW.setDeleteColumnsLocked(deleteColumns);
						break;
					case deleteRows:
						boolean deleteRows= reader.getBoolean();
						sheetRW.setDeleteRowsLocked(deleteRows);
						break;
					case formatCells:
						boolean formatCells= reader.getBoolean();
						sheetRW.setFormatCellsLocked(formatCells);
						break;
					case formatColumns:
						boolean formatColumns= reader.getBoolean();
						sheetRW.setFormatColumnsLocked(formatColumns);
						break;
					case formatRows:
						boolean formatRows= reader.getBoolean();
						sheetRW.setFormatRowsLocked(formatRows);
						break;
					
					case insertColumns:
						boolean insertColumns= reader.getBoolean();
						sheetRW.setInsertColumnsLocked(insertColumns);
						break;
					case insertHyperlinks:
						boolean insertHyperlinks= reader.getBoolean();
						sheetRW.setInsertHyperlinksLocked(insertHyperlinks);
						break;
					case insertRows:
						boolean insertRows= reader.getBoolean();
						sheetRW.setInsertRowsLocked(insertRows);
						break;
					case objects:
						objectSet = true;
						boolean objects= reader.getBoolean();
						sheetRW.setObjectsLocked(objects);
						break;
					case password:
						// The hex password text is parsed and narrowed to a short.
						sheetRW.setProtectionPassword((short) EI.RawXmlReader .getHexInt( reader.getText() ));
						break;
					case pivotTables:
						boolean pivotTables= reader.getBoolean();
						sheetRW.setPivotTablesLocked(pivotTables);
						break;
					case scenarios:
						scenariosSet= true;
						
						boolean scenarios= reader.getBoolean();
						sheetRW.setScenariosLocked(scenarios);
						break;
					case selectLockedCells:
						boolean selectLockedCells= reader.getBoolean();
						sheetRW.setSelectLockedCellsLocked(selectLockedCells);
						break;
					case selectUnlockedCells:
						boolean selectUnlockedCells= reader.getBoolean();
						sheetRW.setSelectUnlockedCellsLocked(selectUnlockedCells);
						break;
					case sheet:
						boolean sheetv= reader.getBoolean();
						sheetRW.setSheetLocked(sheetv);
						break;
					case sort:
						boolean sort= reader.getBoolean();
						sheetRW.setSortLocked(sort);
						break;
				}
			}//for
		
		if (sheetRW.isSheetLocked())
		{
			if(!objectSet)
			{
				sheetRW.setObjectsLocked(false);
			}
			if(!scenariosSet)
			{
				sheetRW.setScenariosLocked(false);
			}
		}

	}
	
	private void readControls( Sheet sheet, JI.XmlReader<Element4Sheet, Attribute4Sheet> reader, Relationships rels )
			throws JI.XmlReadException, CellException
	{
		// Each control records its relationship id with the relationship looked up by it, its name
		// and its shapeId. It is appended to the sheet's control list in file order.
		for ( Element4Sheet e : reader.childElements() )
		{
			if ( e == Element4Sheet.control )
			{
				Control c = new Control();

				for ( Attribute4Sheet key : reader.attributes() )
				{
					switch ( key )
					{
						case r_id:
							c.relId = reader.getText();
							c.relationship = rels.getRelation( c.relId );
							break;
						case name:
							c.name = reader.getText();
							break;
						case shapeId:
							c.shapeId = reader.getInt();
							break;
					}// switch
				}

				sheet.getControls().add( c );
			}// if
		}// for
	}

	private Hashtable readExternalReferences(Element sheetsElement, Hashtable relations) throws Exception
	{		
		// With no externalReferences element this returns an empty table, so replaceBookNumbers
		// always has one.
		Element externalReferencesNode = EI.RawXmlReader .getChildNodeByTagName(sheetsElement, "externalReferences");
		if (externalReferencesNode == null)
			return new Hashtable();
			
		Book bookImpl = readTarget.bookImpl();
		CalcEngine calcEngine = bookImpl.getCalcEngine();

		// Now read referenced books
		calcEngine.prepareToRead(bookImpl, (short) 11, false);

		
		Hashtable externalBooks = new Hashtable();

		NodeList lst = EI.RawXmlReader .getChildNodesByTagName(externalReferencesNode, "externalReference");
		
		// Keys are "1", "2" and so on in externalReference order, the numbers replaceBookNumbers
		// looks up.
		int externalBookID = 1;
		for (int i = 0; i < lst.getLength(); ++i)
		{
			Element refNode =  (Element) lst.item(i);
			String relationshipId = EI.RawXmlReader .getAttribute(refNode, "r:id");
			EI.Relationship externalRel = (EI.Relationship) relations.get(relationshipId);
			String path = externalRel.getTarget();
			
					
			String filepath = path;
			// Targets are relative to /xl/, so externalLinks/externalLink1.xml becomes
			// /xl/externalLinks/externalLink1.xml.
			if (!filepath.startsWith("/xl/"))
				filepath = "/xl/" + filepath;

			int idx = filepath.lastIndexOf('/');
			
			String relPath = filepath.substring(0, idx);
				
			// Example: /xl/externalLinks/externalLink1.xml gives
			// /xl/externalLinks/_rels/externalLink1.xml.rels.
			String basePath = relPath+"/_rels/"+filepath.substring(idx+1)+".rels";
				

			Relationships externalReferenceRels = readRelationships(basePath);

			String name = readExternalBook(filepath, externalReferenceRels);

			externalBooks.put(String.valueOf(externalBookID++), name);
		}
		
		return externalBooks;
	}

	private String readExternalBook(String filepath, Relationships externalReferenceRels) throws CellException, JI.XmlReadException, IOException, SAXException, ParserConfigurationException
	{
		// Returns the name from the last externalBook element in the part, or null when there is
		// none.
		String name = null;
		try
		{
			Book bookImpl = readTarget.bookImpl();
			CalcEngine calcEngine = bookImpl.getCalcEngine();
			
			InputStream it = zipPackage.GetPart(filepath);
			JI.XmlReader<Element4Sheet, Attribute4Sheet> reader = new JI.XmlReaderFactory().createXMLReader(new JI.TokenNamespaces("http://schemas.openxmlformats.org/spreadsheetml/2006/main")
                    .add("r", "http://schemas.openxmlformats.org/officeDocument/2006/relationships"),Element4Sheet.class, Attribute4Sheet.class, it);
			
			
			for (Element4Sheet e : reader.childElements()) {
				
				switch (e)
				{
				
					case externalBook:
						name = readExternalBookEntry(reader, bookImpl, calcEngine, externalReferenceRels);
						break;
				}
			}
			
		}
		
		finally
		{
			
		}

		return name;
	}

	private String readExternalBookEntry(JI.XmlReader<Element4Sheet, Attribute4Sheet> reader,Book bookImpl,CalcEngine calcEngine, Relationships externalReferenceRels) throws JI.XmlReadException, CellException
	{
		// Sheet names and defined names are collected as plain strings. The book's name is its
		// r:id target from the part's relationships, resolved against the package location when it
		// is relative and the package has a file path. The external book is then registered with
		// the calc engine.
		Z.SupportingBook.RWExternalBook book = calcEngine.makeExternalBook().getRWExternalBook();
		ArrayList sheets = new ArrayList();
		ArrayList definedNames = new ArrayList();

		String filepath = null;

		for (Attribute4Sheet key : reader.attributes()) {
			switch (key) {
			
				case r_id:
					String relationId = reader.getText();
					filepath = externalReferenceRels.getTarget(relationId);
					break;
			}
		}
		
		for (Element4Sheet e : reader.childElements()) {
			switch (e) {
				case sheetNames:
					readSheetNames(reader,sheets);
					break;
				case definedNames:
					readDefinedNameList(reader,definedNames);
					break;
			}
		}

		// properly resolve path - for example .. elements should be removed
		if (zipPackage.getZipFilePath() != null && !filepath.startsWith("/"))
			filepath = resolvePath(zipPackage.getZipFilePath(),filepath);

		book.setName(filepath);
		book.addSheets(sheets);
		book.addNames(bookImpl.getGroup(), definedNames);
		calcEngine.addExternalBook(book.getSupBook(), bookImpl);

		return filepath;
	}
	
	private String resolvePath(String basePath, String relativePath)
    {
		boolean bEncoded = false;
       
               try
               {
                      relativePath = (new URL(relativePath)).toURI().getPath();
               }
               catch (Exception ee)
               {
                      bEncoded = true;
                      try
                     {
                            relativePath = URLDecoder.decode(relativePath, "UTF-8");
                     }
                     catch(UnsupportedEncodingException ex)
                     {        }
               }
               if (relativePath == null)
               {
                      throw new AssertionError();
               }
               File file;

               if (bEncoded)
               {
                  file = new File(new File(basePath).getParent(), relativePath);
               }
               else
               {
                  file = new File(relativePath);
               }
               try
               {
                      // The canonical path removes .. parts. If it cannot be computed, the
                      // absolute path is returned instead.
                      return file.getCanonicalPath();
               }
               catch (IOException ex)
               {
                      return file.getAbsolutePath();
               }
    }

	private void readSheetNames(JI.XmlReader<Element4Sheet, Attribute4Sheet> reader,ArrayList entries) throws JI.XmlReadException, CellException
	{
		
		// Each sheetName's val is appended in document order, which is the order addSheets
		// receives.
		for (Element4Sheet e : reader.childElements()) {
			switch (e) {
			
				case sheetName:
					
					for (Attribute4Sheet key : reader.attributes()) {
						switch (key) {
							case val:
								String name = reader.getText();
								entries.add(name);
								break;
							
						}
					}
					break;
			}
		}
		
		
	}

	private void readDefinedNameList(JI.XmlReader<Element4Sheet, Attribute4Sheet> reader,ArrayList definedNames) throws JI.XmlReadException, CellException
	{
		// Only the name attribute of each definedName is kept; their formulas are not read here.
		for (Element4Sheet e : reader.childElements()) {
			switch (e) {			
				case definedName:
					for (Attribute4Sheet key : reader.attributes()) {
							switch (key) {
								case name:
									String name = reader.getText();
									definedNames.add(name);
									break;
							}
					}
			}
		}
	}
	
	/**
	 * Each handler switches over the constants returned by reader.attributes() and skips those it
	 * has no case for. An attribute not declared here cannot be handled by any case.
	 */
	public enum Attribute4Sheet {
		ref,
		tabSelected, workbookViewId, defaultRowHeight, defaultColWidth,

		r, spans, t,

		left, right, top, bottom, header, footer,

		aca, bx, ca, del1, del2, dt2D, dtr, r1, r2, si, r_id, sqref, dxfId, operator, type, priority, stopIfTrue,

		bestFit, collapsed, customWidth, customHeight, hidden, max, min, outlineLevel, style, width,

		tooltip, location,

		showFormulas, showGridLines, showZeros, showRowColHeaders, showOutlineSymbols, zoomScale, topLeftCell, rightToLeft, defaultGridColor, activePane, state, xSplit, ySplit, activeCell, activeCellId, pane,

		ht, s, customFormat, colId, blank, val, and,

		filterVal, percent, blackAndWhite, copies, firstPageNumber, fitToHeight, fitToWidth, orientation, pageOrder, paperSize, scale,

		codeName, enableFormatConditionsCalculation, filterMode,

		published, syncHorizontal, syncRef, syncVertical, transitionEntry, transitionEvaluation,

		autoPageBreaks, fitToPage, applyStyles, summaryBelow, summaryRight,

		count, manualBreakCount, id, display,

		gridLines, gridLinesSet, headings, horizontalCentered, verticalCentered,

		password, autoFilter, deleteColumns, deleteRows, formatCells, formatColumns, formatRows, insertColumns, insertHyperlinks, insertRows, objects, pivotTables, scenarios, selectLockedCells, selectUnlockedCells, sheet, sort, zoomToFit, windowProtection,

		indexed, rgb, theme, tint,

		minLength, maxLength, showValue, iconSet, reverse,

		disablePrompts, xWindow, yWindow,

		allowBlank, error, errorStyle, errorTitle, prompt, promptTitle, showDropDown, showErrorMessage, showInputMessage,
		
		name,shapeId,text,
	}

	/**
	 * One constant serves every part that uses that element name, for example t for text in both
	 * inline and shared strings and si for shared string items.
	 */
	public enum Element4Sheet {
		worksheet, chartsheet, dimension,

		sheetViews, sheetView,

		sheetFormatPr, sheetData, row, c, f, is, v,

		pageMargins, drawing, conditionalFormatting, cfRule, formula,

		cols, col,

		hyperlinks, hyperlink,

		pane, selection, autoFilter, filterColumn, customFilters, customFilter, filters, filter, top10,

		pageSetup, sheetPr, pageSetUpPr, outlinePr,

		rowBreaks, colBreaks, brk,

		headerFooter, oddFooter, oddHeader,

		printOptions,

		mergeCells, mergeCell,

		sheetProtection,

		tabColor,

		r, rPr, t, color, b, i, u, strike, shadow, sz, name, charset, rFont,

		si,

		colorScale, dataBar, iconSet, cfvo,

		dataValidations, dataValidation, formula1, formula2,

		legacyDrawing, legacyDrawingHF, controls, control,

		externalBook, sheetNames, sheetName,
		
		sheetDataSet,
		
		definedNames,definedName,
	}

	/**
	 * Keeps an array formula's range together with its compiled formula. readSheetData uses the
	 * range's contains to decide whether a cell without its own formula belongs to the array.
	 */
	private static final class ArrayFormulaInfo extends CellRange {

        final Z.CompiledFormula formula; 
 
        /**
         * Copies the range through CellRange's constructor and keeps the compiled formula with it.
         */
        ArrayFormulaInfo(Z.CompiledFormula formula, CellRange range) {
            super(range);
            this.formula = formula;
        }
    }
}
