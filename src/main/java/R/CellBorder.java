package R;

/**
 * A border of a cell or range.
 * The cell's border expresses which kind of border line style and colour should
 * be drawn.
 */
public interface CellBorder extends BI.PropertySet
{
	/**
	 * Each property's id comes from its constructor. nextId is a separate counter shared by every
	 * EProperty, so getNextPosition hands out 0, 1, 2 and so on, in call order across all
	 * instances.
	 */
	public static final class EProperty extends BI.PropertySet.EProperty
	{
		/**
		 * Positions come from calls, not from ids, so a second call for the same property returns
		 * a new number.
		 */
		public int getNextPosition()
		{
			// Post-increment: the first call returns 0 and the next call returns 1.
			return nextId++;
		}

		/**
		 * The id is kept by the superclass and has no link to the position from getNextPosition.
		 */
		public EProperty(short id)
		{
			super(id);
		}

		/**
		 * Static, so there is one counter for the whole class rather than one per property.
		 */
		private static int nextId = 0;
	}
    /**
     * One constant per border side; the short is the id passed to BI.PropertySet.EProperty.
     */
    public static final EProperty eBorderBottom = new  EProperty((short) 0);
    public static final EProperty eBorderDiagDown = new  EProperty((short) 1);
    public static final EProperty eBorderDiagUp = new  EProperty((short) 1);
    public static final EProperty eBorderInsideHoriz = new  EProperty((short) 2);
    public static final EProperty eBorderInsideVert = new  EProperty((short) 3);
    public static final EProperty eBorderLeft = new  EProperty((short) 4);
    public static final EProperty eBorderRight = new  EProperty((short) 5);
    public static final EProperty eBorderTop = new  EProperty((short) 6);

    /**
     * Line styles are identified by the short value held by BI.TypedConstant, from 0 to 13.
     */
    public static final class EStyle extends BI.TypedConstant
       {
           /**
            * The value is not checked against the 0 to 13 range of the constants below.
            */
           public EStyle(short value)
           {
               super(value);
           }
       }

       /**
        * Value 0 draws no line; every other value selects a line style.
        */
       public static final EStyle eBorderNone = new EStyle((short) 0);
       public static final EStyle eBorderThin = new EStyle((short) 1);
       public static final EStyle eBorderMedium = new EStyle((short) 2);
       public static final EStyle eBorderDashed = new EStyle((short) 3);
       public static final EStyle eBorderDotted = new EStyle((short) 4);
       public static final EStyle eBorderThick = new EStyle((short) 5);
       public static final EStyle eBorderDouble = new EStyle((short) 6);
       public static final EStyle eBorderHair = new EStyle((short) 7);
       public static final EStyle eBorderMediumDashed = new EStyle((short) 8);
       public static final EStyle eBorderDashDot = new EStyle((short) 9);
       public static final EStyle eBorderMediumDashDot = new EStyle((short) 10);
       public static final EStyle eBorderDashDotDot = new EStyle((short) 11);
       public static final EStyle eBorderMediumDashDotDot = new EStyle((short) 12);
       public static final EStyle eBorderSlantedDashDot = new EStyle((short) 13);

       /**
        * Clear the border.
        */
       public void clearAll();

       /**
        * Clear a specific border.
        *
        * @param which the border to clear.
        */
       public void clear(EProperty which);

       /**
        * Returns the colour of a border line.
        *
        * @param which the border to return.
        */
       public int getColor(EProperty which);

       /**
        * Returns the colour index used for a border.
        *
        * @param which the border line.
        */
       public int getColorIndex(EProperty which);

       /**
        * Returns the style of a border line.
        *
       * @param which the border to return.
       */
       public EStyle getStyle(EProperty which);

       /**
        * Returns whether or not a specific border is represented with a colour index.
        *
       * @param which the border to return.
       */
       public boolean isColorIndex(EProperty which);

       /**
        * Set a border.
        *
     * @param which the border to set.
     */
       public void setStyleAndColor(EProperty which, EStyle style, int rgb);

       /**
        * Set a border.
     *
     * @param which the border to set.
     */
       public void setStyle(EProperty which, EStyle style);

       /**
        * Set a border.
        *
       * @param which the border to set.
       */
       public void setStyleAndColorIndex(EProperty which, EStyle style, int index);

}
