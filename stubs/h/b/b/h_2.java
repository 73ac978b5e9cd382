// Stand-in for jsoup's Element under its short name: hands on to the real jsoup element.
package h.b.b;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.nodes.Element;

public class h_2 extends j {
    public final Element element;

    public h_2(Element element) {
        super(element);
        this.element = element;
    }

    /** The element's text, with that of its children, whitespace normalised. */
    public String C() {
        return element.text();
    }

    /** This element and every element under it, in document order. */
    public List<h_2> allElements() {
        List<h_2> list = new ArrayList<>();
        for (Element e : element.getAllElements()) {
            list.add(new h_2(e));
        }
        return list;
    }
}
