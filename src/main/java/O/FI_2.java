package O;

/**
 * Icon shown on a sheet tab.
 */
public class FI_2
{
}
