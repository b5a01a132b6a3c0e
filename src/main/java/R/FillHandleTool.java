/*
 * Mouse tool for dragging the fill handle at the bottom-right corner of a single-area selection.
 * hit checks that the press lies in the handle square, then records the source area and its
 * bottom-right cell. down clones the selection and derives a step from merged cells. move extends
 * the selection along one axis in whole steps, and up copies the source into the added cells and
 * may auto-fill them. move and up use state that hit and down set, so they depend on those having
 * run first.
 */
package R;

import com.mirafen.CellException;

class FillHandleTool extends M.Mouser implements SheetComponentPart
{
	CellPosition anchor = new CellPosition();
	CellRange fillRange = new CellRange();
	PaneSelection autoFill;
	int rowStep, colStep;
	int pane;
  
	public boolean down()
	{
	  SheetView jcView = (SheetView)owner.getView();
    pane = jcView.getPane(getX(), getY());
		jcView.setAutoScrollPane(pane);
		
		autoFill = jcView.getSelection().clone(jcView.getSheetViewInfo());

    // If a merged block lies wholly inside the source area, both steps become the source size, so
    // the fill grows in whole copies of it. For example, a 2x3 source gives rowStep 2 and colStep
    // 3.
    rowStep = colStep = 1;
	  Sheet sheet = jcView.getSheet();
    ConstCellRange area = autoFill.getAreaConst(0);
		O.MZ.Iterator it = sheet.getMergedCellsIterator(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2());
		while(it.next())
		{
		  RangeAnchor mergedRange = (RangeAnchor)it.get();
      if(area.contains(mergedRange))
      {
        rowStep = area.getNrRows();
        colStep = area.getNrCols();
	      break;
      }
		}
		it.release();
		return(true);
	}
	public boolean hit()
	{
		SheetController jcEditor = (SheetController)owner;
		SheetView jcView = (SheetView)this.getView();
      
		PaneSelection sel = jcView.getSelection();
      
		boolean hitted = false;
		O.Rect fillHandle = new O.Rect();
		  
    if(
			  jcView.getSheetViewInfo().isAllowFillRange()
			  && sel.isShowableSelection()
			  && !SheetView.A()
			  && !jcEditor.isEditing()
			  && sel.getAreaCount() == 1
		  )
		{
			fillRange.copy(sel.getAreaConst(0));

			if(
				jcView.getPainter(jcView.getPane(getX(), getY()), 127)
			    .isCornerShown(
						fillRange.getRow1(),
						fillRange.getCol1(),
						fillRange.getRow2(),
						fillRange.getCol2(),
						fillHandle, 
						true,
						true
				  )
				)
      {
		    // The hit box runs from one pixel before the corner's right and bottom edges to five
		    // pixels past them. For example, right edge 100 gives x from 99 to 105.
		    fillHandle.left = fillHandle.right - 1;
		    fillHandle.right += 5;

		    fillHandle.top = fillHandle.bottom - 1;
		    fillHandle.bottom += 5;

				hitted = fillHandle.ptInRect(getX(), getY());
				if(hitted)
				{
					anchor.set(fillRange.getRow2(), fillRange.getCol2());
					// set selection to range being filled.
					sel.setSelection
					(
						fillRange.getRow1(),
						fillRange.getCol1(),
						fillRange.getRow2(),
						fillRange.getCol2(),
						sel.getActiveRow(),
						sel.getActiveCol(),
						sel.getActiveAnchorRow(),
						sel.getActiveAnchorCol()
					);
				}
			}
		}
		return(hitted);
	}
	public boolean move()
	{
		if(!isClick())
		{
			SheetView jcView = (SheetView)this.getView();
			CellPosition ptCell = jcView.getSelection().extent.cloneTCell();

		  int x = getX();
		  int y = getY();
		  int pane = jcView.getSheetViewInfo().isFrozenPanes() ? jcView.getPane(x, y, true) : this.pane;

			jcView.getPainter(pane, 127)
			      .hitCell(getX(), getY(), ptCell, scrollX, scrollY);

			int row = ptCell.getRow();
			int col = ptCell.getCol();
				
			if(col < anchor.getCol())
				col = anchor.getCol();

			if(row < anchor.getRow())
				row = anchor.getRow();

			// Only the axis with the larger offset from the anchor is kept, and a tie extends
			// across columns. For example, anchor (5,5) and pointer (9,7) give row 9 and column 5.
			if(col - anchor.getCol() < row - anchor.getRow())
			  col = anchor.getCol();
			else
				row = anchor.getRow();
			
	    ConstCellRange area = autoFill.getAreaConst(0);
			
			// Rounds the end up to the last cell of a whole step from the area start. With start 0
			// and step 2, row 4 gives (6/2)*2-1 = 5; with step 1 the row is unchanged.
			row = area.getRow1() + ((row - area.getRow1() + (rowStep)) / (rowStep)) * (rowStep) - 1;
			col = area.getCol1() + ((col - area.getCol1() + (colStep)) / (colStep)) * (colStep) - 1;
			
			// high-light new selection.
			((SheetController)owner).extendSelectionTo
			(
				row,
				col,
				pane
			 );
			return(true);
		}
		return(false);
	}
	public boolean up()
	{
		SheetController jcEditor = (SheetController)owner;
		SheetView jcView = jcEditor.ssView;
			
		jcView.clearAutoScrollPane();
			
		// The part of the new selection outside the source is the fill target. When nothing
		// remains, the drag added no cells and false is returned.
		CellRange remainingRanges[] = jcView.getSelection().getAreaConst(0).subtract(fillRange);

		Sheet jcSheet = jcView.getSheet();

		if(remainingRanges.length == 0)
  		return(false);
		
		try
		{
			SheetActions jcAction = jcEditor.getAction();
				
			// Both ranges pass the lock checks and the undo snapshot is recorded before copyRange
			// writes anything.
			jcAction.checkLocked(fillRange, (short)47);
			jcAction.checkLocked(remainingRanges[0], (short)47);

			// fire undo event.
			if(jcEditor.wantsUndoableEdit())
				jcEditor.fireUndoableEdit(SnapshotEdit.getSheetEdit(jcView, 1073741919));
				
		  jcAction.copyRange(remainingRanges[0], fillRange, (short)0, false, (short)7);
				
			if(jcView.getSheetViewInfo().isAllowAutoFill())
			{
  			if(fillRange.getRow1() == remainingRanges[0].getRow2())
	  			jcAction.autoFill(
		  			  remainingRanges[0].getRow1(),
			  		  remainingRanges[0].getCol1() - 1,
				  	  0,
						  remainingRanges[0].getNrCols(),
						  0,
						  remainingRanges[0].getCol1() - 1,
						  fillRange.getNrCols()
						);
  			else if(fillRange.getCol1() == remainingRanges[0].getCol2())
	  			jcAction.autoFill(
		  			  remainingRanges[0].getRow1() - 1,
			  		  remainingRanges[0].getCol1(),
				  	  remainingRanges[0].getNrRows(),
						  0,
						  remainingRanges[0].getRow1() - 1,
						  0,
						  fillRange.getNrRows()
						);
	  	}
		}
		// show cell errors other than error code 1.
		catch(CellException ex)
		{
			// A CellException with error 1 is dropped without a message, and up returns true
			// either way.
			if (ex.getError() != 1){
				jcView.showError(ex);
			}
		}				
		return(true);
	}
	FillHandleTool(SheetController editor)
	{
	  super(editor, (short)28, true);
	}
}
