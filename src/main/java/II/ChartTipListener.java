package II;

/**
 * Told of what the user selects in a chart's view: the host shows the selected element's tip.
 */
public class ChartTipListener implements B.ChartViewListener
{
  public void selectionChanged(B.ChartView view, B.ChartElementView element)
  {
    view.getAdapter().setToolTipText(element != null ? element.getSelectedTip() : null);
  }
}
