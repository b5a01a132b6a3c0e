package R;

import O.TextBoxContent;
import O.TextRuns;

/**
 * The text of a text box or note: its content, word wrap, and a lock flag for when its sheet is
 * protected.
 */
public class ShapeText
extends BI.FJ
implements BI.UndoCopyable
{
	TextBoxContent			text	= new TextBoxContent();
	/**
	 * Set true by the default constructor and copied by copyFields.
	 */
	boolean 	wordWrap;
	// the text is locked when its sheet is protected
	public boolean	textLocked	= true;
	int			unused;

	///////////////////////////////////////////////////
	//
	//	Method: ShapeText()
	//
	// 	Description: constructor
	//
	ShapeText()
	{
		// Defaults for new objects: wrapping on, empty text, inter-line spacing 20.
		wordWrap = true;
		text.setText("");
		text.setWordWrap(true);
		text.setCharacterWrap(true);
		text.setTopLineAdjustment(true);
		text.getStyle().setInterLineSpacing(20);
	}

    /**
     * Copy constructor - given a reference, copy it
     */
    protected ShapeText(ShapeText copyMe, BI.CopyContext copyInfo)
    {
        // The defaults of ShapeText() are not applied here; Z copies wordWrap and the text.
        super(copyMe, copyInfo);
    }

	/*
	** Create a clone of this one
	*/
	/* override */ protected BI.InstanceCopyable         newCopy(BI.CopyContext copyInfo)
	{
		return new ShapeText(this, copyInfo);
	}


	/* override */ protected void copyFields(BI.Copyable copyMe, BI.CopyContext copyInfo)
	{
    	ShapeText copyMeWC;

		copyMeWC = (ShapeText)copyMe;

		this.wordWrap = copyMeWC.wordWrap;
		this.textLocked = copyMeWC.textLocked;

		// The copy goes into the TextBoxContent made by this object's own field initialiser, so
		// two ShapeText objects never share one instance.
		this.text.copy(copyMeWC.text, copyInfo);

		// This class's fields are copied before the superclass part.
		super.copyFields(copyMe, copyInfo);
	}

	/**
	 * Hands out the live content, so changes made through it change this shape's text.
	 */
	public TextBoxContent getMFText()
	{
		return text;
	}

	///////////////////////////////////////////////////
	//
	//	Method: getText
	//
	// 	Description: return the text
	//
	public String getText()
	{
		return text.getText();
	}


	///////////////////////////////////////////////////
	//
	//	Method: setText
	//
	// 	Description: set the text, it should be on an
	//	interval basis to keep the old runs,
	//	for now just set the text
	//
	public void setText(String text)
	{
		this.text.setText(text);
	}

	/**
	 * Puts this text's reading order into rec; setReadingOrder goes the other way.
	 */
	public void getReadingOrder(S.ShapeProperties rec)
	{
		// Text order 1 is stored as 0 and 2 as 1; anything else is stored as 2. setReadingOrder
		// reverses this, so 2 reads back as 0.
		int readingOrder = 2;

		switch(text.getReadingOrder())
		{
		case	1 :
			readingOrder = 0;
			break;
		case	2 :
			readingOrder = 1;
			break;
		}//switch...
		rec.putInt((short)139, readingOrder);
	}

	public void setReadingOrder(S.ShapeProperties rec)
	{
		// Record value 0 becomes 1 and 1 becomes 2; any other value becomes 0.
		int ro = 0;

		switch(rec.getInt((short)139))
		{
		case	0 :
			ro = 1;
			break;
		case	1 :
			ro = 2;
			break;
		}//switch...

		text.setReadingOrder(ro);
	}

	public void setFontsAsUsed()
	{
		TextRuns fr = text.getRuns();
		int n = fr.getNumFonts();

		for(int i = 0; i < n; i++)
			fr.getFont(i).setUsed();
	}

	void mapFonts(Book book)
	{
		TextRuns fr = text.getRuns();

		// Each run font is replaced with the font returned by book.newFont, so the runs use fonts
		// from that book.
		for(int i = 0; i < fr.getNumFonts(); i++)
			fr.setFont(i, copyFont(book, fr.getFont(i)));
	}

	void applyDefaultFont(Book book)
	{
		// The whole text gets the font that book.newFont returns for the book's default font.
		text.setFont(copyFont(book, book.getDefaultFont()));
	}

	/**
	 * Both mapFonts and applyDefaultFont get their fonts through book.newFont, so they get them
	 * the same way.
	 */
	private O.TextFont copyFont(Book book, O.TextFont font)
	{
		return book.newFont(font);
	}

}
