package V;

/**
 * Thrown when a pivot field cannot take a grouping.
 */
public class JC extends Exception
{
}
