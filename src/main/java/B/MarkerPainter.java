package B;

/**
 * Paints the marker of a line or scatter point (styles as in ChartMarker).
 */
public class MarkerPainter
{
	/**
	 * A marker of the given style and size centred on (x, y), filled with colour.
	 */
	void paint(O.DeviceContext gc, int style, int x, int y, int size, int color)
	{
		// An odd size loses a pixel: 7 gives h = 3, so the marker spans 6.
		int h = size / 2;
		gc.setPen(1, 1, color);
		gc.setFill(color);
		switch (style)
		{
			// Style 0 draws nothing, but the pen and fill are still set on the context.
			case 0:
				break;
			case 2:
				gc.polygon(new O.Polygon(new int[] { x, x + h, x, x - h }, new int[] { y - h, y, y + h, y }, 4));
				break;
			case 3:
				gc.polygon(new O.Polygon(new int[] { x, x + h, x - h }, new int[] { y - h, y + h, y + h }, 3));
				break;
			case 4:
			case 5:
			// 4 draws an X, 9 a plus, 5 both.
			case 9:
				if (style != 9)
				{
					gc.polyLine(new int[] { x - h, x + h }, new int[] { y - h, y + h }, 2);
					gc.polyLine(new int[] { x - h, x + h }, new int[] { y + h, y - h }, 2);
				}
				if (style != 4)
				{
					gc.polyLine(new int[] { x - h, x + h }, new int[] { y, y }, 2);
					gc.polyLine(new int[] { x, x }, new int[] { y - h, y + h }, 2);
				}
				break;
			case 6:
			// 6 and 8 draw the same circle.
			case 8:
				gc.pieSlice(x - h, y - h, 2 * h, 2 * h, 0, 360);
				break;
			case 7:
				gc.polyLine(new int[] { x - h, x + h }, new int[] { y, y }, 2);
				break;
			// Every other style, 1 among them, is a square.
			default:
				gc.rectangle(x - h, y - h, x + h, y + h);
		}
	}
}
