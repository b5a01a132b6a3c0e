package B;

/**
 * The up or down bars of a line chart.
 */
public class CB extends AreaFormat
{
}
