package app.http;

import java.util.ArrayList;
import java.util.List;

/**
 * Request headers in the order they were put; putting a name again replaces its value.
 */
public class HttpHeaders {
    public static class HttpHeader {
        public String name;
        public String value;

        public HttpHeader(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }

    public List<HttpHeader> entries = new ArrayList<>();

    public void put(String name, String value) {
        for (HttpHeader h : entries) {
            if (h.name.equalsIgnoreCase(name)) {
                h.value = value;
                return;
            }
        }
        entries.add(new HttpHeader(name, value));
    }
}
