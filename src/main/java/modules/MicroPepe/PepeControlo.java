/*
 * Models the control unit of a microprogrammed processor simulator: it holds the micro-program
 * counter, reads fields of the current microinstruction through get, and chooses the next
 * micro-address each clock. A cycle has two phases: write computes the next address into mpc_in
 * and the next pipeline state, and update latches them into mpc and state. The inner IValue
 * classes expose derived control signals, computed on demand from the inputs wired by setValues.
 * Microcode, mapping ROM and label memory are loaded and saved once per configuration
 * (non-pipelined, then pipelined), switching config around each file and restoring it afterwards.
 */
package modules.MicroPepe;

import core.AbstractGui;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;

public class PepeControlo implements IRegister, IValues, ILabelMem
{

	/**
	 * Microcode labels resolved by getAdd4Field in mux_sel: EXC1 on an exception, NOP or BSC1 when
	 * a mapped instruction is not accepted.
	 */
	protected static final String NOP = "m_NOP";
	protected static final String EXC1 = "m_EX1";
	protected static final String BSC1 = "m_BSC1";

	protected static final int wROP = 1;
	protected static final int wRSA = 2;
	protected static final int wCLEAN = 3;

	public PepeMicroCode mcode;
	public PepeMappingMem mmem;

	/**
	 * Indexed by config.pipeType() and then address; init sizes it to two configurations of four
	 * entries each.
	 */
	public int[][] labelmem;
	public String[][] labelcomment;
	public boolean isONClockBreak;

	protected IValue salta_pc, exc, i_ok_m, saida_re, entr_re, ir, reset,
			d_espera;
	protected IValue pc_rmi, pc_rsa, pc_ri, mpc_, map, validInstr, salta_v;
	protected IValue limparsa, limparop, espera;
	protected IConfiguration config;

	protected int[][][] pipeRegs;

	protected int mpc = 0;
	protected int mpc_in = 0;
	/**
	 * Pipeline stall phase, cycling 0, 1, 2; _state is the next value computed by write and
	 * latched by update.
	 */
	protected int state;
	protected int _state;
	/**
	 * Makes write run only once per cycle until update clears it.
	 */
	protected boolean calculated = false;
	
	protected int currPipeReg;
	protected int nextPipeReg;

	/**
	 * Only the derived signals are built here; setValues must run before write or any signal's
	 * get, since they read the wired inputs.
	 */
	public PepeControlo()
	{
		mcode = new PepeMicroCode();
		mmem = new PepeMappingMem();

		pc_rmi = new PC_RMI();
		limparsa = new LIMPARSA();
		limparop = new LIMPAROP();
		espera = new ESPERA();
		mpc_ = new MPC();
		map = new MAP();
		validInstr = new VALIDINSTR();
		salta_v = new SALTA();

		init();
	}

	/**
	 * Besides re-initialising the control state, clears the microcode and mapping memory through
	 * their own reset.
	 */
	public void reset()
	{
		init();
		mcode.reset();
		mmem.reset();
	}

	protected void init()
	{
		mpc_in = 0;
		mpc = 0;
		labelmem = new int[ 2 ][ 4 ];
		labelcomment = new String[ 2 ][ 4 ];
		pipeRegs = new int[ 2 ][ PepeMicroCode.getNFamilies() ][ 32 ];
		
		currPipeReg = 0;
		nextPipeReg = 1;
		isONClockBreak = false;
		_state = state = 0;
	}

	public void setValues( IValue salta_pc, IValue exc, IValue i_ok_m,
			IValue saida_re, IValue entr_re, IValue ir, IValue d_espera,
			IValue pc_rsa, IValue pc_ri, IValue reset,
			IConfiguration config )
	{
		this.salta_pc = salta_pc;
		this.exc = exc;
		this.i_ok_m = i_ok_m;
		this.saida_re = saida_re;
		this.entr_re = entr_re;
		this.ir = ir;
		this.reset = reset;
		this.pc_rsa = pc_rsa;
		this.pc_ri = pc_ri;
		this.d_espera = d_espera;
		this.config = config;
		
		// The microcode and mapping memory read the same configuration object, so their contents
		// follow the current pipeline mode.
		mcode.setValues( config );
		mmem.setValues( config );
	}

	@Override
	public void write()
	{
		if( calculated )
			return;
		calculated = true;

		// A reset input of 0 forces the next micro-address to 0.
		if( reset.get() == 0 )
		{
			mpc_in = 0;
		}
		else
		{
			// A jump selector above 1, or an active stall, advances the state: for example SA0 at
			// state 0 gives 1, then 2, then back to 0.
			if( config.pipeline() && (get( PepeMicroCode.SEL_MICRO_SALTO ) > 1 || state > 0) )
				_state = ( state + 1 ) % 3;
			// While stalled or while d_espera is set, mpc_in keeps its old value, so update
			// latches the same mpc again.
			if( !cWait() && d_espera.get() == 0 )
				mpc_in = mux_sel();
		}
	}
	
	protected boolean cWait()
	{
		// The first cycle of a jump (state 0, selector above 1) and state 1 both stall in pipeline
		// mode.
		return config.pipeline() && ( state == 1 || ( state == 0 && get( PepeMicroCode.SEL_MICRO_SALTO ) > 1 ) );
	}
	
	protected boolean clean()
	{
		return config.pipeline() && state != 0;
	}

	@Override
	public void update()
	{
		calculated = false;
		// Uses the microinstruction at the old mpc, before the new address is latched.
		isONClockBreak = get( PepeMicroCode.MAP ) == 1;
		mpc = mpc_in;
		state = _state;
	}

	@Override
	public int get( int idx )
	{
		// high bits select the microcode field family, low 4 bits the field
		final int value = mcode.getIntValue( mpc, idx >> 4, idx & 0xf );
		// Negative results from getIntValue are reported as 0, so callers only see non-negative
		// field values.
		if( value < 0 )
			return 0;
		
		return value;
	}

	public int getMPC()
	{
		return mpc;
	}

	public IValue getMPCVal()
	{
		return mpc_;
	}

	protected class MPC implements IValue
	{
		public MPC()
		{
		}

		@Override
		public int get()
		{
			return mpc;
		}
	}

	public IValue getPC_RMI()
	{
		return pc_rmi;
	}

	protected class PC_RMI implements IValue
	{
		public PC_RMI()
		{
		}

		@Override
		public int get()
		{
			// During an exception the value comes from pc_rsa, otherwise from pc_ri.
			return exc.get() == 0 ? pc_ri.get() : pc_rsa.get();
		}
	}

	public IValue getMAP()
	{
		return map;
	}

	protected class MAP implements IValue
	{
		public MAP()
		{
		}

		@Override
		public int get()
		{
			// Gives 0 while stalled or when no jump is taken; otherwise the MAP field of the
			// current microinstruction.
			return cWait() || salta() == 0 ? 0 : PepeControlo.this.get( PepeMicroCode.MAP );
		}
	}

	/**
	 * Each configuration first tries its file; if that fails, including a null name, which makes
	 * new File throw, it falls back to the bundled resource, and if that is absent nothing is
	 * loaded for that mode.
	 */
	public void loadMicro() throws Exception
	{
		if( mcode != null )
		{
			config.saveConfig();
			config.resetPipeline();
			try
			{

				File f = new File( microcodeFilename_np );
				mcode.load( new BufferedReader( new FileReader( f ) ) );
			}
			catch( Exception e )
			{
				InputStream inps = this.getClass().getResourceAsStream(
						"/data/pepe-normal.mic" );
				if( inps != null )
					mcode.load( new BufferedReader( new InputStreamReader(
							inps ) ) );
			}

			config.setPipeline();
			try
			{

				File f = new File( microcodeFilename_p );
				mcode.load( new BufferedReader( new FileReader( f ) ) );
			}
			catch( Exception e )
			{
				InputStream inps = this.getClass().getResourceAsStream(
						"/data/pepe-pipeline.mic" );
				if( inps != null )
					mcode.load( new BufferedReader( new InputStreamReader(
							inps ) ) );
			}

			config.reloadConfig();
		}
	}

	public void loadMap() throws Exception
	{
		if( mmem != null )
		{
			config.saveConfig();
			config.resetPipeline();
			try
			{

				File f = new File( mappingRomFilename_np );
				mmem.load( mcode, new BufferedReader( new FileReader( f ) ) );
			}
			catch( Exception e )
			{
				InputStream inps = this.getClass().getResourceAsStream(
						"/data/pepe-normal.map" );
				if( inps != null )
					mmem.load( mcode, new BufferedReader(
							new InputStreamReader( inps ) ) );
			}

			config.setPipeline();
			try
			{

				File f = new File( mappingRomFilename_p );
				mmem.load( mcode, new BufferedReader( new FileReader( f ) ) );
			}
			catch( Exception e )
			{
				InputStream inps = this.getClass().getResourceAsStream(
						"/data/pepe-pipeline.map" );
				if( inps != null )
					mmem.load( mcode, new BufferedReader(
							new InputStreamReader( inps ) ) );
			}

			config.reloadConfig();
		}
	}

	/**
	 * Fills the row of the current configuration; a line such as "m_X rest" stores the address of
	 * label m_X and keeps " rest", separator included, as its comment. Reading stops early at end
	 * of input, leaving later entries unchanged.
	 */
	protected void loadLabelMem( BufferedReader br ) throws Exception
	{
		for( int address = 0; address < labelmem[ config.pipeType() ].length; address++ )
		{
			String aux = br.readLine();
			if( aux == null )
				break;

			int idxspace = aux.indexOf( ' ' ), idxtab = aux.indexOf( '\t' );
			if( idxspace != -1 || idxtab != -1 )
			{
				// split at whichever separator comes first
				if( idxspace != -1 && ( idxtab == -1 || idxspace < idxtab ) )
					idxtab = idxspace;
				labelcomment[ config.pipeType() ][ address ] = aux.substring( idxtab );
				aux = aux.substring( 0, idxtab );
			}
			
			labelmem[ config.pipeType() ][ address ] = mcode.getAdd4Field( aux );
		}
	}

	@Override
	public void loadLabel() throws Exception
	{
		if( labelmem != null )
		{
			config.saveConfig();
			config.resetPipeline();
			try
			{

				File f = new File( labelmemFilename_np );
				loadLabelMem( new BufferedReader( new FileReader( f ) ) );
			}
			catch( Exception e )
			{
				InputStream inps = this.getClass().getResourceAsStream(
						"/images/pepe_nopipeline.lbl" );
				if( inps != null )
					loadLabelMem( new BufferedReader(
							new InputStreamReader( inps ) ) );
			}

			config.setPipeline();
			try
			{

				File f = new File( labelmemFilename_p );
				loadLabelMem( new BufferedReader( new FileReader( f ) ) );
			}
			catch( Exception e )
			{
				InputStream inps = this.getClass().getResourceAsStream(
						"/images/pepe_pipeline.lbl" );
				if( inps != null )
					loadLabelMem( new BufferedReader(
							new InputStreamReader( inps ) ) );
			}

			config.reloadConfig();
		}
	}

	/**
	 * Microcode is loaded first because the mapping memory is loaded against mcode.
	 */
	public void load() throws Exception
	{
		loadMicro();
		loadMap();
	}

	public void saveMicro() throws Exception
	{
		if( mcode != null )
		{
			config.saveConfig();
			if( microcodeFilename_np != null )
			{
				config.resetPipeline();
				mcode.save( new File( microcodeFilename_np ) );
			}
			if( microcodeFilename_p != null )
			{
				config.setPipeline();
				mcode.save( new File( microcodeFilename_p ) );
			}
			config.reloadConfig();
		}
	}

	public void saveMap() throws Exception
	{
		if( mmem != null )
		{
			config.saveConfig();
			if( mappingRomFilename_np != null )
			{
				config.resetPipeline();
				mmem.save( new File( mappingRomFilename_np ) );
			}
			if( mappingRomFilename_p != null )
			{
				config.setPipeline();
				mmem.save( new File( mappingRomFilename_p ) );
			}
			config.reloadConfig();
		}
	}

	/**
	 * Each line holds the entry in hex, followed by a space and its comment if one exists.
	 */
	protected void saveLabelMem( File f ) throws Exception
	{
		PrintWriter out = new PrintWriter( new FileOutputStream( f ) );
		for( int address = 0; address < labelmem[ config.pipeType() ].length; address++ )
		{
			out.print( AbstractGui.toHexString( labelmem[ config.pipeType() ][ address ] ) );
			if( labelcomment[ config.pipeType() ][ address ] != null )
				out.println( " " + labelcomment[ config.pipeType() ][ address ] );
			else
				out.println();
		}
		out.close();
	}

	@Override
	public void saveLabel() throws Exception
	{
		config.saveConfig();

		// A configuration whose file name is null is not saved.
		if( labelmemFilename_np != null )
		{
			config.resetPipeline();
			saveLabelMem( new File( labelmemFilename_np ) );
		}
		if( labelmemFilename_p != null )
		{
			config.setPipeline();
			saveLabelMem( new File( labelmemFilename_p ) );
		}

		config.reloadConfig();
	}

	@Override
	public int getLabelMem( int i )
	{
		return labelmem[ config.pipeType() ][ i ];
	}

	@Override
	public int setLabelMem( int i, int value )
	{
		return labelmem[ config.pipeType() ][ i ] = value;
	}

	public IValue getValidInstr()
	{
		return validInstr;
	}

	protected class VALIDINSTR implements IValue
	{
		public VALIDINSTR()
		{
		}

		@Override
		public int get()
		{
			// 1 only with no exception, a jump taken, a MAP field of 1 and i_ok_m nonzero.
			return exc.get() == 0 && salta() != 0
					&& PepeControlo.this.get( PepeMicroCode.MAP ) == 1 && i_ok_m.get() != 0 ? 1
					: 0;
		}
	}

	public IValue getLimpaROP()
	{
		return limparop;
	}

	protected class LIMPAROP implements IValue
	{
		public LIMPAROP()
		{
		}

		@Override
		public int get()
		{
			// Clears on an exception or PC jump, and also during any pipeline stall phase.
			return tudo_a_zeros() || clean() ? 1 : 0;
		}
	}

	public IValue getLimpaRSA()
	{
		return limparsa;
	}

	protected class LIMPARSA implements IValue
	{
		public LIMPARSA()
		{
		}

		@Override
		public int get()
		{
			// Unlike LIMPAROP, ignores the pipeline stall state.
			return tudo_a_zeros() ? 1 : 0;
		}
	}

	public IValue getEspera()
	{
		return espera;
	}

	protected class ESPERA implements IValue
	{
		public ESPERA()
		{
		}

		@Override
		public int get()
		{
			// With d_espera 0 and map 1 this gives 0; a map of 0 gives 1, so waiting is signalled
			// whenever no mapped jump occurs.
			return d_espera.get() | ( map.get() ^ 1 );
		}
	}

	public IValue getSALTA()
	{
		return salta_v;
	}

	protected class SALTA implements IValue
	{
		public SALTA()
		{
		}

		@Override
		public int get()
		{
			return PepeControlo.this.salta();
		}
	}

	/**
	 * Decodes the jump selector into 1 (jump) or 0; the SA0 cases test bit 0x10 of entr_re, the Z
	 * and N cases its ALU flag bits, and PC passes salta_pc through.
	 */
	protected int salta()
	{
		switch( get( PepeMicroCode.SEL_MICRO_SALTO ) )
		{
			case PepeMicroCode.SEGUE:
				return 0;
			case PepeMicroCode.SALTA:
				return 1;
			case PepeMicroCode.SA0:
				return ( entr_re.get() & 0x10 ) > 0 ? 1 : 0;
			case PepeMicroCode.nSA0:
				return ( entr_re.get() & 0x10 ) > 0 ? 0 : 1;
			case PepeMicroCode.SAZ:
				return ( entr_re.get() & PepeAlu.fZ ) > 0 ? 1 : 0;
			case PepeMicroCode.nSAZ:
				return ( entr_re.get() & PepeAlu.fZ ) > 0 ? 0 : 1;
			case PepeMicroCode.SAN:
				return ( entr_re.get() & PepeAlu.fN ) > 0 ? 1 : 0;
			case PepeMicroCode.PC:
				return salta_pc.get();
			default:
				return 0;
		}
	}

	protected boolean tudo_a_zeros()
	{
		// True when an exception is pending or salta_pc is nonzero.
		final int excValue = exc.get();
		if( excValue == 0 && salta_pc.get() == 0 )
			return false;

		return true;
	}

	/**
	 * Priority order: exception address, then mpc+1 when no jump is taken (mpc 5 gives 6), then
	 * the mapped opcode, and otherwise the jump address field.
	 */
	protected int mux_sel()
	{
		final int excValue = exc.get();
		
		if( excValue != 0 )
			return mcode.getAdd4Field( EXC1 );

		if( salta() == 0 )
			return mpc + 1;

		if( get( PepeMicroCode.MAP ) == 1 )
		{
			if( i_ok_m.get() == 0 )
				return mcode.getAdd4Field(
						( config.pipeline() ? NOP : BSC1 ) );

			// The bits of ir above the low eight index the mapping ROM, for example ir 0x1234
			// gives entry 0x12.
			return mmem.getValueAt( ir.get() >> 0x8 );
		}

		return get( PepeMicroCode.END_MICRO_SALTO );
	}

	/**
	 * These stay null until set; a null name makes loading fall back to the bundled resource and
	 * saving skip that configuration.
	 */
	public String microcodeFilename_np = null;
	public String mappingRomFilename_np = null;
	public String labelmemFilename_np = null;

	public String microcodeFilename_p = null;
	public String mappingRomFilename_p = null;
	public String labelmemFilename_p = null;
	
	public void setMicroFileName( String fileName )
	{
		// The name goes to the slot of whichever mode config is in at the time of the call.
		if( !config.pipeline() )
			microcodeFilename_np = fileName;
		else
			microcodeFilename_p = fileName;
	}

	public void setMappingFileName( String fileName )
	{
		if( !config.pipeline() )
			mappingRomFilename_np = fileName;
		else
			mappingRomFilename_p = fileName;
	}

	public void setLabelFileName( String fileName )
	{
		if( !config.pipeline() )
			labelmemFilename_np = fileName;
		else
			labelmemFilename_p = fileName;
	}
}
