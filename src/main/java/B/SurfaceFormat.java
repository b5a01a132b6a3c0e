package B;

/**
 * The floor or the walls of a 3-D chart.
 */
public class SurfaceFormat extends AreaFormat
{
}
