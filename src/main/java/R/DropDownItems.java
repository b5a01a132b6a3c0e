package R;

import com.mirafen.CellException;

import java.util.ArrayList;

/**
 * The items of a drop-down given as text, numbered from 0; as one text they are joined by the
 * separator.
 */
public class DropDownItems
{
	private final char separator;
	private final ArrayList<String> items = new ArrayList<String>();

	public DropDownItems(char separator)
	{
		this.separator = separator;
	}

	public DropDownItems(DropDownItems source)
	{
		separator = source.separator;
		items.addAll(source.items);
	}

	public int getCount()
	{
		return items.size();
	}

	public String getItem(int index)
		throws CellException
	{
		check(index);
		return items.get(index);
	}

	/**
	 * An item holding the separator could not be told apart in the joined text.
	 */
	public void addItem(String item)
		throws CellException
	{
		if (item.indexOf(separator) >= 0)
			throw new CellException((short) 37);
		// An item containing the separator never gets here, so getText always splits back into the
		// same items.
		items.add(item);
	}

	/**
	 * Replaces the items with those of text; empty entries are skipped, so "a;b;" gives two.
	 */
	public void setText(String text)
		throws CellException
	{
		items.clear();
		int start = 0;
		// The loop runs until start passes the end, so an empty text gives no items and two
		// separators side by side add nothing.
		while (start <= text.length())
		{
			int end = text.indexOf(separator, start);
			if (end < 0)
				end = text.length();
			if (end > start)
				items.add(text.substring(start, end));
			start = end + 1;
		}
	}

	public void removeItem(int index)
		throws CellException
	{
		check(index);
		items.remove(index);
	}

	public String getText()
	{
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < items.size(); i++)
		{
			// Separators go only between items: with ';' the items "a" and "b" give "a;b".
			if (i > 0)
				text.append(separator);
			text.append(items.get(i));
		}
		return text.toString();
	}

	private void check(int index)
		throws CellException
	{
		// Valid indexes run from 0 to getCount() - 1; any other index throws code 2.
		if (index < 0 || index >= items.size())
			throw new CellException((short) 2);
	}
}
