package B;

/**
 * An element of a chart's view (the chart itself, its plot, title and legend): its bounds in
 * the view, the model it shows, and its part in painting and hit-testing.
 */
public abstract class ChartElementView extends O.Bounds
{
	// the chart view the element belongs to; null for the chart itself
	private final ChartPainter owner;

	ChartElementView(ChartPainter owner)
	{
		this.owner = owner;
	}

	ChartPainter chart()
	{
		// The chart view is built with a null owner, so it returns itself. Any other element built
		// with null would fail this cast.
		return owner != null ? owner : (ChartPainter) this;
	}

	/**
	 * Records the element in the context's image map.
	 */
	abstract void addToImageMap(O.DeviceContext g);

	protected abstract ChartLocation getModelLocation();

	protected abstract AreaFormat getBackDrop();

	protected abstract ChartText getLabel();

	public abstract void delete();

	public abstract void getSelectionRgn(O.Region r);

	public abstract short getSelectedType();

	public abstract Object getSelectedItem();

	public abstract String getSelectedTip();

	public boolean isVisible()
	{
		return true;
	}

	/**
	 * Fills and outlines element e with its format.
	 */
	void paintBackDrop(O.DeviceContext gc, ChartElementView e)
	{
		AreaFormat back = e.getBackDrop();
		if (back == null)
			return;
		O.FillFormat fill = back.getFill();
		// Automatic and transparent fills both pass -1, as an automatic line does for the pen.
		gc.setFill(fill.isAuto() || fill.isTransparent() ? -1 : fill.getForegroundColor());
		if (back.getLineStyle().isAuto())
			gc.setPen(-1);
		else
			gc.setPen(back.getLineStyle());
		gc.rectangle(e);
	}

	/**
	 * Marks element e with a handle at each corner when it is the selected one.
	 */
	void paintSelectionHandles(O.DeviceContext gc, ChartElementView e)
	{
		ChartSelection selection = chart().getSelection();
		// Identity test: only the very element selected gets handles.
		if (selection == null || selection.m_selected != e)
			return;
		// Handles are m_iX36 wide but never under 3 pixels, each inside its corner.
		int s = Math.max(chart().m_iX36, 3);
		int[] xs = { e.x, e.right() - s };
		int[] ys = { e.y, e.bottom() - s };
		for (int i = 0; i < 2; i++)
			for (int j = 0; j < 2; j++)
				gc.rectangle(xs[i], ys[j], xs[i] + s, ys[j] + s, 64, 1);
	}

	/**
	 * Hit-testing: the element becomes the selected one when it holds the point, or in API mode
	 * when it shows the item asked for.
	 */
	void hitTest(ChartSelection selection)
	{
		if (!isVisible())
			return;
		// Hidden elements never match, and a later match replaces an earlier one. So the element
		// tested last among those that hold the point wins. API mode matches the item by identity.
		if (selection.isAPIMode() ? selection.m_apiItem == getSelectedItem() : contains(selection.m_x, selection.m_y))
			selection.m_selected = this;
	}

	/**
	 * Places the element where its model says, when that is not automatic.
	 */
	void model2View()
	{
		ChartLocation location = getModelLocation();
		// With no location, or an automatic one, the laid-out bounds stay.
		if (location == null || location.isAuto())
			return;
		O.DrawingRect r = new O.DrawingRect();
		chart().getRect(location.m_anchor, r);
		setBounds(r.left, r.top, r.getWidth(), r.getHeight());
	}

	/**
	 * Keeps where the element stands in its model.
	 */
	void view2Model()
	{
		ChartLocation location = getModelLocation();
		// Unlike model2View, this writes back automatic locations too.
		if (location != null)
			chart().toAnchor(location.m_anchor, x, y, right(), bottom());
	}

	/**
	 * The element's bounds, in r.
	 */
	O.Bounds getBounds(O.Bounds r)
	{
		r.setBounds(this);
		return r;
	}
}
