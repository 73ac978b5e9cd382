// Stand-in for jsoup's Node under its short name: hands on to the real jsoup node.
package h.b.b;

import org.jsoup.nodes.Node;

public class j {
    public final Node node;

    public j(Node node) {
        this.node = node;
    }

    /** The attribute's value ("" when absent); "abs:" before the key gives the absolute URL. */
    public String b(String key) {
        return node.attr(key);
    }

    @Override
    public String toString() {
        return node.toString();
    }
}
