/*
 * Holds a 256-entry table of 8-bit values that can be read and written by address, loaded from
 * text with one hexadecimal value per line, and saved back in the same form.
 */
package modules.MicroPepe;

import core.AbstractGui;
import core.Globals;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

public class mappingMem {
	
	public int[] vector;
	int lastAddress = 0xFF; 
	final int dataBits = 8;
	/**
	 * With dataBits of 8 this is 255, the largest value setValueAt accepts.
	 */
	final int maxSize = (0x1<<dataBits) - 1;
	
	public mappingMem() {
		vector = new int[lastAddress+1];
	}

	public int getAddressBits() {
		
		return Globals.log2ceil( lastAddress );
		 
	}
	
	public void setAddressBits(int nbits) {
		
	}
	public int getValueAt(int address) {
		
		// Reads above 0xFF return 0 instead of indexing the array.
		if (address > lastAddress) return 0;
		return vector[address];
	}
	
	public void setValueAt(int address, int value) {
		// Writes with an address above 0xFF or a value above 255 are silently ignored.
		if ((address > lastAddress) || (value > maxSize)) {
			return;
		}
		
		vector[address] = value;
		
	}
	
	public int getLastAddress() {
		return lastAddress;
	}

	public void load(BufferedReader br) throws Exception {
		// Stops after 256 lines or as soon as the reader reports no more input, so a short file
		// leaves the remaining entries unchanged; a non-hex line makes parseInt throw.
		for (int address=0; address<=lastAddress && br.ready(); address++) {
			String aux = br.readLine();
			vector[address] = Integer.parseInt(aux, 16);
		}		
	}

	public void save(File f) throws Exception {
		PrintWriter out = new PrintWriter(new FileOutputStream(f));
		
		for (int address=0; address<=lastAddress; address++) {
			out.println(AbstractGui.toHexString(vector[address]));
		}
		
		out.close();
		
	}
}
