/*
 * A file entry of the tree: the text shown beside its check box, the full path handed to
 * DeleteFile, and whether it is ticked.
 */
package com.jalrevex.uninstall;

public class CheckBoxNode {

	String m_text;
	String m_value;
	boolean m_selected;

	public CheckBoxNode(String text, String value, boolean selected) {
		m_text = text;
		m_value = value;
		m_selected = selected;
	}

	public String getText() {
		return m_text;
	}

	public String getValue() {
		return m_value;
	}

	public boolean isSelected() {
		return m_selected;
	}

	public void setSelected(boolean selected) {
		m_selected = selected;
	}
}
