/*
 * One-method hook, switchPager, taking no arguments and returning nothing.
 */
package app.localfile.select;

public interface PagerSwitcher {
    void switchPager();
}
