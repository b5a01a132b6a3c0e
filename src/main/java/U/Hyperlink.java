package U;

/**
 * A cell hyperlink: its link, its type (0 a place in the book, 1 a web or mail address, 3 a local
 * file, 4 another target) and its tooltip.
 */
public class Hyperlink
{
  private final String link;
  private final int type;
  private final String toolTip;

  public Hyperlink(String link, int type, String toolTip)
  {
    this.link = link;
    this.type = type;
    this.toolTip = toolTip;
  }

  /**
   * The link as it is followed: a local file as a file URL.
   */
  public String getQualifiedLink()
  {
    return type == 3 && link.indexOf("://") < 0 ? "file:///" + link : link;
  }

  public int getQualifiedType()
  {
    return type;
  }

  public String getToolTipText()
  {
    return toolTip;
  }
}
