package BI;

/**
 * Base of the component's copyable objects whose copy is made by newCopy and filled by copyFields.
 */
public abstract class FJ
  extends TrackedObject
{
  public FJ()
  {
  }

  protected FJ(FJ source, CopyContext info)
  {
    super(source, info);
  }
}
