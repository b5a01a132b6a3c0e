package S;

/**
 * An auto shape: rectangle, oval, line, text box, or the note of a cell comment, which also knows
 * its cell.
 */
public class AutoShape
  extends Shape
{
  private short m_row;
  private short m_col;

  /**
   * A note starts hidden: it shows when its cell asks for it.
   */
  public AutoShape(Drawing dg, ClientAnchor anchor, short shape)
  {
    super(dg, anchor, (short) 1, shape);
    // Only a note (kind 4) starts hidden; every other kind starts visible.
    m_visible = shape != 4;
  }

  protected AutoShape(AutoShape source, BI.CopyContext info)
  {
    super(source, info);
  }

  protected BI.InstanceCopyable newCopy(BI.CopyContext info)
  {
    return new AutoShape(this, info);
  }

  protected void copyFields(BI.Copyable source, BI.CopyContext info)
  {
    AutoShape src = (AutoShape) source;
    m_row = src.m_row;
    m_col = src.m_col;
    super.copyFields(source, info);
  }

  public short getRow()
  {
    return m_row;
  }

  public void setRow(short row)
  {
    m_row = row;
  }

  public short getCol()
  {
    return m_col;
  }

  public void setCol(short col)
  {
    m_col = col;
  }

  /**
   * The shape in DrawingML (xdr:sp): its geometry, fill, line and text, as R.TextBoxReader reads them; null
   * for a note, which is written as VML.
   */
  public String getOpenXMLStringBuffer()
  {
    if (m_eShape == 4)
      return null;
    StringBuilder sb = new StringBuilder();
    sb.append("<xdr:sp macro=\"\" textlink=\"\">");
    // Only a text box (kind 3) is marked txBox.
    sb.append("<xdr:nvSpPr><xdr:cNvSpPr").append(m_eShape == 3 ? " txBox=\"1\"" : "").append("/></xdr:nvSpPr>");
    // Oval (1) maps to ellipse and line (2) to line; rectangle, text box and any other kind become
    // rect.
    sb.append("<xdr:spPr><a:prstGeom prst=\"")
      .append(m_eShape == 1 ? "ellipse" : m_eShape == 2 ? "line" : "rect")
      .append("\"><a:avLst/></a:prstGeom>");
    if (usesFillFormat())
      sb.append("<a:solidFill>").append(color(getInt((short) 385), 0xffffff)).append("</a:solidFill>");
    sb.append("<a:ln w=\"").append(getInt((short) 459)).append("\"><a:solidFill>")
      .append(color(getInt((short) 448), 0)).append("</a:solidFill></a:ln>");
    sb.append("</xdr:spPr>");
    if (m_ct != null)
    {
      sb.append("<xdr:txBody><a:bodyPr/><a:lstStyle/><a:p><a:r><a:t>");
      String text = m_ct.getText();
      // The text is escaped as element content, so an apostrophe is written unchanged.
      for (int i = 0; i < text.length(); i++)
      {
        char c = text.charAt(i);
        switch (c)
        {
          case '<': sb.append("&lt;"); break;
          case '>': sb.append("&gt;"); break;
          case '&': sb.append("&amp;"); break;
          case '"': sb.append("&quot;"); break;
          default: sb.append(c); break;
        }
      }
      sb.append("</a:t></a:r></a:p></xdr:txBody>");
    }
    sb.append("</xdr:sp>");
    return sb.toString();
  }

  private String color(int stored, int defaultRGB)
  {
    int rgb = DrawingUtil.getRGB(m_dg != null ? m_dg.getClient().getPalette() : null, stored, defaultRGB);
    // OR-ing in 0x1000000 keeps six hex digits once the leading 1 is cut: rgb 0xFF gives
    // "10000ff", then "0000FF".
    String hex = Integer.toHexString(0x1000000 | rgb & 0xffffff).substring(1).toUpperCase();
    return "<a:srgbClr val=\"" + hex + "\"/>";
  }
}
