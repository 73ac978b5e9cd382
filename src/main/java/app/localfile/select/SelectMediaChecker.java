/*
 * One-method query, hasSelectMedia, answered with a boolean by implementers.
 */
package app.localfile.select;

public interface SelectMediaChecker {

    boolean hasSelectMedia();
}
