package BI;

/**
 * A set of properties; each property is an EProperty constant of the interface that extends this
 * one, and holds the position of its flag in the set.
 */
public interface PropertySet
{
  public static abstract class EProperty
  {
    private final short id;
    private final int position;
    
    public EProperty()
    {
      this((short) 0);
    }
    
    public EProperty(short id)
    {
      this.id = id;
      // getNextPosition runs inside this constructor, before the subclass's own field
      // initializers, so it must not rely on them.
      this.position = getNextPosition();
    }
    
    /**
     * The position of the next property made of this kind; each kind counts its own.
     */
    public abstract int getNextPosition();
    
    public int getPosition()
    {
      return this.position;
    }
    
    public String toString()
    {
      return getClass().getName() + "[" + this.id + "," + this.position + "]";
    }
  }
}
