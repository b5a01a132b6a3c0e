package BI;

/**
 * A copyable object whose copies a copy context records, so each one is copied once per pass
 * (EI_2.addDstCopy, EI_2.getDstCopy).
 */
public interface UF
  extends II_2
{
}
