package modules.MicroPepe;

import core.ApplicationController;

import pins.InOutPin;
import pins.InPin;
import pins.OutPin;
import pins.TristateOutPin;

/**
 * This class calculates the wait signals for both instruction and data memory.
 * This module should be the caching interface for those memories, being also
 * responsible for colision resolution for dual memory access (requiring Von
 * Neuman style). It also drives the memory read and write signals.
 */
public class PepeMemInterf {

	protected IValue d_acesso; // d_acesso
	protected IValue d_mem_ba; // d_mem_ba
	protected IValue d_mem_le; // d_mem_le
	protected IValue d_mem_escr;
	protected IValue d_mem_barr_end;
	protected IValue d_mem_saida;
	// -------- inputs from DE
	protected IValue i_mem_le; // i_mem_le
	protected IValue i_mem_barr_end; // i_mem_barr_end
	// ------- inputs from CP
	protected IValue i_acesso; // acesso_imem
	// outputs
	protected IValue i_mem_espera; // i_mem_espera
	protected IValue mem_entr; // mem_entr
	protected IValue d_mem_espera;
	// Real pins
	protected TristateOutPin pAddress; // Pin for saida_end
	protected TristateOutPin pSWA; // Byte add
	protected TristateOutPin pRead; // Read to memory
	protected TristateOutPin pWrite; // Write to memory
	protected InOutPin pData; // Pin for saida_de_dados
	// Synchronization pins
	protected InPin pBrq;
	protected InPin pWait;
	protected OutPin pBgrt;

	// states
	int v_i_mem_espera; // in DE
	int v_d_mem_espera; // in DE
	int v_mem_entr; // in DE
	int address;
	int i_address;
	int d_address;
	int byteAdd;
	int d_byteAdd;
	int data;
	int d_data;
	int d_le;
	boolean calculated;
	int state;
	protected static final int REST = 1;
	protected static final int READING = 2;
	protected static final int WRITING = 3;
	protected static final int FETCH = 4;
	protected static final int DMA_SEQUENCE = 5;
	protected boolean v_put_address;
	protected boolean v_activate_read;
	protected boolean v_deactivate_read;
	protected boolean v_activate_write;
	protected boolean v_deactivate_write;
	protected boolean v_activate_bus;
	protected boolean v_deactivate_bus;
	/**
	 * delay_Ta times address and byte-select, delay_Tr the read strobe, delay_Tw the write strobe,
	 * delay_Td the data pins and delay_Tgr the grant pin.
	 */
	public int delay_Ta = 4;
	public int delay_Tr = 3;
	public int delay_Tw = 3;
	public int delay_Td = 3;
	public int delay_Tgr = 3;
	public int delay_Tmd = 3;
	protected ApplicationController fsim;

	// ===========================================
	/**
	 * Create and reset this module
	 */
	public PepeMemInterf() {
		i_mem_espera = new I_MEM_ESPERA();
		mem_entr = new MEM_ENTR();
		d_mem_espera = new D_MEM_ESPERA();
		v_i_mem_espera = 0;
		reset();
	}

	// ================================
	/**
	 * Initialize this module, reset its private state (necessary for VD)
	 */
	public void reset() {
		v_d_mem_espera = 0;
		v_mem_entr = 0;
		byteAdd = 0;
		data = 0;
		calculated = false;
		state = REST;
		v_put_address = false;
		v_activate_read = false;
		v_deactivate_read = false;
		v_activate_write = false;
		v_deactivate_write = false;
		v_activate_bus = false;
		v_deactivate_bus = false;

	}

	// ======================================================================
	/**
	 * Method which informs this module which values it must gather and keep
	 * track of. Be aware that the other modules must already have ben
	 * instantiated
	 * 
	 * @param fsim
	 *            Associates the Simulator, in order to use is public method
	 * @param i_mem_le
	 *            Instruction read
	 * @param i_mem_barr_end
	 *            The module who controls the address bus
	 * @param i_acesso
	 *            The signal to access instruction memory
	 * @param d_acesso
	 *            The signal to access data memory
	 * @param d_mem_ba
	 *            The byte access signal of the data memory
	 * @param d_mem_le
	 *            The read signal
	 * @param d_mem_escr
	 *            The the write signal
	 * @param d_mem_barr_end
	 *            The module which controls the address bus
	 * @param d_mem_saida
	 *            The data module which controls the data bus
	 */
	public void setValues(ApplicationController fsim, IValue i_mem_le,
			IValue i_mem_barr_end, IValue i_acesso, IValue d_acesso,
			IValue d_mem_ba, IValue d_mem_le, IValue d_mem_escr,
			IValue d_mem_barr_end, IValue d_mem_saida,
			TristateOutPin pAddress, InOutPin pData, TristateOutPin pSWA,
			TristateOutPin pRead, TristateOutPin pWrite, InPin pWait,
			OutPin pBgrt, InPin pBrq) {
		this.fsim = fsim;
		this.i_mem_le = i_mem_le;
		this.i_mem_barr_end = i_mem_barr_end;
		this.i_acesso = i_acesso;
		this.d_acesso = d_acesso;
		this.d_mem_ba = d_mem_ba;
		this.d_mem_le = d_mem_le;
		this.d_mem_escr = d_mem_escr;
		this.d_mem_barr_end = d_mem_barr_end;
		this.d_mem_saida = d_mem_saida;
		this.pAddress = pAddress;
		this.pData = pData;
		this.pSWA = pSWA;
		this.pRead = pRead;
		this.pWrite = pWrite;
		this.pWait = pWait;
		this.pBgrt = pBgrt;
		this.pBrq = pBrq;
	}

	// =========================================================
	/**
	 * Returns a ILogic tristate output representing `i_mem_espera`
	 * 
	 * @return a IValue with value MEM_ESPERA
	 */
	public IValue getI_MEM_ESPERA() {
		return i_mem_espera;
	}

	protected class I_MEM_ESPERA implements IValue {
		// ==============================================
		public I_MEM_ESPERA() {
		}

		// -------------------
		@Override
		public int get() {
			if (!calculated)
				calculate();
			return v_i_mem_espera;
		}
	}

	// =========================================================
	/**
	 * Returns a ILogic tristate output representing `d_mem_espera`
	 * 
	 * @return a IValue with MEM_ESPERA
	 */
	public IValue getD_MEM_ESPERA() {
		return d_mem_espera;
	}

	protected class D_MEM_ESPERA implements IValue {
		// ==============================================
		public D_MEM_ESPERA() {
		}

		// -------------------
		@Override
		public int get() {
			if (!calculated)
				calculate();
			return v_d_mem_espera;
		}
	}

	// =========================================================
	/**
	 * Returns an IValue Tristate method that provides the winning memory
	 * read value `mem_entr`
	 * 
	 * @return a IValue with MEM_ENTR value
	 */
	public IValue getMEM_ENTR() {
		return mem_entr;
	}

	protected class MEM_ENTR implements IValue {
		// ==============================================
		public MEM_ENTR() {
		}

		// -------------------
		@Override
		public int get() {
			if (!calculated)
				calculate();
			return v_mem_entr;
		}
	}

	// =========================================================
	/**
	 * Used by the simulator to determine the output values for this block at
	 * this simulation moment. Normally used when simulating wires
	 */
	public void write() {
		if (!calculated) {
			calculate();
		}
	}

	// =========================================================
	/**
	 * Used by the simulator to commit any changes it s waiting for. Normally
	 * used by memories and states elements
	 */
	public void update() {
		if (v_put_address) {
			// TODO Atrasos
			pSWA.setPinValueAfterDelay(1 - byteAdd, delay_Ta);
			pAddress.setPinValueAfterDelay(address, delay_Ta);
			// The data pins switch to input with every new address; a write drives them again in
			// the second phase.
			pData.setModeInput(delay_Td);
			v_put_address = false;
		}
		if (v_deactivate_read) {
			// TODO Atrasos
			pRead.setPinValueAfterDelay(1, delay_Tr);
			v_deactivate_read = false;
		}
		if (v_deactivate_bus) {
			// Releasing the bus tristates address, byte-select, read and write, then sets the
			// grant pin to 1. Taking it back in DMA_SEQUENCE reverses this and drives the grant to
			// 0.
			pAddress.setModeTristateDelay(2);
			pSWA.setModeTristateDelay(2);
			pRead.setModeTristateDelay(2);
			pWrite.setModeTristateDelay(2);
			// TODO Atraso	
			pBgrt.setPinValueAfterDelay(1, delay_Tgr);
			v_deactivate_bus = false;
		}
		if (v_activate_bus) {
			pAddress.setModeActive();
			pSWA.setModeActive();
			pRead.setModeActive();
			pWrite.setModeActive();
			// TODO Atraso
			pBgrt.setPinValueAfterDelay(0, delay_Tgr);
			v_activate_bus = false;
		}
		
		// Makes the next cycle recalculate the outputs from fresh inputs.
		calculated = false;
	}

	/**
	 * Read and write strobes are asserted only in this second phase, after update() drove the
	 * address in the first phase. 0 asserts a strobe and 1 releases it.
	 */
	public void update_second_clk_fase() {
		// ----------- Obrigatoriamente deste lado faz-se RD e WR -----
		if (v_activate_read) {
			// TODO Atrasos
			pRead.setPinValueAfterDelay(0, delay_Tr);
			v_activate_read = false;
		}
		if (v_activate_write) {
			// TODO atrasos
			pWrite.setPinValueAfterDelay(0, delay_Tw);
			// Only the low 16 bits reach the data bus, e.g. 0x12345 is driven as 0x2345.
			pData.setPinValueAfterDelay(data & 0xFFFF, delay_Td);			
			v_activate_write = false;
		}
		if (v_deactivate_write) {
			pWrite.setPinValueAfterDelay(1, delay_Tw);
			v_deactivate_write = false;
		}
	}

	// ==========================================================
	protected void calculate() {
		// Set before reading the inputs so that a get() reached again through them returns the
		// current values instead of calculating again.
		calculated = true;
		// If interface interface waits for input grab it
		if (v_d_mem_espera == 0) {
			v_d_mem_espera = d_acesso.get();
			if (v_d_mem_espera != 0) {
				d_byteAdd = d_mem_ba.get();
				d_address = d_mem_barr_end.get();
				d_le = d_mem_le.get(); // getReadOrWrite (read or write)
				// d_mem_le at 0 means a write; write data is captured only then.
				if (d_le == 0)
					d_data = d_mem_saida.get();
			}
		}
		if (v_i_mem_espera == 0) {
			v_i_mem_espera = i_acesso.get();
			if (v_i_mem_espera != 0) {
				i_address = i_mem_barr_end.get();
			}
		}
		// In REST a pending data access wins over an instruction fetch, and the bus goes to DMA
		// only when neither is pending. Requests arriving during DMA stay pending until the bus is
		// taken back.
		switch (state) {
		case DMA_SEQUENCE:
			if (pBrq.getPinValue() == 0) {
				state = REST;
				v_activate_bus = true;
			}
			break;
		case REST:
			if (v_d_mem_espera != 0) {
				byteAdd = d_byteAdd;
				address = d_address;
				v_put_address = true;
				if (d_le != 0) {
					state = READING;
					v_activate_read = true;
				} else {
					state = WRITING;
					data = d_data;
					v_activate_write = true;
				}
				break;
			}
			if (v_i_mem_espera != 0) {
				// Instruction fetches are always word accesses.
				byteAdd = 0;
				address = i_address;
				v_put_address = true;
				v_activate_read = true;
				state = FETCH;
				break;
			}
			if (pBrq.getPinValue() != 0) {
				state = DMA_SEQUENCE;
				v_deactivate_bus = true;
			}
			break;
		case READING:
			// pWait at 0 ends the access. Until then the espera outputs stay nonzero and hold the
			// requesting stage.
			if (pWait.getPinValue() == 0) { // Finished
				if (pData.isOutput()) {
					System.err.println("Oops!!");
				}
				v_mem_entr = pData.getPinValue();
				// The request capture above already ran in this call, so the next request is taken
				// on the following cycle at the earliest.
				v_d_mem_espera = 0; // Simulate bubble
				v_deactivate_read = true;
				state = REST;
			}
			break;
		case WRITING:
			if (pWait.getPinValue() == 0) { // Finished
				v_d_mem_espera = 0; // Simulate bubble
				v_deactivate_write = true;
				state = REST;
			}
			break;
		case FETCH:
			if (pWait.getPinValue() == 0) { // Finished
				if (pData.isOutput()) {
					System.err.println("Oops!!");
				}
				v_mem_entr = pData.getPinValue();
				v_i_mem_espera = 0; // Simulate bubble
				v_deactivate_read = true;
				state = REST;
			}
			break;
		}
		calculated = true;
	}

}
