package R;

import CI.ContextMenu;

/**
 * The places a sheet view asks for a context menu.
 */
public class ContextMenuPlaces
{
  /**
   * Names the sheet tabs as a place where a context menu is asked for.
   */
  public static final ContextMenu.EContext eContextSheetTabs = new ContextMenu.EContext("sheet tabs");
}
