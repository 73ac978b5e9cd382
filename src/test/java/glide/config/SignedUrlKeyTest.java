package glide.config;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The cache key of a signed picture URL: the token and e parameters go, the rest stays. */
public class SignedUrlKeyTest {
    private static String key(String url) {
        return new SignedUrl(url).c();
    }

    @Test
    public void tokenAndExpiryAreDroppedWhereverTheyStand() {
        assertEquals("http://h/p.jpg", key("http://h/p.jpg?token=T1&e=99"));
        assertEquals("http://h/p.jpg?w=100", key("http://h/p.jpg?token=T1&w=100&e=99"));
        assertEquals("http://h/p.jpg?w=100", key("http://h/p.jpg?w=100&token=T1"));
        assertEquals("http://h/p.jpg?w=100", key("http://h/p.jpg?w=100&e=5&token=T1"));
        assertEquals("http://h/p.jpg?w=100&h=50", key("http://h/p.jpg?w=100&token=T1&h=50"));
        assertEquals("http://h/p.jpg?w=1", key("http://h/p.jpg?w=1"));
    }
}
