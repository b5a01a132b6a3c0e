package R;

/**
 * A listener on a book, told of each change.
 */
public interface IZ {
}
