package R;

class RowTexts
extends BI.ObjectArray
{
    /* package */ RowTexts()
    {
        // Every entry is a TextValue or null.
        super(TextValue.class);
    }

	/*
	** Create an empty clone of this one
	*/
	/* override */ public BI.InstanceCopyable newInstance(BI.CopyContext copyInfo)
	{
		// The result is empty; copyInfo is not used.
		return new RowTexts();
	}

	// setString
	void setString(int iRow, String sz)
	{
		try
		{
			if (sz != null)
			{
				// Grow first so that getObject(iRow) is within range, even for a row past the
				// current end.
				growSize(iRow + 1);
				TextValue	str	= (TextValue)getObject(iRow);
				if (null == str)
				{
					str	= new TextValue();
					setObject(iRow, str);
				}
				str.setText(sz);
			}
			else
			{
				// A null string removes the row's entry instead of storing an empty one.
				clear(iRow, 1);
				shrink();
			}
		}
		catch (OutOfMemoryError e)
		{
			// allocation failed, so make sure we have space for all
			// other objects.
			//
			shrink();		// just in case
		}
	}


	// getString
	String getString(int iRow)
	{
		// Rows past the stored size read as null, and reading them does not grow the array.
		TextValue	str	= iRow < getSize() ? (TextValue)getObject(iRow) : null;
		return str!= null ? str.text : null;
	}

	// copyRange
	void copyRange(int rStart,
				   int rEnd,
				   RowTexts oldRows,
				   int tStart,
				   int tEnd)
	{
		// Both ends are inclusive, so rows 3..7 give 5. Source offsets wrap modulo tEnd, so a
		// 2-row source fills 5 rows as 0,1,0,1,0.
		int len		= rEnd - rStart + 1;
		int maxRow	= oldRows.getSize();

		// A source that starts past its last used row has nothing to copy, so the target rows are
		// only cleared.
		if (tStart >= maxRow)
			clear(rStart, len);
		else
		{
			if (len == tEnd)
			{
				// same length: clear the rows that lie past the end of the source
				int over = tStart + tEnd - maxRow;
				if (over > 0)
				{
					clear(rEnd-over + 1, over);
					rEnd -= over;
					tEnd -= over;
				}
			}

			// need to copy in correct direction to avoid overwriting
			if (this != oldRows || rStart >= tStart || rEnd < tStart)
				for (int i = rEnd; i>=rStart; i--)
					setString(i, oldRows.getString(tStart+(i-rStart)%tEnd));
			else
				for (int i = rStart; i<=rEnd; i++)
					setString(i, oldRows.getString(tStart+(i-rStart)%tEnd));
		}
	}
}
