/*
 * Drives a Zipf Display window as a user would, from the test thread. Buttons that open modal
 * windows are pressed with invokeLater, and the test then polls every showing window for the
 * JFileChooser or JOptionPane it must answer. Cells are edited through the table's own editors, so
 * typed strings reach the model the way the editors convert them. Each test gets a fresh window
 * and a temporary folder of input files, and reads back the outputs written beside them, as
 * tab-separated text or as an Excel workbook through jxl.
 */
package zipf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import jxl.NumberCell;
import jxl.Sheet;
import jxl.Workbook;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

/**
 * The jobs of the Zipf window, driven through its buttons, table editors, file choosers and
 * dialogs, as a user drives them.
 */
public class DisplayTest {

	/**
	 * Output type label for tab-separated text; typed into column 9 to replace the default
	 * Microsoft Excel File.
	 */
	private static final String TEXT = "UTF8/Unicode Text File";
	/**
	 * Text of the dialog that Run shows when every row finishes.
	 */
	private static final String DONE = "All files processed without error.";
	// "a b c" then "d a", window 2: the cycle A-B-C-D-A, one co-occurrence each way per edge.
	private static final String CYCLE = "a b c\nd a\n";

	/**
	 * A fresh folder for each test; inputs, rule files and every output written beside them go
	 * with it.
	 */
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();
	/**
	 * Bounds the whole test, since a modal dialog nobody closes would otherwise block it; waitFor
	 * and until each give up after 30 seconds.
	 */
	@Rule
	public Timeout timeout = Timeout.seconds(120);

	private Display display;
	private JTable table;
	private DefaultTableModel model;

	@Before
	public void open() throws Exception {
		// Constructing the Display shows it, as startShowsTheWindow checks; the tests keep its
		// only JTable and that table's DefaultTableModel.
		display = new Display();
		table = find(display, JTable.class);
		model = (DefaultTableModel) table.getModel();
	}

	@After
	public void close() throws Exception {
		// Disposed on the event thread, so waitFor's scan of showing windows never finds this
		// test's leftovers.
		SwingUtilities.invokeAndWait(display::dispose);
	}

	@Test
	public void startShowsTheWindow() {
		assertEquals("Zipf 2.0", display.getTitle());
		assertTrue(display.isShowing());
		// Column 0 holds the input path, 1 to 13 the settings and 14 to 17 the four rule file
		// paths, as the default row shows.
		assertEquals(18, table.getColumnCount());
		for (String b : new String[] {"Load", "Add", "Remove", "Clear", "Save", "Run", "EC File", "ET File", "RC File", "RT File"})
			assertTrue(b, button(display, b).isShowing());
	}

	@Test
	public void addMakesADefaultRowForEachChosenFile() throws Exception {
		File a = file("a.txt", "x"), b = file("b.txt", "y");
		// The chooser is modal, so Add is pressed without waiting and choose answers it from this
		// thread.
		press("Add");
		choose(a, b);
		// Rows appear only after the chooser closes, on the event thread, so the count is polled.
		until(() -> model.getRowCount() == 2);
		for (int i = 0; i < 2; i++)
			assertEquals(Arrays.asList(new File[] {a, b}[i].getAbsolutePath(), "Left to Right", "No", "Binary", "Symmetrical",
					-1, -1, "Yes", 3, "Microsoft Excel File", 7, 1, -1.0, -1.0, "", "", "", ""), model.getDataVector().get(i));
	}

	@Test
	public void removeDropsTheSelectedRowsAndClearDropsAll() throws Exception {
		File a = file("a.txt", "x"), b = file("b.txt", "y"), c = file("c.txt", "z");
		add(a);
		add(b);
		add(c);
		// Rows 0 and 2 are selected with row 1 between them, so Remove must drop a split selection
		// and leave b.
		SwingUtilities.invokeAndWait(() -> {
			table.setRowSelectionInterval(0, 0);
			table.addRowSelectionInterval(2, 2);
		});
		// Remove and Clear open no dialog, so click waits on the event thread and the model is
		// final when it returns.
		click("Remove");
		assertEquals(1, model.getRowCount());
		assertEquals(b.getAbsolutePath(), model.getValueAt(0, 0));
		click("Clear");
		assertEquals(0, model.getRowCount());
	}

	@Test
	public void typedSettingsReachTheRunAsTheirTypes() throws Exception {
		// Pairs of column and text, all typed as strings; the checks below show them read back as
		// booleans, ints, doubles and the label.
		add(file("a.txt", "x"), 1, "Right to Left", 2, "Yes", 3, "Distance", 4, "Directed", 5, "2", 6, "9", 7, "No",
				8, "-1", 9, TEXT, 10, "4", 11, "2", 12, "0.5", 13, "0.25");
		// dumpTable is private; reflection reads the table as InputFile objects without starting a
		// run.
		Method dumpTable = Display.class.getDeclaredMethod("dumpTable");
		dumpTable.setAccessible(true);
		InputFile in = ((ArrayList<InputFile>) dumpTable.invoke(display)).get(0);
		assertTrue(in.RtoL() && in.caseSensitive() && in.distanceCoOccurrence());
		assertFalse(in.isSymmetrical() || in.doMDS());
		assertEquals(Arrays.asList(2, 9, -1, 4, 2, 0.5, 0.25, TEXT), Arrays.asList(in.minTokenSize(), in.maxTokenSize(),
				in.MDSDims(), in.windowSize(), in.slideRate(), in.learnRate(), in.forgetRate(), in.getOutType()));

		// A window size of 0 fails validation, so Run shows this error instead of processing.
		type(0, 10, "0");
		assertEquals("Invalid Window Size - Must be an integer value > 1.", run());
	}

	@Test
	public void ruleFileButtonsFillTheSelectedRows() throws Exception {
		add(file("a.txt", "x"));
		add(file("b.txt", "y"));
		// No row is selected yet, so the button shows an error dialog, not a chooser.
		press("EC File");
		assertEquals("You must select at least one Input File to apply the Exclude Character File to.", closeDialog());

		File rules = file("rules.txt", "x\n");
		// Only row 1 is selected, so each button fills column 14 + k of row 1 and row 0 keeps "".
		SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(1, 1));
		String[] buttons = {"EC File", "ET File", "RC File", "RT File"};
		for (int k = 0; k < 4; k++) {
			attach(buttons[k], 1, 14 + k, rules);
			assertEquals("", model.getValueAt(0, 14 + k));
		}
	}

	@Test
	public void saveAndLoadRoundTheTable() throws Exception {
		File in = file("a.txt", "x"), defs = new File(dir.getRoot(), "defs.txt");
		// An emptied number cell is saved as an empty cell and loads back empty.
		add(in, 10, "5", 12, "0.5", 13, "");
		press("Save");
		choose(defs);
		assertEquals("Save to " + defs.getAbsolutePath() + " completed.", closeDialog());
		assertEquals(Arrays.asList(in.getAbsolutePath() + "\tLeft to Right\tNo\tBinary\tSymmetrical\t-1\t-1\tYes\t3"
				+ "\tMicrosoft Excel File\t5\t1\t0.5\t \t \t \t \t "), Files.readAllLines(defs.toPath()));

		// A copy of the row, since Clear empties the model before Load refills it.
		Vector<?> saved = (Vector<?>) model.getDataVector().get(0).clone();
		click("Clear");
		Files.write(defs.toPath(), "x\ty\tz\n".getBytes(), StandardOpenOption.APPEND);
		press("Load");
		choose(defs);
		String message = closeDialog();
		assertTrue(message, message.contains("Line 2 : (3) Not enough elements."));
		assertEquals(1, model.getRowCount());
		assertEquals(saved, model.getDataVector().get(0));
	}

	@Test
	public void runWritesTextOutput() throws Exception {
		// CYCLE yields a b c d a: A counts 2 of 5 tokens, 0.4; B, C and D 1 of 5, 0.2 each.
		File in = file("t.txt", CYCLE);
		add(in, 9, TEXT, 10, "2");
		assertEquals(DONE, run());
		assertEquals(Arrays.asList("Symbol\tFrequency\tSize\tDocument Percentage", "A\t2\t1\t0.4", "B\t1\t1\t0.2",
				"C\t1\t1\t0.2", "D\t1\t1\t0.2"), lines(in, ".zipf.tokens.utx"));
		// Each letter co-occurs once with its two neighbours on the cycle and never with the
		// letter opposite.
		assertEquals(Arrays.asList("\tA\tB\tC\tD", "A\t0.0\t1.0\t0.0\t1.0", "B\t1.0\t0.0\t1.0\t0.0",
				"C\t0.0\t1.0\t0.0\t1.0", "D\t1.0\t0.0\t1.0\t0.0"), lines(in, ".zipf.cmx.utx"));
		Map<String, double[]> crds = new HashMap<>();
		// Each line is a symbol followed by its coordinates.
		for (String line : lines(in, ".zipf.coords.utx")) {
			String[] cells = line.split("\t");
			crds.put(cells[0], Arrays.stream(cells, 1, cells.length).mapToDouble(Double::parseDouble).toArray());
		}
		checkCoordinates(crds);
	}

	@Test
	public void runWritesExcelOutput() throws Exception {
		File in = file("x.txt", CYCLE);
		// The output type keeps its Excel default, so the workbook is x.txt.xls.
		add(in, 10, "2");
		assertEquals(DONE, run());
		Workbook wb = Workbook.getWorkbook(new File(in + ".xls"));
		assertArrayEquals(new String[] {"Zipf Frequency Data", "Coordinates", "Co-occurrence Matrix"}, wb.getSheetNames());
		Sheet freq = wb.getSheet(0);
		// jxl cells are addressed column first; row 0 is the header and row 1 holds A with 2, 1
		// and 0.4.
		assertEquals(Arrays.asList("A", 2.0, 1.0, 0.4), Arrays.asList(freq.getCell(0, 1).getContents(),
				number(freq, 1, 1), number(freq, 2, 1), number(freq, 3, 1)));
		Sheet coords = wb.getSheet(1);
		Map<String, double[]> crds = new HashMap<>();
		// The Coordinates sheet has no header row: each row is a symbol and three coordinates.
		for (int i = 0; i < coords.getRows(); i++)
			crds.put(coords.getCell(0, i).getContents(), new double[] {number(coords, 1, i), number(coords, 2, i), number(coords, 3, i)});
		checkCoordinates(crds);
		Sheet matrix = wb.getSheet(2);
		// Row 0 lists the column symbols from column 1 on, so (2, 1) is A to B, 1, and (3, 1) is A
		// to C, 0.
		assertEquals("B", matrix.getCell(2, 0).getContents());
		assertEquals(1.0, number(matrix, 2, 1), 0);
		assertEquals(0.0, number(matrix, 3, 1), 0);
	}

	@Test
	public void runWithoutMdsWritesFrequenciesAndCoOccurrenceBesideExistingFiles() throws Exception {
		// old sits at the name the text tokens output would take; the run writes a .1 name instead
		// and leaves old as it was.
		File xls = file("x.txt", CYCLE), text = file("t.txt", CYCLE), old = file("t.txt.zipf.tokens.utx", "old");
		// Column 7 set to No turns off scaling, so no Coordinates sheet and no coords file.
		add(xls, 7, "No", 10, "2");
		add(text, 7, "No", 9, TEXT, 10, "2");
		assertEquals(DONE, run());
		assertArrayEquals(new String[] {"Zipf Frequency Data", "Co-occurrence Matrix"},
				Workbook.getWorkbook(new File(xls + ".xls")).getSheetNames());
		assertEquals(Arrays.asList("old"), Files.readAllLines(old.toPath()));
		// A header line and one line per symbol: A, B, C and D.
		assertEquals(5, lines(text, ".1.zipf.tokens.utx").size());
		assertEquals(5, lines(text, ".zipf.cmx.utx").size());
		assertFalse(new File(text + ".zipf.coords.utx").exists());
	}

	@Test
	public void runAppliesTheRowsRulesAndRejectsABadRuleFile() throws Exception {
		// rc.txt pairs its lines, so C is replaced by K.
		File in = file("r.txt", "Hello hello wor!ld a abcdefgh Cat\n"), rc = file("rc.txt", "C\nK\n");
		// Columns 5 and 6 keep tokens of 2 to 5 characters.
		add(in, 1, "Right to Left", 2, "Yes", 5, "2", 6, "5", 9, TEXT);
		SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(0, 0));
		attach("EC File", 0, 14, file("ec.txt", "!\n"));
		attach("ET File", 0, 15, file("et.txt", "dlrow\n"));
		attach("RC File", 0, 16, rc);
		attach("RT File", 0, 17, file("rt.txt", "olleh\nih\n"));
		assertEquals(DONE, run());
		// Case kept, C->K, ! dropped, the line reversed, olleh->ih, dlrow dropped, then the sizes
		// 2 to 5 drop "a" and "hgfedcba".
		String share = "\t" + 1.0 / 3;
		assertEquals(Arrays.asList("Symbol\tFrequency\tSize\tDocument Percentage", "ih\t1\t2" + share, "olleH\t1\t5" + share,
				"taK\t1\t3" + share), lines(in, ".zipf.tokens.utx"));

		Files.write(rc.toPath(), "C\nK\nxx\ny\n".getBytes());
		assertEquals("Invalid Character Replacement (Line 3) - Must be a single character.", run());
	}

	@Test
	public void coOccurrenceWeighsEachPairByTheRowsRules() throws Exception {
		File learn = file("l.txt", "a b c d e f g\n"), directed = file("d.txt", "a b c\n"), symmetrical = file("s.txt", "a b c\n");
		// Directed with window 4 and learning rate 0.5; the other two rows use window 3 and the
		// default rate of 1.
		add(learn, 4, "Directed", 7, "No", 9, TEXT, 10, "4", 12, "0.5");
		add(directed, 4, "Directed", 7, "No", 9, TEXT, 10, "3");
		add(symmetrical, 7, "No", 9, TEXT, 10, "3");
		assertEquals(DONE, run());
		// Window 4, slide 1: A to B, C and D come from the first pass alone, D to G from the last pass
		// after the end of the file; each pair of a pass weighs the learning rate.
		Map<String, Double> r = relations(learn);
		// B to C sums to 1.0, two contributions of 0.5; B to A stays 0 because only forward pairs
		// count when Directed.
		assertEquals(Arrays.asList(0.5, 0.5, 0.5, 0.5, 1.0, 0.0), Arrays.asList(r.get("A>B"), r.get("A>C"), r.get("A>D"),
				r.get("D>G"), r.get("B>C"), r.get("B>A")));
		// "a b c" is too short for the pass during reading: only the end-of-file pass runs.
		r = relations(directed);
		// Directed counts A to B only; the default Symmetrical counts both directions.
		assertEquals(Arrays.asList(1.0, 0.0), Arrays.asList(r.get("A>B"), r.get("B>A")));
		r = relations(symmetrical);
		assertEquals(Arrays.asList(1.0, 1.0), Arrays.asList(r.get("A>B"), r.get("B>A")));
	}

	@Test
	public void cancelStopsTheRunAndWritesNothing() throws Exception {
		File slow = new File(dir.getRoot(), "slow.txt");
		// mkfifo creates a named pipe and must exit with 0, so this test needs a system that has
		// the command.
		assertEquals(0, new ProcessBuilder("mkfifo", slow.getPath()).start().waitFor());
		add(slow, 9, TEXT);
		add(file("second.txt", CYCLE), 9, TEXT);
		// The first file is a pipe, so its reading waits on this test, which cancels after one line:
		// with the Cancel button, then by closing the processing window.
		for (int k = 0; k < 2; k++) {
			press("Run");
			// Opening a pipe for writing blocks until the run opens it for reading, so the run has
			// started when this returns.
			try (FileOutputStream pipe = new FileOutputStream(slow)) {
				pipe.write("a b c\n".getBytes());
				pipe.flush();
				PBar bar = waitFor(PBar.class);
				// The first pass clicks Cancel, the second sends WINDOW_CLOSING as the title-bar
				// close button does.
				SwingUtilities.invokeLater(k == 0 ? button(bar, "Cancel")::doClick
						: () -> bar.dispatchEvent(new WindowEvent(bar, WindowEvent.WINDOW_CLOSING)));
				assertEquals("Terminated by user request.", closeDialog());
				// One more line is written after the cancel; closing the stream at the end of the
				// block ends the reader's input.
				pipe.write("d e f\n".getBytes());
			}
			// Waits up to 30 seconds for each Process thread, so a stopped run is over before the
			// next pass or the file check.
			for (Thread t : Thread.getAllStackTraces().keySet())
				if (t instanceof Process)
					t.join(30000);
		}
		assertTrue(display.isShowing());
		String[] left = dir.getRoot().list();
		Arrays.sort(left);
		// Only the two inputs remain: neither cancelled run wrote output, not even for second.txt.
		assertArrayEquals(new String[] {"second.txt", "slow.txt"}, left);
		// No message or error dialog may be left open.
		for (Window w : Window.getWindows())
			assertFalse(w.isShowing() && find(w, JOptionPane.class) != null);
	}

	// CYCLE's negated counts square to 1 between neighbours and 0 across, so A and C fall
	// together, B and D too, one apart.
	private static void checkCoordinates(Map<String, double[]> crds) {
		// Three coordinates per symbol, the rows' default scaling dimensions.
		assertEquals(3, crds.get("A").length);
		// The 1e-9 tolerance allows for floating-point rounding in the coordinates.
		assertEquals(1, distance(crds.get("A"), crds.get("B")), 1e-9);
		assertEquals(1, distance(crds.get("C"), crds.get("D")), 1e-9);
		assertEquals(0, distance(crds.get("A"), crds.get("C")), 1e-9);
		assertEquals(0, distance(crds.get("B"), crds.get("D")), 1e-9);
	}

	private static double distance(double[] a, double[] b) {
		double sum = 0;
		// Sums over a's length, so b must be at least as long.
		for (int i = 0; i < a.length; i++)
			sum += (a[i] - b[i]) * (a[i] - b[i]);
		return Math.sqrt(sum);
	}

	private static double number(Sheet sheet, int column, int row) {
		// The cast throws ClassCastException when the cell holds a label instead of a number.
		return ((NumberCell) sheet.getCell(column, row)).getValue();
	}

	// The co-occurrence matrix of a text run, keyed "ROW>COLUMN".
	private static Map<String, Double> relations(File in) throws Exception {
		// The header line starts with an empty cell, so columns[j] names the column of cells[j].
		List<String> lines = lines(in, ".zipf.cmx.utx");
		String[] columns = lines.get(0).split("\t");
		Map<String, Double> r = new HashMap<>();
		for (String line : lines.subList(1, lines.size())) {
			String[] cells = line.split("\t");
			for (int j = 1; j < cells.length; j++)
				r.put(cells[0] + ">" + columns[j], Double.valueOf(cells[j]));
		}
		return r;
	}

	private static List<String> lines(File in, String suffix) throws Exception {
		// Outputs are named by appending a suffix to the full input path, such as
		// t.txt.zipf.tokens.utx.
		return Files.readAllLines(new File(in + suffix).toPath());
	}

	private File file(String name, String text) throws Exception {
		File f = new File(dir.getRoot(), name);
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	// Adds the file through Add and its chooser, then types each (column, value) into its cell.
	private void add(File f, Object... cells) throws Exception {
		// New files go at the end, so the new row's index is the count before adding.
		int row = model.getRowCount();
		press("Add");
		choose(f);
		until(() -> model.getRowCount() == row + 1);
		for (int i = 0; i < cells.length; i += 2)
			type(row, (Integer) cells[i], (String) cells[i + 1]);
	}

	// Edits the cell with the table's own editor, as a double-click, typing and Enter do.
	private void type(int row, int column, String value) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// Starts the column's own editor: combo box columns take the item, the others a text
			// field.
			table.editCellAt(row, column);
			Component editor = table.getEditorComponent();
			if (editor instanceof JComboBox)
				((JComboBox<?>) editor).setSelectedItem(value);
			else
				((JTextField) editor).setText(value);
			// Commits the value to the model as Enter would; a value the editor refuses leaves it
			// editing.
			if (table.isEditing())
				table.getCellEditor().stopCellEditing();
		});
	}

	private void attach(String button, int row, int column, File rules) throws Exception {
		press(button);
		choose(rules);
		until(() -> rules.getAbsolutePath().equals(model.getValueAt(row, column)));
	}

	private String run() throws Exception {
		press("Run");
		return closeDialog();
	}

	// Presses a button that may open a modal window, without waiting for it.
	private void press(String text) {
		// invokeLater returns at once; invokeAndWait would block until the modal window it opens
		// is closed.
		SwingUtilities.invokeLater(button(display, text)::doClick);
	}

	private void click(String text) throws Exception {
		SwingUtilities.invokeAndWait(button(display, text)::doClick);
	}

	private static void choose(File... files) throws Exception {
		JFileChooser chooser = waitFor(JFileChooser.class);
		SwingUtilities.invokeAndWait(() -> {
			// Sets the files and approves them, as picking them and clicking the approve button
			// do.
			chooser.setSelectedFiles(files);
			chooser.approveSelection();
		});
	}

	// Closes the message or error dialog shown next and returns its text.
	private static String closeDialog() throws Exception {
		JOptionPane pane = waitFor(JOptionPane.class);
		// Disposes the window holding the pane; the pane's message stays readable afterwards.
		SwingUtilities.invokeAndWait(SwingUtilities.getWindowAncestor(pane)::dispose);
		return pane.getMessage().toString();
	}

	private static <T> T waitFor(Class<T> type) throws Exception {
		// 600 tries, 50 ms apart: about 30 seconds.
		for (int i = 0; i < 600; i++) {
			for (Window w : Window.getWindows())
				if (w.isShowing() && find(w, type) != null)
					return find(w, type);
			Thread.sleep(50);
		}
		throw new AssertionError("No " + type.getSimpleName() + " shown");
	}

	private static void until(BooleanSupplier condition) throws Exception {
		// The condition is asserted once more after the loop, so a timeout fails the test.
		for (int i = 0; i < 600 && !condition.getAsBoolean(); i++)
			Thread.sleep(50);
		assertTrue(condition.getAsBoolean());
	}

	private static JButton button(Component c, String text) {
		// The first button in depth-first order whose label matches; the cast fails for a match
		// that is not a JButton.
		return (JButton) find(c, b -> b instanceof AbstractButton && text.equals(((AbstractButton) b).getText()));
	}

	private static <T> T find(Component c, Class<T> type) {
		return type.cast(find(c, type::isInstance));
	}

	/**
	 * Depth-first, checking c before its children; null when nothing matches.
	 */
	private static Component find(Component c, Predicate<Component> p) {
		if (p.test(c))
			return c;
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents()) {
				Component found = find(child, p);
				if (found != null)
					return found;
			}
		return null;
	}
}
