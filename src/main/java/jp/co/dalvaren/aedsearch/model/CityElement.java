/*
 * Leaf node of the selection tree whose label adds a count fixed at construction, e.g. name "X"
 * with count 12 shows "X(12)".
 */
package jp.co.dalvaren.aedsearch.model;

public class CityElement extends DialogElement {
    private int cnt_ = 0;
	public CityElement(String name, int cnt) {
		super(name);
		cnt_ = cnt;
	}

	@Override
	public String getElementName() {
		return getName() + "(" + String.valueOf(cnt_) + ")";
	}

	@Override
	public boolean hasChild() {
		return false;
	}
}
