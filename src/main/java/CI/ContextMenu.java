package CI;

/**
 * A context menu. EContext names the place it is asked for, such as the sheet tabs.
 */
public class ContextMenu
{
  /**
   * There is no equals, so two contexts match only when they are the same object.
   */
  public static class EContext
  {
    private final String name;

    public EContext(String name)
    {
      this.name = name;
    }

    public String toString()
    {
      return name;
    }
  }
}
