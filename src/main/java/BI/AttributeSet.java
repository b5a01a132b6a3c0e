package BI;

/**
 * An attribute set: the values of a set of properties (BI.PropertySet) with a flag per property that tells
 * whether it is defined. owner is the object the set was made for.
 */
public abstract class AttributeSet
  extends InstanceCopyable
  implements PropertySet
{
  protected Object owner;
  /**
   * Holds one bit per property position, so positions must stay below 64. Java masks a long shift
   * count to six bits, so 64 would land on bit 0.
   */
  private long defined;
  
  protected AttributeSet(AttributeSet source, CopyContext info)
  {
    // The owner maps to its copy in info.
    this.owner = CopyUtil.getDstCopy(source.owner, info);
    // The copying constructor starts with no property defined; copy brings the flags over.
    init();
  }
  
  public AttributeSet(Object owner)
  {
    this.owner = owner;
    init();
  }
  
  /**
   * No property is defined.
   */
  public void init()
  {
    this.defined = 0L;
  }
  
  public void setDefineProp(PropertySet.EProperty property, boolean defined)
  {
    if (defined)
      this.defined |= 1L << property.getPosition();
    else
      this.defined &= ~(1L << property.getPosition());
  }
  
  public boolean isDefineProp(PropertySet.EProperty property)
  {
    return (this.defined & 1L << property.getPosition()) != 0L;
  }
  
  /**
   * Throws UnexpectedException when the property is not one of this set's.
   */
  public abstract void validateProperty(PropertySet.EProperty property)
    throws UnexpectedException;
  
  public void copy(Copyable source, CopyContext info)
  {
    // Only the defined flags are copied; the property values are left to subclasses.
    this.defined = ((AttributeSet)source).defined;
  }
  
  /**
   * 0 when the same properties are defined, else 1.
   */
  public int compare(Copyable other, CopyContext info)
  {
    // This gives no ordering, only same or different.
    return this.defined == ((AttributeSet)other).defined ? 0 : 1;
  }
  
  public String toString()
  {
    // The binary text drops leading zeros: positions 0 and 2 show as "101".
    return getClass().getName() + "[defined=" + Long.toBinaryString(this.defined) + "]";
  }
}
