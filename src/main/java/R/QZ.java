package R;

/**
 * A compiled formula, as the calc engine makes it from formula text.
 */
public interface QZ {
}
