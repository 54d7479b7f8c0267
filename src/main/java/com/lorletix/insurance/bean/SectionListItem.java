/*
 * Holds one list entry: the wrapped item, its section label and two product strings. The fields
 * are public and can also be reached through the getters and setters.
 */
package com.lorletix.insurance.bean;

public class SectionListItem {
	public Object item;
	public String section;
	public String product_one;
	public String product_too;
	public SectionListItem(Object item, String section, String product_one,
			String product_too) {
		super();
		this.item = item;
		this.section = section;
		this.product_one = product_one;
		this.product_too = product_too;
	}
	
	public Object getItem() {
		return item;
	}
	public void setItem(Object item) {
		this.item = item;
	}
	public String getSection() {
		return section;
	}
	public void setSection(String section) {
		this.section = section;
	}
	
	public String getProduct_one() {
		return product_one;
	}

	public void setProduct_one(String product_one) {
		this.product_one = product_one;
	}

	public String getProduct_too() {
		return product_too;
	}

	public void setProduct_too(String product_too) {
		this.product_too = product_too;
	}

	/**
	 * Shows the wrapped item's text, so item must be non-null whenever this is called.
	 */
	@Override
	public String toString(){
		return item.toString();
	}
	
}
