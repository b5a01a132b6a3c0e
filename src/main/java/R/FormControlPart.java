package R;

/**
 * Marks the drawing objects that belong to a sheet's form controls.
 */
public interface FormControlPart
{
}
