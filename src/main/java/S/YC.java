package S;

/**
 * The platform's own part for a shape (R.E_2.getShapeAdapter); the platform binding makes it.
 */
public abstract class YC
{
}
