package chat.media;

/**
 * Empty class.
 */
public class Placeholder {
}
