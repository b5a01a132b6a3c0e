package R;

import BI.TextBundle;

/**
 * Texts of the sheet errors (R.SheetNameException, R.FA, R.SheetOperationException); entry n holds code 0x40000000 + n.
 */
public class EG extends TextBundle
		implements TextBundle.UIClassGroup
{
	private static final String[]
	resourceData =
	{
		null,
		null,
		null,
		null,
		null,
		null,
		null,
		null,
		null,
		null,
		null,
		null,
		null,
		null,
		null,
		null,
		null,
		null,
		null,
		null,
		null,
		null,
		null,
		null,
		null,
		null,
		null,
		null,
		null,
		null,
		null,
		null,
		null,
		null,
		"\u0001\u001e\0" +
		"The formula contains an error.",
		"\u0001\u001c\0" +
		"The sheet name is not valid.",
		"\u0001\u001b\0" +
		"The code name is not valid.",
		"\u00016\0" +
		"The source range must refer to a single row or column.",
		"\u0001(\0" +
		"The row field name has not been defined.",
		"\u0001+\0" +
		"The column field name has not been defined.",
		"\u0001\u001c\0" +
		"The source range is invalid.",
		"\u0001\u0035\0" +
		"The data would go past the end of the range or sheet.",
		"\u0001\u0017\0" +
		"The range is not valid.",
		"\u0001\u0024\0" +
		"A book must keep at least one sheet.",
		"\u0001\u002b\0" +
		"This cannot be done on more than one sheet.",
		"\u0001\u002a\0" +
		"This cannot be done on more than one area.",
		"\u0001\u001b\0" +
		"Sun,Mon,Tue,Wed,Thu,Fri,Sat",
		"\u0001\u0038\0" +
		"Sunday,Monday,Tuesday,Wednesday,Thursday,Friday,Saturday",
		"\u0001\u002f\0" +
		"Jan,Feb,Mar,Apr,May,Jun,Jul,Aug,Sep,Oct,Nov,Dec",
		"\u0001\u0001\0" +
		";",
		"\u0001\u0001\0" +
		";",
		"\u0001\u0001\0" +
		";",
		"\u0001\u0055\0" +
		"January,February,March,April,May,June,July,August,September,October,November,December",
		"\u0001\u000b\0" +
		"Q1,Q2,Q3,Q4",
		"\u0001\u0032\0" +
		"1st,2nd,3rd,4th,5th,6th,7th,8th,9th,10th,11th,12th",
		"\u0001\u0001\0" +
		";",
		"\u0001\u0001\0" +
		";",
		"\u0001\u0001\0" +
		";",
		"\u0001\u0028\0" +
		"Part of a merged cell cannot be changed.",
		"\u0001\u0005\0" +
		"Paste",
		null,
		null,
		null,
		"\u0001\u0034\0" +
		"Clear the contents and the formats of the selection?",
		"\u0001\u0005\0" +
		"Clear",
		null,
		null,
		"\u0001\u0009\0" +
		"Edit Cell",
		"\u0001\u0027\0" +
		"The target must not overlap the source.",
		"\u0001\u001f\0" +
		"This fills %1 new cells. Go on?",
		"\u0001\u0004\0" +
		"Fill",
		"\u0001\u000b\0" +
		"Sheet name:",
		"\u0001\u000b\0" +
		"Move Sheets",
		"\u0001\u000b\0" +
		"Copy Sheets",
		"\u0001\u000c\0" +
		"Insert Sheet",
		"\u0001\u000c\0" +
		"Rename Sheet",
		null,
		null,
		null,
		null,
		null,
		null,
		null,
		null,
		null,
		null,
		null,
		null,
		null,
		null,
		null,
		"\u0001\u0006\0" +
		"Typing",
		"\u0001\u000c\0" +
		"Column Width",
		"\u0001\u000b\0" +
		"Row Heights",
		"\u0001\u000e\0" +
		"Move the cells",
		"\u0001\u0004\0" +
		"Fill",
		"\u0001\u000e\0" +
		"Copy the cells",
		null,
		null,
		null,
		"\u0001\u0005\0" +
		"Clear",
		"\u0001\u0004\0" +
		"Fill",
		"\u0001\u001c\0" +
		"This works on one cell only.",
		"\u0001\u0025\0" +
		"Panes cannot be frozen in this split.",
		"\u0001\u0018\0" +
		"The object is not valid.",
		"\u0001\u0035\0" +
		"A locked cell of a protected sheet cannot be changed.",
		"\u0001\u0017\0" +
		"The sheet is protected.",
		"\u0001\u0016\0" +
		"The book is protected.",
		"\u0001\u0028\0" +
		"Part of a pivot table cannot be changed.",
	};

	private static int bundleId = newBundleId();

	public String
	getResourceData( int resourceId )
	{
		int idx = resourceIndex( resourceId, 0x40000000 );
		return ( idx >= 0 ) ? resourceData[idx] : null;
	}

	public EG(){ super( bundleId ); }

	/**
	 * The bundle of group for its user interface locale.
	 */
	public static EG getResources( BI.Group group )
	{
		return getResources( group, group.getUILocale() );
	}

	/**
	 * The bundle of group for locale; its texts are the same for every locale.
	 */
	public static EG getResources( BI.Group group, int locale )
	{
		return new EG();
	}
}
