/*
 * Declares the reading side of the XML layer. It iterates over child elements and attributes,
 * either as the enum tokens E and A or raw, and reads the current text as a string, number,
 * boolean, GUID or date. Sub-readers are made for another namespace context.
 * readAttributesAndElements builds an AI.XmlElement from the current element; when a
 * ChildElementReader is given, each child goes to it first.
 */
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

    /**
     * The sub-reader resolves names through the given TokenNamespaces and maps them to the given
     * child and attribute token enums.
     */
    XmlReader getSubReader(JI.TokenNamespaces subContext, Class childTypeTokens, Class attributeTypeTokens)
            throws XmlReadException;

    void close()
            throws XmlReadException;

    Iterable<E> childElements();

    Iterable rawChildElements();

    Iterable childElements(Enum tagType);

    Iterable<A> attributes();

    Iterable attributes(Enum tagType);

    Iterable rawAttributes();

    String getText()
            throws XmlReadException;

    String getRawText()
            throws XmlReadException;

    void getText(TextBuffer target)
            throws XmlReadException;

    /**
     * Text that does not parse fails with NumberFormatException, which is separate from
     * XmlReadException for errors of the stream.
     */
    int getInt()
            throws XmlReadException, NumberFormatException;

    double getDouble()
            throws XmlReadException, NumberFormatException;

    boolean getBoolean()
            throws XmlReadException;

    Guid getGUID()
            throws XmlReadException;

    /**
     * A date that does not parse fails with IllegalArgumentException.
     */
    Calendar getDate()
            throws XmlReadException, IllegalArgumentException;

    XmlElement readAttributesAndElements(String name, ChildElementReader baseHandler)
            throws XmlReadException, InvalidDataException, IOException, BI.AccessException;

    XmlElement readAttributesAndElements(String name)
            throws XmlReadException, InvalidDataException, IOException, BI.AccessException;
}
