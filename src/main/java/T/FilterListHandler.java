/*
 * Supplies the entries of an autofilter drop-down from a ColumnFilter: two (All) positions, the
 * column's unique values, and the blank entries when the column has blanks. It remembers the
 * column its control is anchored in, which DataFilter uses to match handlers to filters, and
 * converts between list positions and value indices. setFilter must be called before the list is
 * queried, because those methods read the filter.
 */
package T;

import BI.CopyUtil;
import BI.CopyContext;
import BI.Copyable;
import BI.InstanceCopyable;
import BI.FormattedText;

import R.DropDownListHandler;
import R.ShapeAnchor;
import R.DropDown;

public class FilterListHandler extends DropDownListHandler {
   private final FormattedText scratch = new FormattedText();
   private int colIndex;
   /**
    * Created in setModel; they stay null until a non-null model arrives, and copies share them.
    */
   private BI.TextBuffer allItem;
   private BI.TextBuffer top10Item;
   private BI.TextBuffer customItem;
   private BI.TextBuffer blanksItem;
   private BI.TextBuffer nonBlanksItem;
   private ColumnFilter filter;

   protected FilterListHandler(FilterListHandler source, CopyContext context) {
      super(source, context);
   }

   public FilterListHandler(DropDown.Model model) {
      super(model, (short)3);
      this.filter = null;
   }

   @Override
   protected void setModel(DropDown.Model model) {
      super.setModel(model);
      if (model != null) {
         // colIndex comes from the first column of the control's client anchor.
         this.colIndex = ((ShapeAnchor)this.getModel().getFormControl().getClientAnchorReadOnly()).getCol1();
         this.allItem = new BI.TextBuffer("(All)");
         this.top10Item = new BI.TextBuffer("(Top 10...)");
         this.customItem = new BI.TextBuffer("(Custom...)");
         this.blanksItem = new BI.TextBuffer("(Blanks)");
         this.nonBlanksItem = new BI.TextBuffer("(NonBlanks)");
      }

   }

   @Override
   public InstanceCopyable newCopy(CopyContext context) {
      return new FilterListHandler(this, context);
   }

   @Override
   public void copyFields(Copyable source, CopyContext context) {
      FilterListHandler other = (FilterListHandler)source;
      this.colIndex = other.colIndex;
      // The fixed label items are shared with the source, not copied; only filter gets a
      // destination copy, after super.Z.
      this.allItem = other.allItem;
      this.top10Item = other.top10Item;
      this.customItem = other.customItem;
      this.blanksItem = other.blanksItem;
      this.nonBlanksItem = other.nonBlanksItem;
      super.copyFields(source, context);
      this.filter = (ColumnFilter)CopyUtil.getDstCopy(other.filter, context);
   }

   protected int getColIndex() {
      return this.colIndex;
   }

   protected void setColIndex(int colIndex) {
      this.colIndex = colIndex;
   }

   // Entry 1 is "(All)", then the unique values, then "(Blanks)" and "(NonBlanks)"
   @Override
   protected BI.TextBuffer getItemText(int index, boolean stripLineBreaks) {
      // Positions 0 and 1 both give (All). With 3 unique values, positions 2..4 map to values
      // 0..2, 5 to (Blanks) and 6 to (NonBlanks). Value text reuses scratch, so the next call
      // overwrites it.
      switch(index) {
      case 0:
      case 1:
         return this.allItem;
      default:
         int lastValueIndex = 1 + this.filter.getNumUniqueValues();
         if (index <= lastValueIndex) {
            this.filter.getValue(index - 1 - 1).getFormattedText(this.scratch, this.getModel().getGroup());
            if (stripLineBreaks) {
               this.scratch.removeCRLFs();
            }

            return this.scratch;
         } else {
            return index == lastValueIndex + 1 ? this.blanksItem : this.nonBlanksItem;
         }
      }
   }

   @Override
   protected int getMaxLines() {
      return 20;
   }

   @Override
   protected int getMinWidth() {
      return 87;
   }

   @Override
   protected int getNumItems() {
      int count = 1 + this.filter.getNumUniqueValues();
      // The two blank entries are counted only when filter.hasBlanks() is true; otherwise count is 1 +
      // unique values.
      if (this.filter.hasBlanks()) {
         count += 2;
      }

      return count;
   }

   @Override
   protected int getSelection() {
      int selection = this.getModel().superGetSelection();
      // Zero or negative model selections count as the (All) entry.
      if (selection <= 0) {
         selection = 1;
      }

      return selection;
   }

   protected int getSelectedItemIndex() {
      int selection = this.getSelection();
      // Returns -1 for (All), otherwise the value index: selection 4 gives value 2.
      switch(selection) {
      case 0:
      case 1:
         return -1;
      default:
         return selection - 1 - 1;
      }
   }

   protected void setSelection(int itemIndex) {
      if (itemIndex == -1) {
         this.setSelection(3, false);
      }

      this.setSelection(3 + itemIndex + 1, false);
   }

   protected boolean isFirstSelected() {
      // True whenever (All) is shown, including when the model selection is empty.
      return this.getSelection() == 1;
   }

   protected void setFilter(ColumnFilter items) {
      this.filter = items;
   }
}
