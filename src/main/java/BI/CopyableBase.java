package BI;

/**
 * Base class of the copyable objects.
 */
public abstract class CopyableBase
  implements Copyable
{
}
