package B;

/**
 * The up or down bars of a line chart.
 */
public class UpDownBars extends AreaFormat
{
}
