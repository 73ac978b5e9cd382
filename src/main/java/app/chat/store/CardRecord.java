package app.chat.store;

/**
 * A link preview card of a chat message: the page's title, description, image and URL, keyed by
 * the message id.
 */
public class CardRecord {
    public long id;
    public String mid;
    public String url;
    public String title;
    public String description;
    public String image;
}
