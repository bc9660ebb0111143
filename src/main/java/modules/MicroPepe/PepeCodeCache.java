/*
 * Reads the word at the address on i_barr_end and serves it from a set-associative cache of
 * two-byte-word blocks, or straight from memory when RCCI_CIL is zero, optionally translating the
 * address first through a small TLB backed by a page table in memory. Outputs are computed lazily
 * by calculate(), which runs at most once between update() calls and keeps its previous results
 * while the input address stays the same. On a miss, valuein picks a way with getcacheblock,
 * starts a fill at the block-aligned address and signals waiting, and write() then stores one word
 * per call until the block is complete. The block, set, way and TLB sizes come from configuration
 * registers in reset(), which creates the cache and tlb arrays and so must run before any access.
 */
package modules.MicroPepe;

public class PepeCodeCache implements ICache {
	// - CLASSES --------------------------------------------------------------------------------------
	/**	Cada instancia desta classe corresponde a um <i>cache block</i>. Inclui o respectivo <i>bit</i> de validade (V), e mais concretamente a <i>tag</i>. 
	 */
	protected class CacheBlock {
		/**
		 * V becomes 1 only when the last word of a fill is stored, so a block that is still being
		 * filled never matches.
		 */
		int V=0;  //VALIDITY BIT
		int etiqueta=0; //TAG
		public int contador = 0;
		int pid = 0;
		/**
		 * Holds eight words, so mask_bloco, derived from RCCI_TBCI in reset, must stay at most 7.
		 */
		int[] data	= new int[8];

		//verifica se o endereço corresponde ao bloco
		public boolean match(int address){
			// A hit needs a valid block, the same tag and the same process id as the current RPID,
			// so blocks filled under another process never hit.
			return ( V != 0 && ((address >> idx_etiqueta) == etiqueta) && (pid == config.getCfReg(PepeRegisterBank.RPID) ) );
		}

		//lê um valor dentro do bloco
		public int get(int address){
			// Bit 0 selects the byte within a two-byte word, so the word index starts at bit 1;
			// with mask_bloco 3, address 0x1234 gives word 2.
			return data[(address >> 1) & mask_bloco];
		}

		//escreve no bloco
		public void put( int address, int word) {
			data[(address >> 1) & mask_bloco] = word;
			// Fills store words in order from index 0, so writing the highest index marks the
			// whole block valid.
			if (((address >> 1) & mask_bloco) == mask_bloco)
				V = 1;
		}

		//limpa a cache block para preparar a leitura
		public void new_data(int address) {
			// Zeroing the counter makes the new block look least used to LRU/LFU, and clearing V
			// keeps it from matching until the fill completes.
			contador= 0;
			V = 0;
			etiqueta = address >> idx_etiqueta;
			pid =  config.getCfReg(PepeRegisterBank.RPID);
		}
	}

	/**
	 * One translation entry holding the virtual page number (address >> 8), the process id and the
	 * raw page table entry, which get uses directly as the physical page.
	 */
	protected class TlbBlock {
		int estado = 0;
		int etiqueta = 0;
		int reg_via = 0;
		int pid = 0;
		int pag_fisica = 0;

		// preenche um bloco da tlb
		public TlbBlock( int address, int page_entry) {
			estado = 1;
			etiqueta =  address >> page_idx_size;
			pid =  config.getCfReg(PepeRegisterBank.RPID);
			pag_fisica = page_entry;
		}

		//verifica se o endereço corresponde ao bloco
		public int match(int address){

			// Returns 0 for no match so the search goes on, -1 when the matching entry fails
			// invalid_entry (which also raises that method's latch), and 1 when it is usable.
			if( (estado == 0) || ( address >> page_idx_size ) != etiqueta || ( pid != config.getCfReg(PepeRegisterBank.RPID) ) )
				return 0;
			return invalid_entry(pag_fisica) ? -1 : 1;
		}

		//lê um valor dentro do bloco
		public int get(int address){
			// The entry is shifted above the eight offset bits, e.g. entry 0x11 and address 0x1234
			// give 0x1134.
			return pag_fisica << page_idx_size | ( address & mask_offset ) ;
		}
	}

	/**
	 * Replaces entries in round-robin order: next_tlb_entry is post-incremented and wrapped, so
	 * with 4 entries the slots used are 0, 1, 2, 3, 0 and so on.
	 */
	protected int tlb_insert( int address, int page_entry){
		int curr = next_tlb_entry++;

		tlb[curr] = new TlbBlock(address,page_entry);

		next_tlb_entry %= tlb_size;

		return curr;
	}

	/**
	 * Returns true and raises a latch when the entry may not be used: i_falta_pag when its low
	 * five bits are all zero, otherwise i_prot when the fNP flag of RE is clear and bit 2 of the
	 * entry is set.
	 */
	protected boolean invalid_entry(int page_entry) {

		if( (page_entry & 0x001F) == 0) { // VALIDITY BIT == 0
			
			i_falta_pag.set();
			
			return true;

		} else if( ( registers.get(PepeRegisterBank.RE) & PepeAlu.fNP ) == 0 ) {
			if ( (page_entry & 4)  != 0 ) { // bit 2 set
				
				i_prot.set();

				return true;
			}
		}
		return false;
	}

	// - STATE VARIABLES ------------------------------------------------------------------------------
	// state constants
	protected static final int[] table_convertion = { 5,6,7,9};

	protected static final int S_REST = 0;
	protected static final int S_GET_DATA = 1;
	protected static final int S_PUT_WORD = 2;
	protected static final int S_WRITE_BACK = 3;

	/**
	 * Upper bound for values accepted by setVal and the starting bound of the LRU/LFU minimum
	 * search.
	 */
	protected static final int MAX_VALUE = 0xFFFF;
	/**
	 * Way replacement policies, selected by RCCI_PSCI in getcacheblock.
	 */
	protected static final int SEQUENCIAL = 0x0;
	protected static final int RANDOM = 0x1;
	protected static final int LRU = 0x2;
	protected static final int LFU = 0x3;
	// component inputs
	protected IValue i_barr_end;	// valor
	protected IValue i_mem_espera;	// valor
	protected IValue i_mem_entr;	// valor

	// dependences
	protected ILatch i_tlb_falha;
	protected ILatch i_falha;
	
	protected ILatch i_falta_pag;
	protected ILatch i_prot;

	// component outputs
	protected IValue i_ok;
	protected IValue i_saida;
	protected IValue i_acesso;
	protected IValue i_mem_le;
	protected IValue i_mem_barr_end;
	// outputs values
	protected int v_i_espera;	// valor
	protected int v_i_saida;	// valor
	protected int v_i_acesso;	// valor
	protected int v_i_mem_le;	// valor
	protected int v_i_mem_barr_end;	// valor


	// state
	protected boolean calculated;

	/**
	 * valuein and calculate only ever enter S_REST or S_GET_DATA; S_GET_DATA means a memory read
	 * is in progress and blocks a new fill.
	 */
	protected int	state;
	protected int	next_state;
	/**
	 * Set being filled, chosen by getcacheblock and used by write until the fill ends.
	 */
	protected int	conjunto;
	protected int	words_read;

	protected int	address_to_read;

	// other components
	protected IConfiguration config;
	protected IValues registers;

	// Configuration
	protected int	idx_etiqueta;
	protected int	bits_conjunto;

	protected int	bits_bloco;
	protected int	bits_associatividade;

	protected int	mask_conjunto;	
	protected int	mask_bloco;
	protected int	mask_associatividade;


	// it will perform page idx assuming page size to be 256 bytes
	protected int page_idx_size;// page size

	protected int mask_offset;	
	protected int tlb_size;	// size of tlb
	protected int next_tlb_entry;	// guarda o index do proximo a ser substituido

	// the cache
	protected CacheBlock[][] cache;
	protected TlbBlock[] tlb;

	// address to store chosen via
	protected int registo_de_via;
	// store old address
	protected int old_address = -1;

	// - CONSTRUCTOR ----------------------------------------------------------------------------------
	public PepeCodeCache() {
		i_ok = new I_OK();
		i_saida = new I_SAIDA();
		i_acesso = new I_ACESSO();
		i_mem_le = new I_MEM_LE();
		i_mem_barr_end = new I_MEM_BARR_END();
	}
	// - INTERFACE ------------------------------------------------------------------------------------
	public void setValues(IValue i_barr_end, IValue i_mem_espera, IValue i_mem_entr, ILatch i_tlb_falha, ILatch i_falha, ILatch i_falta_pag, ILatch i_prot, IConfiguration config, IValues registers) {
		this.i_barr_end = i_barr_end;
		this.i_mem_espera = i_mem_espera;
		this.i_mem_entr = i_mem_entr;
		this.i_tlb_falha = i_tlb_falha;
		this.i_falha = i_falha;
		this.i_falta_pag = i_falta_pag;
		this.i_prot = i_prot;
		this.config = config;
		this.registers = registers;
	}

	/**
	 * Field -3 is V, -2 the counter, -1 the tag and 0..mask_bloco a data word; an out-of-range
	 * index or value is silently ignored.
	 */
	public void setVal(int via, int conjunto, int field, int value) {

		if ( field < -3 || field > mask_bloco ) return;

		if ( via < 0 || via > mask_associatividade ) return;

		if ( conjunto < 0 || conjunto > mask_conjunto  ) return;

		switch( field ) {
			case -3 : // validity bit
				if(value < 0 || value > 1) return;
				cache[conjunto][via].V = value;
				break;

			case -2 : // counter
				if(value < 0 || value > MAX_VALUE) return;
				cache[conjunto][via].contador = value;
				break;

			case -1 : // tag
				if(value < 0 || value > MAX_VALUE) return;
				cache[conjunto][via].etiqueta = value;
				break;

			default: // data values
				if(value < 0 || value > MAX_VALUE) return;
				cache[conjunto][via].data[field] = value;
		}
	}

	/**
	 * Uses the same field encoding as setVal and returns -1 for any out-of-range index.
	 */
	public int getVal(int via, int conjunto, int field) {
		if ( field < -3 || field > mask_bloco ) return -1;

		if ( via < 0 || via > mask_associatividade ) return -1;

		if ( conjunto < 0 || conjunto > mask_conjunto  ) return -1;

		switch( field ) {
			case -3 : // validity bit
				return cache[conjunto][via].V;

			case -2 : // counter
				return cache[conjunto][via].contador;

			case -1 : // tag
				return cache[conjunto][via].etiqueta;

			default: // data values
				return cache[conjunto][via].data[field];
		}
	}

	public int getVias() {
		return mask_associatividade + 1;
	}

	public int getConjuntos() {
		return mask_conjunto + 1;
	}

	public int getFields() {
		return mask_bloco + 1;
	}

	// - OUTPUTS --------------------------------------------------------------------------------------
	public IValue getI_MEM_BARR_END() {
		return i_mem_barr_end;
	}
	protected class I_MEM_BARR_END implements IValue {
		public I_MEM_BARR_END() {
		}
		public int get() {
			if (!calculated)
				calculate();
			return v_i_mem_barr_end;
		}
	}

	public IValue getI_MEM_LE() {
		return i_mem_le;
	}
	protected class I_MEM_LE implements IValue {
		public I_MEM_LE() {
		}
		public int get() {
			if (!calculated)
				calculate();
			return  v_i_mem_le;
		}
	}

	public IValue getI_SAIDA() {
		return i_saida;
	}

	protected class I_SAIDA implements IValue {
		public I_SAIDA() {
		}
		public int get() {
			if (!calculated)
				calculate();
			return v_i_saida;
		}
	}

	public IValue getI_OK() {
		return i_ok;
	}
	protected class I_OK implements IValue {
		public I_OK() {
		}
		public int get() {
			if (!calculated)
				calculate();
			// Inverted wait flag, so it reads 1 once the output word is ready.
			return (v_i_espera^1);
		}
	}

	public IValue getI_ACESSO() {
		return i_acesso;
	}

	protected class I_ACESSO implements IValue {
		public I_ACESSO() {
		}
		public int get() {
			if (!calculated)
				calculate();
			return v_i_acesso;
		}
	}

	// - OPERATION ------------------------------------------------------------------------------------
	public void reset() {
		bits_bloco = config.getCfReg(PepeRegisterBank.RCCI_TBCI);
		mask_bloco = (1<< bits_bloco)- 1;

		bits_conjunto= config.getCfReg(PepeRegisterBank.RCCI_TCI);
		mask_conjunto	= (1 << bits_conjunto)-1;
		// The extra 1 skips the byte bit: with 2 block bits and 3 set bits the tag is address >>
		// 6, so 0x1234 has word 2, set 6 and tag 0x48.
		idx_etiqueta = 1 + bits_bloco + bits_conjunto;
		bits_associatividade = config.getCfReg(PepeRegisterBank.RCCI_ACI);
		cache = new CacheBlock[mask_conjunto+1][1 << bits_associatividade];
		mask_associatividade	= (1 << bits_associatividade)-1;

		for (int i = 0; i < cache.length ; i++) 
			for (int j = 0; j < cache[i].length; j++) 
				cache[i][j] = new CacheBlock();

		page_idx_size = 0x08;
		mask_offset     = (1 << page_idx_size) - 1 ;
		// 2 << n gives 2^(n+1) entries, e.g. 4 when RCMV_DTLB is 1.
		tlb_size = 2<<config.getCfReg(PepeRegisterBank.RCMV_DTLB);
		tlb = new TlbBlock[tlb_size];
		next_tlb_entry = 0;

		registo_de_via = 0x0;

		calculated = false;

		old_address = -1;

		next_state = S_REST;
		state = S_REST;

		v_i_saida = 0;
		v_i_espera = 0;
		v_i_mem_barr_end = 0;
		v_i_mem_le = 0;
		v_i_acesso = 0;

		address_to_read = 0;
		words_read = 0;
		conjunto = 0;
	}

	/**
	 * Advances a running memory read by one word per call, after calculate has had the chance to
	 * start it.
	 */
	public void write()	{
		if (!calculated) calculate();
		switch(state) {
			// do nothing state
			case S_REST:
				break;
			//get data
			case S_GET_DATA:
				// if memory still down do nothing
				if( i_mem_espera.get() != 0) return;

				// if cache is disabled
				if( config.getCfReg(PepeRegisterBank.RCCI_CIL) == 0) {
					// With the cache off only the single requested word is read, so the read ends
					// as soon as memory answers.
					state = S_REST;
					v_i_mem_le = 0;
					v_i_acesso = 0;
					break;
				}

				// put data into cache
				cache[conjunto][registo_de_via].put(v_i_mem_barr_end, i_mem_entr.get());

				// last read
				if (words_read == mask_bloco) {
					// After mask_bloco+1 words the block is complete and valid, and the memory
					// request is dropped.
					state = S_REST;
					v_i_mem_le = 0;
					v_i_acesso = 0;
					break;
				}

				words_read++;
				// The next word is two bytes further on.
				v_i_mem_barr_end+=2;
				break;
		}
	}

	public void update() {
		// Makes the next output read run calculate again.
		calculated = false;
	}

	protected void calculate() {

		calculated = true;

		// Outputs are kept while the address is unchanged; paths that must retry set old_address
		// to -1 so the next calculate does the work again.
		if (old_address == i_barr_end.get()) {
			return;
		}


		old_address = i_barr_end.get();
		int address;
		if (config.getCfReg(PepeRegisterBank.RCMV_MVL) != 0 ) {
			address = translate(old_address);
		} else {
			address = old_address;
		}
		// A negative result means translation is waiting on the page table read or hit a fault, so
		// the output stays in wait.
		if (address < 0 ) {
			v_i_espera = 1;
			return;
		}

		// cache disabled: read directly from memory
		if( config.getCfReg(PepeRegisterBank.RCCI_CIL) == 0) {
			// The word is returned only when the read in flight is for this exact address and
			// memory has answered; otherwise a one-word read is started.
			if ( state == S_GET_DATA && address == v_i_mem_barr_end && i_mem_espera.get() == 0) {
				// return saida
				v_i_saida = i_mem_entr.get();
				v_i_espera = 0;
			} else {
				// ask memory
				state = S_GET_DATA;
				v_i_mem_le = 1;
				v_i_acesso = 1;
				v_i_mem_barr_end = address; 
				words_read = 0;
				v_i_espera = 1;
				old_address = -1;
			}
		}
		else if ( (v_i_saida = valuein(address)) < 0 ) {
			// valuein returns -1 on a miss, and that call also starts the block fill.
			v_i_espera = 1;
		}
		else	{
			v_i_espera = 0;
		}

	}

	protected int translate(int address) {
		//Checking inside TLB
		for (int i = 0; i < tlb.length; i++) {
			int tlb_result;

			if ( tlb[i] != null && (tlb_result = tlb[i].match(address)) != 0) {

				// The first matching entry wins; an invalid one ends the search with -1 instead of
				// reading the page table again.
				return tlb_result < 0 ? -1 : tlb[i].get(address);
			}

		}
		// not found so:
		int pe_address = config.getCfReg(PepeRegisterBank.RTP) + ((address >> page_idx_size ) << 1);
		//verify page entry in memory
		int page_entry;
		// Page table entries are two bytes each, starting at RTP, so address 0x1234 (page 0x12)
		// reads RTP + 0x24; the read goes through valuein and yields -1 until it completes.
		if( ( page_entry = valuein(pe_address) ) == -1 ) return -1;

		if ( invalid_entry( page_entry ) ) return -1;

		//page entry fetched so insert into tlb and return page entry
		return  tlb[ tlb_insert(address,page_entry) ].get(address);
	}

	protected int valuein(int address) {
		// cache disabled: read directly from memory
		if( config.getCfReg(PepeRegisterBank.RCCI_CIL) == 0) {
			// Mirrors the cache-off path of calculate, so page table reads also work with the
			// cache off.
			if ( state == S_GET_DATA && address == v_i_mem_barr_end && i_mem_espera.get() == 0)
				return i_mem_entr.get();
			state = S_GET_DATA;
			v_i_mem_le = 1;
			v_i_acesso = 1;
			v_i_mem_barr_end = address;
			words_read = 0;
			old_address = -1;
			return -1;
		}
		// The set index sits just above the word bits, matching the fields used by CacheBlock.get
		// and match.
		int r_conjunto = (address >> (bits_bloco+1) ) & mask_conjunto;

		for( int i = 0; i < cache[r_conjunto].length; i++ ) {
			if( cache[r_conjunto][i].match(address) ) {
				// Each hit bumps the counter that the LRU and LFU policies compare.
				cache[r_conjunto][i].contador ++;
				return cache[r_conjunto][i].get(address);
			}
		}

		// A miss forces the next calculate to retry even if the address is unchanged.
		old_address = -1;

		//se não encontrou pede a memoria
		if (state == S_REST ) {
			
			// A new fill starts only when no read is in flight; otherwise the miss just waits and
			// retries later.
			getcacheblock(address);
			state = S_GET_DATA;
			v_i_mem_le = 1;
			v_i_acesso = 1;
			// Aligns to the block start by clearing the word and byte bits: with mask_bloco 3, ~3
			// << 1 clears the low three bits, so 0x1234 becomes 0x1230.
			v_i_mem_barr_end = address & (~mask_bloco << 1); 
			words_read = 0;
			
		}

		return -1;
	}
	
	protected void getcacheblock(int address) {
		conjunto = (address >> (bits_bloco+1) ) & mask_conjunto;

		// choose line
		switch( config.getCfReg(PepeRegisterBank.RCCI_PSCI) ) {
			//SECVENCIAL
			case SEQUENCIAL : 
				// One way counter is shared by all sets, so consecutive misses rotate ways
				// whatever set they fall in.
				registo_de_via ++;
				registo_de_via %= mask_associatividade+1;
				break;
				//RANDOM
			case RANDOM : 
				registo_de_via = (int) (Math.random() * (mask_associatividade + 1));
				break;
				//LFU & LRU
			case LRU :
			case LFU : 
				// Both policies pick the way with the smallest counter, and ties go to the lowest
				// way because the test is strict.
				int min_value = MAX_VALUE+1;
				for( int i = 0; i <= mask_associatividade; i++ ) {
					if( min_value > cache[conjunto][i].contador ) {
						registo_de_via = i;		
						min_value = cache[conjunto][i].contador;
					}
				}
		}
		
		// The chosen block is cleared and retagged before its fill, so its old contents stop
		// matching at once.
		cache[conjunto][registo_de_via].new_data(address);
	}
}
