package M;

/**
 * Makes the platform parts of a view (popups, text areas, adapters); BookView.createPartFactory() returns the one a
 * view uses.
 */
public class PlatformPartFactory
{
}
