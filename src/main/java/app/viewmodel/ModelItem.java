/*
 * Empty base type for items passed to DataViewModel.process.
 */
package app.viewmodel;

public class ModelItem {
}
