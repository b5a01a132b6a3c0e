package BI;

/**
 * Base of the objects that the component hands to its users. A copy is made by newCopy (an empty object
 * of the same kind) and filled by copyFields; a copy context keeps one copy of each object per pass.
 */
public class TrackedObject
  extends InstanceCopyable
  implements TrackedCopyable
{
  /**
   * Transient: a handle means something only to the copy context that issued it, which
   * isValidCopyHandle checks.
   */
  private transient long copyHandle;

  public TrackedObject()
  {
  }

  /**
   * Makes the empty copy of source and registers it as source's copy in info, so objects that
   * refer back to source while being copied find this one.
   */
  protected TrackedObject(TrackedObject source, CopyContext info)
  {
    if (source != null && info != null)
      source.setDstCopy(this, info);
  }

  public InstanceCopyable newInstance(CopyContext info)
  {
    return newCopy(info);
  }

  protected InstanceCopyable newCopy(CopyContext info)
  {
    // Any subclass reached by getDstCopy or newInstance must override this.
    throw new UnsupportedOperationException(getClass().getName());
  }

  public void copy(Copyable source, CopyContext info)
  {
    // an object filled by copy is, like one made by newInstance, the copy parts of source find
    if (source instanceof TrackedObject && !((TrackedObject) source).hasDstCopy(info))
      ((TrackedObject) source).setDstCopy(this, info);
    copyFields(source, info);
  }

  protected void copyFields(Copyable source, CopyContext info)
  {
  }

  public boolean hasDstCopy(CopyContext info)
  {
    return info.isValidCopyHandle(copyHandle);
  }

  public void setDstCopy(TrackedCopyable copy, CopyContext info)
  {
    copyHandle = info.addDstCopy(this, copy);
  }

  /**
   * The copy made for this object in info's pass; the first call makes and fills it.
   */
  public TrackedCopyable getDstCopy(CopyContext info)
  {
    if (info.isValidCopyHandle(copyHandle))
      return info.getDstCopy(copyHandle, this);
    InstanceCopyable copy = newInstance(info);
    // Checked again because newInstance may already have registered the copy through the protected
    // constructor.
    if (!info.isValidCopyHandle(copyHandle))
      setDstCopy((TrackedCopyable) copy, info);
    // The copy is registered before it is filled, so a cycle back to this object gets the same
    // copy.
    copy.copy(this, info);
    return (TrackedCopyable) copy;
  }
}
