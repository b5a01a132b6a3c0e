package U;

/**
 * The tracker of a cell hyperlink: over one it shows the hand and the link's tooltip, and a click
 * on it, released without a drag, follows it.
 */
public class HyperlinkMouser extends M.Mouser
{
  public HyperlinkMouser(M.ViewController controller)
  {
    super(controller, (short) 12, false);
  }

  public boolean hit()
  {
    R.SheetView view = (R.SheetView) getView();
    // A popup trigger never counts as a hit.
    boolean hit = !isPopupTrigger() && view.isHyperlink(getX(), getY());
    // The tooltip is cleared whenever the pointer is not over a link.
    owner.getAdapter().setToolTipText(hit ? view.getHyperlinkToolTipText() : null);
    return hit;
  }

  public boolean up()
  {
    R.SheetView view = (R.SheetView) getView();
    if (isClick() && view.isHyperlink(getX(), getY()))
      view.followHyperlink();
    // Returns true whether or not a link was followed.
    return true;
  }
}
