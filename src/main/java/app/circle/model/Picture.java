/*
 * Wraps one image URL taken from a post or comment.
 */
package app.circle.model;

public class Picture {
    public String url;

    public Picture(String url) {
        this.url = url;
    }
}
