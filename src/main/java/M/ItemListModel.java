package M;

/**
 * A list model: items numbered from 1, and a selection where 0 means none.
 */
public abstract class ItemListModel
  extends ViewModel
{
  protected ItemListModel()
  {
  }

  protected ItemListModel(ItemListModel source, BI.CopyContext info)
  {
    super(source, info);
  }

  protected abstract BI.TextBuffer getItemText(int index, boolean stripLineFeeds);

  protected abstract int getNumItems();

  /**
   * 0 when nothing is selected, otherwise an item from 1 to getNumItems().
   */
  protected abstract int getSelection();

  protected abstract void setSelection(int index, boolean verify);
}
