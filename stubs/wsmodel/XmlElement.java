// Stand-in for the SOAP client's element model (no registry serves this client): an element with a
// name and a namespace holding named properties in order, each a text or another XmlElement.
// SoapClient writes it into the envelope and reads the reply back into it (JDOM 2 does the XML).
package wsmodel;

import org.jdom2.Element;
import org.jdom2.Namespace;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

import java.util.ArrayList;
import java.util.List;

public class XmlElement {
    private final String namespace;
    private final String name;
    private final List<String> names = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    public XmlElement(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public XmlElement add(String name, Object value) {
        names.add(name);
        values.add(value);
        return this;
    }

    public String getName() {
        return name;
    }

    /** The first property of that name, or null. */
    public Object get(String name) {
        int i = names.indexOf(name);
        return i < 0 ? null : values.get(i);
    }

    public Object get(int index) {
        return values.get(index);
    }

    public int size() {
        return values.size();
    }

    /** This element as XML under the given name; properties are elements of the same namespace. */
    public Element toXml(String elementName) {
        Namespace ns = Namespace.getNamespace(namespace == null ? "" : namespace);
        Element e = new Element(elementName, ns);
        for (int i = 0; i < values.size(); i++) {
            Object v = values.get(i);
            e.addContent(v instanceof XmlElement ? ((XmlElement) v).toXml(names.get(i))
                    : new Element(names.get(i), ns).setText(v == null ? "" : v.toString()));
        }
        return e;
    }

    /** An element read from XML: children with elements become XmlElements, the others texts. */
    public static XmlElement fromXml(Element e) {
        XmlElement x = new XmlElement(e.getNamespaceURI(), e.getName());
        for (Element c : e.getChildren())
            x.add(c.getName(), c.getChildren().isEmpty() ? c.getText() : fromXml(c));
        return x;
    }

    @Override
    public String toString() {
        return new XMLOutputter(Format.getRawFormat().setOmitDeclaration(true)).outputString(toXml(name));
    }
}
