package M;

/**
 * A view as the drawing layer sees it.
 */
public interface D_2
{
}
