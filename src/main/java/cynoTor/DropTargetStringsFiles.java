package cynoTor;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.swing.filechooser.FileFilter;

/**
 * <code>DropTargetStringsFiles</code> implements drop possibilities for
 * texts and files.
 */
public abstract class DropTargetStringsFiles extends DropTarget {

	//---Variables-----------------------------------------------------------------------

	private FileFilter fileFilter;
	// Will be filled in the 'dragEnter'-method.
	private File fileDropped;
	private String stringDropped;
	private boolean dragAccepted;

	/**
	 * Creates a 'DropTargetStringsFiles' object with a filefilter used to select
	 * the files that may be dropped.
	 *
	 * @param f filter for selecting the allowed file(s) that may be dropped
	 *  on this target
	 */
	public DropTargetStringsFiles(FileFilter f) {
		super();
		fileFilter = f;
		stringDropped = null;
	}

	/**
	 * Creates a 'DropTargetStringsFiles' object without filter for selecting the
	 * allowed file(s) that may be dropped on this target (If you want to have
	 * such a filter you need to specify it through {@link #DropTargetStringsFiles(FileFilter)}.
	 */
	public DropTargetStringsFiles() {
		this(null);
	}


	//---DropTargetListener interface-----------------------------------------------------------

	public synchronized void dragEnter(DropTargetDragEvent e) {
		// Determine the position of the drop.
		Point p = e.getLocation();
		// Judge if the object being dragged is acceptable to drop.
		Transferable t = e.getTransferable();
		try {
			// Look if the available drop-items are strings.
			if (t.isDataFlavorSupported(DataFlavor.stringFlavor)) {
				Object obj = t.getTransferData(DataFlavor.stringFlavor);
				if ((obj != null) && (obj instanceof String)) {
					stringDropped = (String) obj;
					if (isDragAcceptable(stringDropped, p)) {
						e.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);
						dragAccepted = true;
						return;
					}
				}
			} else
			// Look if the available drop-items are files.
			if (t.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
				Object obj = t.getTransferData(DataFlavor.javaFileListFlavor);
				if ((obj != null) && (obj instanceof List<?>)) {
					List<?> guiList = (List<?>) obj;
					if (!guiList.isEmpty()) {
						Object fileObj = guiList.get(0);
						if (fileObj instanceof File) {
							fileDropped = (File) fileObj;
							// Finally check the filefilter:
							if ((fileDropped != null) && fileDropped.isFile() &&
									((fileFilter == null) || (fileFilter.accept(fileDropped)))) {
								// Finally check the position where the drag takes place.
								if (isDragAcceptable(fileDropped, p)) {
									e.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);
									dragAccepted = true;
									return;
								}
							}
						}
					}
				}
			}
		} catch (UnsupportedFlavorException | IOException ex) {
			// No special actions are needed.
		}
		// Reject the drag.
		e.rejectDrag();
		dragAccepted = false;
	}

	public synchronized void dragOver(DropTargetDragEvent e) {
		if (dragAccepted) {
			e.acceptDrag(DnDConstants.ACTION_COPY);
		} else {
			e.rejectDrag();
		}
	}

	public synchronized void drop(DropTargetDropEvent e) {
		if (dragAccepted) {
			Transferable t = e.getTransferable();
			// Determine the position of the drop.
			Point p = e.getLocation();
			// Is drop a string?
			if (t.isDataFlavorSupported(DataFlavor.stringFlavor)) {
				processString(stringDropped, p);
			} else
			// Is drop a file?
			if (t.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
				processFile(fileDropped, p);
			}
		}
	}


	//---Note methods---------------------------------------------------------------------

	/**
	 * Processes the string on the designated position. This method is related with
	 * its 'isDragAcceptable'-variante.
	 * @param str the {@link String} that will be processed
	 * @param p the position on which the drop should occur ({@link Point})
	 */
	protected synchronized void processString(String str, Point p) {
		// Implement your action here.
	}

	/**
	 * Processes the file on the designated position. This method is related with
	 * its 'isDragAcceptable'-variante. Use the 'isDragAcceptable'-methode to check
	 * if the file-format is okay.
	 * @param f the {@link File} that will be processed
	 * @param p the position on which the drop should occur ({@link Point})
	 */
	protected synchronized void processFile(File f, Point p) {
		// Implement your action here.
	}


	//---Note methods---------------------------------------------------------------------

	/**
	 * Tests if this string can/may be merged into the existing model. For example, for reasons of limited space, it may happen that not more than a maximum number of
	 * characters in a document (text-box etc.). You can define these situations here.
	 * @param str the {@link String} that will be tested
	 * @param p the position on which the drop should occur ({@link Point})
	 * @return a boolean value that indicates if the drop will be accepted
	 */
	protected synchronized boolean isDragAcceptable(String str, Point p) {
		// Implement your test first.
		return false;
	}

	/**
	 * Tests if this file can/may be merged into the existing model.
	 * @param f the {@link File} that will be tested
	 * @param p the position on which the drop should occur ({@link Point})
	 * @return a boolean value that indicates if the drop will be accepted
	 */
	protected synchronized boolean isDragAcceptable(File f, Point p) {
		// Implement your test first.
		return false;
	}
}
