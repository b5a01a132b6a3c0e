package R;

import java.util.HashSet;

/**
 * The font part of a shape's format (ShapeTextFormat): each attribute counts only once it is defined, by
 * reading a font or by a setter. Colours are RGB.
 */
public class ShapeFont implements AccountingUnderline
{
	/**
	 * An attribute's setter adds it to this set and nothing removes it, so once an attribute is
	 * defined it stays defined.
	 */
	private final HashSet<EProperty> defined = new HashSet<EProperty>();
	private String		name;
	private int			sizeTwips;
	private boolean		bold;
	private boolean		italic;
	/**
	 * Until they are defined, the fields hold Java's defaults: null name, size 0, not bold, not
	 * italic, colour 0.
	 */
	private EUnderline	underline = eUnderlineNone;
	private int			color;

	public boolean isDefineProp(EProperty prop)
	{
		return defined.contains(prop);
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
		defined.add(eName);
	}

	public int getSizeTwips()
	{
		return sizeTwips;
	}

	public void setSizeTwips(int size)
	{
		sizeTwips = size;
		defined.add(eSize);
	}

	public boolean isBold()
	{
		return bold;
	}

	public void setBold(boolean bold)
	{
		this.bold = bold;
		defined.add(eBold);
	}

	public boolean isItalic()
	{
		return italic;
	}

	public void setItalic(boolean italic)
	{
		this.italic = italic;
		defined.add(eItalic);
	}

	public EUnderline getUnderline()
	{
		return underline;
	}

	public void setUnderline(EUnderline underline)
	{
		this.underline = underline;
		defined.add(eUnderline);
	}

	public int getColor()
	{
		return color;
	}

	public void setColor(int color)
	{
		this.color = color;
		defined.add(eColor);
	}

	/**
	 * Takes every attribute of font; a font without a colour of its own is black.
	 */
	void read(O.TextFont font)
	{
		// read defines all six attributes, so a later apply overrides every one of them.
		setName(font.m_name);
		setSizeTwips(font.m_nHeight);
		setBold(font.m_bBold);
		setItalic(font.m_bItalic);
		setUnderline(font.m_bUnderline ? eUnderlineSingle : eUnderlineNone);
		setColor(font.getColor() != null ? font.getColor().getRGB() : 0);
	}

	/**
	 * A copy of font with the defined attributes put in; the colour takes the nearest palette
	 * index.
	 */
	O.TextFont apply(O.TextFont font, O.Palette palette)
	{
		// apply works on a copy, so the font passed in is unchanged.
		O.TextFont result = new O.TextFont(font);
		if (isDefineProp(eName))
			result.m_name = name;
		if (isDefineProp(eSize))
			result.m_nHeight = sizeTwips;
		if (isDefineProp(eBold))
			result.m_bBold = bold;
		if (isDefineProp(eItalic))
			result.m_bItalic = italic;
		if (isDefineProp(eUnderline))
			result.m_bUnderline = underline != eUnderlineNone;
		if (isDefineProp(eColor))
			result.setColor(new O.IndexedColor(color, palette.getNearestPaletteIndex(color, 8)));
		return result;
	}
}
