/*
 * One choice in a list: the member it belongs to, the stored value and the label shown. The
 * constructor sets all three.
 */
package com.ei.inspect.wobs;

public class ListOption {
	
	protected String member;
	
	protected String value;
	
	protected String label;
	
	public ListOption(String member, String value, String label) {
		this.member = member;
		this.value = value;
		this.label = label;
	}
}
