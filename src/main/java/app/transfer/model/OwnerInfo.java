/*
 * Plain holder for an owner's group, level and name strings, with no behaviour.
 */
package app.transfer.model;

public class OwnerInfo {
	public String group;
	public String level;
	public String name;
}
