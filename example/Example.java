/*
 * Builds a two-sheet book from typed inputs and formulas and prints each cell's texts, or reads a
 * workbook file and prints every non-empty cell, or, given "view", shows the book in a Swing
 * window. The static book, its locale and one shared text buffer tie the helpers together: enter
 * writes an entry into the buffer and hands it to the sheet, and show reads texts back through the
 * same buffer. row and col turn names like "C12" into zero-based indexes. In window mode drawings
 * and controls decorate the sheets, then view builds the window on the Swing thread, wiring the
 * sheet view, its controller, an undo history and menus.
 */
import BI.LocaleInfo;
import BI.TextBuffer;

import R.SheetController;
import R.Sheet;
import R.CellRange;
import R.DataValidation;
import R.SheetView;
import R.ShapeAnchor;
import R.Region;
import R.Book;
import R.DropDown;
import R.Range;

import com.mirafen.GRObject;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * Makes a book with two sheets, enters numbers, text, a boolean and formulas, and prints the
 * display text of each cell; then changes an input and shows the results that follow it.
 *
 * Run after `mvn -q compile` with: java -cp target/classes example/Example.java
 * Given the argument view, it shows the book in a window instead. Given the path of an .xlsx file
 * (after view or alone), it reads that file instead of making a book and prints or shows it.
 */
public class Example {
	/**
	 * The one book that main fills, the decorating methods change and the no-argument view shows;
	 * the locale comes from its group when the class is initialised and is used for every entry.
	 */
	static Book book = new Book();
	static LocaleInfo locale = book.getGroup().getBasicLocaleInfo();
	/**
	 * One buffer is reused by every enter and show call, so each call overwrites what the previous
	 * one left in it.
	 */
	static TextBuffer text = new TextBuffer();

	/**
	 * The entry text is copied into the cleared buffer and entered at the cell's zero-based row
	 * and column, so one path takes numbers, text, booleans and formulas starting with "=".
	 */
	static void enter(Sheet sheet, String cell, String entry) throws Exception {
		text.clear();
		text.append(entry);
		sheet.enter(null, locale, row(cell), col(cell), text);
	}

	/**
	 * The buffer is filled twice, first with the flag true and then false; the first result is
	 * copied to a String before the second call overwrites the buffer, and both are printed after
	 * the sheet name and the cell padded to four characters.
	 */
	static void show(Sheet sheet, String cell) {
		sheet.getCellText(row(cell), col(cell), true, text);
		String formula = text.toString();
		sheet.getCellText(row(cell), col(cell), false, text);
		System.out.printf("%s!%-4s %-46s %s%n", sheet.getName(), cell, formula, text);
	}

	/**
	 * The digits after the first character, less one: "C12" gives 11.
	 */
	static int row(String cell) {
		return Integer.parseInt(cell.substring(1)) - 1;
	}

	/**
	 * The first character's offset from 'A': "C12" gives 2; this handles names with one upper-case
	 * column letter only.
	 */
	static int col(String cell) {
		return cell.charAt(0) - 'A';
	}

	public static void main(String[] args) throws Exception {
		// With ["view", "a.xlsx"] the file is args[1]; with ["a.xlsx"] it is args[0]; with
		// ["view"] alone nothing is read and the book is built below.
		boolean window = args.length > 0 && args[0].equals("view");
		if (args.length > (window ? 1 : 0)) {
			R.BookReader.read(args[window ? 1 : 0], book);
			if (window) {
				// main returns here and the window is built later on the Swing event thread.
				SwingUtilities.invokeLater(Example::view);
				return;
			}
			// Cell names are rebuilt by reversing col and row, so show reads the same cell that
			// getCell found.
			for (int s = 0; s < book.getSheetCount(); s++) {
				Sheet sheet = book.getSheet(s);
				for (int row = 0; row <= sheet.getRow2(); row++)
					for (int col = 0; col <= sheet.getLastColForRow(row); col++)
						if (sheet.getCell(row, col) != null)
							show(sheet, (char) ('A' + col) + String.valueOf(row + 1));
			}
			return;
		}
		// The formulas below name Sheet1 and Sheet2, so the book needs both sheets before anything
		// is entered.
		book.setNumSheets(2);
		Sheet sheet1 = book.getSheet(0);
		Sheet sheet2 = book.getSheet(1);

		// inputs
		enter(sheet1, "A1", "10");
		enter(sheet1, "A2", "2.5");
		enter(sheet1, "A3", "Hello");
		enter(sheet1, "A4", "TRUE");
		enter(sheet2, "A1", "32");
		// The name Inputs covers Sheet1!A1:A2 and is what SUBTOTAL(9,Inputs) in C20 sums.
		book.setDefinedName(null, "Sheet1!$A$1:$A$2", 0, 0, "Inputs", null, locale);
		sheet1.addHyperlink(2, 0, 2, 0, "https://example.org/hello", 1, "Say hello");

		// formulas
		String[] formulas = {
			"=A1*A2+1",
			"=IF(A1>5,\"big\",\"small\")",
			"=CHOOSE(2,\"one\",\"two\",\"three\")",
			"=TRUE()",
			"=FALSE()",
			"=DATE(2024,2,29)",
			"=TIME(13,30,0)",
			"=POWER(A1,3)",
			"=RADIANS(180)",
			"=DEGREES(RADIANS(90))",
			"=AREAS((A1:A2,A4))",
			"=COUNTBLANK(A1:A6)",
			"=INFO(\"recalc\")",
			"=DATEDIF(43845,45352,\"m\")",
			"=REPLACEB(A3,2,3,\"ipp\")",
			"=MIDB(A3,2,3)",
			"=LENB(A3)",
			"=ASC(\"\uFF21\uFF22\uFF23\")",
			"=DBCS(\"ab\")",
			"=SUBTOTAL(9,Inputs)",
			"=SUBTOTAL(101,A1:A2)",
			"=ROMAN(A1*199)",
			"=HYPERLINK(\"https://example.com\",\"Example\")",
			"=AREAS(Sheet1:Sheet2!A1:B2)",
			"=Sheet2!A1/4",
			"=CELL(\"address\",A3)",
			"=FINDB(\"l\",A3)",
			"=SEARCHB(\"L?\",A3)",
			"=LEFTB(A3,2)",
			"=RIGHTB(A3,3)",
			"=GETPIVOTDATA(\"Sales\",A1)",
			"=A1/0",
			"=A3+1",
		};
		// Entry i goes to C(i+1), so the 33 formulas fill C1:C33; C1 with A1 = 10 and A2 = 2.5
		// gives 10 * 2.5 + 1 = 26.
		for (int i = 0; i < formulas.length; i++)
			enter(sheet1, "C" + (i + 1), formulas[i]);
		// In window mode the sheets get drawings and controls, and nothing is printed.
		if (window) {
			drawings(sheet1);
			controls(sheet2);
			SwingUtilities.invokeLater(Example::view);
			return;
		}

		for (String cell : new String[] { "A1", "A2", "A3", "A4" })
			show(sheet1, cell);
		show(sheet2, "A1");
		for (int i = 0; i < formulas.length; i++)
			show(sheet1, "C" + (i + 1));

		// a changed input changes what follows from it
		System.out.println();
		System.out.println("After Sheet1!A1 = 4 and Sheet2!A1 = 8:");
		// After A1 = 4 and Sheet2!A1 = 8, and with book.recalc() called before reading, C1 is 4 *
		// 2.5 + 1 = 11, C8 is 4 cubed = 64, C20 sums 4 + 2.5 = 6.5 and C25 is 8 / 4 = 2.
		enter(sheet1, "A1", "4");
		enter(sheet2, "A1", "8");
		book.recalc();
		// These six cells all depend on Sheet1!A1 or Sheet2!A1.
		for (String cell : new String[] { "C1", "C2", "C8", "C20", "C22", "C25" })
			show(sheet1, cell);
	}

	/**
	 * Gives the sheet a rectangle, a text box, a check box, a list box and a picture through the
	 * graphic object API; a drag over the sheet then draws another check box.
	 */
	static void drawings(Sheet sheet) throws Exception {
		R.SheetDrawing drawing = sheet.getDrawing();
		drawing.addAutoShape((short) 0, new R.ShapeAnchor()).m_cd.getGRObject().setPos(4, 1, 5.5, 4);
		GRObject box = drawing.addAutoShape((short) 3, new R.ShapeAnchor()).m_cd.getGRObject();
		box.setPos(6, 1, 8, 4);
		box.setText("A text box");
		// The cast needs the drawing's API to be a FormControlDrawingAPI, or it throws
		// ClassCastException.
		R.FormControlDrawingAPI controls = (R.FormControlDrawingAPI) drawing.getAPI();
		GRObject check = GRObject.getGRObject(controls.addFormControl(new R.FormControlType((short) 10), controls.createShapeAnchor(4, 5, 6, 6.5)));
		check.setText("Check box");
		check.setValue(1);
		GRObject list = GRObject.getGRObject(controls.addFormControl(new R.FormControlType((short) 11), controls.createShapeAnchor(6, 5, 8, 10)));
		for (String item : new String[] { "North", "South", "East", "West" })
			list.addItem(item);
		list.setSelection(2);
		// A 96 by 64 gradient is encoded as PNG in memory, and its bytes and byte count are handed
		// to the picture list.
		BufferedImage image = new BufferedImage(96, 64, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setPaint(new GradientPaint(0, 0, Color.ORANGE, 96, 64, Color.BLUE));
		g.fillRect(0, 0, 96, 64);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		new R.PictureList(sheet).SetPicture("Picture", png.toByteArray(), png.size(), false).m_cd.getGRObject().setPos(8.5, 1, 10, 5);
		controls.drawFormControl(new R.FormControlType((short) 10));
	}

	/**
	 * Gives the sheet a fruit list with an AutoFilter, a drop-down control listing the fruit that
	 * writes the number of the picked one to A3, a validation list on A6:A10 and a column chart of
	 * the boxes.
	 */
	static void controls(Sheet sheet) throws Exception {
		// Row 1 holds the headers; F2:F6 get i * 3, that is 3, 6, 9, 12 and 15, beside the five
		// fruit.
		String[] fruit = { "Fruit", "pear", "apple", "plum", "pear", "fig" };
		for (int i = 0; i < fruit.length; i++) {
			enter(sheet, "E" + (i + 1), fruit[i]);
			enter(sheet, "F" + (i + 1), i == 0 ? "Boxes" : String.valueOf(i * 3));
		}
		new Range(sheet, new CellRange(0, 4, 5, 5)).autoFilter();

		ShapeAnchor anchor = new ShapeAnchor();
		anchor.setRow1(1);
		anchor.setCol1(1);
		anchor.setRow2(2);
		anchor.setCol2(3);
		DropDown dropDown = (DropDown) sheet.getDrawing().addFormControl((short) 20, anchor);
		// The list takes E2:E6 and leaves out the header; "pear" appears in it twice.
		dropDown.setRange("$E$2:$E$6");
		dropDown.setCellLink("$A$3");

		DataValidation list = new DataValidation(sheet);
		list.setType(DataValidation.eUser);
		// The list rule is the comma-separated text, entered relative to row 0, column 0.
		list.setFormula1("pear,apple,plum", 0, 0);
		Region cells = new Region();
		cells.add(5, 0, 9, 0);
		list.setAreas(cells);
		sheet.addValidation(list);

		R.ChartObject.API chart = ((R.FormControlDrawingAPI) sheet.getDrawing().getAPI()).addChart(new R.ShapeCellPosition(1, 11, 7, 26));
		// Values, categories and series name all refer to Sheet2 by name, so they match the data
		// only on the sheet that main passes in.
		chart.setLinkRange("Sheet2!F2:F6", false);
		chart.setCategoryFormula("=Sheet2!E2:E6");
		chart.setSeriesName(0, "=Sheet2!F1");
		chart.setTitle("Boxes of fruit");
	}

	/**
	 * Shows the book in a window: the sheet view on the AWT adapter with its controller. The window
	 * keeps the controller's undoable edits and undoes and redoes them on Ctrl+Z and Ctrl+Y.
	 */
	static void view() {
		view(book);
	}

	/**
	 * Each call builds its own view, controller and undo history; the view and controller are
	 * given to each other before the adapter is initialised with both.
	 */
	static void view(Book book) {
		II.AwtAdapter adapter = new II.AwtAdapter();
		SheetView view = new SheetView(book, adapter);
		SheetController controller = new SheetController(view);
		view.setController(controller);
		adapter.init(view, controller);
		controller.addControllerListener(new R.ListenerAdapter() {
			public boolean hyperlinkClicked(String link, int type) {
				System.out.println("Hyperlink followed: " + link);
				return true;
			}
		});

		// done counts the applied edits, held in a one-element array so the anonymous classes can
		// change it; edits before index done are applied and those after it can be redone.
		List<M.UndoableEdit> edits = new ArrayList<>();
		int[] done = { 0 };
		controller.setUndoAdapter(new M.UndoAdapter() {
			public boolean wantsUndoableEdit() {
				return true;
			}

			public void fireUndoableEdit(M.UndoableEdit edit) {
				// A new edit first kills the redo tail: with three edits and two undone, done is
				// 1, edits 2 and 3 die, and the new edit lands at index 1 with done 2.
				while (edits.size() > done[0])
					edits.remove(edits.size() - 1).die();
				edits.add(edit);
				done[0]++;
			}

			public void clearUndoableEdits() {
				// Every edit is killed before the list empties and the count returns to 0.
				edits.forEach(M.UndoableEdit::die);
				edits.clear();
				done[0] = 0;
			}
		});

		JMenu edit = new JMenu("Edit");
		edit.add(new JMenuItem(new AbstractAction("Undo") {
			public void actionPerformed(ActionEvent e) {
				// Undo steps back first and undoes the edit at the new done; it does nothing at 0.
				if (done[0] > 0)
					edits.get(--done[0]).undo();
			}
		})).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK));
		edit.add(new JMenuItem(new AbstractAction("Redo") {
			public void actionPerformed(ActionEvent e) {
				// Redo reapplies the edit at done and then steps forward; it does nothing once
				// every edit is applied.
				if (done[0] < edits.size())
					edits.get(done[0]++).redo();
			}
		})).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Y, InputEvent.CTRL_DOWN_MASK));
		JMenu show = new JMenu("View");
		show.add(new JMenuItem(new AbstractAction("Freeze Panes") {
			public void actionPerformed(ActionEvent e) {
				view.autoFreezePanes();
			}
		}));
		show.add(new JMenuItem(new AbstractAction("Split") {
			public void actionPerformed(ActionEvent e) {
				// A failed split is shown by the view instead of leaving the Swing action as an
				// exception.
				try {
					view.autoSplit(true, true);
				} catch (Exception x) {
					view.showError(x);
				}
			}
		}));
		show.add(new JMenuItem(new AbstractAction("Picture of Selection") {
			public void actionPerformed(ActionEvent e) {
				// the selection painted into a 300 by 200 picture, made smaller until it fits
				R.PaneSelection s = view.getSelection();
				BufferedImage image = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
				O.DeviceContext dc = new O.DeviceContext(image.createGraphics(), view.getPalette());
				try {
					// The single-element arrays hold the selection's row and column counts: B2:D5
					// is rows 1 to 4 and columns 1 to 3, so 4 rows and 3 columns.
					view.draw(dc, 0, 0, 300, 200, s.getRow1(), s.getCol1(), new int[] { s.getRow2() - s.getRow1() + 1 },
							new int[] { s.getCol2() - s.getCol1() + 1 }, -1, -1, -1, -1, true, false, false, 100, false, false, true);
				} catch (Exception x) {
					view.showError(x);
				}
				// The context is disposed and the picture shown even when drawing failed, since
				// the catch does not return.
				dc.dispose();
				JOptionPane.showMessageDialog(null, new ImageIcon(image), "Picture", JOptionPane.PLAIN_MESSAGE);
				// showMessageDialog blocks until the dialog closes; focus then goes back to the
				// sheet.
				adapter.getNativeComponent().requestFocus();
			}
		}));
		show.add(new JMenuItem(new AbstractAction("New Window") {
			public void actionPerformed(ActionEvent e) {
				// The new book shares this book's group; the window gets a fresh undo history.
				view(new Book(book.getGroup(), false));
			}
		}));
		edit.add(new JMenuItem(new AbstractAction("Format Painter") {
			public void actionPerformed(ActionEvent e) {
				try {
					controller.startFormatPaint();
				} catch (com.mirafen.CellException error) {
					view.showError(error);
				}
			}
		}));
		JMenuBar menus = new JMenuBar();
		menus.add(edit);
		menus.add(show);

		// a status line tells what the controller's listeners hear
		JLabel status = new JLabel(" ");
		// Edits are passed on with accept unchanged, so this listener only reports.
		controller.addControllerListener(new R.ListenerAdapter() {
			public boolean startEdit(TextBuffer cell, boolean accept) {
				status.setText("Edit started: " + cell);
				return accept;
			}

			public boolean endEdit(TextBuffer cell, boolean accept) {
				status.setText("Edit ended: " + cell);
				return accept;
			}

			public void cancelEdit() {
				status.setText("Edit cancelled");
			}

			public boolean hyperlinkClicked(String link, int type) {
				status.setText("Hyperlink clicked: " + link);
				return false;
			}

			public void objectClicked(com.mirafen.GRObject object) {
				status.setText("Object clicked: " + object.getID());
			}
		});

		JFrame frame = new JFrame("Example - " + book.getName());
		// EXIT_ON_CLOSE ends the program when any window is closed, including one opened by New
		// Window.
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setJMenuBar(menus);
		// Without a constraint the container goes to the centre of the frame's default
		// BorderLayout, with the status line below it.
		frame.add(adapter.getContainer());
		frame.add(status, java.awt.BorderLayout.SOUTH);
		frame.setSize(900, 600);
		frame.setVisible(true);
		adapter.requestFocus();
	}
}
