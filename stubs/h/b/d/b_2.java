// Stand-in for jsoup's Evaluator under its short name: hands on to the real jsoup evaluator.
package h.b.d;

import org.jsoup.select.Evaluator;

import h.b.b.h_2;

public class b_2 {
    public final Evaluator evaluator;

    public b_2(Evaluator evaluator) {
        this.evaluator = evaluator;
    }

    /** Whether the element under the root matches. */
    public boolean a(h_2 root, h_2 element) {
        return evaluator.matches(root.element, element.element);
    }

    /** Evaluator.Tag: elements with the tag name. */
    public static class h0 extends b_2 {
        public h0(String tagName) {
            super(new Evaluator.Tag(tagName));
        }
    }
}
