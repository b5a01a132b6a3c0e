package BI;

/**
 * An object made for a locale that a Group keeps, found again by its type and two locale ids.
 */
public abstract class LocaleObject
{
  final int objType;
  /**
   * Set by the subclass after construction; a Group matches on both ids.
   */
  int lcid1;
  int lcid2;
  
  protected LocaleObject(int objType)
  {
    this.objType = objType;
  }
}
