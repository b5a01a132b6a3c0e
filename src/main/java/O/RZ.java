package O;

/**
 * Region made of rectangles.
 */
public class RZ
{
}
