/*
 * Walks an XML document forward through a StAX XMLStreamReader, keeping a chain of ElementInfo
 * nodes that mirrors the open elements so callers can iterate the children and attributes of the
 * current element and read its text. The constructor skips to the first start tag; each iterator's
 * hasNext pulls events through advance, which pushes a node on a start tag and pops one on an end
 * tag, so current follows the innermost open element. The hasAttributes flag on the current node
 * decides whether text reads return an attribute value or element content, and attributes must be
 * iterated before children, while the reader still sits on the start tag.
 */
package AI;

import BI.TextBuffer;

import JI.TokenMap;
import JI.XmlReadException;

import java.io.InputStream;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.Iterator;
import java.util.NoSuchElementException;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

class StaxStream {

    static final boolean $assertionsDisabled = true;
    
    /**
     * Single cursor shared by every iterator and read method; any of them moving it changes what
     * the others see.
     */
    private final XMLStreamReader reader;
    /**
     * Node for the innermost open element; childElements, attributes and readText all act on this
     * node, so they are called after an iterator's next() has moved into the element of interest.
     */
    private StaxStream.ElementInfo current;
    /**
     * Scratch buffer reused by the no-argument text reads, which return its toString() result.
     */
    private final TextBuffer textBuffer;

    /**
     * One node per nesting depth: pushElement links a child node on first use and reuses it for
     * every later element at that depth, so the iterators cached here are shared by sibling
     * elements and reset when requested again.
     */
    private class ElementInfo {

        
        final ElementInfo parent;
        ElementInfo child;
        /**
         * Last event recorded for this node, -1 until set; ElementIterator looks for 1
         * (START_ELEMENT) here to tell that advance returned this node because one of its direct
         * children opened.
         */
        int eventType;
        StaxStream.ElementIterator elementIterator;
        StaxStream.RawElementIterator rawElementIterator;
        boolean pending;
        StaxStream.AttributeIterator attributeIterator;
        StaxStream.RawAttributeIterator rawAttributeIterator;
        /**
         * True while an attribute iteration on this node is live, so readText returns the current
         * attribute value instead of consuming element content; cleared when that iteration runs
         * out or the element ends.
         */
        boolean hasAttributes;
        /**
         * True from the start tag until popElement handles the end tag; the child iterators stop
         * once it is false.
         */
        boolean inElement;

        ElementInfo(ElementInfo parent) {
            this.child = null;
            this.eventType = -1;
            this.elementIterator = null;
            this.rawElementIterator = null;
            this.pending = false;
            this.attributeIterator = null;
            this.rawAttributeIterator = null;
            this.hasAttributes = false;
            this.inElement = true;
            this.parent = parent;
        }
    }

    /**
     * Yields direct child elements whose namespace and local name map to a token in the given
     * TokenMap, optionally only those equal to filter; iterator() returns itself, so each reset
     * allows one pass.
     */
    private class ElementIterator
            implements Iterable, Iterator {

        private final StaxStream.ElementInfo info;
        private TokenMap tokenMap;
        private boolean started;
        private Enum filter;
        Enum token;

        /**
         * Called again for each childElements request so the cached iterator starts a fresh scan;
         * started false makes the next hasNext advance.
         */
        void set(TokenMap map, Enum filter) {
            this.started = false;
            this.tokenMap = map;
            this.filter = filter;
        }

        ElementIterator(StaxStream.ElementInfo info, TokenMap map, Enum filter) {
            this.info = info;
            this.set(map, filter);
        }

        @Override
        public boolean hasNext() {
            try {
                if (!this.started) {
                    // Pull events until this node ends or one of its direct children opens with a
                    // mapped, filter-matching name; the token is looked up only after the first
                    // two checks pass. Children that fail, and everything inside them, are passed
                    // over because deeper start and end tags return other nodes from advance.
                    while (this.info.inElement && (StaxStream.this.advance() != this.info || this.info.eventType != 1 || (this.token = this.tokenMap.getToken(StaxStream.this.reader.getNamespaceURI(), StaxStream.this.reader.getLocalName())) == null || this.filter != null && this.token != this.filter)) {
                    }
                }

                // Marks the lookahead done so repeated hasNext calls do not advance again until
                // next() clears it.
                this.started = true;
                if (!this.info.inElement) {
                    this.info.pending = false;
                }

                return this.info.inElement;
            } catch (XMLStreamException ex) {
                // Iterator methods cannot throw checked exceptions, so the stream error is wrapped
                // as an XmlReadException inside an unchecked one.
                throw new UndeclaredThrowableException(new XmlReadException(ex));
            }
        }

        @Override
        public Enum next() {
            if (!this.hasNext()) {
                throw new NoSuchElementException();
            } else {
                // After next() the stream's current node is the returned child, so the caller
                // reads it before the following hasNext moves on; whatever it leaves unread is
                // skipped then.
                this.started = false;
                return this.token;
            }
        }

        public void remove() {
            throw new UnsupportedOperationException();
        }

        @Override
        public Iterator iterator() {
            return this;
        }
    }

    /**
     * Same walk as ElementIterator but with no TokenMap: every direct child is returned by name as
     * a String.
     */
    private class RawElementIterator
            implements Iterable, Iterator {

        private final StaxStream.ElementInfo info;
        private boolean started;
        String name;

        void reset() {
            this.started = false;
        }

        RawElementIterator(StaxStream.ElementInfo info) {
            this.info = info;
            this.reset();
        }

        @Override
        public boolean hasNext() {
            try {
                if (!this.started) {
                    while (this.info.inElement && (StaxStream.this.advance() != this.info || this.info.eventType != 1 || (this.name = StaxStream.this.reader.getLocalName()) == null)) {
                    }

                    // A prefixed name is joined with an underscore, so <xs:item> comes back as
                    // xs_item; unprefixed names stay as the local name.
                    String prefix = StaxStream.this.reader.getPrefix();
                    if (prefix != null && prefix.length() > 0) {
                        this.name = prefix + "_" + this.name;
                    }
                }

                this.started = true;
                if (!this.info.inElement) {
                    this.info.pending = false;
                }

                return this.info.inElement;
            } catch (XMLStreamException ex) {
                throw new UndeclaredThrowableException(new XmlReadException(ex));
            }
        }

        @Override
        public String next() {
            if (!this.hasNext()) {
                throw new NoSuchElementException();
            } else {
                this.started = false;
                return this.name;
            }
        }

        public void remove() {
            throw new UnsupportedOperationException();
        }

        @Override
        public Iterator iterator() {
            return this;
        }
    }

    /**
     * Walks the current start tag's attributes by index, yielding those whose namespace and local
     * name map to a token and match filter; value() reads the attribute at the index reached.
     */
    private class AttributeIterator
            implements Iterable, Iterator {

        private final StaxStream.ElementInfo info;
        private TokenMap tokenMap;
        private boolean started;
        private Enum filter;
        private int index;
        private Enum token;

        /**
         * Setting hasAttributes switches readText to attribute values; index -1 makes the first
         * scan begin at attribute 0.
         */
        void reset(TokenMap map, Enum filter) {
            this.info.hasAttributes = true;
            this.started = false;
            this.tokenMap = map;
            this.filter = filter;
            this.index = -1;
            this.token = null;
        }

        AttributeIterator(StaxStream.ElementInfo info, TokenMap map, Enum filter) {
            this.info = info;
            this.reset(map, filter);
        }

        String value() {
            return StaxStream.this.reader.getAttributeValue(this.index);
        }

        @Override
        public boolean hasNext() {
            if (!this.started) {
                // Scan forward from the last index until a mapped, filter-matching attribute is
                // found or the count is reached. With a mapped attribute a and an unmapped b, the
                // first scan stops at index 0 with a's token; the second passes b at 1 and stops
                // at 2, equal to the count.
                for (this.token = null; ++this.index < StaxStream.this.reader.getAttributeCount() && ((this.token = this.tokenMap.getToken(StaxStream.this.reader.getAttributeNamespace(this.index), StaxStream.this.reader.getAttributeLocalName(this.index))) == null || this.filter != null && this.token != this.filter);) {
                }

                this.started = true;
            }

            // Both checks are needed: with a filter the loop can end at the count while token
            // still holds a mapped but unmatched token. Ending clears hasAttributes so later text
            // reads go back to element content.
            if (this.token == null || this.index >= StaxStream.this.reader.getAttributeCount()) {
                this.info.hasAttributes = false;
            }

            return this.info.hasAttributes;
        }

        @Override
        public Enum next() {
            if (!this.hasNext()) {
                throw new NoSuchElementException();
            } else {
                this.started = false;
                return this.token;
            }
        }

        public void remove() {
            throw new UnsupportedOperationException();
        }

        @Override
        public Iterator iterator() {
            return this;
        }
    }

    /**
     * Unmapped counterpart of AttributeIterator: yields every attribute's local name in order,
     * with value() for the one at index.
     */
    private class RawAttributeIterator
            implements Iterable, Iterator {

        ElementInfo info;
        protected boolean started;
        int index;
        String name;

        void reset() {
            this.info.hasAttributes = true;
            this.started = false;
            this.index = -1;
            this.name = null;
        }

        RawAttributeIterator(ElementInfo info) {
            this.info = info;
            this.reset();
        }

        @Override
        public boolean hasNext() {
            if (!this.started) {
                for (this.name = null; ++this.index < StaxStream.this.reader.getAttributeCount() && (this.name = StaxStream.this.reader.getAttributeLocalName(this.index)) == null;) {
                }

                this.started = true;
            }

            // name stays null only when the scan ran past the last attribute, which ends iteration
            // and leaves attribute mode.
            if (this.name == null) {
                this.info.hasAttributes = false;
            }

            return this.info.hasAttributes;
        }

        @Override
        public String next() {
            if (!this.hasNext()) {
                throw new NoSuchElementException();
            } else {
                this.started = false;
                return this.name;
            }
        }

        @Override
        public Iterator iterator() {
            return this;
        }

        String value() {
            return StaxStream.this.reader.getAttributeValue(this.index);
        }

        public void remove() {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Skips everything before the first start tag (event 1, START_ELEMENT), such as comments or a
     * DTD, so the root node stands for the document element and its attributes and children can be
     * read at once.
     */
    StaxStream(InputStream inputStream, XMLInputFactory factory)
            throws XmlReadException {
        try {
            this.current = new ElementInfo(null);
            this.textBuffer = new TextBuffer();
            this.reader = factory.createXMLStreamReader(inputStream);

            int eventType;
            do {
                eventType = this.reader.next();
            } while (eventType != 1);

            this.current.eventType = eventType;
        } catch (XMLStreamException ex) {
            throw new XmlReadException(ex);
        }
    }

    void close()
            throws XmlReadException {
        try {
            this.reader.close();
        } catch (XMLStreamException ex) {
            throw new XmlReadException(ex);
        }
    }

    Iterable childElements(TokenMap map) {
        return this.childElements(map, null);
    }

    /**
     * Returns the iterator cached on the current node, creating it on first use; a repeat request
     * on the same node reuses it with the new map and filter, so two loops over one node's
     * children cannot run side by side.
     */
    Iterable childElements(TokenMap map, Enum filter) {
        if (this.current.elementIterator == null) {
            this.current.elementIterator = new StaxStream.ElementIterator(this.current, map, filter);
        } else {
            this.current.elementIterator.set(map, filter);
        }

        return this.current.elementIterator;
    }

    Iterable rawChildElements() {
        if (this.current.rawElementIterator == null) {
            this.current.rawElementIterator = new StaxStream.RawElementIterator(this.current);
        } else {
            this.current.rawElementIterator.reset();
        }

        return this.current.rawElementIterator;
    }

    Iterable attributes(TokenMap map) {
        return this.attributes(map, null);
    }

    Iterable attributes(TokenMap map, Enum filter) {
        if (this.current.attributeIterator == null) {
            this.current.attributeIterator = new StaxStream.AttributeIterator(this.current, map, filter);
        } else {
            this.current.attributeIterator.reset(map, filter);
        }

        return this.current.attributeIterator;
    }

    Iterable rawAttributes() {
        if (this.current.rawAttributeIterator == null) {
            this.current.rawAttributeIterator = new StaxStream.RawAttributeIterator(this.current);
        } else {
            this.current.rawAttributeIterator.reset();
        }

        return this.current.rawAttributeIterator;
    }

    /**
     * Returns the live attribute's value during an attribute iteration, else consumes the
     * element's text up to its end tag; pairs with attributes(), as readRawText pairs with
     * rawAttributes().
     */
    String readText()
            throws XmlReadException {
        if (this.current.hasAttributes) {
            return this.current.attributeIterator.value();
        } else {
            this.readText(this.textBuffer);
            return this.textBuffer.toString();
        }
    }

    String readRawText()
            throws XmlReadException {
        if (this.current.hasAttributes) {
            return this.current.rawAttributeIterator.value();
        } else {
            this.readText(this.textBuffer);
            return this.textBuffer.toString();
        }
    }

    void readText(TextBuffer out)
            throws XmlReadException {
        try {
            if (this.current.hasAttributes) {
                out.init(this.current.attributeIterator.value());
            } else {
                // Text is read only from the element's own start tag, that is right after a child
                // iterator's next() moved into it.
                if (this.reader.getEventType() != 1) {
                    throw new XMLStreamException("parser must be on START_ELEMENT to read next text", this.reader.getLocation());
                }

                out.clear();

                // Event numbers are StAX constants: 3 and 5 (processing instruction, comment) are
                // dropped; 4, 6, 9 and 12 (characters, space, entity reference, CDATA) are
                // appended; 2 (END_ELEMENT) finishes; a nested 1 or 8 (END_DOCUMENT) fails.
                while (true) {
                    int next = this.reader.next();
                    switch (next) {
                        case 1:
                            throw new XMLStreamException("element text content may not contain START_ELEMENT", this.reader.getLocation());
                        case 3:
                        case 5:
                            break;
                        case 4:
                        case 6:
                        case 9:
                        case 12:
                            out.append(this.reader.getTextCharacters(), this.reader.getTextStart(), this.reader.getTextLength());
                            break;
                        case 2:
                            // Popping keeps the node chain in step with the reader, which has
                            // consumed the end tag; without it the parent's iterator would still
                            // treat this element as open.
                            this.popElement(next);
                            return;
                        case 8:
                            throw new XMLStreamException("unexpected end of document when reading element text content", this.reader.getLocation());
                        default:
                            throw new XMLStreamException("Unexpected event type " + next, this.reader.getLocation());
                    }
                }
            }
        } catch (XMLStreamException ex) {
            throw new XmlReadException(ex);
        }
    }

    /**
     * Reads one event and returns the node it concerns: on a start tag the parent node, marked
     * with eventType 1, before descending; on an end tag the node that closed; otherwise the
     * current node.
     */
    private StaxStream.ElementInfo advance()
            throws XMLStreamException {
        int eventType = this.reader.next();
        switch (eventType) {
            case 1:
                return this.pushElement(eventType);
            case 2:
                return this.popElement(eventType);
            default:
                this.current.eventType = eventType;
                return this.current;
        }
    }

    /**
     * Returns the node that was current so callers see which element gained the child; the child
     * node is reused if present and marked open again.
     */
    private StaxStream.ElementInfo pushElement(int eventType) {
        StaxStream.ElementInfo returnElement = this.current;
        returnElement.eventType = eventType;
        if (this.current.child == null) {
            this.current.child = new StaxStream.ElementInfo(this.current);
        }

        this.current = this.current.child;
        this.current.inElement = true;
        return returnElement;
    }

    /**
     * Clears the closing node's flags so any attribute or child iteration on it reports nothing
     * further, then steps current back to the parent.
     */
    private StaxStream.ElementInfo popElement(int eventType) {
        StaxStream.ElementInfo returnElement = this.current;
        this.current.inElement = false;
        this.current.eventType = eventType;
        this.current.pending = false;
        this.current.hasAttributes = false;
        this.current = this.current.parent;
        return returnElement;
    }
}
