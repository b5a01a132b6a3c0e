/*
 * Implements a sheet drop-down form control. The outer object holds a ';'-separated item list
 * (DropDownItems), a Model, and a singly linked list of View objects, one for each on-screen
 * rendering. Each View registers itself when built and unregisters in destroy. A View paints a
 * frame, the selected item text and an arrow button, and sends clicks through its Controller and
 * ClickerMouser to onShow. The Model reads item text from the static items when any exist and
 * otherwise from its DropDownListHandler, which also owns the selection. Typing a filter character
 * rebuilds the items from a saved copy of the full text, and commitItems restores that copy.
 */
package R;

import BI.LocaleIds;

import O.DeviceContext;

import com.mirafen.CellException;

import java.util.Arrays;
import java.util.HashMap;

public class DropDown extends FormControl implements CellDecoration
{

	/**
	 * One on-screen rendering of the drop-down; it takes its model, owner and listener from the
	 * ControlView it wraps and stays in the owner's view list until destroy.
	 */
	public static class View extends M.ModelView
	{
		/**
		 * Background fill used by drawItem; -1 means unset and is replaced in the constructor.
		 */
		int bkColor=-1;
		public void destroy()
		{
			m_comboBox.removeView (this);
			super.destroy();
		}
		/**
		 * Registers with the owner through addView so that owner-side refreshes reach this view. A
		 * book dropdown font size of -1 falls back to 160, and a background color of -1 falls back
		 * to 1; a failure while reading the color is swallowed, leaving whatever bkColor already
		 * held.
		 */
		public View(ControlView ks)
		{
			super(((FormControl)ks.getShape()).getModel(),ks.m_adapter);
			paintFont = new O.TextFont(ks.m_adapter.getGroup());
			m_fcv = ks;
			m_comboBox = (DropDown)m_fcv.m_fc;
			m_comboBox.addView(this);
			m_listener = m_fcv.m_ssView.getComboBoxListener(this);
			viewController = new Controller(this);
			viewController.setUndoAdapter(m_fcv.m_ssView.getController().getUndoAdapter());
            String uiFont = LocaleIds.getUIFont(this.getGroup().getUILocale());
            int nFontSize=m_comboBox.getSheet().getBook().dropdownFontSize;
			if (nFontSize==-1)
				nFontSize=160;
            paintFont.setFont(nFontSize,uiFont,false,false);
			try {
				bkColor=m_comboBox.getSheet().getBook().dropdownBKColor;
				if (bkColor==-1)
					bkColor=1;
			}
			catch (Throwable t){
			}
		}
		public Model getComboBoxModel()
		{ return (Model)getModel(); }
		public ComboBoxListener    getListener ()
		{ return m_listener; }
		public O.Palette     getPalette ()
		{ return m_fcv.getPainter().m_view.getPalette(); }
		public O.TextFont  getPaintFont()
		{ return paintFont; }
		public O.Rect     getViewRect()
		{ return m_fcv.getRC(); }
		/**
		 * Takes view-relative coordinates. For type 2 only the square button of getButtonSize in
		 * the bottom-right corner counts as a hit; for other types the whole rectangle does.
		 */
		public boolean hit        (int x, int y)
		{
			int w = getViewRect().getWidth();
			int h = getViewRect().getHeight();
			if (getComboBoxModel().getType() != 2)
				return (x >= 0 && y >= 0 && x < w && y < h);
			int sz = getButtonSize();
			return (x >= w - sz && y >= h - sz && x < w && y < h);
		}
		/**
		 * Clears the pressed look only when it was set, so repeated cancels do not invalidate
		 * again; the listener is told in every case.
		 */
		public void onCancel()
		{
			if (m_bDown)
			{
				m_bDown = false;
				invalidate();
			}
			if (m_listener != null)
				m_listener.onCancel();
		}
		/**
		 * Marks the button pressed and records this view as the sheet view's active drop-down
		 * before telling the listener where to show the list; the owner's refresh paths pass -1,
		 * -1.
		 */
		public void onShow(int x, int y)
		{
			m_bDown = true;
			invalidate();
			m_fcv.m_ssView.dropDown = this;
			m_fcv.m_ssView.requestSelectionReset();
			if (m_listener != null)
				m_listener.onShow(x, y);
		}
		// Here we use "row height" as a rough idea for how big
		// we'd like to paint our button if not canned.
		public int getMaxSimpleSize()
		{
			// Scales the default row size by the pane's pixels per inch over 1440 and rounds: a
			// size of 300 at 96 pixels per inch gives 300*96/1440 = 20.
			return (int)(0.5 + (m_comboBox.m_sheet.m_rowInfo.getDefaultSize() *
				getPainter().m_nFontPixelsPerInch/1440.0));
		}
		public PanePainter getPainter()
		{
			return m_fcv.m_ssView.getPainter(m_fcv.m_ssView.getSheetViewInfo().getActivePane(), 123);
		}
		/**
		 * Views not of type 2 draw a frame (3D shading widens the border to 2), the item text,
		 * then a button at the right edge as tall as the view minus the borders. Type 2 draws only
		 * a button of getButtonSize, shifted by 1. The arrow is a downward triangle of odd width
		 * nSize: for a button of 18, nSize = 2*((18-4)/4)|1 = 7, the left edge moves in by 5 and
		 * the top by 8, giving points (L,T), (L+4,T+4), (L+8,T), back to (L,T).
		 */
		public void paint(DeviceContext g, int x, int y, int w, int h)
		{
			int nBorder = 1;
			int nButtonSize = getViewRect().getHeight() - nBorder * 2;
			int nType = getComboBoxModel().getType();
			int nShift = getPressedOffset(nType);
			if (nType != 2)
			{
				if (((Model)getModel()).is3dShading())
				{
					g.paintThick3dRect(0, 0,
						getViewRect().getWidth(),
						getViewRect().getHeight(), false, 1);
					nBorder = 2;
				}
				else
				{
					g.setPen(4);
					g.setFill(1);
					g.rectangle(0, 0,
						getViewRect().getWidth(),
						getViewRect().getHeight()+1);
				}
				drawItem(g, x, y, w, h);
			}
			else
			{
				nBorder = 0;
				nButtonSize = getButtonSize();
			}
			int nLeft = getViewRect().getWidth() - nBorder - nButtonSize + nShift;
			int nTop = getViewRect().getHeight() - nBorder - nButtonSize + nShift;
			g.paintChildButton(nLeft, nTop, nButtonSize, nButtonSize, m_bDown);
			int nSize = 2 * ((nButtonSize - 4) / 4) | 1;
			nLeft += (nButtonSize - nSize - 1) / 2;
			nTop += (nButtonSize - ((nSize + 1) / 2)) / 2 + 1;
			// A pressed button moves the arrow one pixel down and right.
			if (m_bDown)
			{
				++nLeft;
				++nTop;
			}
			xPoints[3] = xPoints[0] = nLeft;
			yPoints[3] = yPoints[0] = nTop;
			xPoints[1] = nLeft + ((nSize + 1) / 2);
			yPoints[1] = nTop + ((nSize + 1) / 2);
			xPoints[2] = nLeft + nSize + 1;
			yPoints[2] = nTop;
			int nArrowColor = getComboBoxModel().getButtonColor();
			g.setPen(nArrowColor);
			g.setFill(nArrowColor);
			g.fillPolygon(xPoints, yPoints, 4);
			g.polyLine(xPoints, yPoints, 4);
			super.paint(g, x, y, w, h);
		}
		/**
		 * Centers the text vertically by shrinking bounds by the leftover height and by 8 pixels
		 * on each side, then moving it down one pixel.
		 */
		void drawItem(DeviceContext g, int x, int y, int w, int h)
		{
			// Fill with the background color.
			g.setFill(bkColor);
			g.fillRect(x, y, w, h);
			g.setFont(getPaintFont());
			int nTop = (h - g.getTextHeight()) / 2;
			bounds.setBounds(x, y, w, h);
			bounds.grow(-8, -nTop);
			bounds.y++;
			BI.TextBuffer buf =
				getComboBoxModel().getItemText(getComboBoxModel().getSelection(), true);
			// With nothing selected but a filter active, the typed filter character is drawn
			// instead of empty text.
			if ((m_comboBox.filterChar != 0) && (buf.length() == 0))
				buf = new BI.TextBuffer((char)m_comboBox.filterChar);
			g.drawText(buf, bounds, 0);
		}
		protected BI.InstanceCopyable newCopy(BI.CopyContext sharedInfo)
			{ throw new UnsupportedOperationException(); }
		protected final void copyFields(BI.Copyable source, BI.CopyContext sharedInfo)
			{ throw new UnsupportedOperationException(); }
		/**
		 * Type 2 buttons are always offset by one pixel, whatever m_bDown holds.
		 */
		protected int getPressedOffset(int nType)
		{ return (nType == 2) ? 1 : 0; }
		/**
		 * Smallest of the view width, the view height and getMaxSimpleSize, so the button stays
		 * square and inside the view.
		 */
		protected int getButtonSize()
		{
			return L.DecimalMath.min(
				getViewRect().getWidth(),
				getViewRect().getHeight(),
				getMaxSimpleSize());
		}
		/**
		 * Set by onShow and cleared by onCancel.
		 */
		public boolean m_bDown = false;
		/**
		 * Next view in the owner's list.
		 */
		public View m_next;
		public DropDown    m_comboBox;
		public ControlView    m_fcv;
		public ComboBoxListener    m_listener;
		O.TextFont  paintFont;
		O.Bounds      bounds = new O.Bounds();
		/**
		 * Arrow polygon buffers, overwritten on each paint.
		 */
		int[]     xPoints = new int[4];
		int[]     yPoints = new int[4];
	}
	public static class Controller extends M.ViewController
	{
		protected final BI.InstanceCopyable newCopy(BI.CopyContext sharedInfo)
			{ throw new UnsupportedOperationException(); }
		protected final void copyFields(BI.Copyable source, BI.CopyContext sharedInfo)
			{ throw new UnsupportedOperationException(); }
		public Controller(View v)
		{
			super(v);
			ownerView = v;
			clickerMouser = createClickerMouser();
		}
		/**
		 * When the base controller finds no mouser, a press that hits the view goes to this view's
		 * ClickerMouser.
		 */
		protected boolean findMouser(M.Mouser[] handler)
		{
			boolean found = super.findMouser(handler);
			if (!found && clickerMouser.hit())
			{
				handler[0] = clickerMouser;
				found = true;
			}
			return found;
		}
		public ClickerMouser createClickerMouser()
			{ return new ClickerMouser(this); }
		View ownerView;
		protected ClickerMouser clickerMouser;
	}
	public static class ClickerMouser extends M.Mouser
	{
		ClickerMouser(Controller controller)
			{ super(controller, (short)12, false); }
		/**
		 * Popup triggers never count as hits. Sets the cursor as a side effect (12 for types other
		 * than 2, 0 for type 2) and tests the point after converting it to view-relative
		 * coordinates.
		 */
		public boolean hit()
		{
			if (isPopupTrigger())
				return false;
			View view = (View)getView();
			setCursor((view.getComboBoxModel().getType() != 2) ?
				(short)12 : (short)0);
			return view.hit(getX() - view.getViewRect().left, getY() - view.getViewRect().top);
		}
		/**
		 * Popup triggers and button 3 go to the adapter's userClick; any other press opens the
		 * list and sets listShown on the sheet view.
		 */
		public boolean down()
		{
			// popup trigger or right button
			if (isPopupTrigger() || (getButton() == 3))
				return owner.getAdapter().userClick();
			View view = (View)getView();
			view.onShow(getX(), getY());
			view.m_fcv.m_ssView.listShown = true;
			return true;
		}
		public boolean move()
			{ return true; }
		public boolean up()
			{ return true; }
	}


	/**
	 * Selection, item count, max lines and min width come from the DropDownListHandler, while item
	 * text prefers the owner's static items; the super-prefixed methods expose the base class or
	 * the raw fields.
	 */
	public class Model extends DropDownModel
	{
		public Model(FormControl fc)
		{
			super(fc);
			setHandler(new DropDownListHandler(this));
		}


		protected Model(Model source, BI.CopyContext sharedInfo)
		{
			super(source, sharedInfo);
		}


		protected BI.InstanceCopyable newCopy(BI.CopyContext sharedInfo)
		{
			// The copy is built as an inner Model of the destination DropDown, so DropDown.this refers to the
			// copy.
			return ((DropDown)DropDown.this.getDstCopy(sharedInfo)).new Model(
				this, sharedInfo);
		}


		/**
		 * Copies the plain fields, clones the handler through the same copy context, then lets the
		 * base class copy its own state.
		 */
		protected void copyFields(BI.Copyable source, BI.CopyContext sharedInfo)
		{
			Model src = (Model)source;
			maxLines = src.maxLines;
			minWidth = src.minWidth;
			type = src.type;
			useSpecialColor = src.useSpecialColor;
			handler = (DropDownListHandler)src.handler.clone(sharedInfo);
			super.copyFields(source, sharedInfo);
		}


		/**
		 * nIndex is 1-based into the static items, so index 1 reads item 0. If the static list is
		 * empty, or reading from it throws CellException, the handler supplies the text.
		 */
		public BI.TextBuffer getItemText(int nIndex, boolean bEditControl)
		{
			BI.TextBuffer buf;
			if (items.getCount() > 0)
			{
				try
				{
					buf = new BI.TextBuffer(items.getItem(nIndex - 1));
				}
				catch (CellException e)
				{
					buf = handler.getItemText(nIndex, bEditControl);
				}
			}
			else
				buf = handler.getItemText(nIndex, bEditControl);
			return buf;
		}

		public BI.TextBuffer superGetItemText (int nIndex, boolean bEditControl)
			{ return super.getItemText(nIndex, bEditControl); }
		public int     superGetMaxLines()
			{ return maxLines; }
		public int     superGetMinWidth()
			{ return minWidth; }
		public int     superGetNumItems()
			{ return super.getNumItems(); }
		public int     superGetSelection()
			{ return super.getSelection(); }
		public void    superRecalc()
			{ super.recalc(); }
		public void    superSetSelection(int nSelection, boolean bDirty)
			{ super.setSelection(nSelection, bDirty); }
		/**
		 * Uses the sheet's filter color when useSpecialColor is set, otherwise color 3.
		 */
		public int getButtonColor()
		{
			if (getUseSpecialColor())
				return Sheet.getFilterColor();
			return 3;
		}
		public DropDownListHandler  getHandler()
			{ return handler; }
		public int     getMaxLines()
			{ return handler.getMaxLines(); }
		public int     getMinWidth()
			{ return handler.getMinWidth(); }
		/**
		 * Counts the static items when there are any and otherwise asks the handler, which matches
		 * where getItemText takes its text from.
		 */
		public int     getNumItems()
			{ return (items.getCount() > 0) ? items.getCount() : handler.getNumItems(); }
		public int     getSelection()
			{ return handler.getSelection(); }
		public int     getType()
			{ return type; }
		public boolean getUseSpecialColor()
			{ return useSpecialColor; }
		public void    recalc()
			{ handler.recalc(); }
		public void setHandler(DropDownListHandler hdl)
			{ handler = hdl; }
		public void setMaxLines(int nMaxLines)
			{ maxLines = nMaxLines; }
		public void setMinWidth(int nWidth)
			{ minWidth = nWidth; }
		public void setSelection(int nSelection, boolean bDirty)
			{ handler.setSelection(nSelection, bDirty); }
		// Temporarily clears the handler type so the selection is set without its usual update.
		public void setSelectionWithoutUpdate(int nSelection, boolean bDirty)
		{
			short type = handler.getType();
			// A handler that is already type 6 gets the selection directly, with no temporary
			// clear.
			if (type == 6)
			{
				handler.setSelection(nSelection, bDirty);
				return;
			}
			// The type must be put back after the call, so these three steps depend on their
			// order.
			handler.setType((short)0);
			handler.setSelection(nSelection, bDirty);
			handler.setType(type);
		}
		public void setHandlerType(int nType)
		{
			handler.setType((short)nType);
		}
		/**
		 * Values outside 0 to 3 become 0: setType(5) stores 0.
		 */
		public void setType(int nType)
		{
			if (nType < 0 || nType > 3)
				nType = 0;
			type = nType;
		}
		public void setUseSpecialColor(boolean b)
			{ useSpecialColor = b; }
		/**
		 * Raw values returned by superGetMaxLines and superGetMinWidth; getMaxLines and
		 * getMinWidth read the handler instead.
		 */
		int      maxLines = 8;
		int      minWidth = 0;
		DropDownListHandler handler;
		int      type = 0;
		boolean  useSpecialColor = false;
	}

	protected DropDown(DropDown source, BI.CopyContext sharedInfo)
	{
		super(source, sharedInfo);
	}


	public DropDown(Sheet sheet, S.ClientAnchor anchor)
		{ this(sheet, anchor, false); }


	public DropDown(Sheet sheet, S.ClientAnchor anchor, boolean bForReloading)
	{
		this(sheet, anchor, (short)20, bForReloading);
	}


	DropDown(Sheet sheet, S.ClientAnchor rectBounds, short control, boolean bForReloading)
	{
		this(sheet, sheet.getDrawingImpl(), rectBounds, control, bForReloading);
	}


	/**
	 * Both shape constructors create a Model bound to the book's group and an empty ';'-separated
	 * item list.
	 */
	DropDown(Sheet sheet, S.EmbeddedShape.Stub parent)
	{
		super(sheet, parent, (short)20);
		m_model = new Model(this);
		m_model.setGroup(sheet.m_book.getGroup());
		items = new DropDownItems(';');
	}


	DropDown(Sheet sheet, S.Drawing drawing,
		S.ClientAnchor rectBounds, short control, boolean bForReloading)
	{
		super(sheet, drawing, rectBounds, control, bForReloading);
		m_model = new Model(this);
		m_model.setGroup(sheet.m_book.getGroup());
		items = new DropDownItems(';');
	}


	protected BI.InstanceCopyable newCopy(BI.CopyContext sharedInfo)
		{ return new DropDown(this, sharedInfo); }


	/**
	 * Copies only the model, deep-copied through the copy context, and the items, through
	 * DropDownItems' copy constructor, before the base class copies its part.
	 */
	protected void copyFields(BI.Copyable source, BI.CopyContext sharedInfo)
	{
		DropDown original = (DropDown)source;
		m_model = (Model)IA.clone(original.m_model, sharedInfo);
		items = new DropDownItems(original.items);
		super.copyFields(source, sharedInfo);
	}


	public void   addItem(String item)
		throws CellException
	{
		items.addItem(item);
	}


	/**
	 * Also keeps the row and column in linkedRow and linkedCol.
	 */
	public void   setCell(int nRow, int nCol)
	{
		m_model.setCell(nRow, nCol);
		linkedRow = nRow; linkedCol = nCol;
	}


	/**
	 * Switches the handler to type 6, loads the ';'-separated text, and sets the selection without
	 * its usual update when selected is 0 or more. Clearing the saved text and the filter
	 * character makes a later filter start from these items.
	 */
	public void   setValidationItems(String s, int selected)
		throws CellException
	{
		m_model.setHandlerType(6);
		items.setText(s);
		if (selected >= 0)
		{
			m_model.setSelectionWithoutUpdate(selected, true);
		}
		this.m_ssItemsText = null;
		this.filterChar = 0;
	}

	public void   deleteItem(int nItem)
		throws CellException
	{
		items.removeItem(nItem);
	}


	public String getItem(int nItem)
		throws CellException
	{
		return items.getItem(nItem);
	}


	public int    getNumItems()
		{ return m_model.getNumItems(); }


	public int    getValue()
		throws CellException
	{ return m_model.getSelection(); }


	public void   setValue(int nSelection)
		throws CellException
	{ m_model.setSelection(nSelection, true); }


	private void addView(View view)
	{
		// Pushes onto the front, so the newest view is visited first.
		view.m_next = views;
		views = view;
	}


	public CellDecoration getCellDecoration()
		{ return this; }


	protected String getDefaultName()
		{ return ""; }


	/**
	 * Width and height both return the default row size, so the control is square.
	 */
	public int getHeight()
		{ return m_sheet.m_rowInfo.getDefaultSize(); }


	public int getWidth()
		{ return m_sheet.m_rowInfo.getDefaultSize(); }


	/**
	 * x and y are compared with the anchor's first row and column, so they are cell coordinates;
	 * only type 2 controls answer hits here.
	 */
	public boolean hit(int x, int y)
	{
		if (m_model.getType() != 2)
			return false;
		ShapeAnchor anchor = m_cd.getAnchor();
		return (x == anchor.getRow1() && y == anchor.getCol1());
	}


	public M.ViewModel getModel ()
		{ return m_model; }


	public boolean isAllowSelection()
		{ return m_model.getType() != 2; }


	public void setFilterChar(int ch)
		throws CellException
	{
		filterChar = ch;
		// backspace clears the filter
		if (filterChar == 8)
			filterChar = 0;
		// A zero filter, typed directly or produced by backspace, restores the saved items.
		if (filterChar == 0)
		{
			commitItems();
			return;
		}
		// The full text is saved only on the first filter character, so each later character
		// filters the original list rather than the previous result.
		if (m_ssItemsText == null)
			m_ssItemsText = items.getText();
		// keep only the items starting with the filter character
		String str = "";
		// Items are sorted, then kept when their first character matches ignoring case: with
		// "pear;Apple;plum" and 'p' the result is "pear;plum;".
		String[] itemTexts = m_ssItemsText.split(";");
		Arrays.sort(itemTexts);
		String appendStr = "";
		String ssCompareLeft = String.valueOf((char)filterChar);
		for (int i = 0; i < itemTexts.length; i++)
		{
			appendStr = itemTexts[i];
			if (appendStr.length() > 0)
			{
				if (appendStr.substring(0, 1).equalsIgnoreCase(ssCompareLeft))
				{
					str += appendStr + ";";
				}
			}
		}
		// Selection 1 highlights the first match.
		applyItems(str, 1);
	}


	/**
	 * Sets the selection only when nLastSet is 0 or more and the text is longer than one
	 * character, so an empty filter result leaves it alone. Every view is cancelled and shown
	 * again so an open list is rebuilt from the new items.
	 */
	private void applyItems(String itemsText, int nLastSet)
		throws CellException
	{
		m_model.setHandlerType(6);
		items.setText(itemsText);
		if (nLastSet >= 0 && itemsText.length() > 1)
			m_model.setSelectionWithoutUpdate(nLastSet, true);
		for (View v = views; v != null; v = v.m_next)
		{
			v.onCancel();
			v.onShow(-1, -1);
		}
	}


	/**
	 * Does nothing unless a filter is active; otherwise restores the full list, selects 0 and
	 * clears the filter state.
	 */
	private void commitItems()
		throws CellException
	{
		if (m_ssItemsText != null)
		{
			applyItems(m_ssItemsText, 0);
			m_ssItemsText = null;
			filterChar = 0;
		}
	}


	public void showPopup()
		throws CellException
	{
		// Any active filter is dropped first, so the list opens with all items.
		commitItems();
		for (View v = views; v != null; v = v.m_next)
			v.onShow(-1, -1);
	}


	/**
	 * Every view moves its list's highlight by forward. The result is false when nKeyCode is below
	 * 1, which also cancels each view, or when any view has no popup. The model selection changes
	 * only when nKeyCode is 0 (a pick).
	 */
	public boolean selChanged(int forward, int nKeyCode)
	{
		boolean ret = true;
		if (nKeyCode < 1)
			ret = false;
		for (View v = views; v != null; v = v.m_next)
		{
			Model cbox = v.getComboBoxModel();
			// With a popup, the new row is clamped to 1 through getNumItems: row 3 of 3 moved by
			// +1 stays 3. Without a popup, selection plus forward is used unclamped.
			DropDownList popup = ((DefaultComboBoxListener)v.getListener()).getPopup();
			// a move in the open list only moves its highlight; Enter (0) picks it, Esc (-1) leaves all
			int value = popup != null ? Math.max(1, Math.min(popup.view.selectedRow + forward, cbox.getNumItems())) : cbox.getSelection() + forward;
			if (nKeyCode < 1)
				v.onCancel();
			if (popup != null)
				popup.setSelection(value, nKeyCode);
			else
				ret = false;
			if (nKeyCode == 0)
				cbox.setSelection(value, true);
		}
		return ret;
	}


	public void recalc()
	{
		// View may have visually changed.  Just invalidate.
		for (View v = views; v != null; v = v.m_next)
			v.invalidate();
		// The model recalculates through its handler before the base class does.
		m_model.recalc();
		super.recalc();
	}


	/**
	 * Uses the sheet view of the first registered view; null when there is none.
	 */
	SheetView getSheetView()
		{ return views != null ? views.m_fcv.m_ssView : null; }


	/**
	 * Unlinks the view from the singly linked list; a view that is not in the list leaves it
	 * unchanged.
	 */
	private void removeView(View view)
	{
		if (views == view)
		{
			views = view.m_next;
			return;
		}
		for (View v = views; v != null; v = v.m_next)
			if (v.m_next == view)
			{
				v.m_next = view.m_next;
				break;
			}
	}


	public ParsedFormula getFormula   (int i)
		{ return m_model.getFormula(i); }


	public FormulaSource getFormulaContainer(int i)
		{ return m_model.getFormulaContainer(i); }


	public int getFormulaCount()
		{ return m_model.getFormulaCount(); }


	public void setCellLink(String link)
	{
		Book book = m_sheet.getBook();
		try
		{
			// Parses with the book's calc engine and basic locale at origin 0,0 with flags 12288;
			// on a parse failure the trace is printed and the model keeps its previous link.
			ParsedFormula parsedExpr = book.m_cache.getCalcEngine().
				parse(link, book,
				null, 0, 0,
				12288,
				null,
				book.getGroup().getBasicLocaleInfo());
			m_model.setCellLinkFormula(parsedExpr, true);
		}
		catch (InvalidArgumentException fee)
		{
			fee.printStackTrace();
		}
		catch (CellException e)
		{
			e.printStackTrace();
		}
	}


	public String getCellLink()
	{
		Book book = m_sheet.getBook();
		try
		{
			ParsedFormula parsedExpr = m_model.getCellLinkFormula();
			// Any exception while unparsing yields null.
			return book.getCalcEngine().
				unparse(parsedExpr, book,
				null, 0, 0,book.getGroup().getBasicLocaleInfo()).toString();
		}
		catch (Exception e)
		{
			return null;
		}
	}
	public void setRange(String range)
	{
		Book book = m_sheet.getBook();
		try
		{
			// Parsed the same way as setCellLink, but stored as the range formula.
			ParsedFormula parsedExpr = book.m_cache.getCalcEngine().
				parse(range, book,
				null, 0, 0,
				12288,
				null,
				book.getGroup().getBasicLocaleInfo());
			m_model.setRangeFormula(parsedExpr, true);
		}
		catch (InvalidArgumentException fee)
		{
			fee.printStackTrace();
		}
		catch (CellException e)
		{
			e.printStackTrace();
		}
	}


	public String getRange()
	{
		Book book = m_sheet.getBook();
		try
		{
			ParsedFormula parsedExpr = m_model.getRangeFormula();
			return book.getCalcEngine().
				unparse(parsedExpr, book,
				null, 0, 0,book.getGroup().getBasicLocaleInfo()).toString();
		}
		catch (Exception e)
		{
			return null;
		}
	}
	public boolean isAllowText()
		{ return true; }

	private Model    m_model;
	DropDownItems items;
	public int       linkedRow = -1;
	public int       linkedCol = -1;
	private View     views;
	/**
	 * Full item text saved while a filter is active; null means no filter.
	 */
	private String   m_ssItemsText = null;
	/**
	 * Filter character code; 0 means none.
	 */
	private int filterChar = 0;
	private String openXMLBuffer;
	private HashMap drawsRels;
	private boolean usedByFilter=false;
	
	public void setOpenXMLStringBuffer(String openXMLBuffer) {
		this.openXMLBuffer = openXMLBuffer;
	}

	public String getOpenXMLStringBuffer() {
		return openXMLBuffer;
	}

	public HashMap getDrawsRels() {
		// Created on first access, so callers always receive a map.
		if (drawsRels == null) {
			drawsRels = new HashMap();
		}
		return drawsRels;
	}
	
	public boolean isUsedByFilter() {
	
		return this.usedByFilter;
	}
	public void setUsedByFilter(boolean state) {
		this.usedByFilter=state;
	}
}
