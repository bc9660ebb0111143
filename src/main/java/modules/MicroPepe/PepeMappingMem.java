package modules.MicroPepe;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

/**
 * This class contains the current mapping memory contents.
 * It has various convenient methods such as set a new mapping
 * specifying all the microinstructions by name. There is an
 * option to associate a comment to the microinstruction.
 * One can also load a full microprogram onto mem.
 * There are methods to store the full microprogram contents into
 * a file.
 */
public class PepeMappingMem {
	public int[][] vector;
	protected String[][] comment;
	int lastAddress = 255;
	final int dataBits = 8;
	final int maxSize = 255;
	PepeMicroCode mcode;
	protected IConfiguration config; //TODO: criar mappings específicos
	

	/**
	 * Create and reset this module
	 */
	public PepeMappingMem() {
		reset();
	}

	/**
	 * Gather the configuration that this module will use
	 * 
	 * @param config
	 *            configuration that selects the pipeline type
	 */
	public void setValues(IConfiguration config) {
		this.config = config;
	}
	
	/**
	 * Resets the microcode memory
	 */
	public void reset() {
		// One table per pipeline type, so config.pipeType() must give 0 or 1 and setValues must
		// run before any accessor.
		vector = new int[2][lastAddress+1];
		comment = new String[2][lastAddress+1];
	}

	/**
	 * Returns the number of addresses in this memory
	 * 
	 * @return the memory size
	 */
	public int getSize() {
		return lastAddress + 1;
	}

	public int getValueAt(int address) {
		if (address > lastAddress) return 0;
		return vector[config.pipeType()][address];
	}
	
	public String getStringAt(int address) {
		// mcode is only set by load, so names and comments read as "NOTFOUND" before a load.
		if (address > lastAddress || mcode == null) return ("NOTFOUND");
		return mcode.getNamefor(vector[config.pipeType()][address]);
	}

	public String getCommentFor(int address) {
		if (address > lastAddress || mcode == null) return ("NOTFOUND");
		return comment[config.pipeType()][address];
	}

	public void setValueAt(int address, int value) {
		// Entries are 8-bit; larger values are ignored.
		if (address > lastAddress || value > 255)
			return;
		vector[config.pipeType()][address] = value;
	}

	public void setStringAt(int address, String value) {
		if (address > lastAddress || value == null || mcode == null)
			return;
		vector[config.pipeType()][address] = mcode.getAdd4Field(value);
	}

	public void setCommentAt(int address, String value) {
		if (address > lastAddress || value == null)
			return;
		comment[config.pipeType()][address] = value;
	}

	// ===================================
	/**
	 * Loads the mapping contents, one microinstruction name per line,
	 * optionally followed by a comment
	 * 
	 * @param br
	 *            reader to load the contents from
	 * @throws Exception
	 *             when input errors occur
	 */
	public void load(PepeMicroCode mcode, BufferedReader br) throws Exception {
		int address;
		this.mcode = mcode;
		String aux;
		// Comment lines starting with ';' still consume an address, leaving that entry unchanged.
		// Loading stops after 256 lines or when the reader has no more ready input.
		for (address = 0; address <= lastAddress && br.ready(); address++) {
			aux = br.readLine();
			if (aux.trim().startsWith(";")) continue;
			int idxspace = aux.indexOf(' ');
			int idxtab = aux.indexOf('\t');
			if (idxspace != -1 || idxtab != -1) {
				// Splits at whichever of space or tab comes first. The stored comment keeps that
				// separator, and save adds another space before it.
				if ( idxspace >= 0 && (idxtab == -1 || idxspace < idxtab))
					idxtab = idxspace;
				comment[config.pipeType()][address] = aux.substring(idxtab);
				aux = aux.substring(0,idxtab);
			}
			// Writes only the table of the current pipeline type.
			vector[config.pipeType()][address] = mcode.getAdd4Field(aux);
		}
	}
	/**
	 * Will save the mem contents to a file
	 * 
	 * @param f
	 *            file handle to the output file
	 */
	public void save(File f) throws Exception {
		PrintWriter out = new PrintWriter(new FileOutputStream(f));
		int address;
		for (address = 0; address <= lastAddress; address++) {
			out.print(mcode.getNamefor(vector[config.pipeType()][address]));
			if (comment[config.pipeType()][address] != null) {
				out.println(" " + comment[config.pipeType()][address]);
			} else
				out.println();
		}
		out.close();
	}
}
