/*
 * A named, indexed group that collects RefData entries in the order they are added.
 */
package com.mellelix.dev3.model;

import java.util.ArrayList;
import java.util.List;

public class RefGroup {
	public int index;
	public String name;
	public List<RefData> refs;
	
	public RefGroup () {	
		refs = new ArrayList<RefData>();
	}
	
	public void addRef(RefData refData) {
		refs.add(refData);
	}
}
