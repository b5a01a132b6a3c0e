package B;

/**
 * The data a chart shows: the series of a range (R.GJ) or of a pivot table (R.JJ). The chart gets
 * it from its client.
 */
public interface UI
{
}
