/*
 * Base node for a tree with links in both directions. addChild points the child back at its parent
 * and appends it, and subclasses supply the label and whether the node can be opened. Most
 * accessors tolerate a node without children: childrenSize returns 0, and getChild returns null
 * for any index, including negative or past-the-end ones. getChildElementNameList needs at least
 * one addChild first, because it iterates the list directly.
 */
package jp.co.dalvaren.aedsearch.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A node of the selection tree. childElements_ stays null until the first addChild. It is
 * serializable, so a dialog keeps its tree in its arguments.
 */
public abstract class DialogElement implements Serializable {
	protected DialogElement parent_ = null;
	protected ArrayList<DialogElement> childElements_;
	protected String name_;

	public DialogElement(String name) {
		name_ = name;
	}

	public String getName() {
		return name_;
	}

	public boolean hasParent() {
		return parent_ != null;
	}

	public void setParent(DialogElement parent) {
		parent_ = parent;
	}

	public DialogElement getParent() {
		return parent_;
	}

	public ArrayList<DialogElement> getChildElements() {
		return childElements_;
	}

	public int childrenSize() {
		return childElements_ == null ? 0 : childElements_.size();
	}

	public DialogElement getChild(int position) {
		return childElements_ == null || position < 0 || childElements_.size() <= position ?
			null : childElements_.get(position);
	}

	public void addChild(DialogElement child) {
		// The parent link is overwritten, so a child added to two nodes appears in both lists but
		// reports only the last one as its parent.
		child.setParent(this);
		if (childElements_ == null) {
			childElements_ = new ArrayList<DialogElement>();
		}
		childElements_.add(child);
	}

	public ArrayList<String> getChildElementNameList() {
		ArrayList<String> nameList = new ArrayList<String>();
		for (DialogElement element: childElements_) {
			nameList.add(element.getElementName());
		}
		return nameList;
	}

	abstract public String getElementName();
	abstract public boolean hasChild();
}
