package V;

import BI.AS;

import java.util.ArrayList;

/**
 * A field of a pivot cache: its name and its shared items, the values that the records refer to
 * by index.
 */
public class BZ
{

    BZ(String sName)
    {
        m_sName = sName;
    }

    /**
     * The number of shared items.
     */
    int z()
    {
        return m_items.size();
    }

    /**
     * Shared item nIndex.
     */
    Item C(int nIndex)
    {
        return m_items.get(nIndex);
    }

    static class Item
    {
        Item(AS value)
        {
            m_value = value;
        }

        /**
         * The item as a number: a date or number item's value, 0 for text.
         */
        double C()
        {
            return m_value.isNumber() ? m_value.m_nNumber : 0.0D;
        }

        final AS m_value;
    }

    final String m_sName;
    final ArrayList<Item> m_items = new ArrayList<Item>();
}
