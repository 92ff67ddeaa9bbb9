/*
 * Tests a Swing progress window that copies lines from a log file into the shared static text area
 * `taskOutput`. Each test builds the window through `createAndShowGUI` with a path in a temporary
 * folder. It then polls `taskOutput` until the expected text appears or five seconds pass. The
 * `@After` hook stops any window that was opened and joins its reader thread. The cases cover the
 * title, bars and value, lines written before and after opening, a log created late, `stop`, and a
 * directory given as the log.
 */
package spm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.BorderLayout;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ProgressBarTest {

	private static final String MESSAGE = "Generating Signal 1 of 5";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * JUnit makes a new test instance for each test method, so every test gets its own bar, built
	 * with the same message and the value 40.
	 */
	private final ProgressBar bar = new ProgressBar(MESSAGE, 40);

	// taskOutput is static, so each window is stopped before the next test opens one.
	@After
	public void stopWindow() throws InterruptedException {
		if (bar.frame != null) {
			bar.stop();
			// The five-second bound keeps a reader that never ends from hanging the whole run.
			bar.fileReaderThread.join(5000);
		}
	}

	private void show(File log) {
		bar.createAndShowGUI(100, 100, 400, 300, MESSAGE, log.getPath(), 40);
	}

	private static void append(File log, String line) throws Exception {
		Files.writeString(log.toPath(), line + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
	}

	/**
	 * Polls every 20 ms for up to five seconds, then asserts once more, so a timeout fails showing
	 * the text actually present.
	 */
	private static void awaitText(String expected) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 5000;
		while (!expected.equals(ProgressBar.taskOutput.getText()) && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
		}
		assertEquals(expected, ProgressBar.taskOutput.getText());
	}

	@Test
	public void showsMessageValueAndLinesWrittenBeforeAndAfter() throws Exception {
		File log = tmp.newFile("simulator.log");
		append(log, "first");
		show(log);
		assertEquals(MESSAGE, bar.frame.getTitle());
		BorderLayout layout = (BorderLayout) bar.frame.getContentPane().getLayout();
		JProgressBar moving = (JProgressBar) layout.getLayoutComponent(BorderLayout.PAGE_START);
		JProgressBar total = (JProgressBar) layout.getLayoutComponent(BorderLayout.PAGE_END);
		assertTrue(moving.isIndeterminate());
		assertEquals(MESSAGE, moving.getString());
		assertEquals(40, total.getValue());
		// Each line written as "x" is expected to appear as "\nx", so one line reads "\nfirst".
		awaitText("\nfirst");
		AtomicBoolean offEventThread = new AtomicBoolean();
		// The listener is added after the first line has already arrived, so it only sees later
		// inserts, and it flags any insert made off the event dispatch thread.
		ProgressBar.taskOutput.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) { if (!SwingUtilities.isEventDispatchThread()) offEventThread.set(true); }
			public void removeUpdate(DocumentEvent e) { }
			public void changedUpdate(DocumentEvent e) { }
		});
		append(log, "second");
		awaitText("\nfirst\nsecond");
		assertFalse("log lines must reach the text area on the event thread", offEventThread.get());
	}

	@Test
	public void waitsForTheLogToAppear() throws Exception {
		File log = new File(tmp.getRoot(), "later.log");
		show(log);
		// Waiting 300 ms with no file must leave the reader alive and waiting rather than ended.
		Thread.sleep(300);
		assertTrue(bar.fileReaderThread.isAlive());
		append(log, "created");
		awaitText("\ncreated");
	}

	@Test
	public void stopEndsTheReaderAndDisposesTheFrame() throws Exception {
		File log = tmp.newFile("simulator.log");
		append(log, "running");
		show(log);
		awaitText("\nrunning");
		bar.stop();
		bar.fileReaderThread.join(5000);
		assertFalse(bar.fileReaderThread.isAlive());
		assertFalse(bar.frame.isDisplayable());
	}

	@Test
	public void logThatIsADirectoryEndsTheReaderWithAnError() throws Exception {
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		PrintStream saved = System.err;
		// Captures `System.err` to check the reader's error output; the `finally` block restores
		// it even if `show` or `join` throws.
		System.setErr(new PrintStream(err, true));
		try {
			show(tmp.newFolder("simulator.log"));
			bar.fileReaderThread.join(5000);
		} finally {
			System.setErr(saved);
		}
		assertFalse(bar.fileReaderThread.isAlive());
		// The captured output is passed as the failure message so a failing run shows what was
		// printed.
		assertTrue(err.toString(), err.toString().contains("Error: java.io.FileNotFoundException"));
	}
}
