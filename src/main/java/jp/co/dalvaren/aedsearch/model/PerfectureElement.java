/*
 * Inner tree node whose label shows its child count, e.g. "X(3)". getElementName needs at least
 * one addChild; hasChild tolerates none.
 */
package jp.co.dalvaren.aedsearch.model;

public class PerfectureElement extends DialogElement {

	public PerfectureElement(String name) {
		super(name);
	}

	@Override
	public String getElementName() {
		return getName() + "(" + String.valueOf(childElements_.size()) + ")";
	}

	@Override
	public boolean hasChild() {
		return childElements_ != null && childElements_.size() > 0;
	}
}
