package JI;

import AI.Z_2;

import BI.InvalidDataException;

import java.io.IOException;

/**
 * Reads one child element met by readAttributesAndElements; returning null leaves the child to the
 * generic read.
 */
public interface I_2 {

    Z_2 handleElement(XmlReader reader, Z_2 parent, String name)
            throws D_2, InvalidDataException, IOException, BI.D_2;
}
