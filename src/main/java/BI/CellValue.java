package BI;

/**
 * A cell value: empty, a number, a logical, an error code or text.
 */
public class CellValue
{
  static final byte eEmpty = 0;
  static final byte eNumber = 1;
  static final byte eText = 2;
  static final byte eLogical = 3;
  static final byte eError = 4;
  // the error names by code
  private static final String[] ERROR_TEXTS = { "#NULL!", "#DIV/0!", "#VALUE!", "#REF!", "#NAME?", "#NUM!", "#N/A" };
  
  protected byte m_nType;
  // Every kind but text and empty keeps its value here.
  public double m_nNumber;
  public TextBuffer m_text;
  
  public CellValue() {}
  
  public void setValue(double number)
  {
    this.m_nType = eNumber;
    this.m_nNumber = number;
  }
  
  // A logical keeps 1 for TRUE and 0 for FALSE in m_nNumber.
  public void setValue(boolean logical)
  {
    this.m_nType = eLogical;
    this.m_nNumber = logical ? 1.0D : 0.0D;
  }
  
  // The text is copied into this value's own buffer.
  public void setValue(TextBuffer text)
  {
    if (this.m_text == null) {
      this.m_text = new TextBuffer();
    }
    // Copying a buffer onto itself skips the clear, which would otherwise empty it before the
    // append.
    if (this.m_text != text)
    {
      this.m_text.clear();
      this.m_text.append(text);
    }
    this.m_nType = eText;
    this.m_nNumber = 0.0D;
  }
  
  // Error codes run from 1 (#NULL!) to 7 (#N/A).
  public void setError(short error)
  {
    this.m_nType = eError;
    this.m_nNumber = error;
  }
  
  public short getError()
  {
    return (short)this.m_nNumber;
  }
  
  public double getNumber()
  {
    return this.m_nNumber;
  }
  
  public boolean isEmpty()
  {
    return this.m_nType == eEmpty;
  }
  
  public boolean isNumber()
  {
    return this.m_nType == eNumber;
  }
  
  public boolean isZero()
  {
    return (this.m_nType == eNumber) && (this.m_nNumber == 0.0D);
  }
  
  public boolean isText()
  {
    return this.m_nType == eText;
  }
  
  public boolean isLogical()
  {
    return this.m_nType == eLogical;
  }
  
  public boolean isError()
  {
    return this.m_nType == eError;
  }
  
  /**
   * The text of error as locale writes it in a formula.
   */
  public static String getValueErrorToken(short error, Group group, int locale)
  {
    return getErrorText(error);
  }
  
  /**
   * Puts the value into text as the General format shows it.
   */
  public void getText(TextBuffer text, Group group)
  {
    text.clear();
    // An empty value gives an empty text.
    if (this.m_nType == eText) {
      text.append(this.m_text);
    } else if (this.m_nType != eEmpty) {
      new ValueFormat(0, false).format(group, this, text);
    }
  }
  
  public void getFormattedText(FormattedText text, Group group)
  {
    text.clear();
    getText(text, group);
  }
  
  /**
   * Appends the value as a constant of a formula written for localeInfo: a number with its decimal
   * separator, TRUE or FALSE, an error name, or the text as it is.
   */
  public void appendValue(TextBuffer text, Group group, LocaleInfo localeInfo)
  {
    // An empty value appends nothing.
    switch (this.m_nType)
    {
    case eNumber: 
      TextBuffer general = new TextBuffer();
      new ValueFormat(0, false).format(group, this, general);
      // Every '.' of the General text becomes the locale's separator, so "1.5" turns into "1,5"
      // with a comma.
      for (int i = 0; i < general.m_nLength; i++) {
        if (general.m_chars[i] == '.') {
          text.append(localeInfo.m_ctDecimalSeparator);
        } else {
          text.append(general.m_chars[i]);
        }
      }
      break;
    case eLogical: 
      // Any nonzero number reads as TRUE.
      text.append(this.m_nNumber != 0.0D ? "TRUE" : "FALSE");
      break;
    case eError: 
      text.append(getErrorText(getError()));
      break;
    case eText: 
      text.append(this.m_text);
      break;
    }
  }
  
  /**
   * The name of error, such as "#DIV/0!" for 2.
   */
  public static String getErrorText(short error)
  {
    // A code outside 1 to 7 throws ArrayIndexOutOfBoundsException.
    return ERROR_TEXTS[(error - 1)];
  }
  
  /**
   * Makes the value an empty text and returns its buffer; length is the length expected, the
   * buffer grows as needed.
   */
  public TextBuffer makeEmptyText(int length)
  {
    // The buffer is kept across calls and reused.
    if (this.m_text == null)
      this.m_text = new TextBuffer();
    this.m_text.clear();
    this.m_nType = eText;
    this.m_nNumber = 0.0D;
    return this.m_text;
  }
  
  /**
   * Reads an error name such as "#DIV/0!", whatever the case, at the scanner's position; the value
   * becomes that error.
   */
  public boolean getErrorToken(StringParser parser)
  {
    // Names are tried in table order, and the first match sets the code, 1 to 7.
    for (short s = 1; s <= ERROR_TEXTS.length; s = (short)(s + 1)) {
      if (parser.clipToken(ERROR_TEXTS[(s - 1)]))
      {
        setError(s);
        return true;
      }
    }
    return false;
  }
  
  // A value needs nothing of the copy context.
  public void copy(CellValue source, CopyContext info)
  {
    copy(source);
  }
  
  // The value becomes empty.
  public void clear()
  {
    // The text buffer is kept for later reuse.
    this.m_nType = eEmpty;
    this.m_nNumber = 0.0D;
  }
  
  // The text is copied, so the two values share no buffer.
  public void copy(CellValue source)
  {
    this.m_nType = source.m_nType;
    this.m_nNumber = source.m_nNumber;
    // A non-text source leaves the old buffer in place but unused.
    if (this.m_nType == eText)
    {
      if (this.m_text == null) {
        this.m_text = new TextBuffer();
      }
      this.m_text.clear();
      this.m_text.append(source.m_text);
    }
  }
  
  /**
   * Values are equal when they have the same kind and the same number, or the same text with case
   * significant.
   */
  public boolean equals(CellValue other)
  {
    if (this.m_nType != other.m_nType) {
      return false;
    }
    switch (this.m_nType)
    {
    case eEmpty: 
      // Two empty values are equal whatever their numbers.
      return true;
    case eText: 
      return this.m_text.toString().equals(other.m_text.toString());
    default: 
      // Numbers, logicals and errors all compare by m_nNumber. NaN is never equal, and 0.0 equals
      // -0.0.
      return this.m_nNumber == other.m_nNumber;
    }
  }
}
