package modules.MicroPepe;

/**
 * Register bank of the micro-programmed PEPE-16: the 16 registers (R0..R10, RL, SP, RE, BTE, TEMP) and the
 * auxiliary registers (RCN, RCCD, RCCI, RCMV, RTP, RPID), read on the buses A and B and written from the
 * bus C as the microinstruction commands. It is also the configuration of the micro-architecture: the
 * pipeline mode and the bit-fields of the auxiliary registers.
 */
public class PepeRegisterBank implements IConfiguration, IRegister, IValues
{
	// Bit-fields of the auxiliary registers read by getCfReg: {register, first bit, number of bits}
	public static final int[] RCN_NSI0 = {0, 0, 2}, RCN_NSI1 = {0, 2, 2}, RCN_NSI2 = {0, 4, 2}, RCN_NSI3 = {0, 6, 2};
	public static final int[] RCCD_CDL = {1, 0, 1}, RCCD_TBCD = {1, 1, 2}, RCCD_TCD = {1, 3, 2},
		RCCD_ACD = {1, 5, 2}, RCCD_PSCD = {1, 7, 2}, RCCD_PECD = {1, 9, 1};
	public static final int[] RCCI_CIL = {2, 0, 1}, RCCI_TBCI = {2, 1, 2}, RCCI_TCI = {2, 3, 2},
		RCCI_ACI = {2, 5, 2}, RCCI_PSCI = {2, 7, 2};
	public static final int[] RCMV_MVL = {3, 0, 1}, RCMV_DTLB = {3, 1, 2};
	public static final int[] RTP = {4, 0, 16}, RPID = {5, 0, 16};

	protected static final int RE = 13;
	// RE bits changed by each value of the SEL_RE field (ZNCV, ZN, Z, ZNC, C); NPIEDE clears NP, DE and IE
	protected static final int[] RE_MASKS = {0, 0xF, 0x3, 0x1, 0x7, 0x4};
	protected static final int NP_DE_IE = 0x6100;

	protected int[] registers, auxiliary;
	protected IValues control;
	protected IValue ri, barr_c, flags, d_espera;
	protected boolean pipelined, savedPipelined;

	protected boolean writeC, auxC;
	protected int indexC, valueC, valueRE;

	protected IValue barr_a = () -> read(index(PepeMicroCode.SEL_A, PepeMicroCode.REG_A), PepeMicroCode.PA_A);
	protected IValue barr_b = () -> registers[ri.get() & 0xF];
	protected IValue constant = this::constant;
	protected IValue ind_c = () -> index(PepeMicroCode.SEL_C, PepeMicroCode.REG_C);

	/**
	 * @param registers the 16 registers
	 * @param auxiliary the auxiliary registers
	 */
	public PepeRegisterBank(int[] registers, int[] auxiliary)
	{
		this.registers = registers;
		this.auxiliary = auxiliary;
	}

	/**
	 * @param control the microinstruction fields
	 * @param ri the instruction register
	 * @param barr_c the bus C, written into the register C
	 * @param flags the flags computed by the ALU
	 * @param d_espera data wait: nothing is written while it is active
	 */
	public void setValues(IValues control, IValue ri, IValue barr_c, IValue flags, IValue d_espera)
	{
		this.control = control;
		this.ri = ri;
		this.barr_c = barr_c;
		this.flags = flags;
		this.d_espera = d_espera;
	}

	@Override
	public int getCfReg(int[] field)
	{
		return (getAux(field[0]) >> field[1]) & ((1 << field[2]) - 1);
	}

	@Override
	public boolean pipeline()
	{
		return pipelined;
	}

	@Override
	public int pipeType()
	{
		return pipelined ? 1 : 0;
	}

	@Override
	public void setPipeline()
	{
		pipelined = true;
	}

	@Override
	public void resetPipeline()
	{
		pipelined = false;
	}

	@Override
	public void saveConfig()
	{
		savedPipelined = pipelined;
	}

	@Override
	public void reloadConfig()
	{
		pipelined = savedPipelined;
	}

	@Override
	public int get(int reg)
	{
		return registers[reg];
	}

	public int getAux(int index)
	{
		return index < auxiliary.length ? auxiliary[index] : 0;
	}

	public IValue getBARR_A()
	{
		return barr_a;
	}

	public IValue getBARR_B()
	{
		return barr_b;
	}

	public IValue getCONST()
	{
		return constant;
	}

	public IValue getIND_C_BO()
	{
		return ind_c;
	}

	// register index selected by a SEL_A/SEL_C field: a field of RI or the REG_A/REG_C field
	protected int index(int sel, int reg)
	{
		int shift = control.get(sel);
		return shift < 3 ? (ri.get() >> (shift << 2)) & 0xF : control.get(reg);
	}

	// register or, when the P/A field selects it, auxiliary register
	protected int read(int index, int pa)
	{
		return control.get(pa) == 1 ? getAux(index) : registers[index];
	}

	// constant extended from RI as the SEL_CONST field selects
	protected int constant()
	{
		int ri = this.ri.get();
		switch (control.get(PepeMicroCode.SEL_CONST))
		{
			case 0: return ri & 0xF;
			case 1: return (ri << 28 >> 28) & 0xFFFF;
			case 2: return ri & 0xFF;
			case 3: return (ri << 24 >> 24) & 0xFFFF;
			case 4: return (ri << 20 >> 20) & 0xFFFF;
			case 5: return 1;
			case 6: return 2;
			default: return 4;
		}
	}

	@Override
	public void write()
	{
		valueRE = registers[RE];
		writeC = false;
		if (d_espera.get() != 0)
			return;
		if (control.get(PepeMicroCode.ESCR_C) == 1)
		{
			writeC = true;
			auxC = control.get(PepeMicroCode.PA_C) == 1;
			indexC = ind_c.get();
			valueC = barr_c.get() & 0xFFFF;
			if (!auxC && indexC == RE)
				valueRE = valueC;
		}
		int sel = control.get(PepeMicroCode.SEL_RE);
		if (sel > 0 && sel < RE_MASKS.length)
			valueRE = valueRE & ~RE_MASKS[sel] | flags.get() & RE_MASKS[sel];
		else if (sel == 6)
			valueRE &= ~NP_DE_IE;
		else if (sel == 7)
			valueRE = 0;
	}

	@Override
	public void update()
	{
		if (writeC)
		{
			if (!auxC)
				registers[indexC] = valueC;
			else if (indexC < auxiliary.length)
				auxiliary[indexC] = valueC;
		}
		registers[RE] = valueRE;
	}
}
