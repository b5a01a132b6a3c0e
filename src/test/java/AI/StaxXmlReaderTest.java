/*
 * Drives one XML reader over a document with three namespaces and checks, through one concatenated
 * string, which elements and attributes map to enum tokens and how values are converted.
 */
package AI;

import static org.junit.Assert.assertEquals;

import JI.XmlReader;
import JI.XmlReaderFactory;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class StaxXmlReaderTest {

    /**
     * Constants use local names; x_pic and r_id match x:pic and r:id, as the expected string
     * shows.
     */
    enum El { item, num, dbl, flag, id, when, inner, ext, x_pic }

    enum At { name, r_id }

    enum SubEl { leaf }

    enum SubAt { v }

    @Test
    public void readsTokensValuesSubReaderAndUnknownSubtree() throws Exception {
        // r:item and unknown, with its nested item, give no token, and x:name and other on item
        // are not listed, as the expected string shows.
        String xml = "<?xml version=\"1.0\"?><root xmlns=\"urn:main\" xmlns:r=\"urn:rel\" xmlns:x=\"urn:x\">"
                + "<item name=\"first\" r:id=\"rId7\" x:name=\"no\" other=\"no\">hello</item>"
                + "<r:item/><unknown><item/></unknown>"
                + "<num>42</num><dbl name=\"d\" r:id=\"x\">2.5</dbl><flag>true</flag><flag>0</flag>"
                + "<id>{3f2504e0-4f89-11d3-9a0c-0305e82c3301}</id><when>2020-03-04T05:06:07</when>"
                + "<inner xmlns:s=\"urn:sub\"><s:leaf v=\"9\"/><leaf v=\"8\"/></inner>"
                + "<ext uri=\"u\"><x:pic a=\"1\"><b/></x:pic><c>t</c></ext><x:pic/></root>";
        XmlReader reader = new XmlReaderFactory().createXMLReader(new JI.TokenNamespaces("urn:main").add("r", "urn:rel").add("x", "urn:x"),
                El.class, At.class, new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        // Handler for the ext subtree: c becomes an element named by its text, here t; null leaves
        // other elements to the reader, as b0() shows.
        JI.ChildElementReader handler = (r, parent, name) -> name.equals("c") ? new XmlElement(r.getText()) : null;
        StringBuilder out = new StringBuilder();
        for (Object token : reader.childElements()) {
            out.append(token).append('=');
            switch ((El) token) {
                case item:
                    for (Object attribute : reader.attributes()) {
                        out.append(attribute).append(':').append(reader.getText()).append(',');
                    }
                    out.append(reader.getText());
                    break;
                // 42 is read as an int, so 43 is written.
                case num: out.append(reader.getInt() + 1); break;
                case dbl:
                    // Only the name attribute is asked for, so r:id on dbl is skipped; name, d and
                    // 2.5 * 2 give named5.0.
                    for (Object attribute : reader.attributes(At.name)) {
                        out.append(attribute).append(reader.getText());
                    }
                    out.append(reader.getDouble() * 2);
                    break;
                // The text true gives true and the text 0 gives false.
                case flag: out.append(reader.getBoolean()); break;
                // Compared with the uppercase form without braces, so the reader must accept
                // braces and lowercase.
                case id: out.append(reader.getGUID().equals(new BI.Guid("3F2504E0-4F89-11D3-9A0C-0305E82C3301"))); break;
                case when: out.append(String.format("%tF %<tT", reader.getDate())); break;
                case inner:
                    // The sub-reader has its own namespace: only s:leaf matches, so leaf v=8 in
                    // the main namespace is skipped, giving leafv9.
                    XmlReader sub = reader.getSubReader(new JI.TokenNamespaces("urn:sub"), SubEl.class, SubAt.class);
                    for (Object leaf : sub.childElements()) {
                        for (Object attribute : sub.attributes()) {
                            out.append(leaf).append(attribute).append(sub.getInt());
                        }
                    }
                    break;
                case ext: out.append(describe(reader.readAttributesAndElements("ext", handler))); break;
                default: break;
            }
            out.append(';');
        }
        reader.close();
        assertEquals("item=name:first,r_id:rId7,hello;num=43;dbl=named5.0;flag=true;flag=false;"
                + "id=true;when=2020-03-04 05:06:07;inner=leafv9;"
                + "ext=ext1(x_pic1(b0()),t0());x_pic=;", out.toString());
    }

    private static String describe(XmlElement element) {
        // Writes name, attribute count and children recursively, e.g. ext1(x_pic1(b0()),t0()).
        StringBuilder text = new StringBuilder(element.name).append(element.attributes.size()).append('(');
        for (int i = 0; i < element.childElements.size(); i++) {
            text.append(i > 0 ? "," : "").append(describe((XmlElement) element.childElements.get(i)));
        }
        return text.append(')').toString();
    }
}
