package BI;

/**
 * The kind of an object that the component hands to its users, where a constructor or setter is
 * told one.
 */
public class ObjectKind
{
}
