package JI;

import AI.XmlElement;

import BI.InvalidDataException;
import BI.TextBuffer;
import BI.Guid;

import java.io.IOException;
import java.util.Calendar;

/**
 * Reads an XML stream as enum tokens and typed values; text reads take the value of the attribute
 * being iterated, or else the text of the current element.
 */
public interface XmlReader<E, A> {

    XmlReader getSubReader(JI.Z_2 subContext, Class childTypeTokens, Class attributeTypeTokens)
            throws D_2;

    void close()
            throws D_2;

    Iterable<E> childElements();

    Iterable rawChildElements();

    Iterable childElements(Enum tagType);

    Iterable<A> attributes();

    Iterable attributes(Enum tagType);

    Iterable rawAttributes();

    String getText()
            throws D_2;

    String getRawText()
            throws D_2;

    void getText(TextBuffer target)
            throws D_2;

    int getInt()
            throws D_2, NumberFormatException;

    double getDouble()
            throws D_2, NumberFormatException;

    boolean getBoolean()
            throws D_2;

    Guid getGUID()
            throws D_2;

    Calendar getDate()
            throws D_2, IllegalArgumentException;

    XmlElement readAttributesAndElements(String name, I_2 baseHandler)
            throws D_2, InvalidDataException, IOException, BI.D_2;

    XmlElement readAttributesAndElements(String name)
            throws D_2, InvalidDataException, IOException, BI.D_2;
}
