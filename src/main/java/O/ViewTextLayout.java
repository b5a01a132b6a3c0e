package O;

/**
 * Text layout of a view.
 */
public class ViewTextLayout
{
}
