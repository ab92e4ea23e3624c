/*
 * A label that wraps its text at spaces onto as many lines as it takes for no line to be wider
 * than the max width in pixels; its preferred size fits the wrapped lines.
 */
package com.jalrevex.uninstall;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.util.Vector;

import javax.swing.JComponent;

public class JMultilineLabel extends JComponent {

	String m_text = "";
	int m_maxWidth = Integer.MAX_VALUE;

	public void setText(String text) {
		m_text = text;
		revalidate();
		repaint();
	}

	public void setMaxWidth(int maxWidth) {
		m_maxWidth = maxWidth;
		revalidate();
		repaint();
	}

	// A word wider than the max width on its own stands alone on its line.
	private Vector WrapLines(FontMetrics fm) {
		Vector lines = new Vector();
		String line = "";
		String[] words = m_text.split(" +");
		for (int i = 0; i < words.length; i++) {
			String longer = line.length() == 0 ? words[i] : line + " " + words[i];
			if (line.length() > 0 && fm.stringWidth(longer) > m_maxWidth) {
				lines.add(line);
				line = words[i];
			} else {
				line = longer;
			}
		}
		lines.add(line);
		return lines;
	}

	public Dimension getPreferredSize() {
		FontMetrics fm = getFontMetrics(getFont());
		Vector lines = WrapLines(fm);
		int width = 0;
		for (int i = 0; i < lines.size(); i++) {
			width = Math.max(width, fm.stringWidth((String) lines.get(i)));
		}
		Insets insets = getInsets();
		return new Dimension(width + insets.left + insets.right,
				lines.size() * fm.getHeight() + insets.top + insets.bottom);
	}

	protected void paintComponent(Graphics g) {
		g.setFont(getFont());
		g.setColor(getForeground());
		FontMetrics fm = g.getFontMetrics();
		Vector lines = WrapLines(fm);
		Insets insets = getInsets();
		for (int i = 0; i < lines.size(); i++) {
			g.drawString((String) lines.get(i), insets.left,
					insets.top + i * fm.getHeight() + fm.getAscent());
		}
	}
}
