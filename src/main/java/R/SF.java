package R;

/**
 * The scripting object of a sheet's drawing that adds form controls and charts.
 */
public interface SF
{
}
