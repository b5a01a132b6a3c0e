package R;

import BI.StrategyArray;

/**
 * A list of DefinedName entries. Every instance, including each empty copy, uses the one shared
 * strategy.
 */
class DefinedNames extends BI.KC
{
	/**
	 * One strategy instance is shared by every DefinedNames.
	 */
	private static CustomArrayStrategy strategy = new CustomArrayStrategy();

    public DefinedNames(int resizeSize)
	{
	    super(DefinedName.class, resizeSize, strategy);
    }

	public DefinedNames()
	{
	    super(DefinedName.class, strategy);
    }

	/**
	 * The cast relies on the list holding only DefinedName entries, the class given to the super
	 * constructor.
	 */
	DefinedName getDefinedName(int i)
    {
        return (DefinedName)getObject(i);
    }

    /**
     * Returns an empty set; entries are not copied here.
     */
    @Override
    protected BI.InstanceCopyable newEmptyArray(BI.CopyContext copyInfo)
    {
        // Since each object in this module inherits from
        // CJ or BJ, we have to implement newEmptyArray()
        return new DefinedNames();
    }
	
	/*
	 * Called for each defined name in copyFrom and for those defined names that
	 * are defined in copyTo. Find the defined name in copyTo and copy its
	 * definition to this sheet's defined name of the same name.
	 */
    void copyForSheets(Sheet copyTo, Sheet copyFrom, CopyInfo copyInfo)
	{
		// Without copy info, a default is built to copy from copyFrom to copyTo.
		if (copyInfo == null)
			copyInfo = new CopyInfo(copyFrom, copyTo);

		// Iterates from the end because delete(i, 1) removes entries during the loop.
		for (int i = getSize(); --i>=0; )
		{
			final DefinedName namesFrom = getDefinedName(i);

			// Reset on every name; only a name deleted below keeps it set to true.
			namesFrom.m_bBeingRemoved = false;

			// Only names scoped to copyFrom are matched against copyTo. Names of other sheets keep
			// their formulas.
			if (namesFrom.m_sheet == copyFrom)
			{
				// The match is by name, looked up in copyTo's book with copyTo as the scope.
				final DefinedName	namesTo	= copyTo.m_book.findDefinedName(namesFrom.getName(), copyTo);
                if (namesTo == null)
                {
                    // A name with no counterpart in copyTo's book is removed, and references to it
                    // are fixed up in copyFrom's book.
                    namesFrom.m_bBeingRemoved = true;
                    //remove the names from the sets
                    delete(i, 1);
                    // fixup refs to this name
                    copyFrom.m_book.getCalcEngine().fixupRefsTo(namesFrom);
                } else
                {
                    final ParsedFormula	formula	= namesTo.getFormula();
                    // The formula is cloned with copyInfo, so the two names do not share one; a
                    // null formula stays null.
                    namesFrom.setFormula(formula == null ? null : formula.clone(copyInfo));
                }
            }
        }

        // add clones of the names that belong to the sheet copyTo
        // in its book

        for (int i = copyTo.m_book.m_names.getSize(); --i>=0; )
        {
            // This loop runs after the first one has finished deleting, so the clones added here
            // are never deleted by it.
            final DefinedName namesTo	= copyTo.m_book.m_names.getDefinedName(i);
            // Names scoped to copyTo are appended as clones, after the loop above has finished
            // deleting.
            if (namesTo.m_sheet == copyTo)
            {
                add(namesTo.clone(copyInfo));
            }
        }
    }
        
	/**
	 * copyTo's own names are copied here and are not shared.
	 */
	public static class CustomArrayStrategy extends BI.CJ.ArrayStrategy
	implements BI.KC.Strategy
	{
	    @Override
        public StrategyArray.Strategy getInstanceCopy()
	    {
	        // Each copy gets a new strategy rather than the shared static instance.
	        return new CustomArrayStrategy();
	    }

	    @Override
        protected boolean sharesObjects()
	    {
	        return false;
	    }
	}
}
