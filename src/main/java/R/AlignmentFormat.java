package R;

/**
 * Formatting of alignment and placement attributes of a cell.
 */
public interface AlignmentFormat extends O.TextAlignment
{
       /**
        * Whether the cell should be merged with adjacent cells.
        * @return true if cells are merged, false otherwise.
       * @see #setMergeCells
       */
       public boolean isMergeCells();

       /**
        * Whether the cell should be shrunk to fit the contents.
        *
        * @return whether shrink to fit is set
        * @see #setShrinkToFit
        */
       public boolean isShrinkToFit();

       /**
        * Set merge cell.
        * Merge or unmerges this cell with one or more adjacent cells.
        *
        * @param mergeCells
        * @see #isMergeCells
        */
       public void setMergeCells(boolean mergeCells);

       /**
        * Set shrink to fit.
       *
       * @see #isShrinkToFit
       */
   public void setShrinkToFit(boolean b);

   // An enum class object for horizontal alignment
   public static final EHorizontal eHorizontalGeneral = new EHorizontal((short) 0);

   // An enum class object for horizontal alignment
   public static final EHorizontal eHorizontalFill = new EHorizontal((short) 4);

       // An enum class object for horizontal alignment
   public static final EHorizontal eHorizontalCenterAcrossCells = new EHorizontal((short) 6);

       /**
        * @return the indent
        */
       public int getIndent();

       /**
        * Set an indent for the text.
        *
        * @param indent the indent.
        */
       public void setIndent(int indent);

       // An enum property object for merge cells.
    public static final EProperty eMergeCells = new EProperty();

       // An enum property object for indent.
   public static final EProperty eIndent = new EProperty();
}
