package BI;

/**
 * Base of a table of tokens that parsers look names up in; a copy that shares the table's parts
 * with its source takes them as they are.
 */
public abstract class TokenTableBase
  extends TrackedObject
{
  /**
   * Goes through copy, so source registers this object as its copy before the fields are filled.
   */
  public void sharedCopy(Copyable source, CopyContext info)
  {
    copy(source, info);
  }
}
