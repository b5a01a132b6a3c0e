/*
 * Registers with the book that owns the drawing group of a drawing edit. When that book visits
 * formulas with drawings included, the client data of each shape in every drawing recalculates its
 * formulas. die unregisters from the same book.
 */
package R;

import S.Shape;
import S.DrawingEdit;

public class DrawingUndoClient
implements BookClient
{
	DrawingEdit	sheet;

	public DrawingUndoClient(DrawingEdit sheet)
	{
		this.sheet	= sheet;
		Book.fromDrawingGroupClient(sheet.getDrawingGroup().m_client).addClient(this);
	}

	public void visitAllFormulas(	boolean visitDrawing,
									boolean visitNames,
									boolean visitValidationFormulas,
									short intlMode)
	throws InterruptedException
	{
		if(visitDrawing)
		{
			for(int i = sheet.getDrawingCount(); --i>=0; )
			{
				final S.Drawing	group	= sheet.getDrawing(i);
				for(int j = group.getPatriarchGroupShape().m_shapes.getSize(); --j>=0; )
				{
					final Object	oShape	= group.getPatriarchGroupShape().m_shapes.getObject(j);
					// Empty shape slots and shapes without client data are skipped.
					if(oShape != null)
					{
						final ShapeClientData	cd	= ((Shape)oShape).m_cd;
						if(cd != null)
							cd.recalcFormulas(intlMode);
					}
				}
			}
		}
	}

	public void die()
	{
		Book.fromDrawingGroupClient(sheet.getDrawingGroup().m_client).removeClient(this);
	}

}
