// Stand-in for jsoup's Document under its short name: hands on to the real jsoup document.
package h.b.b;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class f_2 extends h_2 {
    public final Document document;

    public f_2(Document document) {
        super(document);
        this.document = document;
    }

    /** The first element with the tag at or under the node, or null. */
    public h_2 E(String tag, j node) {
        if (!(node.node instanceof Element)) {
            return null;
        }
        Element found = ((Element) node.node).getElementsByTag(tag).first();
        return found == null ? null : new h_2(found);
    }

    /** The elements whose attribute's value matches the regular expression. */
    public Elements x(String key, String regex) {
        return document.getElementsByAttributeValueMatching(key, regex);
    }
}
