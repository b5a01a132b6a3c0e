package BI;

/**
 * An object whose copy made for an undo save is handed back on the undo's rollback.
 */
public interface RF
{
}
