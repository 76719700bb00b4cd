package jc.java.jre.installation.registrator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs JcJavaRegistrator.main as a user does and answers its dialogs from the test. The pom makes
 * target/work the working directory and puts target/test-bin, with a recording explorer.exe, on
 * the PATH.
 */
public class JcJavaRegistratorTest {

	private static final Path WORK = Paths.get("").toAbsolutePath();
	private static final Path EXPLORER_LOG = WORK.resolveSibling("test-bin").resolve("explorer.log");

	@TempDir
	Path mRoot;

	@BeforeEach
	void recordExplorer() throws Exception {
		Path explorer = EXPLORER_LOG.resolveSibling("explorer.exe");
		Files.createDirectories(explorer.getParent());
		Files.writeString(explorer, "#!/bin/sh\necho \"$@\" >> \"" + EXPLORER_LOG + "\"\n");
		explorer.toFile().setExecutable(true);
		Files.deleteIfExists(EXPLORER_LOG);
	}

	@AfterEach
	void deleteRegFiles() throws Exception {
		for (Path reg : regFiles())
			Files.delete(reg);
	}

	@Test
	void registersTheChosenInstallation() throws Exception {
		// The backslash in the name shows that the location gets doubled backslashes.
		Path jdk = exe(mRoot.resolve("jdk\\1.8/bin/java.exe"), null, "java version \"1.8.0_401\"");
		exe(jdk.resolveSibling("javac.exe"), null, null);
		exe(mRoot.resolve("jre17/bin/javaw.exe"), "openjdk version \"17.0.2\" 2022-01-18", null);

		// started without a folder, as by a double click on the jar
		run(null, mRoot.toFile(), "0", JOptionPane.YES_OPTION, JOptionPane.YES_OPTION);

		// '/' stands for a backslash here
		String expected = """
				Windows Registry Editor Version 5.00

				[HKEY_CLASSES_ROOT/.jar]
				@="jarfile"

				[HKEY_CLASSES_ROOT/jarfile]
				@="Executable Jar File"

				[HKEY_CLASSES_ROOT/jarfile/shell]

				[HKEY_CLASSES_ROOT/jarfile/shell/open]

				[HKEY_CLASSES_ROOT/jarfile/shell/open/command]
				@="/"<loc>//bin//javaw.exe/" -jar /"%1/" %*"

				[HKEY_LOCAL_MACHINE/SOFTWARE/JavaSoft/Java Development Kit/1.8.0_401]
				"JavaHome"="<loc>"

				[HKEY_LOCAL_MACHINE/SOFTWARE/JavaSoft/Java Runtime Environment]
				"CurrentVersion"="1.8"

				[HKEY_LOCAL_MACHINE/SOFTWARE/JavaSoft/Java Runtime Environment/1.8]
				"JavaHome"="<loc>"
				"RuntimeLib"="<loc>//bin//server//jvm.dll"

				[HKEY_LOCAL_MACHINE/SOFTWARE/JavaSoft/Java Runtime Environment/1.8.0_401]
				"JavaHome"="<loc>"
				"RuntimeLib"="<loc>//bin//server//jvm.dll"

				""".replace('/', '\\').replace("\n", "\r\n").replace("<loc>", mRoot.resolve("jdk\\1.8").toString().replace("\\", "\\\\"));
		assertEquals(expected, regFileText());
	}

	@Test
	void cancelInFolderDialogWritesNothing() throws Exception {
		// a path that does not exist opens the folder dialog in the working directory
		List<String> dialogs = run(mRoot.resolve("missing").toString(), (Object) null);
		assertEquals("Please choose a folder of the Java installation: in " + WORK, dialogs.get(0));
		assertNoRegFile();
	}

	@Test
	void findsOneExecutablePerDirectoryWithItsVersion() throws Exception {
		exe(mRoot.resolve("a/bin/Java.exe"), "openjdk version \"21\" 2023-09-19", "java version \"1.8.0_401\"");
		exe(mRoot.resolve("a/bin/javaw.exe"), "openjdk version \"21\" 2023-09-19", null);
		exe(mRoot.resolve("b/bin/javaw.exe"), null, "openjdk version \"17.0.2\" 2022-01-18");
		exe(mRoot.resolve("c/bin/java.exe"), "no version here", "Error: broken");
		exe(mRoot.resolve("d/bin/java.sh"), "openjdk version \"11.0.1\"", null);

		String list = run(mRoot.toString(), (Object) null).get(0);
		assertTrue(list.contains("a/bin/Java.exe (v=21, sv=21, JRE"), list);
		assertTrue(list.contains("b/bin/javaw.exe (v=17.0.2, sv=17.0, JRE"), list);
		assertFalse(list.contains("a/bin/javaw.exe") || list.contains("c/bin") || list.contains("d/bin"), list);
		assertNoRegFile();
	}

	@Test
	void indexIsAskedAgainUntilValidOrEscape() throws Exception {
		run(mRoot.toString()); // none found: no dialog
		exe(mRoot.resolve("a/bin/java.exe"), "java version \"1.8.0_401\"", null);
		exe(mRoot.resolve("b/bin/java.exe"), "java version \"17.0.2\"", null);

		List<String> dialogs = run(mRoot.toString(), "x", "2", "-1", null);
		assertTrue(dialogs.get(3).startsWith("<html>Multiple installations found."), dialogs.get(3));
		assertNoRegFile();
	}

	@Test
	void onlyYesIncludesABlock() throws Exception {
		// one installation is taken without asking for an index
		exe(mRoot.resolve("jre/bin/java.exe"), "java version \"17.0.2\"", null);

		run(mRoot.toString(), JOptionPane.CANCEL_OPTION, JOptionPane.YES_OPTION);

		String text = regFileText();
		assertFalse(text.contains("[HKEY_CLASSES_ROOT\\.jar]") || text.contains("Java Development Kit"), text);
		assertTrue(text.contains("[HKEY_CLASSES_ROOT\\jarfile]") && text.contains("Java Runtime Environment\\17.0.2]"), text);
	}

	@Test
	void failedWriteShowsErrorAndNoExplorer() throws Exception {
		exe(mRoot.resolve("jre/bin/java.exe"), "java version \"17.0.2\"", null);
		// the working directory is moved away, so the file cannot be written
		Path away = Files.move(WORK, WORK.resolveSibling("work-away"));
		try {
			List<String> dialogs = run(mRoot.toString(), JOptionPane.NO_OPTION, JOptionPane.NO_OPTION, JOptionPane.OK_OPTION);
			assertTrue(dialogs.get(2).startsWith("Error while writing file: "), dialogs.get(2));
			assertFalse(Files.exists(EXPLORER_LOG));
		} finally {
			Files.move(away, WORK);
		}
	}

	/**
	 * Writes a script that stands in for a Windows executable and prints the given lines.
	 */
	private static Path exe(Path pFile, String pOut, String pErr) throws Exception {
		Files.createDirectories(pFile.getParent());
		String script = "#!/bin/sh\n";
		if (pOut != null)
			script += "echo '" + pOut + "'\n";
		if (pErr != null)
			script += "echo '" + pErr + "' >&2\n";
		Files.writeString(pFile, script);
		pFile.toFile().setExecutable(true);
		return pFile;
	}

	/**
	 * Runs main with the folder, if any, and answers its dialogs in order: a File picks it in the
	 * folder dialog, a String is typed into the index dialog, an Integer presses that option and
	 * null presses Escape. Returns the texts of the dialogs.
	 */
	private static List<String> run(String pFolder, Object... pAnswers) throws Exception {
		List<String> seen = new ArrayList<>();
		Set<Window> answered = new HashSet<>();
		Thread program = new Thread(() -> JcJavaRegistrator.main(pFolder == null ? new String[0] : new String[] {pFolder}));
		program.setDaemon(true);
		program.start();
		long end = System.currentTimeMillis() + 60000;
		while (program.isAlive()) {
			assertTrue(System.currentTimeMillis() < end, "program hangs after " + seen);
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing() && waitsInDialog(program) && answered.add(w)) {
					Object answer = seen.size() < pAnswers.length ? pAnswers[seen.size()] : null;
					SwingUtilities.invokeAndWait(() -> seen.add(answer(w, answer)));
				}
			}
			program.join(20);
		}
		// wait for the explorer.exe that main started
		ProcessHandle.current().children().forEach(p -> p.onExit().join());
		assertEquals(pAnswers.length, seen.size(), "dialogs: " + seen);
		return seen;
	}

	/**
	 * A modal dialog that is closed before main waits in it is never left, so the answer waits for
	 * that.
	 */
	private static boolean waitsInDialog(Thread pProgram) {
		for (StackTraceElement e : pProgram.getStackTrace()) {
			if (e.getClassName().equals("java.awt.WaitDispatchSupport") && e.getMethodName().equals("enter"))
				return true;
		}// next
		return false;
	}

	private static String answer(Window pDialog, Object pAnswer) {
		JFileChooser chooser = find(pDialog, JFileChooser.class);
		if (chooser != null) {
			String text = chooser.getDialogTitle() + " in " + chooser.getCurrentDirectory();
			if (pAnswer instanceof File) {
				chooser.setSelectedFile((File) pAnswer);
				chooser.approveSelection();
			} else
				chooser.cancelSelection();
			return text;
		}
		JOptionPane pane = find(pDialog, JOptionPane.class);
		if (pAnswer instanceof String) {
			pane.setInputValue(pAnswer);
			pane.setValue(JOptionPane.OK_OPTION);
		} else
			pane.setValue(pAnswer == null ? JOptionPane.CLOSED_OPTION : pAnswer);
		return String.valueOf(pane.getMessage());
	}

	private static <T> T find(Component pComponent, Class<T> pType) {
		if (pType.isInstance(pComponent))
			return pType.cast(pComponent);
		if (pComponent instanceof Container) {
			for (Component child : ((Container) pComponent).getComponents()) {
				T found = find(child, pType);
				if (found != null)
					return found;
			}// next
		}
		return null;
	}

	/**
	 * Returns the text of the one .reg file written, after checking that Explorer was asked to
	 * select it.
	 */
	private static String regFileText() throws Exception {
		List<Path> regs = regFiles();
		assertEquals(1, regs.size(), "reg files: " + regs);
		assertEquals("/select," + regs.get(0) + "\n", Files.readString(EXPLORER_LOG));
		return Files.readString(regs.get(0));
	}

	private static void assertNoRegFile() throws Exception {
		assertEquals(List.of(), regFiles());
	}

	private static List<Path> regFiles() throws Exception {
		try (Stream<Path> files = Files.list(WORK)) {
			return files.filter(f -> f.getFileName().toString().matches("JcJavaReg-\\d+\\.reg")).toList();
		}
	}

}// class
