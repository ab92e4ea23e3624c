/*
 * Runs FileDelete through main, as the uninstaller does, on folders made for each test. Needs a
 * display (xvfb-run). System.exit is trapped so that the exits of the program can be checked.
 */
package com.jalrevex.uninstall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.InvocationTargetException;
import java.security.Permission;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileDeleteTest {

	/**
	 * TemporaryFolder gives each test its own empty folder and removes it after the test, so the
	 * file trees of different tests never mix.
	 */
	@Rule
	public TemporaryFolder m_temp = new TemporaryFolder();
	/**
	 * Status of the last exit that checkExit stopped; null means no exit was tried since ClearExit
	 * ran.
	 */
	static Integer s_exitStatus;

	@BeforeClass
	public static void TrapExit() {
		// The empty checkPermission grants every other permission, so exiting is the only thing
		// this manager can refuse.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission perm) {
			}

			// setDefaultCloseOperation asks checkExit too; only a real exit is stopped.
			public void checkExit(int status) {
				// System.exit goes through Runtime.exit, so a Runtime.exit frame on the stack
				// marks a real exit; any other caller of checkExit returns without a throw and is
				// allowed.
				for (StackTraceElement e : new Throwable().getStackTrace()) {
					if (e.getClassName().equals("java.lang.Runtime") && e.getMethodName().equals("exit")) {
						s_exitStatus = status;
						// The SecurityException ends the exit attempt and propagates to whoever
						// called System.exit, in place of stopping the JVM.
						throw new SecurityException("exit " + status);
					}
				}
			}
		});
	}

	@AfterClass
	public static void ReleaseExit() {
		// Drops the trap so later test classes in the same JVM can exit normally.
		System.setSecurityManager(null);
	}

	@Before
	public void ClearExit() {
		// Reset before each test, so an exit caught in an earlier test cannot satisfy this test's
		// checks.
		s_exitStatus = null;
	}

	@After
	public void CloseWindows() {
		for (Window w : Window.getWindows()) {
			// Disposing hides the frame, so Start in the next test, which only accepts a showing
			// frame, never finds this test's window.
			w.dispose();
		}
	}

	@Test
	public void StartShowsExpandedTreeWithFoldersFirstAndNoFilelessFolders() throws Exception {
		Make("b.txt");
		Make("sub/deep/x.txt");
		new File(m_temp.getRoot(), "empty").mkdir();
		new File(m_temp.getRoot(), "nofiles/inner").mkdirs();
		// Rows are root path, "sub", "deep", "x.txt", "b.txt": the folder comes before the file at
		// each level, and "empty" and "nofiles" are absent because they hold no files at any
		// depth.
		FileDelete frame = Start(m_temp.getRoot().getPath());

		assertEquals("Delete Files", frame.getTitle());
		assertEquals(Arrays.asList(m_temp.getRoot().getPath(), "sub", "deep", "x.txt", "b.txt"),
				RowTexts(frame));
		for (Object node : FileNodes(frame)) {
			assertFalse(((CheckBoxNode) node).isSelected());
		}
		assertEquals("Select All", frame.m_selectAllButton.getText());
		assertEquals("Deselect All", frame.m_deselectAllButton.getText());
		assertEquals("Ok", frame.m_okButton.getText());
		// The instruction label must fit within 400 pixels wide, so its text wraps to two or more
		// lines, and the layout must give it at least its preferred height.
		int lineHeight = frame.m_instrLabel.getFontMetrics(frame.m_instrLabel.getFont()).getHeight();
		assertTrue(frame.m_instrLabel.getPreferredSize().width <= 400);
		assertTrue(frame.m_instrLabel.getPreferredSize().height >= 2 * lineHeight);
		assertTrue(frame.m_instrLabel.getHeight() >= frame.m_instrLabel.getPreferredSize().height);
	}

	@Test
	public void NoArgumentsShowsNoWindow() throws Exception {
		assertNull(Start());
		assertNull(s_exitStatus);
	}

	@Test
	public void MissingRootExitsWithZeroAndNoWindow() throws Exception {
		// A root that does not exist must end with exit status 0 and no frame left showing.
		assertNull(Start(new File(m_temp.getRoot(), "gone").getPath()));
		assertEquals(Integer.valueOf(0), s_exitStatus);
	}

	@Test
	public void ClickOnCheckBoxTogglesIt() throws Exception {
		Make("a.txt");
		FileDelete frame = Start(m_temp.getRoot().getPath());
		// Row 0 is the root folder, so row 1 is a.txt, the only file.
		ClickRow(frame, 1);
		assertTrue(((CheckBoxNode) FileNodes(frame).get(0)).isSelected());
		ClickRow(frame, 1);
		assertFalse(((CheckBoxNode) FileNodes(frame).get(0)).isSelected());
	}

	@Test
	public void SelectAllAndDeselectAllReachEveryFolder() throws Exception {
		Make("a.txt");
		Make("sub/deep/b.txt");
		FileDelete frame = Start(m_temp.getRoot().getPath());
		Press(frame.m_selectAllButton);
		for (Object node : FileNodes(frame)) {
			assertTrue(((CheckBoxNode) node).isSelected());
		}
		Press(frame.m_deselectAllButton);
		for (Object node : FileNodes(frame)) {
			assertFalse(((CheckBoxNode) node).isSelected());
		}
	}

	@Test
	public void OkDeletesTickedFilesPrunesFoldersLeftEmptyAndListsFailures() throws Exception {
		File x = Make("a/b/x.txt");
		File y = Make("keep/y.txt");
		File z = Make("z.txt");
		File vanished = Make("vanished.txt");
		new File(m_temp.getRoot(), "empty").mkdir();
		FileDelete frame = Start(m_temp.getRoot().getPath());
		// Ticks every file except y.txt straight on the nodes, skipping the editor.
		for (Object node : FileNodes(frame)) {
			CheckBoxNode cbn = (CheckBoxNode) node;
			cbn.setSelected(!cbn.getText().equals("y.txt"));
		}
		// Deleted after the tree was built, so it is still listed and ticked, and its deletion is
		// the single failure the dialog must report.
		vanished.delete();

		assertEquals("There were error(s) while trying to delete files.\n"
				+ "Unable to delete file: " + vanished.getPath() + "\n", PressOk(frame));
		assertFalse(x.exists());
		assertFalse(z.exists());
		// Folder a and its child b were left empty by deleting x.txt and must be gone; "empty" was
		// never shown but must be removed too, while keep survives because y.txt stays.
		assertFalse(new File(m_temp.getRoot(), "a").exists());
		assertFalse(new File(m_temp.getRoot(), "empty").exists());
		assertTrue(y.exists());
	}

	@Test
	public void ExclusionFileHidesExactNamesInEveryFolder() throws Exception {
		// The exclusion list sits beside root rather than inside it, so it never appears in the
		// tree itself.
		File excludes = Make("excludes.txt");
		FileWriter writer = new FileWriter(excludes);
		writer.write("skip.txt\n");
		writer.close();
		File root = new File(m_temp.getRoot(), "root");
		File top = Make("root/skip.txt");
		File nested = Make("root/sub/skip.txt");
		Make("root/only/skip.txt");
		File other = Make("root/sub/other.txt");
		File upper = Make("root/Skip.txt");
		FileDelete frame = Start(root.getPath(), excludes.getPath());
		// skip.txt is hidden at every depth, "only" vanishes because its single file is excluded,
		// and Skip.txt still shows because matching is case-sensitive.
		assertEquals(Arrays.asList(root.getPath(), "sub", "other.txt", "Skip.txt"), RowTexts(frame));

		Press(frame.m_selectAllButton);
		// Null means Ok raised no dialog; the excluded files must survive even with Select All.
		assertNull(PressOk(frame));
		assertTrue(top.exists());
		assertTrue(nested.exists());
		assertFalse(other.exists());
		assertFalse(upper.exists());
	}

	@Test
	public void MissingExclusionFileIsReportedAfterOk() throws Exception {
		File root = new File(m_temp.getRoot(), "root");
		Make("root/sub/a.txt");
		FileDelete frame = Start(root.getPath(), new File(m_temp.getRoot(), "none.txt").getPath());
		Press(frame.m_selectAllButton);

		// A missing exclusion file is reported only after Ok, yet the ticked files are still
		// deleted and root itself is removed.
		assertEquals("There were error(s) while trying to delete files.\n"
				+ "Excluded text file does not exist.\n"
				+ "Error processing excluded file text file.\n", PressOk(frame));
		assertFalse(root.exists());
	}

	@Test
	public void ClosingTheWindowExitsAndDeletesNothing() throws Exception {
		File a = Make("a.txt");
		final FileDelete frame = Start(m_temp.getRoot().getPath());
		Press(frame.m_selectAllButton);
		try {
			// The exit inside the close handler throws on the event thread, and invokeAndWait
			// wraps that in InvocationTargetException.
			OnEdt(new Runnable() {
				public void run() {
					frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
				}
			});
		} catch (InvocationTargetException e) {
			// the trapped exit
		}
		assertEquals(Integer.valueOf(0), s_exitStatus);
		assertTrue(a.exists());
	}

	private File Make(String path) throws Exception {
		File f = new File(m_temp.getRoot(), path);
		// Creates any missing folders first, so nested paths such as "sub/deep/x.txt" work.
		f.getParentFile().mkdirs();
		f.createNewFile();
		return f;
	}

	private void OnEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	// Runs main and returns the window it shows, or null when it shows none.
	private FileDelete Start(String... args) throws Exception {
		FileDelete.main(args);
		// The empty task waits for every event queued ahead of it to run, so a window main leaves
		// to the event thread is showing before the search below.
		OnEdt(new Runnable() {
			public void run() {
			}
		});
		// isShowing skips frames that were disposed or never made visible.
		for (Frame f : Frame.getFrames()) {
			if (f instanceof FileDelete && f.isShowing())
				return (FileDelete) f;
		}
		return null;
	}

	private void Press(final JButton button) throws Exception {
		OnEdt(new Runnable() {
			public void run() {
				button.doClick();
			}
		});
	}

	// The user objects of the rows; the tree is fully expanded, so they reach every file.
	private Vector Rows(FileDelete frame) {
		Vector rows = new Vector();
		for (int row = 0; row < frame.m_fileTree.getRowCount(); row++) {
			rows.add(((DefaultMutableTreeNode) frame.m_fileTree.getPathForRow(row)
					.getLastPathComponent()).getUserObject());
		}
		return rows;
	}

	private Vector RowTexts(FileDelete frame) {
		Vector texts = new Vector();
		for (Object obj : Rows(frame)) {
			// Folder rows show their toString, such as a NamedVector's name or the root path.
			texts.add(obj instanceof CheckBoxNode ? ((CheckBoxNode) obj).getText() : obj.toString());
		}
		return texts;
	}

	private Vector FileNodes(FileDelete frame) {
		Vector nodes = new Vector();
		for (Object obj : Rows(frame)) {
			if (obj instanceof CheckBoxNode)
				nodes.add(obj);
		}
		return nodes;
	}

	// A mouse press and release on the check box at the start of the row, handed to the tree as
	// the window hands on a user's click.
	private void ClickRow(final FileDelete frame, int row) throws Exception {
		// Row bounds are in tree coordinates, which the mouse events below also use.
		final Rectangle bounds = frame.m_fileTree.getRowBounds(row);
		OnEdt(new Runnable() {
			public void run() {
				// Eight pixels in from the row's left edge lands on the check box, and the
				// vertical middle keeps the point inside the row.
				int x = bounds.x + 8;
				int y = bounds.y + bounds.height / 2;
				frame.m_fileTree.dispatchEvent(new MouseEvent(frame.m_fileTree, MouseEvent.MOUSE_PRESSED,
						System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
				frame.m_fileTree.dispatchEvent(new MouseEvent(frame.m_fileTree, MouseEvent.MOUSE_RELEASED,
						System.currentTimeMillis(), 0, x, y, 1, false, MouseEvent.BUTTON1));
			}
		});
	}

	// Presses Ok and closes the warning dialog if one opens; returns its message, or null.
	private String PressOk(final FileDelete frame) throws Exception {
		// invokeLater, not invokeAndWait: a modal dialog would block doClick until closed, so this
		// thread must stay free to dismiss it.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				frame.m_okButton.doClick();
			}
		});
		String message = null;
		// Polls every 50 ms, up to 200 times (about 10 seconds), and stops as soon as the frame is
		// disposed.
		for (int i = 0; i < 200 && frame.isDisplayable(); i++) {
			Thread.sleep(50);
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					// Fails if a second dialog appears after the first was read.
					assertNull("a second dialog", message);
					message = (String) ((JOptionPane) ((JDialog) w).getContentPane().getComponent(0))
							.getMessage();
					w.dispose();
				}
			}
		}
		// Ok must dispose the frame whether or not a dialog appeared; a timeout leaves it
		// displayable and fails here.
		assertFalse(frame.isDisplayable());
		return message;
	}
}
