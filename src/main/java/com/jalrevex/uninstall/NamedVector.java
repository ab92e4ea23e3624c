/*
 * A Vector of tree entries that carries a name. FileDelete builds the JTree from these, and the
 * tree shows toString, the name, as the text of the folder node.
 */
package com.jalrevex.uninstall;

import java.util.Vector;

public class NamedVector extends Vector {

	String m_name;

	public NamedVector(String name, Object[] elements) {
		m_name = name;
		for (int i = 0; i < elements.length; i++) {
			add(elements[i]);
		}
	}

	public String toString() {
		return m_name;
	}
}
