package R;

import S.Shape;

/**
 * The format of a shape's text as GRObject reads and changes it: put reads it from a shape (the
 * whole text, or the characters of a range), get writes it back to the same text or range; with
 * it the shape's protection (ShapeProtectionAttributes), placement and printing.
 */
public class ShapeTextFormat implements O.CI_2, ObjectPlacement
{
	public ShapeFont			m_font = new ShapeFont();
	public final Sheet		sheet;
	public ShapeProtectionAttributes			protection;
	private ShapeCellPosition.EPlacement	placement;
	private boolean		print;
	private final O.TextStyle	m_align = new O.TextStyle();
	private final O.Palette	palette;
	/**
	 * A start below 0 means put read the whole text, so get writes the font and alignment to the
	 * whole text rather than to a range.
	 */
	private int			rangeStart = -1;
	private int			rangeEnd;

	public ShapeTextFormat(O.Palette palette, Sheet sheet)
	{
		this.palette = palette;
		this.sheet = sheet;
	}

	public ShapeCellPosition.EPlacement getPlacementStyle()
	{
		return placement;
	}

	public void setPlacementStyle(ShapeCellPosition.EPlacement ePlacement)
	{
		placement = ePlacement;
	}

	public boolean isPrintObject()
	{
		return print;
	}

	public void setPrintObject(boolean bValue)
	{
		print = bValue;
	}

	public O.TextStyle align()
	{
		return m_align;
	}

	public void put(Shape shape)
	{
		// Reset on every read, so a get after put(shape) writes the whole text even when an
		// earlier put read a range.
		rangeStart = -1;
		m_font = new ShapeFont();
		protection = new ShapeProtectionAttributes(this, shape.hasClientTextbox());
		protection.put(shape);
		placement = shape.m_cd.placement;
		print = shape.m_cd.print;
		if (shape.m_ct == null)
			return;
		O.TextBoxContent text = shape.m_ct.getMFText();
		O.TextFont font = text.getFont();
		// A text without a font of its own takes its first run's font as the font to show.
		if (font == null && !text.getRuns().isEmpty())
			font = text.getRuns().getFont(0);
		if (font != null)
			m_font.read(font);
		m_align.setHorizontalAlignment(text.getStyle().getHorizontalAlignment());
		m_align.setVerticalAlignment(text.getStyle().getVerticalAlignment());
	}

	/**
	 * The font is that of the range's first character.
	 */
	public void put(Shape shape, int start, int end)
	{
		put(shape);
		// Here the shape must have text (m_ct not null); put(shape) returns early without it, but
		// this line reads the text anyway.
		O.TextFont font = fontAt(shape.m_ct.getMFText(), start);
		// Starts again from a fresh font, so only the first character's font is read and none of
		// the text's own font set by put(shape) remains.
		m_font = new ShapeFont();
		if (font != null)
			m_font.read(font);
		rangeStart = start;
		rangeEnd = end;
	}

	public void get(Shape shape)
	{
		protection.get(shape);
		shape.m_cd.placement = placement;
		shape.m_cd.print = print;
		if (shape.m_ct == null)
			return;
		O.TextBoxContent text = shape.m_ct.getMFText();
		O.TextRuns runs = text.getRuns();
		if (rangeStart < 0)
		{
			O.TextFont font = text.getFont();
			// A text without a font of its own is given one, built on an empty font with the
			// defined attributes applied.
			text.setFont(m_font.apply(font != null ? font : new O.TextFont((BI.Group) null), palette));
			for (int i = 0; i < runs.getNumFonts(); i++)
				runs.setFont(i, m_font.apply(runs.getFont(i), palette));
			text.getStyle().setHorizontalAlignment(m_align.getHorizontalAlignment());
			text.getStyle().setVerticalAlignment(m_align.getVerticalAlignment());
		}
		else
			applyToRange(text);
		shape.invalidateObjLayout();
	}

	/**
	 * Each character of the range takes the defined attributes over its own font; the runs are
	 * then rebuilt, one per change of font.
	 */
	private void applyToRange(O.TextBoxContent text)
	{
		int length = text.getCharBuffer().m_nLength;
		O.TextFont base = text.getFont() != null ? text.getFont() : new O.TextFont((BI.Group) null);
		O.TextFont[] fonts = new O.TextFont[length];
		O.TextFont lastOld = null;
		O.TextFont lastNew = null;
		for (int pos = 0; pos < length; pos++)
		{
			O.TextFont font = fontAt(text, pos);
			if (font == null)
				font = base;
			// Both ends are inclusive: a range of 2..4 changes three characters.
			if (pos >= rangeStart && pos <= rangeEnd)
			{
				// Characters that share one font object share one applied font, so apply runs once
				// per change of font. Equal fonts then merge into one run below.
				if (font != lastOld)
				{
					lastOld = font;
					lastNew = m_font.apply(font, palette);
				}
				font = lastNew;
			}
			fonts[pos] = font;
		}
		java.util.ArrayList<O.TextRun> runs = new java.util.ArrayList<O.TextRun>();
		for (int pos = 0; pos < length; pos++)
		{
			// A run starts only where the font differs from the one before. Fonts A A B B A give
			// runs at 0, 2 and 4.
			if (pos > 0 && fonts[pos].equals(fonts[pos - 1]))
				continue;
			O.TextRun run = new O.TextRun();
			run.m_iPos = pos;
			run.m_font = fonts[pos];
			runs.add(run);
		}
		text.getRuns().copy(new O.TextRuns(runs.toArray(new O.TextRun[runs.size()])));
	}

	/**
	 * The font of the run holding pos, or the text's own font before the first run.
	 */
	private static O.TextFont fontAt(O.TextBoxContent text, int pos)
	{
		O.TextRuns runs = text.getRuns();
		O.TextFont font = text.getFont();
		// The runs are read in order of position, and the loop stops at the first run that starts
		// after pos.
		for (int i = 0; i < runs.getNumFonts() && runs.getPos(i) <= pos; i++)
			font = runs.getFont(i);
		return font;
	}
}
