package modules.MicroPepe;

import pins.InPin;

/**
 * Class which controls the exceptions of PEPE. It is very flexible as it uses
 * the message passing between central modules.
 */
public class PepeExceptions {
	// =
	// constants=============================================================
	public static final int INT0 = 0;
	public static final int INT1 = 1;
	public static final int INT2 = 2;
	public static final int INT3 = 3;
	public static final int EXCESSO = 4;
	public static final int DIV0 = 5;
	public static final int COD_INV = 6;
	public static final int D_DESALINHADO = 7;
	public static final int I_DESALINHADO = 8;
	public static final int D_FALTA_PAG = 9;
	public static final int I_FALTA_PAG = 10;
	public static final int D_PROT = 11;
	public static final int I_PROT = 12;
	public static final int SO_LEITURA = 13;
	public static final int SISTEMA = 14;
	public static final int D_FALHA = 15;
	public static final int I_FALHA = 16;
	public static final int D_TLB_FALHA = 17;
	public static final int I_TLB_FALHA = 18;
	
	public static final int EXC_APOS = 1;
	public static final int EXC_IMED = 2;
	public static final int EXC_ENCAD = 3;
	
	
	/**
	 * Each row is a group and each column is a bit in exceptions[row]. A lower column wins because
	 * calc_exception scans from bit 0. Group 0 is checked first, group 1 (INT0-INT3) only when
	 * interrupts are enabled in RE, and group 2 last.
	 */
	protected static final int[][] priorities = {
		{EXCESSO, DIV0, COD_INV, 
		D_DESALINHADO, D_FALTA_PAG, D_PROT,
		SO_LEITURA, SISTEMA, D_FALHA, D_TLB_FALHA},
		{INT0, INT1, INT2, INT3},
		{I_DESALINHADO, I_FALTA_PAG, I_PROT, I_FALHA, I_TLB_FALHA}
	};
	
	/**
	 * Indexed by exception number, so it must keep 19 entries in the order of the constants above.
	 */
	public static final int[] excType = {
		EXC_APOS, EXC_APOS, EXC_APOS, EXC_APOS, EXC_IMED, EXC_IMED, EXC_IMED,
		EXC_IMED, EXC_ENCAD, EXC_IMED, EXC_ENCAD, EXC_IMED, EXC_ENCAD,
		EXC_IMED, EXC_IMED, EXC_IMED, EXC_ENCAD, EXC_IMED, EXC_ENCAD
	};
	
	// =
	// states================================================================
	protected int[] exceptions; // Three exceptions groups with latch
	protected Latch[] latches;
	protected InPin[] interrupts; //Interrupt lines
	
	protected IValue ue_exc_num = new UE_EXC_NUM();
	protected IValue ue_exc = new UE_EXC();
	protected IValue ue_exc_b = new UE_EXC_B();
	
	protected IValue saida_re; // in RE
	protected IValue int_ok; // in U1
	protected IValues control; // in U1
	protected IConfiguration config;
	
	protected int exception;
	protected boolean excepdone;
	protected boolean calculated;
	

	// ==============================
	/**
	 * Create and reset this block
	 */
	public PepeExceptions() {
		reset();
	}

	// ===============================
	/**
	 * Reset this block
	 */
	public void reset() {
		// Only indices 0 to 2 are used, one per priority group; latches are indexed by exception
		// number.
		exceptions = new int[16];
		latches = new Latch[32];
		exception = 0;
		calculated = false;
	}

	// =========================================================
	/**
	 * Defines the values that this object reads
	 * 
	 * @param saida_re
	 *            where to read from this register contents
	 * @param int_ok
	 *            value to send to exception UE_EXC
	 * @param control
	 *            where to read from this control module contents
	 * @param int0:
	 *            to check level interrup0
	 * @param int1:
	 *            to check level interrup1
	 * @param int2:
	 *            to check level interrup2
	 * @param int3:
	 *            to check level interrup3
	 */
	public void setValues(IValue saida_re, IValue int_ok,
			IValues control, IConfiguration config, InPin int0, InPin int1, InPin int2, InPin int3) {
		this.saida_re = saida_re;
		this.int_ok = int_ok;
		this.control = control;
		this.config = config;
		interrupts = new InPin[4];
		interrupts[0] = int0;
		interrupts[1] = int1;
		interrupts[2] = int2;
		interrupts[3] = int3;
	}

	// =========================================================
	/**
	 * Returns the exception value for the output of the ORING components
	 * (exceptions podem ser LATCHada a qualquer altura) Should be IActiveLow
	 * because the exception group logical value is 0
	 * 
	 * @param exception
	 *            which exception line to latch
	 */
	public ILatch get(int exception) {
		// Numbers missing from priorities get no latch and return null; numbers of 32 or more fall
		// outside the array.
		if (latches[exception] == null)
			for (int i = 0; i < priorities.length; i++)
				for (int j = 0; j < priorities[i].length; j++)
					if (priorities[i][j] == exception)
						return (latches[exception] = new Latch(i, j));
		return latches[exception];
	}

	// =========================================================
	/**
	 * Returns the number of the current exception
	 * 
	 * @return the number of the exception
	 */
	public IValue getUE_EXC_NUM() {
		return ue_exc_num;
	}

	// =========================================================
	/**
	 * Returns 1 after the execution of the end of exception instruction.
	 * Serves to tell the Control component that an immediate exception
	 * happened. Should be IActiveHigh
	 * 
	 * @return 1 if have sucessfully branched with an interrupt
	 */
	public IValue getUE_EXC() {
		return ue_exc;
	}

	// =========================================================
	/**
	 * Indicates that the Control unit started a pipeline flush to change the PC
	 * value
	 * 
	 * @return 1 if there was a pipeline flush, and 0 otherwise.
	 */
	public IValue getUE_EXC_B() {
		return ue_exc_b;
	}

	// =========================================================
	public class UE_EXC_NUM implements IValue {
		// --------------
		@Override
		public int get() {
			if (!calculated) write();
			// No pending exception (-1) is reported as 0, the same number as INT0.
			return exception < 0 ? 0 : exception;
		}
	}

	// =========================================================
	public class UE_EXC implements IValue {
		// --------------
		@Override
		public int get() {
			if (!calculated) write();
			if (exception < 0) return 0;
			switch (excType[exception]) {
			case EXC_IMED:
				return 1;
			case EXC_APOS:
				return int_ok.get();
			default: return 0; // TODO verificar?? muito provável que seja o correspondente a calc_exception
			}
		}
	}
	// =========================================================
	public class UE_EXC_B implements IValue {
		@Override
		public int get() {
			if (!calculated) write();
			if (exception < 0) return 0;
			// Raised only with a pipeline configured and only for EXC_ENCAD exceptions.
			return config.pipeline() ? (excType[exception] == EXC_ENCAD ? 1 : 0) : 0 ;
		}
	}
	// =========================================================
	public class Latch implements ILatch, IValue {
		// -----------
		// states:
		int priority;
		int bit_exception;

		public Latch (int priority, int n_exception) {
			this.priority = priority;
			// The mask bit is the column of this exception in its priority row.
			bit_exception = 1 << n_exception;
		}
		@Override
		public void set() {
			exceptions[priority] |= bit_exception;
		}

		@Override
		public void reset() {
			exceptions[priority] &= (~bit_exception);
		}

		@Override
		public int get() {
			return (exceptions[priority] & bit_exception) != 0 ? 1 : 0;
		}
	}

	// saida de RE
	protected static int[][] intlevels = {PepeRegisterBank.RCN_NSI0,
			PepeRegisterBank.RCN_NSI1, PepeRegisterBank.RCN_NSI2,
			PepeRegisterBank.RCN_NSI3};

	protected boolean isLevel(int intNumber) {
		return (config.getCfReg(intlevels[intNumber]) & 0x2) != 0;
	}

	protected boolean isActive(int intNumber) {
		int value = 0;
		value = interrupts[intNumber].getPinValue();
		// Bit 0 of the configuration register gives the inactive level. With bit 0 at 0 a pin at 1
		// is active; with bit 0 at 1 a pin at 0 is active.
		return value != (config.getCfReg(intlevels[intNumber]) & 1);
	}

	protected int calc_exception () {
		int re;
		if (exceptions[0] != 0) { //FORA INT
			for (int i = 0; i < priorities[0].length; i++) {
				if ((exceptions[0] & (1 << i)) != 0) {
					return priorities[0][i];
				}
			}
		}
		if (((re = saida_re.get()) & 0x100) != 0) { // INTREN = Interrupt enabled???
			for (int i = 0; i < 4; i++) { // Each interrupt test
				// Only level-triggered lines are refreshed from the pins here; bits of other lines
				// stay as their latches left them.
				if (isLevel(i)) {
					if (isActive(i)) { // Set interrupt
						exceptions[1] |= (1 << i);
					} else {  //Reset interrupt
						exceptions[1] &= (~(1 << i));
					}
				}
			}
			// Drop the bits below 9 (including INTREN) so the interrupt enable bits line up with the pending interrupts
			re = exceptions[1] & (re >> 9);
			if (re != 0) {
				for (int i = 0; i < 4; i++) {
					if ((re & (1 << i)) != 0) {
						return priorities[1][i];
					}
				}
			}
		}
		if (exceptions[2] != 0) {
			for (int i = 0; i < priorities[2].length; i++) {
				if ((exceptions[2] & (1 << i)) != 0) {
					return priorities[2][i];
				}
			}
		}
		// Means nothing is pending; the value getters check for -1 before indexing excType.
		return -1; // e se não existir nenhuma????
	}
	
	public void write() {
		if (calculated) {
			return;
		}
		calculated = true;
		// A latched exception is kept while its latch stays set, so a higher-priority one raised
		// meanwhile waits until that latch is cleared. Both -1 and an exception with no latch are
		// recomputed every cycle.
		if ( exception == -1 || latches[exception] == null || latches[exception].get() == 0) {
			exception = calc_exception();
		}
		excepdone = control.get(PepeMicroCode.EXC_FEITA) != 0;
	}
	
	/**
	 * Clears the latch of the current exception only when write() read EXC_FEITA this cycle.
	 * Resetting calculated also forces the next get() to recompute.
	 */
	public void update() {
		calculated = false;
		if (excepdone && exception >=0 && latches[exception] != null) latches[exception].reset();
	}

}
