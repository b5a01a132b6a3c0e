/*
 * Implements the pop-up list of a drop-down. The nested View paints the items of the
 * DropDown.Model in 1-based rows of equal height, measured once in init. The Controller passes
 * pointer hits inside the adapter bounds to SelectMouser, which highlights the row under the
 * pointer as it moves and commits that row on release. setSelection lets callers move the
 * highlight or hide the list from outside.
 */
package R;

import BI.Group;
import BI.LocaleIds;

import O.DeviceContext;

import java.awt.Point;

public class DropDownList extends BI.TrackedObject
{		
	// Transient attribs
	transient View			view;
	transient Controller	controller;
	
	public DropDownList (View view, Controller controller)
	{
		setup(view, controller);
	}

	protected void setup (View view, Controller controller)
	{
		this.view = view;
		this.controller = controller;
	}

	public void setSelection (int start, int count)
	{			
		if (view != null) {
			// A count below 1 leaves nothing to highlight, so the list is hidden and selectedRow
			// is left unchanged.
			if (count < 1) {
				view.setVisible(false);
			}
			else {
				view.selectedRow = start;
				view.invalidate();
			}		
		}
	}
	public static class Controller extends M.ViewController
	{
		protected SelectMouser selectMouser = new SelectMouser(this);

		protected boolean findMouser (M.Mouser[] handlers)
		{
			boolean				processed = super.findMouser(handlers);

			// SelectMouser is tried only when the base controller found no handler, so base
			// handlers win on overlapping hits.
			if (!processed) {
				// let the select mouser take the hit
				if (selectMouser.hit()) {
					handlers[0] = selectMouser;
					processed = true;						
				}
			}

			return processed;
		}

		public Controller (M.ModelView view)
		{
			super(view);
		}
	}	

	public static class SelectMouser extends M.Mouser
	{			
		O.Bounds bounds = new O.Bounds();

		public boolean up ()
		{
			((View)getView()).handleSelection(getX(), getY());

			return true;

		}
		public boolean wantMovesWithMouseUp(){
				return true;
			}
		public boolean move ()
		{
			((View)getView()).hiliteSelection(getX(), getY());
			return true;
		}

		public boolean hit ()
		{
			owner.getAdapter().getBounds(bounds);

			// y is shifted by bounds.y before the test, so a y measured from the list's top is
			// checked against bounds that begin at bounds.y.
			return bounds.contains(getX(), getY() + bounds.y);
		}

		SelectMouser (Controller controller)
		{
			super(controller, (short) 12, false);
		}

	}

	public static class View extends M.ModelView
	{
		protected DropDown.View	listView;
		O.Bounds				bounds = new O.Bounds();
		int				selectedRow = 0;
		int				itemHeight = 0;
		O.TextFont	font;
		int             dropdownBKColor;
		
		public void init ()
		{
			Group group = getGroup();
			DeviceContext dc = acquireDC();
			String name = LocaleIds.getUIFont(group.getUILocale());
			font.setFont(160, false, false, false, false, false, false, 5, name, 0);
			dc.setFont(font, listView.getPainter().m_nScale, listView.getPainter().m_nFontPixelsPerInch);	

			// Each row is one pixel shorter than the text height: a height of 16 gives 15-pixel
			// rows.
			itemHeight = dc.getTextHeight() - 1;
			releaseDC(dc);

			selectedRow = getListModel().getSelection();
			// If any lookup in the chain throws, dropdownBKColor keeps its earlier value, which is
			// 0 on the first call; a book value of -1 is mapped to 1.
			try {
				dropdownBKColor = listView.m_comboBox.getSheet().getBook().dropdownBKColor;
				if (dropdownBKColor == -1) {
					dropdownBKColor = 1;
				}
			} catch (Throwable e){}
		}
	
		public void cancel ()
		{
			listView.onCancel();
			destroy();
		}

		DeviceContext acquireDC ()
		{
			return listView.m_fcv.getAdapter().getDC();
		}

		void releaseDC (DeviceContext dc)
		{
			listView.m_fcv.getAdapter().release(dc);
		}

		DropDown.Model getListModel ()
		{
			return (DropDown.Model)getModel();
		}

		public View (DropDown.View view, M.ViewAdapter context)
		{
			super(view.getModel(), context);
			font = new O.TextFont(context);
			listView = view;

			// init measures itemHeight with the UI-locale font. font is only then replaced by an
			// italic copy of the list's paint font, and that copy is used just for the highlighted
			// row; the row height is not measured again.
			init();
			O.TextFont listFont = listView.paintFont;
			font = new O.TextFont(listFont);
			font.setItalic( true );

		}

		public int getHeight ()
		{
			return getListModel().getNumItems() * getItemHeight();
		}

		public int getItemHeight ()
		{
			return itemHeight;
		}

		public int getNumRows ()
		{
			int maxLines = getListModel().getMaxLines();
			int numItems = getListModel().getNumItems();
			// The row count is capped by the item count and never drops below 1: maxLines 8 with 3
			// items gives 3, and with 0 items gives 1.
			if (numItems < maxLines) {
				maxLines = numItems;

				if (maxLines == 0)
					maxLines = 1;
			}

			return maxLines;
		}

		public O.Palette getPalette ()
		{
			return listView.getPalette();
		}

		public int getRow (int y)
		{
			// With 15-pixel rows, y from 0 to 14 maps to row 1 and y 30 maps to row 3; the result
			// is clamped to the item count.
			int row = (y / getItemHeight()) + 1;

			if (row < 1)
				row = 1;
			else if (row > getListModel().getNumItems())
				row = getListModel().getNumItems();
			return row;
		}
		public Point getSelectionPosition ()
		{
			return new Point(0, (selectedRow - 1) * getItemHeight());
		}

		public int getVisibleHeight ()
		{
			return getNumRows() * getItemHeight();
		}

		public void handleSelection (int x, int y)
		{
			// The row is committed to the model before the list hides, focus returns to the
			// container and the listener is told.
			getListModel().setSelection(getRow(y), true);

			setVisible(false);
			listView.m_fcv.m_ssView.listShown=false;
			((II.AwtAdapter)listView.m_fcv.getClientAdapter()).getContainer().requestFocus();
			if (listView.m_listener != null)
				listView.m_listener.onSelection();
		}

		public void hiliteSelection (int x, int y)
		{
			int row = getRow(y);

			// A repaint is requested only when the pointer enters a different row.
			if (row != selectedRow) {
				invalidate();
				selectedRow = row;
			}
		}

		public void paint (DeviceContext dc, int x, int y, int width, int height)
		{
			dc.setPen(1);
			dc.setFill(dropdownBKColor);

			for (int i=1; i<=getListModel().getNumItems(); i++)
				drawItem(dc, i, x, width, listView.paintFont);

			// All rows are filled with the background first; the selected row is then drawn again
			// on top with the highlight colours and italic font, one pixel narrower.
			if ((selectedRow > 0) && (getListModel().getNumItems() > 0)){
				// highlight the selected row
				dc.setPen(74);
				dc.setFill(73);
				drawItem(dc, selectedRow, x, width - 1, font);

			}

			super.paint(dc, x, y, width, height);
		}
void drawItem (DeviceContext dc, int row, int x, int width, O.TextFont font)
{
	bounds.setBounds(x, (row - 1) * getItemHeight(), width, getItemHeight());
	dc.fillRect(x, (row - 1) * getItemHeight(), width, getItemHeight());
	// The text starts 7 pixels right of the row's filled rectangle.
	bounds.x+=7;
	dc.setFont(font, listView.getPainter().m_nScale, listView.getPainter().m_nFontPixelsPerInch);

	dc.drawText(getListModel().getItemText(row, true), bounds, 0L);

	
}

	}

}
