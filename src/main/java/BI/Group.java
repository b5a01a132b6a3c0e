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
   * Appends the number paramShort as text; a whole number needs no decimal separator paramV_2.
   */
  public void append(short paramShort, TextBuffer paramT_2, Separator paramV_2)
  {
    paramT_2.append(paramShort);
  }
  
  public int getUILocale()
  {
    return this.uiLocale;
  }
  
  public synchronized LocaleObject getLocaleObj(int paramInt1, int paramInt2, int paramInt3)
  {
    for (int i = 0; i < this.localeObjs.size(); i++)
    {
      LocaleObject localJB = (LocaleObject)this.localeObjs.get(i);
      if (localJB.objType == paramInt1 && localJB.lcid1 == paramInt2 && localJB.lcid2 == paramInt3)
        return localJB;
    }
    return null;
  }
  
  public synchronized void addLocaleObj(LocaleObject paramJB)
  {
    this.localeObjs.add(paramJB);
  }
  
  /**
   * The locale info of the user interface locale.
   */
  public LocaleInfo getBasicLocaleInfo()
  {
    return getBasicLocaleInfo(this.uiLocale);
  }
  
  /**
   * The locale info of paramInt, a regional or an internal locale, made once per group.
   */
  public synchronized LocaleInfo getBasicLocaleInfo(int paramInt)
  {
    LocaleInfo localE_2 = (LocaleInfo)getLocaleObj(LocaleInfo.getObjType(), paramInt, paramInt);
    if (localE_2 == null)
    {
      localE_2 = new LocaleInfo(this, paramInt);
      addLocaleObj(localE_2);
    }
    return localE_2;
  }
  
  /**
   * The locale info of the user interface locale with its value formats and names.
   */
  public LocaleInfo getExtendedLocaleInfo()
  {
    return getBasicLocaleInfo(this.uiLocale);
  }
  
  /**
   * A scanner over no text yet; init gives it one.
   */
  public StringParser getStringParser()
  {
    return getStringParser(new char[0], 0, 0);
  }
  
  public StringParser getStringParser(String paramString)
  {
    return getStringParser(paramString.toCharArray(), 0, paramString.length());
  }
  
  public StringParser getStringParser(TextBuffer paramT_2)
  {
    return getStringParser(paramT_2.m_chars, 0, paramT_2.m_nLength);
  }
  
  /**
   * A scanner over paramArrayOfChar from paramInt1 up to paramInt2, read in place. Give it back
   * with release when done.
   */
  public synchronized StringParser getStringParser(char[] paramArrayOfChar, int paramInt1, int paramInt2)
  {
    StringParser localXJ = this.parsers.isEmpty() ? new StringParser(this) : (StringParser)this.parsers.remove(this.parsers.size() - 1);
    localXJ.m_chars = paramArrayOfChar;
    localXJ.m_nNext = paramInt1;
    localXJ.m_nLength = paramInt2;
    return localXJ;
  }
  
  // Takes back a scanner from getStringParser for reuse.
  public synchronized void release(StringParser paramXJ)
  {
    paramXJ.m_chars = new char[0];
    paramXJ.m_nNext = paramXJ.m_nLength = 0;
    this.parsers.add(paramXJ);
  }
}
