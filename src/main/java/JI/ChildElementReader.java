package JI;

import AI.XmlElement;

import BI.InvalidDataException;

import java.io.IOException;

/**
 * Reads one child element met by readAttributesAndElements; returning null leaves the child to the
 * generic read.
 */
public interface ChildElementReader {

    XmlElement handleElement(XmlReader reader, XmlElement parent, String name)
            throws XmlReadException, InvalidDataException, IOException, BI.AccessException;
}
