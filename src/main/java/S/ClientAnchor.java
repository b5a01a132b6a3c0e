package S;

/**
 * The anchor that places a shape on its drawing client: a sheet anchors to cells (R.ShapeAnchor), a chart
 * to its plot area (B.ChartAnchor). Only the client's painter (ClientPainter) turns it into pixels.
 */
public interface ClientAnchor
  extends BI.Copyable
{
}
