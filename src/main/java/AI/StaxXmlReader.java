/*
 * Implements XmlReader over a StaxStream, passing element and attribute iteration through with
 * this reader's token maps and turning element or attribute text into ints, doubles, booleans,
 * GUIDs and calendars. Sub-readers from getSubReader share the same stream and position but use
 * token maps built for other token classes, and only the reader that opened the stream closes it.
 * readAttributesAndElements builds a generic XmlElement tree from raw names, letting a handler
 * take over individual children.
 */
package AI;

import BI.Group;
import BI.InvalidDataException;
import BI.TextBuffer;
import BI.Guid;
import BI.StringParser;

import JI.TokenMap;
import JI.XmlReadException;
import JI.XmlReader;
import JI.XmlReaderFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

import javax.xml.stream.XMLInputFactory;

/**
 * XmlReader implementation for the javax.xml.stream library.
 */
public final class StaxXmlReader implements XmlReader {

    static final boolean $assertionsDisabled = true;
    private final XmlReaderFactory mapper;
    private final TokenMap childMap;
    private final TokenMap attributeMap;
    private final StaxStream stream;
    /**
     * True only for the public constructor's reader; sub-readers share the parent's stream and do
     * not close it.
     */
    private final boolean ownsStream;
    /**
     * Scratch buffer for the integer, boolean and GUID reads; each read overwrites it.
     */
    private final TextBuffer buffer = new TextBuffer();
    private StringParser intParser;
    private JI.TokenNamespaces context;

    public StaxXmlReader(
            XmlReaderFactory mapper,
            TokenMap childMap,
            TokenMap attributeMap,
            InputStream inputStream,
            XMLInputFactory factory,
            JI.TokenNamespaces context)
            throws XmlReadException {
        // Opening the stream already advances to the document's first start tag.
        this(mapper, childMap, attributeMap,
                new StaxStream(inputStream, factory), true, context);
    }

    private StaxXmlReader(
            XmlReaderFactory mapper,
            TokenMap childMap,
            TokenMap attributeMap,
            StaxStream stream,
            boolean ownsStream,
            JI.TokenNamespaces context) {
        this.intParser = new StringParser((Group) null);
        this.mapper = mapper;
        this.childMap = childMap;
        this.attributeMap = attributeMap;
        this.stream = stream;
        this.ownsStream = ownsStream;
        this.context = context;
    }

    @Override
    public XmlReader getSubReader(
            JI.TokenNamespaces subContext, Class childTypeTokens, Class attributeTypeTokens)
            throws XmlReadException {
        // The sub-reader's namespaces combine this reader's context with subContext, and both
        // token maps are built from them, with the last getTokenMap argument false for children
        // and true for attributes.
        JI.TokenNamespaces newContext = context.merge(subContext);
        return new StaxXmlReader(
                this.mapper, this.mapper.getTokenMap(childTypeTokens, newContext, false),
                this.mapper.getTokenMap(attributeTypeTokens, newContext, true),
                this.stream, false, newContext);
    }

    @Override
    public void close()
            throws XmlReadException {
        // Sub-readers return without closing, so closing one leaves the shared stream usable.
        if (this.ownsStream) {
            this.stream.close();
        }
    }

    @Override
    public Iterable childElements() {
        return this.stream.childElements(this.childMap);
    }

    @Override
    public Iterable rawChildElements() {
        return this.stream.rawChildElements();
    }

    @Override
    public Iterable childElements(Enum tagType) {
        return this.stream.childElements(this.childMap, tagType);
    }

    @Override
    public Iterable attributes() {
        return this.stream.attributes(this.attributeMap);
    }

    @Override
    public Iterable attributes(Enum tagType) {
        return this.stream.attributes(this.attributeMap, tagType);
    }

    @Override
    public Iterable rawAttributes() {
        return this.stream.rawAttributes();
    }

    @Override
    public String getText()
            throws XmlReadException {
        return this.stream.readText();
    }

    @Override
    public String getRawText()
            throws XmlReadException {
        return this.stream.readRawText();
    }

    @Override
    public void getText(TextBuffer target)
            throws XmlReadException {
        this.stream.readText(target);
    }

    @Override
    public int getInt()
            throws XmlReadException, NumberFormatException {
        this.stream.readText(this.buffer);
        this.intParser.init(this.buffer);
        // A false result from clipInt becomes NumberFormatException; otherwise m_nInt holds the
        // parsed value.
        if (!this.intParser.clipInt()) {
            throw new NumberFormatException();
        } else {
            return this.intParser.m_nInt;
        }
    }

    @Override
    public double getDouble()
            throws XmlReadException, NumberFormatException {
        // Uses Java's parser, so forms such as 1e3 or NaN are accepted and other malformed text
        // throws NumberFormatException.
        return Double.parseDouble(this.stream.readText());
    }

    @Override
    public boolean getBoolean()
            throws XmlReadException {
        this.stream.readText(this.buffer);
        // A single character is true only if it is '1', so "0" or "t" give false; otherwise text
        // equal to "true" is true, and any other text is true only when it parses as the integer
        // 1. Unparseable text yields false, never an exception.
        if (this.buffer.length() == 1) {
            return this.buffer.charAt(0) == '1';
        } else if (this.buffer.equals("true")) {
            return true;
        } else {
            this.intParser.init(this.buffer);
            return this.intParser.clipInt() && this.intParser.m_nInt == 1;
        }
    }

    @Override
    public Guid getGUID()
            throws XmlReadException {
        this.stream.readText(this.buffer);

        try {
            // Any failure building the Guid, whatever its type, surfaces as XmlReadException.
            return new Guid(buffer.toString());
        } catch (Exception ex) {
            throw new XmlReadException(ex);
        }
    }

    @Override
    public Calendar getDate()
            throws XmlReadException, IllegalArgumentException {

        // Format: 
        // YYYY-MM-DDThh:mm:ss

        TextBuffer temp = new TextBuffer();

        this.stream.readText(this.buffer);
        // Exactly 19 characters leaves no room for fractional seconds or a zone suffix, so a
        // trailing Z or offset changes the length and is rejected.
        if (this.buffer.length() != 19) {
            throw new IllegalArgumentException();
        }

        temp.init(this.buffer.substring(0, 4));
        this.intParser.init(temp);
        // Each numeric field must be read whole by clipInt; a non-digit field fails below.
        boolean valid = this.intParser.clipInt() && this.intParser.atEnd();

        int year = this.intParser.m_nInt;

        // Separators throw at once, whereas numeric failures are gathered in valid and reported
        // together after all six fields.
        temp.init(this.buffer.substring(4, 5));
        if (temp.getChar(0) != '-') {
            throw new IllegalArgumentException();
        }

        temp.init(this.buffer.substring(5, 7));
        this.intParser.init(temp);
        valid &= this.intParser.clipInt() && this.intParser.atEnd();

        int month = this.intParser.m_nInt - 1;     // zero indexed

        temp.init(this.buffer.substring(7, 8));
        if (temp.getChar(0) != '-') {
            throw new IllegalArgumentException();
        }

        temp.init(this.buffer.substring(8, 10));
        this.intParser.init(temp);
        valid &= this.intParser.clipInt() && this.intParser.atEnd();

        int day = this.intParser.m_nInt;

        temp.init(this.buffer.substring(10, 11));
        if (temp.getChar(0) != 'T') {
            throw new IllegalArgumentException();
        }

        temp.init(this.buffer.substring(11, 13));
        this.intParser.init(temp);
        valid &= this.intParser.clipInt() && this.intParser.atEnd();

        int hour = this.intParser.m_nInt;

        temp.init(this.buffer.substring(13, 14));
        if (temp.getChar(0) != ':') {
            throw new IllegalArgumentException();
        }

        temp.init(this.buffer.substring(14, 16));
        this.intParser.init(temp);
        valid &= this.intParser.clipInt() && this.intParser.atEnd();

        int minute = this.intParser.m_nInt;

        temp.init(this.buffer.substring(16, 17));
        if (temp.getChar(0) != ':') {
            throw new IllegalArgumentException();
        }

        temp.init(this.buffer.substring(17, 19));
        this.intParser.init(temp);
        valid &= this.intParser.clipInt() && this.intParser.atEnd();

        int second = this.intParser.m_nInt;

        if (!valid) {
            throw new IllegalArgumentException();
        }

        // The calendar takes the default time zone; it is cleared so its milliseconds are zero.
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // Fields are not range-checked here and Calendar is lenient by default, so a month field
        // of 13 becomes month index 12, which rolls into January of the next year.
        calendar.set(year, month, day, hour, minute, second);

        return calendar;
    }

    @Override
    public XmlElement readAttributesAndElements(String name, JI.ChildElementReader baseHandler)
            throws XmlReadException, InvalidDataException, IOException, BI.AccessException {
        XmlElement element = new XmlElement(name);

        // Attributes are read first because they are available only while the reader sits on this
        // element's start tag; getRawText returns the live raw attribute's value.
        for (Object attributeObj : rawAttributes()) {
            String attributeName = (String) attributeObj;
            XmlAttribute attribute = new XmlAttribute(
                    attributeName, getRawText());
            element.addAttribute(attribute);
        }

        // Text between children is not kept, since child iteration passes over character events.
        // The handler gets first chance at each child; a null result falls back to reading that
        // child by recursion, and anything a handler leaves unread is skipped by the next hasNext.
        for (Object childObj : rawChildElements()) {
            String childName = (String) childObj;
            XmlElement child = null;
            if (baseHandler != null) {
                child = baseHandler.handleElement(this, element, childName);
            }
            if (child == null) {
                child = readAttributesAndElements(childName, baseHandler);
            }
            element.addChildElement(child);
        }
        
        return element;
    }

    @Override
    public XmlElement readAttributesAndElements(String name)
            throws XmlReadException, InvalidDataException, IOException, BI.AccessException {
        // With no handler every child is read generically.
        return readAttributesAndElements(name, null);
    }
}
