package BI;

/**
 * Base class of the copyable objects.
 */
public abstract class GD
  implements Copyable
{
}
