package R;

import BI.LocaleIds;

import com.mirafen.CellException;

/**
 * Auto-fill word lists, one BI.AutoFillList per entry, seeded from the built-in resource lists for the
 * book's group.
 */
public class AutoFillLists
extends BI.ObjectArray
{
    /**
     * The group of this book gives the weight table and the resources; a copy between books takes
     * the destination book.
     */
    Book					book;

	// add some items to the list
	public void addItems(String items)
	{
		// xxx optimize
		setItems(getSize(), items);
	}

	// delete items
	public void deleteItems(int i)
	{
		delete(i, 1);
		shrink();
	}

	public String getItems(int i)
	{
		// xxx optimize
		return new String(((BI.AutoFillList)m_objects[i]).m_items);
	}

	public void setItems(int i, String items)
	{
		// A new list object replaces any existing one at i; the old one is cleared, not edited.
		final BI.AutoFillList	fillList	= new BI.AutoFillList(BI.LS.getWeightTable(book.getGroup()), LocaleIds.getDefaultBasicLocaleInfo().m_ctAutoFillSeparator);
		fillList.setItems(items);
		// growSize(i+1) makes index i valid; addItems passes i == getSize() to append.
		growSize(i+1);
		clear(i);
		m_objects[i]					= fillList;
	}

    /*
     * Create a new list set for the destination book of the copy.
     */
    @Override
    public BI.InstanceCopyable newInstance(BI.CopyContext info)
    {
    	final CopyInfo	copyInfo	= (CopyInfo)info;
    	// When copying between books, the new set belongs to the destination book; otherwise it
    	// keeps this book.
    	return new AutoFillLists(copyInfo.isCopyBetweenBooks() ? copyInfo.getDstBook() : this.book);
    }

	AutoFillLists(Book book)
    {
    	// Every entry is a BI.AutoFillList; getItems and findList cast to it.
    	super(BI.AutoFillList.class);

    	this.book	= book;

        EG	resources	= EG.getResources(book.getGroup());

    	// resource ids of the built-in auto-fill lists
    	final int[]	resids	= { 1073741870,
								1073741871,
								1073741872,
								1073741873,
								1073741874,
								1073741875,
								1073741876,
								1073741877,
								1073741878,
								1073741879,
								1073741880,
								1073741881};
        // Lists are added in this order, which is the order findList tries them in; an earlier
        // list wins a tie.
        for(int i = 0; i < resids.length; ++i)
        {
        	final String	items	= resources.getString(resids[i]);
        	// A resource string of ";" marks an unused slot and is skipped.
        	if(!items.equals(";"))
        		addItems(items);
         }
	}

	// See if this cell starts a list and it was entered at least nMin times, then
	// fill it. The numbers rows and cols will tell how many times ...
	void fillList(	Sheet	sheet,
					int		iRow,
					int		iCol,
					int		iRows,
					int		iCols,
					int		deltaRow,
					int		deltaCol,
					int		nMin)
	throws CellException
	{
		// One-element arrays carry findList's out values. The counts passed must be at least 0 and
		// add up to at least 1.
		int[]	m_arrayIndex	= new int[1];
		int[]	m_arrayCount	= new int[1];
		BI.AutoFillList[]	m_array			= new BI.AutoFillList[1];
		// Fails with code 1 when no list matches or the run seen so far is shorter than nMin. The
		// return only matters if throwSXException returns.
		if(!findList(sheet, iRow, iCol, m_array, m_arrayIndex, m_arrayCount, deltaRow, deltaCol) || m_arrayCount[0] < nMin)
		{
			throwSXException((short)1);
			return;
		}
		// Never 0 here: findList matched an item of this list, so the modulo below cannot divide
		// by zero.
		int	nIncr	= m_array[0].getNrItems();

		// Rows are used up before columns, and at least one cell is written. The loop ends when
		// both counts reach zero.
		do
		{
			// Column steps keep the last row reached: from (r,c) with iRows 2 and iCols 1 the
			// cells written are (r+1,c), (r+2,c), (r+2,c+1).
			if (iRows > 0) 
			{
				iRow += 1;
				iRows--;
			}
			else
			{
				iCol += 1;
				iCols--;
			}
			sheet.setText(iRow, iCol, m_array[0].getItem(m_arrayIndex[0]));
			// Wraps around the list: with 7 items, index 6 is followed by 0.
			m_arrayIndex[0]	= (m_arrayIndex[0]+1)%nIncr;
		}while((iRows | iCols) != 0);
	}

	// find a list that includes this cell, the wordlist has
	// more than one word and there is already a previous entry for this cell
	boolean findList(	Sheet	sheet,
			    		int		iRow,
						int		iCol,
						BI.AutoFillList[]	m_array,
						int[]	m_arrayIndex,
						int[]	m_arrayCount,
						int		deltaRow,
						int		deltaCol)
	throws CellException
	{
		Cell		cell		= sheet.getCell(iRow, iCol);
		int		itemIndex	= 0;
		int		itemCount	= 0;
		BI.AutoFillList	array		= null;

		// anyhow the current cell text is not a string, leave
		if(cell != null && cell.isText())
		{
			// look for all wordlists
			for(int i = 0; i < getSize(); i++)
			{
				final BI.AutoFillList	temp	= (BI.AutoFillList)m_objects[i];

				// we should compare with all the substrings, not
				// only with the first one of the numeric list
				for(int j = 0, maxIncr = temp.getNrItems(); j < maxIncr; j++)
					if(temp.equalsItem(cell.m_text, j))
					{
						// count starts at 1 for the cell itself and stops at maxIncr, so a run
						// longer than the list counts no more.
						int	count		= 1;
						int	index		= j;
						// The larger delta bounds how many earlier cells are inspected.
						int	delta		= deltaRow > deltaCol ? deltaRow : deltaCol;
						int	eRow		= iRow;
						int	eCol		= iCol;

						// count how many times we can see the list
						while(count < maxIncr && delta-- > 0)
						{
							// Walks upward when deltaRow is set, otherwise to the left.
							if(deltaRow != 0)
								eRow--;
							else
								eCol--;

							final Cell	prevCell	= sheet.getCell(eRow, eCol);

							if(prevCell == null || !prevCell.isText())
								break;

							// Steps back through the list with wrap, so index 0 is preceded by
							// maxIncr-1.
							if(--index < 0)
								index = maxIncr-1;

							if(!temp.equalsItem(prevCell.m_text, index))
								break;

							count++;
						}
						// The longest run wins; on a tie the earlier list is kept.
						if(count > itemCount)
						{
							itemCount	= count;
							// Filling resumes after the matched item. A match on item 11 of 12
							// resumes at 0.
							itemIndex	= (j+1)%maxIncr;
							array		= temp;
						}
						// Only the first matching item of each list is tried.
						break;
					}
			}
		}

		// m_arrayCount may be null; m_array and m_arrayIndex must not be.
		if(m_arrayCount != null)
    		m_arrayCount[0]	= itemCount;
    	m_array[0]		= array;
    	m_arrayIndex[0]	= itemIndex;
		// False when the cell is missing, is not text, or matches no list.
		return itemCount != 0;
	}

}
