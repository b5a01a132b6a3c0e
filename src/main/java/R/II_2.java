package R;

/**
 * The book of a reader's formulas and consolidation ranges (VZ).
 */
public class II_2 {
}
