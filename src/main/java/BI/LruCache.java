package BI;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A resource cache that keeps at most the given number of entries, dropping the least recently
 * used one first.
 */
public class LruCache
  extends LinkedHashMap
{
  private final int max;
  
  public LruCache(int maxEntries)
  {
    // True orders entries by access, so a get makes an entry newest and the eldest is the least
    // recently used.
    super(maxEntries, 0.75F, true);
    this.max = maxEntries;
  }
  
  protected boolean removeEldestEntry(Map.Entry eldest)
  {
    return size() > this.max;
  }
}
