package BI;

/**
 * Base of the objects that the component hands to its users.
 */
public class AD
{
}
