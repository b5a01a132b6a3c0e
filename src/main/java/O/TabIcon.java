package O;

/**
 * Icon shown on a sheet tab.
 */
public class TabIcon
{
}
