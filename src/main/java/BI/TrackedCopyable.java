package BI;

/**
 * A copyable object whose copies a copy context records, so each one is copied once per pass
 * (CopyContext.addDstCopy, CopyContext.getDstCopy).
 */
public interface TrackedCopyable
  extends Copyable
{
}
