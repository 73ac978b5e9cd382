/*
 * Empty generic base class, parameterized by the item's data type.
 */
package app.ui.base;

public abstract class BaseItem<T> {
}
