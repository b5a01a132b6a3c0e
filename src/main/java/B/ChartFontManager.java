package B;

/**
 * The fonts a chart's view uses while it lays out and paints.
 */
public class ChartFontManager
{
}
