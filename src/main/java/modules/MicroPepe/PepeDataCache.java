/*
 * Models a data cache and an address-translation buffer that sit between a microcoded processor
 * and memory, one cycle at a time. Each cycle, the first read of any output signal runs
 * calculate(), which decodes the read and write controls, translates the address when translation
 * is enabled, probes the cache and sets the memory-request outputs. write() then advances a
 * multi-cycle block fill, write-back or word store whenever memory stops waiting, and update()
 * commits next_state and clears the cycle's result. The state, v_ and holding_ fields are shared
 * by all these steps, and a dirty victim's write-back resumes the request parked in the holding_
 * fields. setValues() and then reset() must run before any cycle.
 */
package modules.MicroPepe;

public class PepeDataCache
{
	
	/**
	 * reset() indexes this table with the RCCD_TCD configuration value, so that value must be 0 to
	 * 3 or the lookup throws ArrayIndexOutOfBoundsException.
	 */
	protected static final int[] table_convertion = {5, 6, 7, 9};
	protected static final int S_REST = 0;
	/**
	 * Controller states kept in state and next_state: idle, block fill from memory, single-word
	 * store to memory, and dirty-block write-back.
	 */
	protected static final int S_GET_DATA = 1;
	protected static final int S_PUT_WORD = 2;
	protected static final int S_WRITE_BACK = 3;
	/**
	 * getcacheblock() starts its minimum search one above this, so any way whose contador is at
	 * most this value can be chosen.
	 */
	protected static final int MAX_VALUE = 65535;
	
	/**
	 * Replacement policies selected by the RCCD_PSCD configuration value in getcacheblock(); LRU
	 * and LFU take the same path there.
	 */
	protected static final int SEQUENCIAL = 0;
	protected static final int RANDOM = 1;
	protected static final int LRU = 2;
	protected static final int LFU = 3;
	
	/**
	 * Inputs wired in by setValues(): microcode controls, processor address and data, and memory
	 * wait and data lines; the latches are only ever set here, to report faults.
	 */
	protected IValues control;
	protected IValue d_barr_end;
	protected IValue d_entr;
	protected IValue d_mem_espera;
	protected IValue d_mem_entr;
	protected ILatch so_leitura;
	protected ILatch d_tlb_falha;
	protected ILatch d_falha;
	protected ILatch d_falta_pag;
	protected ILatch d_prot;
	protected ILatch d_desalinhado;
	
	/**
	 * One cache line: tag, owning pid, valid and dirty flags, a use counter and eight two-byte
	 * words. The word index is taken from the address bits above bit 0 and masked by mask_bloco,
	 * so byte addresses ...4 and ...5 select the same word.
	 */
	protected class CacheBlock
	{
		int valid = 0;
		// bloco alterado (precisa de write-back)
		public int A = 0;
		int etiqueta = 0;
		/**
		 * Reset on fill and incremented on each read hit; under LRU and LFU, getcacheblock()
		 * evicts the way with the lowest value.
		 */
		public int contador = 0;
		int pid = 0;
		int[] data;
		
		public CacheBlock()
		{
			data = new int[8];
		}
		
		/**
		 * A hit needs a valid line, an equal tag and a pid equal to the current RPID value, so a
		 * line filled by another process misses even for the same address.
		 */
		public boolean match(int address)
		{
			return  valid != 0 
				&&	(address >> idx_etiqueta) == etiqueta
				&&	pid == config.getCfReg(PepeRegisterBank.RPID);
		}
		
		public int get(int address)
		{
			return data[(address >> 1) & mask_bloco];
		}
		
		/**
		 * An odd address writes the high byte and an even one the low byte, keeping the other
		 * byte. For example, word 0x1234 with byte 0xAB becomes 0xAB34 at an odd address and
		 * 0x12AB at an even one.
		 */
		public void putByte(int address, int thebyte)
		{
			if ((address & 1) != 0)
			{
				data[(address >> 1) & mask_bloco] &= 0x00ff;
				thebyte <<= 8;
			}
			else
				data[(address >> 1) & mask_bloco] &= 0xff00;
			data[(address >> 1) & mask_bloco] |= thebyte; 
		}

		public void put(int address, int word)
		{
			data[(address >> 1) & mask_bloco] = word;
		}
		
		/**
		 * Claims the line for a new address: valid, clean, counter zero, with the new tag and
		 * current pid. The data words keep their old contents until they are filled or written.
		 */
		public void new_data(int address)
		{
			contador = 0;
			valid = 1;
			A = 0;
			etiqueta = address >> idx_etiqueta;
			pid = config.getCfReg(PepeRegisterBank.RPID);
		}
	}
	
	/**
	 * A cached page-table entry: the low five bits become estado and the bits under 0xffe0 the
	 * physical page, tagged by virtual page number and current pid.
	 */
	protected class TlbBlock
	{
		int estado = 0;
		int etiqueta = 0;
		int reg_via = 0;
		int pid = 0;
		int pag_fisica = 0;
		
		public TlbBlock( int address,
						 int page_entry)
		{
			estado = page_entry & 0x1f;
			etiqueta = address >> page_idx_size;
			pid = config.getCfReg(PepeRegisterBank.RPID);
			pag_fisica = page_entry & 0xffe0;
		}
		
		// -1 -> invalid entry
		//  0 -> mismatch
		//  1 -> match and valid
		public int match( int address,
						  boolean writing)
		{
			// A zero estado, a different page or a different process is a miss, so translate()
			// keeps searching. A hit that fails invalid_entry() returns -1, and the matching fault
			// latch has already been raised.
			if ( 	estado == 0
				||	(address >> page_idx_size) != etiqueta
				||	pid != config.getCfReg(PepeRegisterBank.RPID)
				  )
				return 0;
			
			if (invalid_entry(estado, writing))
				return -1;
			
			return 1;
		}
		
		public int get(int address)
		{
			// The physical address is pag_fisica shifted up by page_idx_size, with the virtual
			// address's in-page offset bits ORed in.
			return (pag_fisica << page_idx_size) | (address & mask_offset);
		}
	}

	/**
	 * Round-robin replacement: overwrites the slot at next_tlb_entry and advances it modulo
	 * tlb_size. With tlb_size 4, slots fill 0, 1, 2, 3 and then 0 again.
	 */
	protected int tlb_insert( int address, int page_entry)
	{
		int curr = next_tlb_entry++;
		tlb[curr] = new TlbBlock(address, page_entry);
		next_tlb_entry %= tlb_size;
		return curr;
	}
	
	/**
	 * Checks in this order and raises only the first fault found: zero low five bits is a page
	 * fault; bit 2 set while RE lacks fNP is a protection fault; a write whose bits 4 and 3 are 0
	 * and 1 is a read-only fault.
	 */
	protected boolean invalid_entry( int page_entry,
								  boolean writing)
	{
		if ((page_entry & 0x1f) == 0)
		{
			d_falta_pag.set();
			return true;
		}
		if (	((registers.get(PepeRegisterBank.RE) & PepeAlu.fNP) == 0)
			&&	((page_entry & 4) != 0)
		   )
		{
			d_prot.set();
			return true;
		}
		
		if (writing && ((page_entry & 0x18) == 0x08))
		{
			so_leitura.set();
			return true;
		}
		return false;
	}
	
	/**
	 * Each output wrapper computes the cycle's result lazily on first read, so every output read
	 * in one cycle shares a single calculate() until update() clears calculated.
	 */
	protected class D_ESPERA implements IValue
	{
		public  int get()
		{
			if (!calculated)
				calculate();
			return v_d_espera;
		}
	}
	
	protected IValue d_espera = new D_ESPERA();
	
	protected class D_SAIDA implements IValue
	{
		public int get()
		{
			if (!calculated)
				calculate();
			return v_d_saida;
		}
	}
	
	protected IValue d_saida = new D_SAIDA();
	
	protected class D_ACESSO implements IValue
	{
		public int get()
		{
			if (!calculated)
				calculate();
			return v_d_acesso;
		}
	}
	
	protected IValue d_acesso = new D_ACESSO();
	
	protected class D_MEM_BA implements IValue
	{
		public int get()
		{
			if (!calculated)
				calculate();
			return v_d_mem_ba;
		}
	}
	
	protected IValue d_mem_ba = new D_MEM_BA();
	
	protected class D_MEM_LE implements IValue
	{
		public int get()
		{
			if (!calculated)
				calculate();
			return v_d_mem_le;
		}
	}
	
	protected IValue d_mem_le = new D_MEM_LE();
	
	protected class D_MEM_ESCR implements IValue
	{
		public int get()
		{
			if (!calculated)
				calculate();
			return v_d_mem_escr;
		}
	}
	
	protected IValue d_mem_escr = new D_MEM_ESCR();
	
	protected class D_MEM_BARR_END implements IValue
	{
		public int get()
		{
			if (!calculated)
				calculate();
			return v_d_mem_barr_end;
		}
	}
	
	protected IValue d_mem_barr_end = new D_MEM_BARR_END();
	
	protected class D_MEM_SAIDA implements IValue
	{
		public int get()
		{
			if (!calculated)
				calculate();
			return v_d_mem_saida;
		}
	}
	
	protected IValue d_mem_saida = new D_MEM_SAIDA();
	

	/**
	 * Output values for the current cycle, set by calculate() and advanced by write().
	 */
	protected int v_d_espera;
	protected int v_d_saida;
	protected int v_d_acesso;
	protected int v_d_mem_ba;
	protected int v_d_mem_le;
	protected int v_d_mem_escr;
	protected int v_d_mem_barr_end;
	protected int v_d_mem_saida;
	
	protected boolean calculated;
	/**
	 * state stays fixed within a cycle; every step writes only next_state, which update() copies
	 * in.
	 */
	protected int state;
	protected int next_state;
	/**
	 * Set index of the last cache lookup, reused by write() during fills and write-backs.
	 */
	protected int conjunto;
	/**
	 * Words already moved in a block transfer; the transfer ends when the count equals mask_bloco.
	 */
	protected int words_read;
	protected int words_written;
	/**
	 * Request parked while a dirty victim is written back. holding_state says whether to fill
	 * (S_GET_DATA) or store (S_PUT_WORD) afterwards.
	 */
	protected int holding_address;
	protected int holding_data;
	protected int holding_state;
	protected boolean holding_byteAdd;
	
	protected IConfiguration config;
	protected IValues registers;
	
	protected int idx_etiqueta;
	protected int bits_conjunto;
	protected int bits_bloco;
	protected int bits_associatividade;
	protected int mask_conjunto;
	protected int mask_bloco;
	protected int page_idx_size;
	protected int mask_offset;
	protected int tlb_size;
	protected int next_tlb_entry;
	protected CacheBlock[][] cache;
	protected TlbBlock[] tlb;
	/**
	 * Way chosen by the last getcacheblock(); fills, write-backs and parked stores all target
	 * cache[conjunto][registo_de_via].
	 */
	protected int registo_de_via;
	
	/**
	 * Must run before reset(), which reads the geometry through config.
	 */
	public void setValues(IValues controls,
							IValue d_barr_end,
							IValue d_entr,
							IValue d_mem_espera,
							IValue d_mem_entr,
							ILatch  so_leitura,
							ILatch  d_tlb_falha,
							ILatch  d_falha,
							ILatch  d_falta_pag,
							ILatch  d_prot,
							ILatch  d_desalinhado,
							IConfiguration config,
							IValues registers
						 )
	{
		this.control = controls;
		this.d_barr_end = d_barr_end;
		this.d_entr = d_entr;
		this.d_mem_espera = d_mem_espera;
		this.d_mem_entr = d_mem_entr;
		this.so_leitura = so_leitura;
		this.d_tlb_falha = d_tlb_falha;
		this.d_falha = d_falha;
		this.d_falta_pag = d_falta_pag;
		this.d_prot = d_prot;
		this.d_desalinhado = d_desalinhado;
		this.config = config;
		this.registers = registers;
	}

	public void reset()
	{
		// Example: a block field of 2 and a set field of 3 give mask_bloco 3 (four words per
		// line), mask_conjunto 7 (eight sets) and idx_etiqueta 6. The +1 skips the
		// byte-within-word bit.
		bits_bloco = config.getCfReg(PepeRegisterBank.RCCD_TBCD);
		mask_bloco = (1 << bits_bloco) - 1;
		bits_conjunto = config.getCfReg(PepeRegisterBank.RCCD_TCD);
		mask_conjunto = (1 << bits_conjunto) - 1;
		idx_etiqueta = bits_bloco+bits_conjunto + 1;
		bits_associatividade = config.getCfReg(PepeRegisterBank.RCCD_ACD);
		// Each set has 2 to the power of the associativity field ways, and every line starts
		// invalid.
		cache = new CacheBlock[mask_conjunto + 1][1 << bits_associatividade];
		for (int i = 0; i < cache.length; ++i)
			for (int j = 0; j < cache[i].length; ++j)
				cache[i][j] = new CacheBlock();
		page_idx_size = table_convertion[config.getCfReg(PepeRegisterBank.RCCD_TCD)];
		mask_offset = (1 << page_idx_size) - 1;
		// The TLB holds 2 << field entries, so a field of 1 gives 4. Slots stay null until first
		// filled, and translate() skips null slots.
		tlb_size =  2 << config.getCfReg(PepeRegisterBank.RCMV_DTLB);
		tlb = new TlbBlock[tlb_size];
		next_tlb_entry = 0;
		registo_de_via = 0;
		calculated = false;
		state = next_state = S_REST;
		holding_state = S_REST;
		v_d_saida = v_d_espera = 0;
		v_d_mem_saida = v_d_mem_barr_end = v_d_mem_escr = v_d_mem_le = v_d_mem_ba = v_d_acesso = 0;
		words_read = words_written = 0;
		conjunto = 0;
		holding_data = holding_address = 0;
		holding_byteAdd = false;
	}
	
	/**
	 * Moves a block transfer forward by one word in each cycle in which memory is not waiting.
	 */
	public void write()
	{
		if (!calculated)
			calculate();
		switch (state)
		{
		default:
		case S_REST:
			return;
			
		case S_GET_DATA:
			if (d_mem_espera.get() != 0)
				return;
			// With the cache disabled, a single word was fetched and leitura() has already taken
			// it from d_mem_entr, so the transfer simply ends.
			if (config.getCfReg(PepeRegisterBank.RCCD_CDL) == 0)
			{
				next_state = S_REST;
				v_d_mem_le = 0;
				v_d_acesso = 0;
			}
			else
			{
				// Stores the word that arrived for v_d_mem_barr_end. Because the address then
				// moves on two bytes, word i of the block lands in slot i.
				cache[conjunto][registo_de_via].put( v_d_mem_barr_end, d_mem_entr.get());
				cache[conjunto][registo_de_via].A = 0;
				if (words_read == mask_bloco)
				{
					next_state = S_REST;
					v_d_mem_le = 0;
					v_d_acesso = 0;
				}
				else
				{
					++words_read;
					v_d_mem_barr_end += 2;
				}
			}
			return;
		
		case S_WRITE_BACK:
			if (d_mem_espera.get() != 0)
				return;
			// Once the last dirty word is accepted, the parked request resumes on the same way. A
			// fill starts from the block's first address; a store writes the held word and marks
			// the line dirty.
			if (words_written == mask_bloco)
			{
				switch (holding_state)
				{
				default:
					break;
				
				case S_GET_DATA:
					cache[conjunto][registo_de_via].new_data(holding_address);
					next_state = S_GET_DATA;
					v_d_mem_le = 1;
					v_d_acesso = 1;
					v_d_mem_ba = 0;
					v_d_mem_escr = 0;
					v_d_mem_barr_end = holding_address & (~mask_bloco << 1);
					words_read = 0;
					break;
				
				case S_PUT_WORD:
					cache[conjunto][registo_de_via].new_data(holding_address);
					if (holding_byteAdd)
						cache[conjunto][registo_de_via].putByte(holding_address, holding_data);
					else
						cache[conjunto][registo_de_via].put(holding_address, holding_data);
					cache[conjunto][registo_de_via].A = 1;
					v_d_acesso = 0;
					v_d_mem_escr = 0;
					next_state = S_REST;
					break;
				}
			}
			else
			{
				// Steps to the next word of the victim line: the memory address moves on 2 bytes
				// per word.
				words_written++;
				v_d_mem_barr_end += 2;
				v_d_mem_saida = cache[conjunto][registo_de_via].data[words_written];
			}
			return;
		}
	}

	public void update()
	{
		calculated = false;
		state = next_state;
	}
	
	/**
	 * With both D_LE and D_ESCR set, d_entr passes straight to the data output without touching
	 * cache or memory. With neither set, the outputs keep their earlier values.
	 */
	protected void calculate()
	{
		calculated = true;
		if (control.get(PepeMicroCode.D_LE) == 0)
		{
			if (control.get(PepeMicroCode.D_ESCR) != 0)
				escrita();
		}
		else
		{
			if (control.get(PepeMicroCode.D_ESCR) != 0)
				v_d_saida = d_entr.get();
			else leitura();
		}
	}

	protected void leitura()
	{
		// Runs only while idle or filling. During a write-back or word store, the wait flag raised
		// when that transfer began stays set.
		if (state > S_GET_DATA)
			return;
		v_d_espera = v_d_saida = v_d_mem_le = v_d_acesso = v_d_mem_escr = 0;
		int address = d_barr_end.get();
		boolean byteAdd = control.get(PepeMicroCode.D_SWA) == 1;
		// An odd address is allowed only for byte accesses (D_SWA equal to 1). Otherwise the
		// misaligned latch is raised and the outputs stay zero.
		if (((address & 1) != 0) && (!byteAdd))
		{
			d_desalinhado.set();
			return;
		}
		if (config.getCfReg(PepeRegisterBank.RCMV_MVL) != 0)
			address = translate(address, false);
		if (address >= 0)
		{
			// During a fill, the word for this exact address can be taken from the memory input in
			// the cycle it arrives.
			if (	state == S_GET_DATA
				&&	(address == v_d_mem_barr_end)
				&&	(d_mem_espera.get() == 0)
			   )
				v_d_saida = d_mem_entr.get();
			else
			{
				// A negative result from valuein() means a miss that started a memory transfer, so
				// the processor is told to wait.
				if ((v_d_saida = valuein(address, byteAdd)) < 0)
					v_d_espera = 1;
			}
		}
		else v_d_espera = 1;
	}
	
	protected void escrita()
	{
		// A word store in progress completes when memory stops waiting: the request and wait
		// signals drop and the controller returns to idle.
		if (state == S_PUT_WORD)
		{
			if (d_mem_espera.get() != 0)
				return;
			v_d_mem_escr = v_d_acesso = v_d_espera = 0;
			next_state = S_REST;
			return;
		}
		if (state != S_REST)
			return;
		v_d_espera = v_d_saida = v_d_mem_le = v_d_acesso = v_d_mem_ba = v_d_mem_escr = v_d_mem_barr_end = 0;
		int address = d_barr_end.get();
		boolean byteAdd = control.get(PepeMicroCode.D_SWA) == 1;
		if (((address & 1) != 0) && (!byteAdd))
		{
			d_desalinhado.set();
			return;
		}
		// Without translation, the cache is updated when enabled, allocating a line on a miss.
		// When RCCD_PECD is zero, the word also goes to memory and the processor waits.
		if (config.getCfReg(PepeRegisterBank.RCMV_MVL) == 0)
		{
			int data = d_entr.get();
			if (config.getCfReg(PepeRegisterBank.RCCD_CDL) != 0)
				write_to_cache(address, data, byteAdd);
			if (config.getCfReg(PepeRegisterBank.RCCD_PECD) == 0)
			{
				// Write through
				v_d_espera = 1;
				write_to_mem(address, data, byteAdd);
			}
		}
		else 
		{
			// A failed translation leaves the processor waiting; translate() has either raised a
			// fault latch or started the page-table read.
			address = translate(address, true);
			if (address < 0)
			{
				v_d_espera = 1;
				return;
			}
			int data = d_entr.get();
			if (config.getCfReg(PepeRegisterBank.RCCD_CDL) != 0)
				write_to_cache(address, data, byteAdd);
			if (config.getCfReg(PepeRegisterBank.RCCD_PECD) == 0)
			{
				v_d_espera = 1;
				write_to_mem(address, data, byteAdd);
			}
		}
	}
	
	protected void write_to_cache(int address, int data, boolean byteAdd)
	{
		// The set index skips the byte bit and the block offset. For example, bits_bloco 2,
		// mask_conjunto 7 and address 0x0068 give (0x68 >> 3) & 7 = 5.
		conjunto = (address >> (bits_bloco + 1)) & mask_conjunto;
		for (int i = 0; i < cache[conjunto].length; ++i)
			if (cache[conjunto][i].match(address))
			{
				// Achou !
				if (byteAdd)
					cache[conjunto][i].putByte(address, data);
				else 
					cache[conjunto][i].put(address, data);
				cache[conjunto][i].A = 1;
				return;
			}
		// Queremos colocar dado em memória cache mais não está lá carregado
		if (!getcacheblock(address))
		{
			// A dirty victim must be written back first, so the store is parked and replayed by
			// write() once the write-back ends.
			holding_state = S_PUT_WORD;
			holding_address = address;
			holding_data = data;
			holding_byteAdd = byteAdd;
		}
		else
		{
			// Clean victim: the line is claimed and the word written at once; the line's other
			// words are not fetched.
			if (byteAdd)
				cache[conjunto][registo_de_via].putByte(address, data);
			else
				cache[conjunto][registo_de_via].put(address, data);
			cache[conjunto][registo_de_via].A = 1;
		}
		return;
	}
	
	protected int translate(	int address,
							 boolean writing )
	{
		// Searches every TLB slot first. On a miss it reads the page-table word at RTP plus twice
		// the virtual page number; for example, page_idx_size 6 and address 0x0150 read RTP + 10.
		for (int i = 0; i < tlb.length; ++i)
		{
			if (tlb[i] == null)
				continue;
			int tlb_result;
			if ((tlb_result = tlb[i].match(address, writing)) != 0)
				return tlb_result > 0 ? tlb[i].get(address) : -1;
		}
		int pe_address = config.getCfReg(PepeRegisterBank.RTP) + ((address >> page_idx_size) << 1);
		int page_entry;
		// The page-table read goes through valuein(), so it can start a fill and return -1,
		// leaving the caller waiting.
		if ((page_entry = valuein(pe_address)) == -1)
			return -1;
		if (invalid_entry(page_entry, writing))
			return -1;
		// Only entries that pass invalid_entry() are inserted.
		return tlb[tlb_insert(address, page_entry)].get(address);
	}
	
	protected int valuein(int address)
	{
		return valuein(address, false);
	}
	

	// -1 -> not in memory
	protected int valuein(int address, boolean byteAdd)
	{
		// With the cache disabled, each access is one memory read. The first call requests it and
		// returns -1; a later call in S_GET_DATA with the same address and no memory wait returns
		// the arriving word.
		if (config.getCfReg(PepeRegisterBank.RCCD_CDL) == 0)
		{
			if (state == S_GET_DATA && address == v_d_mem_barr_end && d_mem_espera.get() == 0)
				return d_mem_entr.get();
			next_state = S_GET_DATA;
			v_d_mem_le = 1;
			v_d_acesso = 1;
			v_d_mem_ba = byteAdd ? 1 : 0;
			v_d_mem_escr = 0;
			v_d_mem_barr_end = address;
			words_read = 0;
			return -1;
		}
		conjunto = (address >> (bits_bloco + 1)) & mask_conjunto;
		for (int i = 0; i < cache[conjunto].length; ++i)
			if (cache[conjunto][i].match(address))
			{
				// Achou !
				++cache[conjunto][i].contador;
				return cache[conjunto][i].get(address);
			}
		if (getcacheblock(address))
		{
			// Clean victim: the whole block is read from its first address. For example,
			// mask_bloco 3 turns address 0x1236 into 0x1230.
			next_state = S_GET_DATA;
			v_d_mem_le = 1;
			v_d_acesso = 1;
			v_d_mem_ba = 0;
			v_d_mem_escr = 0;
			v_d_mem_barr_end = address & (~mask_bloco << 1); // Endereço do início do bloco
			words_read = 0;
		}
		else
		{
			// Dirty victim: the read is remembered so that write() starts the fill once the
			// write-back finishes.
			holding_state = S_GET_DATA;
			holding_address = address;
			holding_byteAdd = byteAdd;
		}
		return -1;
	}
	
	// true -> bloco pronto, podes colocar os dados
	// false -> é preciso fazer write-back primeiro
	protected boolean getcacheblock(int address)
	{
		// Picks the victim way by RCCD_PSCD: round-robin, random, or the lowest contador with the
		// first such way winning ties. Any other value keeps the previous way.
		switch (config.getCfReg(PepeRegisterBank.RCCD_PSCD))
		{
		default:
			break;
			
		case SEQUENCIAL:
			++registo_de_via;
			registo_de_via %= cache[conjunto].length;
			break;
			
		case RANDOM:
			registo_de_via = (int) (Math.random() * cache[conjunto].length);
			break;
			
		case LRU:
		case LFU:
			{
				int min_value = MAX_VALUE+1;
				for (int i = 0; i < cache[conjunto].length; ++i)
					if (min_value > cache[conjunto][i].contador)
					{
						registo_de_via = i;
						min_value = cache[conjunto][i].contador;
					}
			}
			break;
		}
		// Preciso fazer write-back
		if (	(cache[conjunto][registo_de_via].A != 0)
			&&	(config.getCfReg(PepeRegisterBank.RCCD_PECD) != 0)
		   )
		{
			// The dirty flag is cleared before the write-back starts. Word 0 goes on the memory
			// output now, so write() only supplies words 1 onward.
			cache[conjunto][registo_de_via].A = 0;
			next_state = S_WRITE_BACK;
			v_d_mem_le = 0;
			v_d_acesso = 1;
			v_d_mem_ba = 0;
			v_d_mem_escr = 1;
			// Rebuilds the victim's base address from its tag and this set, with the block offset
			// and byte bit set to zero.
			v_d_mem_barr_end = (cache[conjunto][registo_de_via].etiqueta << idx_etiqueta) | (conjunto << (bits_bloco + 1)); // Endereço do início do bloco
			v_d_mem_saida = cache[conjunto][registo_de_via].data[0];
			words_written = 0;
			return false;
		}
		// A clean victim is overwritten without any memory traffic.
		cache[conjunto][registo_de_via].new_data(address);
		return true;
	}
	
	/**
	 * Starts a single-word store; escrita() finishes it when memory stops waiting.
	 */
	protected void write_to_mem(int address, int data, boolean byteAdd)
	{
		next_state = S_PUT_WORD;
		v_d_mem_le = 0;
		v_d_acesso = 1;
		v_d_mem_ba = byteAdd ? 1 : 0;
		v_d_mem_escr = 1;
		v_d_mem_barr_end = address;
		v_d_mem_saida = data;
	}

    private IValue d_ok = new D_OK();
	public IValue getD_OK()
	{
		return d_ok;
	}
	/**
	 * Inverse of the wait output: 1 when no stall is pending this cycle.
	 */
	protected class D_OK implements IValue
	{
		public int get()
		{
			if (!calculated)
				calculate();
			return v_d_espera == 0 ? 1 : 0;
		}
	}
	
	/**
	 * Each getter returns the same lazy wrapper every time, so callers can keep it across cycles.
	 */
	public IValue getD_SAIDA()
	{
		return d_saida;
	}
	
	public IValue getD_ESPERA()
	{
		return d_espera;
	}
	
	public IValue getD_ACESSO()
	{
		return d_acesso;
	}
	
	public IValue getD_MEM_BA()
	{
		return d_mem_ba;
	}

	public IValue getD_MEM_LE()
	{
		return d_mem_le;
	}
	
	public IValue getD_MEM_ESCR()
	{
		return d_mem_escr;
	}
	
	public IValue getD_MEM_BARR_END()
	{
		return d_mem_barr_end;
	}

	public IValue getD_MEM_SAIDA()
	{
		return d_mem_saida;
	}
	
}
