/*
 * Shows a Swing window whose table lists input files, one row each, with 18 per-file settings in
 * fixed column positions 0 to 17. Add and Load fill rows, Remove and Clear delete them, Save
 * writes the rows to a tab-separated UTF-8 file that Load reads back, and the EC, ET, RC and RT
 * buttons write a chosen file path into columns 14 to 17 of the selected rows. Run turns every row
 * into an InputFile through dumpTable, which checks the numeric settings and reads the exclude and
 * replace files, then passes the list and this frame to Process and calls start. The Add handler,
 * loadDefs, dumpDefs and dumpTable all share fileModel and must agree on its column indexes and
 * the value type held in each column.
 */
package zipf;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

/**
 * Every button sends its action command string to the one actionPerformed method on this frame,
 * which picks the handler by that string.
 */
public class Display extends JFrame implements ActionListener {

    /**
     * The frame and the outer panel are 750 by 400, the table's scroll pane is w-20 by h-100 (730
     * by 300), and the button panel is w-20 by 60 (730 by 60).
     */
    private static final int w = 750;
    private static final int h = 400;
    private static final String title = "Zipf 2.0";

    private static final Color bg = Color.green;
    private static final Color fg = Color.white;

    private JTable fileTable = null;
    /**
     * fileModel is the only store of row data; every handler reads and writes it by model column
     * number, and the view has no sorter, so the row indexes from getSelectedRows address the same
     * model rows.
     */
    private DefaultTableModel fileModel = new DefaultTableModel();
    private JScrollPane filePane = null;

    private JButton bAdd = new JButton("Add");
    private JButton bClear = new JButton("Clear");
    private JButton bRemove = new JButton("Remove");

    private JButton bET = new JButton("ET File");
    private JButton bEC = new JButton("EC File");
    private JButton bRT = new JButton("RT File");
    private JButton bRC = new JButton("RC File");

    private JButton bSave = new JButton("Save");
    private JButton bLoad = new JButton("Load");

    private JButton bRun = new JButton("Run");

    /**
     * The constructor builds and shows the window; any exception it throws is printed and the
     * program exits with status 0.
     */
    public static void main(String[] args) {
        try {

            new Display();

        } catch (Exception E) {
            E.printStackTrace();
            System.exit(0);
        }
    }

    public Display() throws Exception {
        setBackground(Color.black);
        setForeground(Color.black);

        setTitle(title);
        this.setResizable(false);
        setSize(new Dimension(w, h));
        setLocation(new Point(50, 50));
        setDefaultCloseOperation(EXIT_ON_CLOSE);

        // One constraints object is reused for every component, with gridx and gridy moved forward
        // as each is added, so the order of the add calls sets the grid positions.
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 1;

        JPanel wp = new JPanel();
        wp.setPreferredSize(new Dimension(w, h));
        wp.setSize(w, h);
        wp.setBackground(bg);
        wp.setForeground(fg);
        wp.setLayout(new GridBagLayout());
        add(wp);

        // Column 0 holds the input path chosen through Add or Load and cannot be edited; every
        // other column can, including the path columns 14 to 17 as plain text.
        fileTable = new JTable(fileModel) {
            public boolean isCellEditable(int row, int column) {
                if (column > 0) {
                    return true;
                }

                return false;
            }

            // The number columns report the types that the Add handler and loadDefs store, so a
            // typed value is kept as an Integer or a Double for dumpTable and dumpDefs.
            public Class<?> getColumnClass(int column) {
                if ((column == 6) || (column == 5) || (column == 8) || (column == 10) || (column == 11)) {
                    return Integer.class;
                } else if ((column == 12) || (column == 13)) {
                    return Double.class;
                }

                return Object.class;
            }
        };

        fileTable.setBackground(Color.white);
        fileTable.setForeground(Color.black);
        // With reordering off, view column indexes stay equal to model indexes, which the
        // getColumn(i) calls below that set widths and editors depend on.
        fileTable.getTableHeader().setReorderingAllowed(false);
        fileTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        fileTable.setRowSelectionAllowed(true);
        fileTable.setColumnSelectionAllowed(true);
        fileTable.setCellSelectionEnabled(true);
        fileTable.setDragEnabled(false);
        fileTable.setShowHorizontalLines(true);
        fileTable.setShowVerticalLines(true);
        // With auto-resize off, the 18 columns keep their preferred widths, 2480 pixels in all, so
        // the 730-pixel pane scrolls sideways instead of squeezing them.
        fileTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        fileTable.setFillsViewportHeight(true);

        // The order of these addColumn calls fixes the column numbers 0 to 17 that every other
        // method uses.
        fileModel.addColumn("Input File");
        fileModel.addColumn("Direction");
        fileModel.addColumn("Case Sensitivity");
        fileModel.addColumn("Co-occurrence Type");
        fileModel.addColumn("Symmetry");
        fileModel.addColumn("Min Token Size");
        fileModel.addColumn("Max Token Size");
        fileModel.addColumn("Run MDS");
        fileModel.addColumn("MDS Dimensions");
        fileModel.addColumn("Output Type");
        fileModel.addColumn("Window Size");
        fileModel.addColumn("Slide Rate");
        fileModel.addColumn("Learning Rate");
        fileModel.addColumn("Forgetting Rate");
        fileModel.addColumn("EC File");
        fileModel.addColumn("ET File");
        fileModel.addColumn("RC File");
        fileModel.addColumn("RT File");

        // One width for each of the 18 columns; the loop runs over the array's length, so the
        // array must have exactly one entry per column.
        int[] size = {200, 100, 150, 150, 100, 100, 100, 100, 120, 150, 100, 100, 100, 100, 200, 200, 200, 200};
        for (int i = 0; i < size.length; i++) {
            TableColumn col = fileTable.getColumnModel().getColumn(i);
            col.setPreferredWidth(size[i]);
        }

        filePane = new JScrollPane(fileTable);
        filePane.setSize(new Dimension(w - 20, h - 100));
        filePane.setPreferredSize(new Dimension(w - 20, h - 100));
        c.anchor = GridBagConstraints.CENTER;
        wp.add(filePane, c);

        // The item strings of these combo editors must match the literal strings that the Add
        // defaults use and that dumpTable compares, such as "Right to Left", "Yes", "Distance" and
        // "Symmetrical".
        TableColumn tc = fileTable.getColumnModel().getColumn(1);
        JComboBox comboBox = new JComboBox();
        comboBox.addItem("Left to Right");
        comboBox.addItem("Right to Left");
        comboBox.setSelectedIndex(0);
        tc.setCellEditor(new DefaultCellEditor(comboBox));

        tc = fileTable.getColumnModel().getColumn(2);
        comboBox = new JComboBox();
        comboBox.addItem("No");
        comboBox.addItem("Yes");
        comboBox.setSelectedIndex(0);
        tc.setCellEditor(new DefaultCellEditor(comboBox));

        tc = fileTable.getColumnModel().getColumn(3);
        comboBox = new JComboBox();
        comboBox.addItem("Binary");
        comboBox.addItem("Distance");
        comboBox.setSelectedIndex(0);
        tc.setCellEditor(new DefaultCellEditor(comboBox));

        tc = fileTable.getColumnModel().getColumn(4);
        comboBox = new JComboBox();
        comboBox.addItem("Symmetrical");
        comboBox.addItem("Directed");
        comboBox.setSelectedIndex(0);
        tc.setCellEditor(new DefaultCellEditor(comboBox));

        tc = fileTable.getColumnModel().getColumn(7);
        comboBox = new JComboBox();
        comboBox.addItem("No");
        comboBox.addItem("Yes");
        comboBox.setSelectedIndex(1);
        tc.setCellEditor(new DefaultCellEditor(comboBox));

        // Column 9 is not compared in dumpTable; its string is passed on as the "Out Type"
        // parameter exactly as chosen.
        tc = fileTable.getColumnModel().getColumn(9);
        comboBox = new JComboBox();
        comboBox.addItem("Microsoft Excel File");
        comboBox.addItem("UTF8/Unicode Text File");
        comboBox.setSelectedIndex(0);
        tc.setCellEditor(new DefaultCellEditor(comboBox));

        // The button panel takes row 1 of the outer panel's grid, under the table pane in row 0.
        JPanel bp = new JPanel();
        bp.setPreferredSize(new Dimension(w - 20, 60));
        bp.setSize(w - 20, 60);
        bp.setBackground(bg);
        bp.setForeground(fg);
        bp.setLayout(new GridBagLayout());
        c.gridy++;
        wp.add(bp, c);

        bLoad.addActionListener(this);
        bLoad.setActionCommand("Load");
        // Inside the button panel, gridy goes back to 0 while gridx is still 0, so Load, Add,
        // Remove, Clear, Save and Run fill columns 0 to 5 of the top row.
        c.gridy = 0;
        bp.add(bLoad, c);

        bAdd.addActionListener(this);
        bAdd.setActionCommand("Add");
        c.gridx++;
        bp.add(bAdd, c);

        bRemove.addActionListener(this);
        bRemove.setActionCommand("Remove");
        c.gridx++;
        bp.add(bRemove, c);

        bClear.addActionListener(this);
        bClear.setActionCommand("Clear");
        c.gridx++;
        bp.add(bClear, c);

        bSave.addActionListener(this);
        bSave.setActionCommand("Save");
        c.gridx++;
        bp.add(bSave, c);

        bRun.addActionListener(this);
        bRun.setActionCommand("Run");
        c.gridx++;
        bp.add(bRun, c);


        bEC.addActionListener(this);
        bEC.setActionCommand("EC");
        // The second row starts at column 1, placing EC, ET, RC and RT under Add, Remove, Clear
        // and Save.
        c.gridx = 1;
        c.gridy++;
        bp.add(bEC, c);

        bET.addActionListener(this);
        bET.setActionCommand("ET");
        c.gridx++;
        bp.add(bET, c);

        bRC.addActionListener(this);
        bRC.setActionCommand("RC");
        c.gridx++;
        bp.add(bRC, c);

        bRT.addActionListener(this);
        bRT.setActionCommand("RT");
        c.gridx++;
        bp.add(bRT, c);

        // The frame is shown only after all components are added.
        setVisible(true);
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand().equals("Add")) {
            JFileChooser chooser = new JFileChooser();
            chooser.setMultiSelectionEnabled(true);
            chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            chooser.setDialogTitle("Unicode/UTF8/ASCII Input Files");
            int returnVal = chooser.showOpenDialog(this);

            if (returnVal != JFileChooser.APPROVE_OPTION) {
                return;
            }

            File[] files = chooser.getSelectedFiles();

            for (int i = 0; i < files.length; i++) {
                // Each row starts with defaults that pass dumpTable's checks: -1 for min and max
                // token size means no limit, MDS dimensions 3, window 7 (above 1), slide 1 (above
                // 0), -1.0 for both rates means the rate is ignored, and "" in columns 14 to 17
                // means no file. Numbers are boxed as Integer and Double to match the column
                // types.
                fileModel.addRow(new Object[]{files[i].getAbsolutePath(),
                        "Left to Right", "No", "Binary", "Symmetrical",
                        -1, -1,
                        "Yes", 3,
                        "Microsoft Excel File", 7, 1,
                        -1.0, -1.0, "", "", "", ""});
            }

            return;
        }

        if (e.getActionCommand().equals("Remove")) {
            // Rows are removed from the highest index down because each removal shifts the later
            // rows up. For selected rows 1 and 3, removing 3 and then 1 is correct, whereas
            // removing 1 first would move the old row 3 to index 2 and the second call would hit
            // the wrong row.
            int[] keys = fileTable.getSelectedRows();
            for (int i = keys.length - 1; i >= 0; i--) {
                fileModel.removeRow(keys[i]);
            }

            return;
        }

        if (e.getActionCommand().equals("Clear")) {
            // Removing row 0 until the count reaches zero empties the model one row at a time.
            while (fileModel.getRowCount() > 0) {
                fileModel.removeRow(0);
            }

            return;
        }

        if (e.getActionCommand().equals("Run")) {
            // The frame is hidden before dumpTable runs. If any row fails validation, the first
            // error message thrown is shown, the frame is made visible again, and Process is never
            // built.
            try {
                setVisible(false);
                Process P = new Process(dumpTable(), this);
                P.start();

            } catch (Exception E) {
                setVisible(true);
                displayError("Zipf Processing Error", E.getMessage());
            }

        } else if (e.getActionCommand().equals("EC")) {
            // With an empty table, EC does nothing. Otherwise at least one row must be selected,
            // and only the single path from getSelectedFile is written into column 14 of every
            // selected row.
            if (fileTable.getRowCount() == 0) {
                return;
            }

            int[] keys = fileTable.getSelectedRows();
            if (keys.length == 0) {
                displayError("Exclude Character File Specification Error", "You must select at least one Input File to apply the Exclude Character File to.");
                return;
            }

            JFileChooser chooser = new JFileChooser();
            chooser.setMultiSelectionEnabled(true);
            chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            chooser.setDialogTitle("Exclude Character Definition File");
            int returnVal = chooser.showOpenDialog(this);

            if (returnVal != JFileChooser.APPROVE_OPTION) {
                return;
            }

            File choice = chooser.getSelectedFile();
            for (int i = 0; i < keys.length; i++) {
                fileModel.setValueAt(choice.getAbsolutePath(), keys[i], 14);
            }

        } else if (e.getActionCommand().equals("ET")) {
            if (fileTable.getRowCount() == 0) {
                return;
            }

            int[] keys = fileTable.getSelectedRows();
            if (keys.length == 0) {
                displayError("Exclude Token File Specification Error", "You must select at least one Input File to apply the Exclude Token File to.");
                return;
            }

            JFileChooser chooser = new JFileChooser();
            chooser.setMultiSelectionEnabled(true);
            chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            chooser.setDialogTitle("Exclude Token Definition File");
            int returnVal = chooser.showOpenDialog(this);

            if (returnVal != JFileChooser.APPROVE_OPTION) {
                return;
            }

            File choice = chooser.getSelectedFile();
            for (int i = 0; i < keys.length; i++) {
                fileModel.setValueAt(choice.getAbsolutePath(), keys[i], 15);
            }

        } else if (e.getActionCommand().equals("RC")) {
            if (fileTable.getRowCount() == 0) {
                return;
            }

            int[] keys = fileTable.getSelectedRows();
            if (keys.length == 0) {
                displayError("Replace Character File Specification Error", "You must select at least one Input File to apply the Replace Character File to.");
                return;
            }

            JFileChooser chooser = new JFileChooser();
            chooser.setMultiSelectionEnabled(true);
            chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            chooser.setDialogTitle("Replace Character Definition File");
            int returnVal = chooser.showOpenDialog(this);

            if (returnVal != JFileChooser.APPROVE_OPTION) {
                return;
            }

            File choice = chooser.getSelectedFile();
            for (int i = 0; i < keys.length; i++) {
                fileModel.setValueAt(choice.getAbsolutePath(), keys[i], 16);
            }

        } else if (e.getActionCommand().equals("RT")) {
            if (fileTable.getRowCount() == 0) {
                return;
            }

            int[] keys = fileTable.getSelectedRows();
            if (keys.length == 0) {
                displayError("Replace Token File Specification Error", "You must select at least one Input File to apply the Replace Token File to.");
                return;
            }

            JFileChooser chooser = new JFileChooser();
            chooser.setMultiSelectionEnabled(true);
            chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            chooser.setDialogTitle("Replace Token Definition File");
            int returnVal = chooser.showOpenDialog(this);

            if (returnVal != JFileChooser.APPROVE_OPTION) {
                return;
            }

            for (int i = 0; i < keys.length; i++) {
                fileModel.setValueAt(chooser.getSelectedFile().getAbsolutePath(), keys[i], 17);
            }

        } else if (e.getActionCommand().equals("Save")) {
            // An empty table saves nothing. Otherwise the chosen file is overwritten by dumpDefs,
            // and any I/O error is shown as a dialog.
            if (fileTable.getRowCount() == 0) {
                return;
            }

            try {
                JFileChooser chooser = new JFileChooser();
                chooser.setMultiSelectionEnabled(false);
                chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
                chooser.setDialogTitle("Save Definition File");
                int returnVal = chooser.showOpenDialog(this);

                if (returnVal != JFileChooser.APPROVE_OPTION) {
                    return;
                }

                dumpDefs(chooser.getSelectedFile().getAbsolutePath());
                displayMessage("Save Definitions Complete", "Save to " + chooser.getSelectedFile().getAbsolutePath() + " completed.");

            } catch (Exception E) {
                displayError("Save Definitions Error", E.getMessage());
            }

        } else if (e.getActionCommand().equals("Load")) {
            // Each chosen file is loaded in turn, and each file's line errors are joined under its
            // path and shown together in one dialog. Rows from that file's valid lines are added
            // even when other lines failed, and an exception from loadDefs, such as a missing file
            // or a bad number, ends the loop while keeping the rows already added.
            try {
                JFileChooser chooser = new JFileChooser();
                chooser.setMultiSelectionEnabled(true);
                chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
                chooser.setDialogTitle("Load Definition Files");
                int returnVal = chooser.showOpenDialog(this);

                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    String err;
                    File[] files = chooser.getSelectedFiles();

                    String errList = "";

                    for (int i = 0; i < files.length; i++) {
                        err = loadDefs(files[i].getAbsolutePath());
                        if (!err.equals("")) {
                            errList = errList + "File : " + files[i].getAbsolutePath() + "\n" + err + "\n";
                        }
                    }

                    if (!errList.equals("")) {
                        throw new Exception(errList);
                    }
                }

            } catch (Exception E) {
                displayError("Load Definitions Error", E.getMessage());
            }
        }
    }

    /**
     * Shows an information dialog titled t with message e, first re-showing the frame if it was
     * hidden, for example during a run.
     */
    public void displayMessage(String t, String e) {
        if (!isVisible()) {
            setVisible(true);
        }

        JOptionPane.showMessageDialog(this, e, t, JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Works like displayMessage but shows an error dialog; the Run, Save and Load handlers report
     * their failures through it.
     */
    public void displayError(String t, String e) {
        if (!isVisible()) {
            setVisible(true);
        }
        JOptionPane.showMessageDialog(this, e, t, JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Reads a UTF-8 file written by dumpDefs and appends one row per line that has exactly 18
     * tab-separated fields. Any other line is not added; its 1-based line number and field count
     * go into the returned text, which is "" when every line loaded. A bad number in a numeric
     * field throws instead.
     */
    private String loadDefs(String fname) throws Exception {
        if (fname.equals("") || (fname == null)) {
            return "Invalid Filename";
        }

        BufferedReader IN = new BufferedReader(new InputStreamReader(new FileInputStream(fname), "UTF8"));

        String line = IN.readLine();
        String errList = "";

        int lno = 1;
        String[] l;
        while (line != null) {
            l = line.split("\t");
            if (l.length == 18) {
                for (int i = 0; i < l.length; i++) {
                    // A single space is how dumpDefs marks an empty cell, so it becomes "" again
                    // here, which the numeric parsing then turns into null.
                    if (l[i].equals(" ")) {
                        l[i] = "";
                    }
                }
                // The numeric columns are parsed back to Integer (5, 6, 8, 10, 11) and Double (12,
                // 13), and an empty one to the null of an emptied cell. dumpTable and dumpDefs cast
                // those columns to these types.
                fileModel.addRow(new Object[]{l[0], l[1], l[2], l[3], l[4],
                        l[5].equals("") ? null : Integer.valueOf(l[5]), l[6].equals("") ? null : Integer.valueOf(l[6]),
                        l[7], l[8].equals("") ? null : Integer.valueOf(l[8]), l[9],
                        l[10].equals("") ? null : Integer.valueOf(l[10]), l[11].equals("") ? null : Integer.valueOf(l[11]),
                        l[12].equals("") ? null : Double.valueOf(l[12]), l[13].equals("") ? null : Double.valueOf(l[13]),
                        l[14], l[15], l[16], l[17]});

            } else {
                errList += "Line " + lno + " : (" + l.length + ") Not enough elements.\n";
            }

            lno++;
            line = IN.readLine();
        }

        IN.close();

        return errList;
    }

    /**
     * Writes each row as one UTF-8 line of 18 tab-separated fields ending in "\n", in the format
     * loadDefs reads.
     */
    private void dumpDefs(String fname) throws Exception {
        if (fname.equals("") || (fname == null)) {
            return;
        }

        BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fname), "UTF8"));

        String o, dat[];

        for (int i = 0; i < fileTable.getRowCount(); i++) {
            dat = new String[18];

            for (int j = 0; j < fileTable.getColumnCount(); j++) {
                // The column types here must match the row values built in the Add handler and in
                // loadDefs: Integer in columns 5, 6, 8, 10 and 11, Double in 12 and 13, and String
                // everywhere else. A number cell emptied in the editor holds null and is written as
                // an empty cell.
                if (fileModel.getValueAt(i, j) == null) {
                    dat[j] = "";

                } else if ((j == 6) || (j == 5) || (j == 8) || (j == 10) || (j == 11)) {
                    dat[j] = String.valueOf((Integer) fileModel.getValueAt(i, j));

                } else if ((j == 12) || (j == 13)) {
                    dat[j] = String.valueOf((Double) fileModel.getValueAt(i, j));

                } else {
                    dat[j] = (String) fileModel.getValueAt(i, j);
                }

                // Empty cells are written as a single space because String.split drops trailing
                // empty fields. An unpadded row ending in empty path columns, such as "a\tb\t\t",
                // would split into only 2 fields and fail loadDefs's 18-field check.
                if (dat[j].equals("")) {
                    dat[j] = " ";
                }
            }

            o = dat[0];
            for (int j = 1; j < dat.length; j++) {
                o = o + "\t" + dat[j];
            }
            out.write(o + "\n");
        }

        out.close();
    }

    /**
     * Builds one InputFile per row, in row order, from the path in column 0 and the row's
     * settings. The first invalid value throws an Exception with a user-readable message, so no
     * list is returned unless every row is valid. Combo columns set a parameter only for one
     * specific string; the other choice sets nothing.
     */
    private ArrayList<InputFile> dumpTable() throws Exception {
        ArrayList<InputFile> Files = new ArrayList<InputFile>();

        String v;
        Integer j;
        double k;
        for (int i = 0; i < fileTable.getRowCount(); i++) {
            InputFile IF = new InputFile((String) fileModel.getValueAt(i, 0));

            v = (String) fileModel.getValueAt(i, 1);
            if (v.equals("Right to Left")) {
                IF.setParameter("Direction", "R");
            }

            v = (String) fileModel.getValueAt(i, 2);
            if (v.equals("Yes")) {
                IF.setParameter("Case Sensitive", true);
            }

            v = (String) fileModel.getValueAt(i, 3);
            if (v.equals("Distance")) {
                IF.setParameter("Distance", true);
            }

            v = (String) fileModel.getValueAt(i, 4);
            if (v.equals("Symmetrical")) {
                IF.setParameter("Symmetrical", true);
            }

            // Casting and comparing an emptied (null) cell unboxes null and throws a
            // NullPointerException, which this catch reports as an invalid value along with any
            // out-of-range one.
            try {
                j = (Integer) fileModel.getValueAt(i, 5);
                // Accepted values are -1 or 1 and above, and only positive values are passed on.
                // For example, 5 sets the parameter, -1 sets nothing, and 0 or -2 are rejected.
                if ((j == 0) || (j < -1)) {
                    throw new Exception();
                }
                if (j > 0) {
                    IF.setParameter("Min Token Size", j);
                }
            } catch (Exception e) {
                throw new Exception("Invalid Min Token Size - Must be an integer value > 0 or -1 for no limit.");
            }

            try {
                j = (Integer) fileModel.getValueAt(i, 6);
                if ((j == 0) || (j < -1)) {
                    throw new Exception();
                }
                if (j > 0) {
                    IF.setParameter("Max Token Size", j);
                }
            } catch (Exception e) {
                throw new Exception("Invalid Max Token Size - Must be an integer value > 0 or -1 for no limit.");
            }

            v = (String) fileModel.getValueAt(i, 7);
            if (v.equals("Yes")) {
                IF.setParameter("MDS", true);
            }

            // Unlike the token sizes, -1 for MDS dimensions is passed on as a value rather than
            // skipped.
            try {
                j = (Integer) fileModel.getValueAt(i, 8);
                if ((j == 0) || (j < -1)) {
                    throw new Exception();
                }
                IF.setParameter("MDS Dimensions", j);
            } catch (Exception e) {
                throw new Exception("Invalid MDS Dimensions - Must be an integer value > 0 or -1 for all.");
            }

            IF.setParameter("Out Type", fileModel.getValueAt(i, 9));

            // The window size must be at least 2 and the slide rate at least 1; for example, 7 and
            // 1 pass, while a window of 1 is rejected.
            try {
                j = (Integer) fileModel.getValueAt(i, 10);
                if (j < 2) {
                    throw new Exception();
                }
                IF.setParameter("Window Size", j);
            } catch (Exception e) {
                throw new Exception("Invalid Window Size - Must be an integer value > 1.");
            }

            try {
                j = (Integer) fileModel.getValueAt(i, 11);
                if (j < 1) {
                    throw new Exception();
                }
                IF.setParameter("Slide Rate", j);
            } catch (Exception e) {
                throw new Exception("Invalid Slide Rate - Must be an integer value > 0.");
            }

            // k is a primitive double, so a null cell fails during unboxing and is reported here.
            // Values above 0.0 are passed on, exactly -1 means ignore and sets nothing, and 0.0 or
            // -0.5 are rejected.
            try {
                k = (Double) fileModel.getValueAt(i, 12);
                if ((k <= 0.0) && (k != -1)) {
                    throw new Exception();
                }
                if (k != -1) {
                    IF.setParameter("Learning Rate", k);
                }
            } catch (Exception e) {
                throw new Exception("Invalid Learning Rate - Must be a number > 0.0 or -1 for ignore.");
            }

            try {
                k = (Double) fileModel.getValueAt(i, 13);
                if ((k <= 0.0) && (k != -1)) {
                    throw new Exception();
                }
                if (k != -1) {
                    IF.setParameter("Forgetting Rate", k);
                }
            } catch (Exception e) {
                throw new Exception("Invalid Forgetting Rate - Must be a number > 0.0 or -1 for ignore.");
            }

            // A non-empty path column makes the file be read now, so a missing or malformed
            // exclude or replace file aborts the whole run with that file's message.
            v = (String) fileModel.getValueAt(i, 14);
            if (!v.equals("")) {
                IF.setParameter("Exclude Chars", loadExcludes(v, true));
            }

            v = (String) fileModel.getValueAt(i, 15);
            if (!v.equals("")) {
                IF.setParameter("Exclude Words", loadExcludes(v, false));
            }
            v = (String) fileModel.getValueAt(i, 16);
            if (!v.equals("")) {
                IF.setParameter("Replace Chars", loadReplacements(v, true));
            }
            v = (String) fileModel.getValueAt(i, 17);
            if (!v.equals("")) {
                IF.setParameter("Replace Words", loadReplacements(v, false));
            }

            Files.add(IF);
        }

        return Files;
    }

    /**
     * Reads a UTF-8 file line by line into a list of unique entries in first-seen order, skipping
     * blank lines. In character mode, each non-blank line must be exactly one char long; for
     * example, "ab" fails and reports its 1-based line number.
     */
    private ArrayList<String> loadExcludes(String filename, boolean chars) throws Exception {
        ArrayList<String> excludes = new ArrayList<String>();

        BufferedReader IN = null;
        try {
            // Any failure to open the file is rethrown with the file name added, so the Run error
            // dialog shows which path was bad.
            IN = new BufferedReader(new InputStreamReader(new FileInputStream(filename), "UTF8"));
        } catch (Exception e) {
            throw new Exception("Invalid File (" + filename + ") - " + e.getMessage());
        }

        String line = IN.readLine();
        int lno = 1;
        while (line != null) {
            if (!line.equals("")) {
                if ((chars) && (line.length() != 1)) {
                    IN.close();
                    throw new Exception("Invalid Character Exclusion (Line " + lno + ") - Must be a single character.");
                }

                // A repeated line is dropped, so the first occurrence keeps its position.
                if (!excludes.contains(line)) {
                    excludes.add(line);
                }
            }

            lno++;
            line = IN.readLine();
        }

        IN.close();

        return excludes;
    }

    /**
     * Reads a UTF-8 file as pairs of lines, a key followed by its replacement, into a table. Blank
     * lines are rejected anywhere, including a trailing one, a repeated key is rejected, and an
     * odd number of lines fails. For example, "a\nb\nc" maps a to b and then fails with "Uneven
     * Lines" on key c.
     */
    private Hashtable<String, String> loadReplacements(String filename, boolean chars) throws Exception {
        Hashtable<String, String> reps = new Hashtable<String, String>();

        BufferedReader IN = null;
        try {
            IN = new BufferedReader(new InputStreamReader(new FileInputStream(filename), "UTF8"));
        } catch (Exception e) {
            throw new Exception("Invalid File (" + filename + ") - " + e.getMessage());
        }

        String line = IN.readLine();
        int lno = 1;

        String line2;
        while (line != null) {
            if (line.equals("")) {
                IN.close();
                throw new Exception("Invalid Replacement (Line " + lno + ") - Blanks not allowed (use exclude).");
            }

            if ((chars) && (line.length() != 1)) {
                IN.close();
                throw new Exception("Invalid Character Replacement (Line " + lno + ") - Must be a single character.");
            }

            // Only keys must be unique; two keys may share the same replacement value.
            if (reps.containsKey(line)) {
                IN.close();
                throw new Exception("Invalid Replacement Key (Line " + lno + ") - already specified in earlier replacement.");
            }

            line2 = IN.readLine();

            // lno is advanced after reading the value line so that errors in the value report that
            // line's own number; the second increment moves it on to the next key.
            lno++;

            if (line2 == null) {
                IN.close();
                throw new Exception("Invalid Replacement File - Uneven Lines.");
            }

            if (line2.equals("")) {
                IN.close();
                throw new Exception("Invalid Replacement (Line " + lno + ") - Blanks not allowed (use exclude).");
            }

            if ((chars) && (line2.length() != 1)) {
                IN.close();
                throw new Exception("Invalid Character Replacement (Line " + lno + ") - Must be a single character.");
            }

            reps.put(line, line2);

            lno++;

            line = IN.readLine();
        }

        IN.close();

        return reps;
    }
}
