package BI;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The group that the books share: its lock, its user interface locale and the locale objects
 * made for it.
 */
public class Group
{
  private final ReentrantLock lock = new ReentrantLock();
  private final ArrayList localeObjs = new ArrayList();
  // scanners given back, for getStringParser to hand out again
  private final ArrayList parsers = new ArrayList();
  /**
   * Final, so every group shows its interface in the default locale for its whole life.
   */
  private final int uiLocale = LocaleIds.getDefault();
  private TaskThread threadPool;
  
  public final void getLock()
  {
    this.lock.lock();
  }
  
  public final void releaseLock()
  {
    this.lock.unlock();
  }
  
  /**
   * The thread on which the group runs work later, made on first use.
   */
  public synchronized TaskThread getThreadPool()
  {
    // Synchronized, so two threads asking at the same time still share one TaskThread.
    if (this.threadPool == null)
      this.threadPool = new TaskThread();
    return this.threadPool;
  }
  
  /**
   * The weight table of the user interface locale.
   */
  public LS getWeightTable()
  {
    return LS.getWeightTable(this);
  }
  
  /**
   * Appends the number value as text; a whole number needs no decimal separator.
   */
  public void append(short value, TextBuffer text, Separator separator)
  {
    text.append(value);
  }
  
  public int getUILocale()
  {
    return this.uiLocale;
  }
  
  public synchronized LocaleObject getLocaleObj(int objType, int lcid1, int lcid2)
  {
    for (int i = 0; i < this.localeObjs.size(); i++)
    {
      LocaleObject obj = (LocaleObject)this.localeObjs.get(i);
      // A match needs all three: the type and both locale ids.
      if (obj.objType == objType && obj.lcid1 == lcid1 && obj.lcid2 == lcid2)
        return obj;
    }
    return null;
  }
  
  public synchronized void addLocaleObj(LocaleObject obj)
  {
    this.localeObjs.add(obj);
  }
  
  /**
   * The locale info of the user interface locale.
   */
  public LocaleInfo getBasicLocaleInfo()
  {
    return getBasicLocaleInfo(this.uiLocale);
  }
  
  /**
   * The locale info of locale, a regional or an internal locale, made once per group.
   */
  public synchronized LocaleInfo getBasicLocaleInfo(int locale)
  {
    // Infos are stored with both ids equal to locale, so the lookup passes it twice.
    LocaleInfo localeInfo = (LocaleInfo)getLocaleObj(LocaleInfo.getObjType(), locale, locale);
    // Lookup and add run under this method's lock, so one locale never gets two infos.
    if (localeInfo == null)
    {
      localeInfo = new LocaleInfo(this, locale);
      addLocaleObj(localeInfo);
    }
    return localeInfo;
  }
  
  /**
   * The locale info of the user interface locale with its value formats and names.
   */
  public LocaleInfo getExtendedLocaleInfo()
  {
    // Returns the same object as the basic info, which already holds the formats and names.
    return getBasicLocaleInfo(this.uiLocale);
  }
  
  /**
   * A scanner over no text yet; init gives it one.
   */
  public StringParser getStringParser()
  {
    return getStringParser(new char[0], 0, 0);
  }
  
  public StringParser getStringParser(String text)
  {
    // toCharArray makes a copy, so the scanner does not see later changes to the string.
    return getStringParser(text.toCharArray(), 0, text.length());
  }
  
  public StringParser getStringParser(TextBuffer text)
  {
    // Reads the buffer's own array in place, up to its current length.
    return getStringParser(text.m_chars, 0, text.m_nLength);
  }
  
  /**
   * A scanner over chars from start up to end, read in place. Give it back
   * with release when done.
   */
  public synchronized StringParser getStringParser(char[] chars, int start, int end)
  {
    // Reuses the last scanner given back when there is one, else makes a new one for this group.
    StringParser parser = this.parsers.isEmpty() ? new StringParser(this) : (StringParser)this.parsers.remove(this.parsers.size() - 1);
    parser.m_chars = chars;
    parser.m_nNext = start;
    // m_nLength holds the end index, not a count from start.
    parser.m_nLength = end;
    return parser;
  }
  
  // Takes back a scanner from getStringParser for reuse.
  public synchronized void release(StringParser parser)
  {
    // Drops the old text so a pooled scanner does not keep it reachable.
    parser.m_chars = new char[0];
    parser.m_nNext = parser.m_nLength = 0;
    this.parsers.add(parser);
  }
}
