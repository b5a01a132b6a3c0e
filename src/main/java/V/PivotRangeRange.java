package V;

/**
 * The pivot tables that a range touches, as the component hands them to its users.
 */
public interface PivotRangeRange
{
}
