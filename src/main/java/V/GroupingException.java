package V;

/**
 * Thrown when a pivot field cannot take a grouping.
 */
public class GroupingException extends Exception
{
}
