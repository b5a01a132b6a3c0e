package O;

/**
 * A book as the drawing layer sees it.
 */
public interface CI_2
{
}
