package R;

import CI.K_2;

/**
 * The places a sheet view asks for a context menu.
 */
public class ContextMenuPlaces
{
  public static final K_2.EContext eContextSheetTabs = new K_2.EContext("sheet tabs");
}
