package II;

import S.DrawingUtil;
import S.Shape;

/**
 * Paints an auto shape on the AWT drawing context: a line, an oval as a polygon of 32 sides, any
 * other kind as a rectangle; its fill and line colours, line width (EMUs) from its properties.
 */
public class ShapeAdapter extends S.PlatformShape
{
  private final Shape shape;

  public ShapeAdapter(Shape shape)
  {
    this.shape = shape;
  }

  public void paint(O.DeviceContext dc, O.Rect bounds, O.Palette palette)
  {
    int fill = shape.usesFillFormat() ? palette.getNearestPaletteIndex(DrawingUtil.getRGB(palette, shape.getInt((short) 385), 0xffffff), 8) : -1;
    int line = palette.getNearestPaletteIndex(DrawingUtil.getRGB(palette, shape.getInt((short) 448), 0), 8);
    int width = Math.max(1, (int) Math.round(shape.getInt((short) 459) / 9525.0));
    dc.setPen(1, width, line);
    switch (shape.m_eShape)
    {
      case 2:
      {
        int[] x = {bounds.left, bounds.right};
        int[] y = {bounds.top, bounds.bottom};
        dc.polyLine(x, y, 2);
        break;
      }
      case 1:
      {
        int[] x = new int[33];
        int[] y = new int[33];
        double cx = (bounds.left + bounds.right) / 2.0;
        double cy = (bounds.top + bounds.bottom) / 2.0;
        for (int i = 0; i <= 32; i++)
        {
          double a = Math.PI * i / 16;
          x[i] = (int) Math.round(cx + Math.cos(a) * bounds.getWidth() / 2.0);
          y[i] = (int) Math.round(cy + Math.sin(a) * bounds.getHeight() / 2.0);
        }
        dc.setFill(fill);
        dc.fillPolygon(x, y, 33);
        dc.polyLine(x, y, 33);
        break;
      }
      default:
      {
        dc.setFill(fill);
        dc.rectangle(bounds.left, bounds.top, bounds.right, bounds.bottom);
        break;
      }
    }
  }
}
