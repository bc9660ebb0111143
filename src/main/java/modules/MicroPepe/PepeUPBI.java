/*
 * Models an instruction prefetch unit: fetched instruction words and the addresses they came from
 * go into two parallel circular queues, each tracked by an insert cursor, a remove cursor and a
 * map cursor. Each cycle, write() reads the input signals once and decides whether to remove, map
 * or insert an entry and what the next fetch address is. update() then commits those decisions and
 * clears the cached signals, so write() must come before update(). Output signals are inner IValue
 * objects that read the queues and the shared counters when asked.
 */
package modules.MicroPepe;

import compiler.assembly.pepe16.Pepe16Instruction;

public class PepeUPBI implements IRegister {

	public static int MAX_PF_QUEUE = 8;
	protected static int[] table = {0,2,4,8};
	
	protected IValue end_corr; 
	protected IValue salto;
	protected IValue prox_end;
	protected IValue d_espera;
	protected IValue mapping;
	protected IValue fim_bo;
	protected IValue end_instr_2;
	protected IValue i_saida;
	protected IValue i_espera;
	protected IValue erro_busca;
	protected IValues control;
	protected ILatch i_desalinhado;


	protected CachedValue i_le;
	protected CachedValue tudo_a_zeros;
	protected IValue instr_inv;
	protected IValue exc_busca;
	protected IValue valor_instr;
	protected IValue next_valor_instr;
	protected IValue end_instr;
	protected IValue i_barr_end;

	protected IConfiguration config;

	/**
	 * Both arrays are written in the same step of update(), so slot i of each describes the same
	 * fetched instruction.
	 */
	protected int pf_instructions[];
	protected int pf_addresses[];
	/**
	 * Each "in" cursor is the next slot to write and each "out" cursor the oldest entry not yet
	 * removed. Each "map" cursor is the oldest entry not yet mapped; size counts entries from out
	 * to in, and tomap_size counts them from map to in.
	 */
	protected int pf_address_idx_in;
	protected int pf_address_idx_out;
	protected int pf_address_idx_map,pf_address_size,pf_address_tomap_size;
	protected int pf_instruction_idx_in,pf_instruction_idx_out;
	protected int pf_instruction_idx_map,pf_instruction_size,pf_instruction_tomap_size;
	protected int pf_instructions_in;
	protected int pf_addresses_in;
	protected int pc,pc_in;
	protected int latch_address;

	/**
	 * Number of failed fetches; from 2 on, EXC_BUSCA reports an exception and I_LE stops
	 * requesting reads.
	 */
	protected int busca_falhou;
	/**
	 * Branch prediction counter: write() moves the "_in" copy up or down and update() commits it;
	 * a br instruction follows its target only while the counter is positive.
	 */
	protected int previsao_de_salto, previsao_de_salto_in;

	protected boolean remove_inst,insert_inst,insert_address,latch_w_old_address,map_inst;
	/**
	 * Keeps write() to one run per cycle; update() clears it.
	 */
	protected boolean calculated=false;

	/**
	 * The signal objects are built before reset(), because reset() resets two of them.
	 */
	public PepeUPBI() {
		valor_instr=new VALOR_INSTR();
		next_valor_instr=new NEXT_VALOR_INSTR();
		end_instr=new END_INSTR();
		i_le=new I_LE();
		exc_busca=new EXC_BUSCA();
		tudo_a_zeros=new TUDO_A_ZEROS();
		i_barr_end=new I_BARR_END();
		instr_inv=new INSTR_INV();
		reset();
	}
	
	public void reset() {
		pf_instructions = new int[MAX_PF_QUEUE+1];
		pf_addresses = new int[MAX_PF_QUEUE+1];
		pf_address_idx_out=pf_address_idx_in=0;
		pf_address_size=0;
		pf_address_idx_map=pf_address_tomap_size=0;
		pf_instruction_idx_in=pf_instruction_idx_out=0;
		pf_instruction_size=0;
		pf_instruction_idx_map=pf_instruction_tomap_size=0;
		
		busca_falhou=0;
		previsao_de_salto=previsao_de_salto_in=0;
		latch_w_old_address=false;
		calculated=false;
		i_le.reset();
		tudo_a_zeros.reset();
	}
	
	public void setValues(
			IValue saida_alu_rsa,
			IValue salta_pc, 
			IValue d_saida,
			IValue d_espera,
			IValue i_saida, 
			IValue i_ok, 
			IValues control,
			IConfiguration config) {
		this.end_corr=end_corr;
		this.salto=salta_pc;
		this.prox_end=prox_end;
		this.d_espera=d_espera;
		this.end_instr_2=end_instr_2;
		this.i_saida=i_saida;
		this.i_espera=i_espera;
		this.erro_busca=erro_busca;
		this.fim_bo=fim_bo;
		this.i_desalinhado=i_desalinhado;
		this.mapping=mapping;
		this.control=control;
		this.config=config;
	}
	
	public int getPC() {
		return pc;
	}
	
	/**
	 * Flushes both queues but keeps the failure and prediction counters. If a read is still
	 * pending in memory, the flag keeps I_BARR_END on the old address, and write() throws away the
	 * word that arrives.
	 */
	public void setPC(int newpc) {
		pf_address_idx_out=pf_address_idx_in=pf_address_size=0;
		pf_instruction_idx_out=pf_instruction_idx_in=pf_instruction_size=0;
		pf_address_idx_map=pf_address_tomap_size=0;
		pf_instruction_idx_map=pf_instruction_tomap_size=0;
		
		this.pc=newpc;
		latch_w_old_address=(i_le.get()!=0) && i_espera.get()!=0;
	}
	
	protected int queue_size() {
		return 0;
	}

	// i_valor
	public IValue getVALOR() {
		return valor_instr;
	}

	protected class VALOR_INSTR implements IValue {

		public int get() {
			return pf_instructions[pf_instruction_idx_map];
		}		
	}

	//i_next_valor
	public IValue getNEXT_VALOR() {
		return next_valor_instr;
	}

	protected class NEXT_VALOR_INSTR implements IValue {

		//return the contents on the next address in the queue
		public int get() {
			return pf_instructions[pf_instruction_idx_out];
		}
	}

	//i_end
	public IValue getEND() {
		return end_instr;
	}

	protected class END_INSTR implements IValue {

		public int get() {			
			return pf_addresses[pf_address_idx_out];
		}
	}

	//instr_inv
	public IValue getINSTR_INV() {
		return instr_inv;
	}

	protected class INSTR_INV implements IValue {

		public int get() {
			if (!calculated) {
				write();
			}
			// Runs this cycle's write() if it has not run yet, then reports 1 when no queued
			// instruction is waiting to be mapped.
			return (pf_instruction_tomap_size<1)?1:0;
		}
	}

	//i_le
	public IValue getI_LE() { return i_le; }

	protected class I_LE extends CachedValue {

		/**
		 * Gives 0 when the queue is full and the current instruction has not ended, or after two
		 * or more fetch failures. It gives 1 when there are no failures and pc is non-negative, or
		 * when the instruction ends with exactly one address left.
		 */
		protected int eval() {
			int find;

			// queue full while not at the end of the instruction, or fetch failed
			if ((pf_instruction_size==queue_size() && fim_bo.get()==0) || busca_falhou>1)
			find=0;
			else if (
					( 
							(busca_falhou==0) && 
							(pc>=0) 
					)
					||
					// still at the end of the instruction with a single address queued
					(
							(fim_bo.get()==1) &&
							(pf_address_size==1)
					)													
			) find = 1; else find = 0;


			// When a read is issued, an odd address in the insert slot, such as 0x0103, sets the
			// misalignment latch.
			if(find!=0) {
				int val=pf_addresses[pf_address_idx_in];
				if ((val&1)!=0) i_desalinhado.set();
			}

			return (find!=0)?1:0;
		}
	}

	public IValue getTudoAZeros() { return tudo_a_zeros; }

	protected class TUDO_A_ZEROS extends CachedValue {

		protected int eval() {
			return 0;
		}		
	}

	//exc_busca
	public IValue getEXC_BUSCA() { return exc_busca; }

	protected class EXC_BUSCA implements IValue {

		public int get() {
			return (busca_falhou>1)?1:0;
		}
	}


	//i_barr_end
	public IValue getI_BARR_END() { return i_barr_end; }

	protected class I_BARR_END implements IValue {

		public int get() {
			// While a flushed fetch is still pending, keeps giving the address latched earlier;
			// otherwise it latches the current pc.
			if (latch_w_old_address) {
				return latch_address; 
			} else {
				latch_address=pc;
				return latch_address;
			}
		}
	}

	/**
	 * Clears both queues and the failure count, then sets insert_address so that update() loads
	 * newpc into pc.
	 */
	protected void empty_upbi(int newpc) {
		pf_address_size=pf_address_idx_in=pf_address_idx_out=0;
		pf_instruction_size=pf_instruction_idx_in=pf_instruction_idx_out=0;
		pf_instruction_idx_map=pf_instruction_tomap_size=0;
		pf_address_idx_map=pf_address_tomap_size=0;
		busca_falhou=0;
		pc_in=newpc;
		insert_address=true;
		insert_inst=remove_inst=false;
	}

	protected boolean actualiza_pc() {
		return false;
	}

	protected int next_address() {
		if (!config.pipeline())
			return end_instr_2.get();
		// The index is the slot just before the out cursor; with out=0 and size 8 it is slot 7.
		if (pf_address_size>1) {
			int table_size=queue_size();
			int index=(pf_address_idx_out+table_size-1)%table_size;
			return pf_addresses[index];
		}
		return pc;
	}

	public void write() {
		if (calculated) return;

		calculated=true;

		if (salto.get()!=0) previsao_de_salto_in++;
		else previsao_de_salto_in--;

		// The head entry leaves only when the instruction ends and the queue holds something.
		remove_inst=fim_bo.get()==1 && pf_instruction_size>0;
		
		insert_inst=insert_address=false;
		if (i_le.get()!=0) {
			// Memory is still busy, so the method returns early: nothing is inserted and pc stays
			// the same.
			if (i_espera.get()!=0) {
				if (actualiza_pc()) {
					empty_upbi(prox_end.get());
					latch_w_old_address=true;
				}
				map_inst=(mapping.get()==1);
	        	return;
			}
			// A failed read is counted instead of queued.
			if (erro_busca.get()!=0) busca_falhou++;
			else {
				if (!latch_w_old_address) {
					insert_inst=true;
					pf_instructions_in=i_saida.get();
				} else {
					// This word belongs to the fetch made before the flush, so it is dropped.
					latch_w_old_address=false;
				}
			}
		}

		if (actualiza_pc()) empty_upbi(prox_end.get());
		else if(insert_inst) {
			// new_pc_value() can clear insert_inst for jumps, but pc_in is still loaded.
			pc_in=new_pc_value();
			insert_address=true;
		}

		map_inst=(mapping.get()==1);
	}

	public void update() {
		int pf_queue_size=queue_size();
		
		calculated=false;

		// The caches are cleared so that the next cycle's I_LE is evaluated again.
		i_le.reset();
		tudo_a_zeros.reset();

				
		if (remove_inst) {
			pf_address_idx_out++; 
			pf_address_idx_out%=pf_queue_size;
			pf_address_size--;
			pf_instruction_idx_out++; 
			pf_instruction_idx_out%=pf_queue_size;
			pf_instruction_size--;
		}
		if(map_inst) {
			pf_address_idx_map++; 
			pf_address_idx_map%=pf_queue_size;
			pf_address_tomap_size--;
			pf_instruction_idx_map++; 
			pf_instruction_idx_map%=pf_queue_size;
			pf_instruction_tomap_size--;
		}
		
		if (insert_inst) {
			pf_instructions[pf_instruction_idx_in]=pf_instructions_in;
			pf_instruction_idx_in++;
			pf_instruction_idx_in%=pf_queue_size;
			pf_instruction_size++;
			pf_instruction_tomap_size++;
			// The address stored here is the one the word was fetched from, because pc is only
			// replaced further down.
			pf_addresses[pf_address_idx_in]=pc;
			pf_address_idx_in++;
			pf_address_idx_in%=pf_queue_size;
			pf_address_size++;
			pf_address_tomap_size++;
		}

		if (insert_address)
		pc=pc_in;

		previsao_de_salto=previsao_de_salto_in;
	}
	
	protected int new_pc_value() {
				
		// Reads opcode bits 15..12. For opcodes 2 to 4 the jump is always taken and the word is
		// not queued.
		switch(Pepe16Instruction.getOpcodeBits15_12(pf_instructions_in)) {
		case 0x1: //br, taken only when the jump is predicted
			
			if (previsao_de_salto>0) {
				int cst=Pepe16Instruction.getOperandBits11_0(pf_instructions_in);
				// sign-extend the 12-bit offset
				return (getPC()+(2*(((cst&0x800)!=0)?(0xF000|cst):cst)))&0xFFFF;
			}

			break;
		case 0x2:
		case 0x3:
		case 0x4:
			{
				insert_inst=false;
				int cst=Pepe16Instruction.getOperandBits11_0(pf_instructions_in);
				return (getPC()+(2*(((cst&0x800)!=0)?(0xF000|cst):cst)))&0xFFFF;
			}
		default:
			break;
		}

		// Moves on to the next word and wraps at 16 bits: 0xFFFE becomes 0x0000.
		return (getPC()+2)&0xFFFF;
	}
}
