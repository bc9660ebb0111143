/*
 * Turns each entry of a ProgramBlock back into assembly text for the PEPE16 module: one call gives
 * the mnemonic, another gives the operand string. getDisassembledMnemonic and
 * getDisassembledArguments take the same block and index and both branch on the entry's command
 * type. Instruction entries are decoded from the 16-bit word in the block's arguments array: bits
 * 15-12 choose an opcode group, bits 11-8 a sub-operation or destination register, and the low
 * bits registers or constants. Mnemonics come from the static string tables, and operands are
 * built by getDisassembledInstructionParameters with printReg, printAuxReg and helpers inherited
 * from AssemblyInstruction. Relative targets use the entry's address from the addresses array, and
 * some wide constants come from the references array.
 */
package compiler.assembly.pepe16;

import compiler.ProgramBlock;
import compiler.assembly.AssemblyInstruction;

import modules.ModulePEPE16;

/**
 * Holds only static final tables and static methods, so calls for different entries share no
 * mutable state. The bit-field extractors and argument formatters it uses are inherited from
 * AssemblyInstruction.
 */
public class Pepe16Instruction extends AssemblyInstruction {
////////////////////////////////////////////////////////////////////////////////////////////////
//								BITS 15-12														  //
////////////////////////////////////////////////////////////////////////////////////////////////
// 15-12 |0-code    |1-cond     |2-jmp      |3-call     |4-callf    |5-aritop   |6-bitop    |     //
// ------+-----------------------------------------------------+-----------------------------+     //
// 7-ldo |8-ldr     |9-sto      |a-str      |b-xfer     |c-movl     |d-movh     |e-movld    |     //
// ------+-----------------------------------------------------+-----------------------------+     //
// f-movst|         |           |           |           |           |           |           |     //
// ------+-----------------------------------------------------+-----------------------------+     //

	// mnemonics indexed by opcode bits 15-12, then by bits 11-8
	protected final static String[][] instructions = {
			{"NOP", "SWE", "CALL", "CALLF", "RET", "RETF", "RFE", "JMP", "UNDEF", "UNDEF", "UNDEF", "UNDEF", "UNDEF", "UNDEF", "UNDEF", "EXTEND_ONE_ARG"},
			{"JZ", "JNZ", "JN", "JNN", "JP", "JNP", "JC", "JNC", "JV", "JNV", "JA", "JNA", "JLT", "JLE", "JGT", "JGE"},
			{"JMP"}, {"CALL"}, {"CALLF"},
			{"ADD", "ADD", "ADDC", "SUB", "SUB", "SUBB", "CMP", "CMP", "MUL", "DIV", "MOD", "NEG", "SHRA", "SHLA", "UNDEF", "UNDEF"},
			{"AND", "OR", "NOT", "XOR", "TEST", "BIT", "SET", "CLR", "CPL", "SHR", "SHL", "EXTEND_BIT", "ROR", "ROL", "RORC", "ROLC"},
			{"MOV"}, {"MOV"}, {"MOV"}, {"MOV"},
			{"MOVB", "MOVB", "MOVBS", "MOV", "MOV", "MOV", "MOV", "MOV", "SWAP", "SWAP", "PUSH", "POP", "PUSHC", "POPC", "UNDEF", "UNDEF"},
			{"MOV"}, {"MOV"}, {"MOV"}, {"MOV"}};
	// mnemonics of the BITOP EXTEND_BIT group, indexed by bits 7-4
	protected final static String[] extendedBitInstructions = {"EI", "EI0", "EI1", "EI2", "EI3", "SETC", "EDMA", "DI",
			"DI0", "DI1", "DI2", "DI3", "CLRC", "DDMA", "CPLC", "UNDEF"};
	// mnemonics of the CODE EXTEND_ONE_ARG group, indexed by bits 7-4
	protected final static String[] extendedCODEInstructionsOneArgument = {"INC", "DEC", "UNDEF", "UNDEF", "UNDEF",
			"UNDEF", "UNDEF", "UNDEF", "UNDEF", "UNDEF", "UNDEF", "UNDEF", "UNDEF", "UNDEF", "UNDEF", "UNDEF"};

	/**
	 * Values of bits 15-12; each one also indexes the matching row of instructions, and together
	 * with COND, JMP, CODE, CALL and CALLF below they cover all sixteen values 0x0-0xF.
	 */
	public static final byte ARITOP = (byte) 0x5;
	public static final byte BITOP = (byte) 0x6;
	public static final byte LDO = (byte) 0x7;
	public static final byte LDR = (byte) 0x8;
	public static final byte STO = (byte) 0x9;
	public static final byte STR = (byte) 0xA;
	public static final byte XFER = (byte) 0xB;
	public static final byte MOVL = (byte) 0xC;
	public static final byte MOVH = (byte) 0xD;
	public static final byte MOVLD = (byte) 0xE;
	public static final byte MOVST = (byte) 0xF;

////////////////////////////////////////////////////////////////////////////////////////////////
//								BITS 11-8													        //
////////////////////////////////////////////////////////////////////////////////////////////////
// If bits 15-12 == 1 (only the opcodes are described):											//
//11-8		0		1		2		3		4		5		6		7			                        //
//       JZ	JNZ	JN	JNN	JP	JNP	JC	JNC		                                                        //
//       8		9		a		b		c		d		e		f				                        //
//       JV JNV	JA	JNA	JLT	JLE	JGT	JGE	                                                          //
////////////////////////////////////////////////////////////////////////////////////////////////
// If bits 15-12 == 5 (only the opcodes are described)											    //
// 0	ADDR		                                                                                  //
// 1	ADDI		                                                                                  //
// 2	ADDCR	                                                                                    //
// 3	SUBR		                                                                                  //
// 4	SUBI		                                                                                  //
// 5	SUBBR		                                                                                  //
// 6	CMPR		                                                                                  //
// 7	CMPI		                                                                                  //
// 8	MULR		                                                                                  //
// 9	DIVR		                                                                                  //
// a	MODR		                                                                                  //
// b	NEG			                                                                                  //
// c	SHRA		                                                                                  //
// d	SHLA		                                                                                  //
////////////////////////////////////////////////////////////////////////////////////////////////
// If bits 15-12 == 6 (only the opcodes are described)											      //
// 0	ANDR			                                                                                //
// 1	ORR				                                                                                //
// 2	NOTR			                                                                                //
// 3	XORR			                                                                                //
// 4	TESTR			                                                                                //
// 5	BITI			                                                                                //
// 6	SETBITI		                                                                                //
// 7	CLRBITI		                                                                                //
// 8	CPLBITI		                                                                                //
// 9	SHR				                                                                                //
// a	SHL				                                                                                //
// b	EXTEND_BIT, see bits 7-4		                                                                //
// c	RORR			                                                                                //
// d	ROLR			                                                                                //
// e	RORCR			                                                                                //
// f	ROLCR			                                                                                //
////////////////////////////////////////////////////////////////////////////////////////////////

	public  final static byte COND   = (byte)0x1;
	/**
	 * The remaining bits 15-12 group values; they select the outer case in
	 * getDisassembledInstructionParameters.
	 */
	public  final static byte JMP    = (byte)0x2;
	public  final static byte CODE   = (byte)0x0;
	public  final static byte CALL   = (byte)0x3;
	public  final static byte CALLF  = (byte)0x4;

	/**
	 * Sub-operations in bits 11-8 of the ARITOP group. ADD and ADDI both show as "ADD" in row 5;
	 * the operand string tells them apart, a second register for ADD and a 4-bit constant for
	 * ADDI.
	 */
	public  final static byte ADD        = (byte)0x0;
	public  final static byte ADDI       = (byte)0x1;
	public  final static byte ADDC       = (byte)0x2;
	public  final static byte SUB        = (byte)0x3;
	public  final static byte SUBI       = (byte)0x4; 
	public  final static byte SUBB       = (byte)0x5;
	public  final static byte CMP      = (byte)0x6;
	public  final static byte CMPI     = (byte)0x7;
	public  final static byte MUL      = (byte)0x8;
	public  final static byte DIV      = (byte)0x9;
	public  final static byte MOD      = (byte)0xA;
	public  final static byte NEG      = (byte)0xB;
	public  final static byte SHRA   = (byte)0xC;
	public  final static byte SHLA   = (byte)0xD;
  
	/**
	 * Sub-operations in bits 11-8 of the BITOP group, in the same order as row 6 of instructions;
	 * EXTEND_BIT moves the choice of operation to bits 7-4.
	 */
	public  final static byte AND    = (byte)0x0;
	public  final static byte OR     = (byte)0x1; 
	public  final static byte NOT    = (byte)0x2;
	public  final static byte XOR    = (byte)0x3;
	public  final static byte TEST   = (byte)0x4;
	public  final static byte BIT    = (byte)0x5;
	public  final static byte SETBIT = (byte)0x6;
	public  final static byte CLRBIT = (byte)0x7;
	public  final static byte CPLBIT = (byte)0x8;
	public  final static byte SHR  = (byte)0x9;
	public  final static byte SHL  = (byte)0xA;
	public  final static byte EXTEND_BIT=(byte)0xB;
	public  final static byte ROR  = (byte)0xC;
	public  final static byte ROL  = (byte)0xD;
	public  final static byte RORC = (byte)0xE;
	public  final static byte ROLC = (byte)0xF;
	
	/**
	 * Sub-operations in bits 11-8 of the XFER group, matching row 11 of instructions, where for
	 * example MOVRR through MOVUR all show as "MOV".
	 */
	public  final static byte LDB    = (byte)0x0;
	public  final static byte STB    = (byte)0x1;
	public  final static byte LDBS   = (byte)0x2;
	public  final static byte MOVRR  =  (byte)0x3;
	public  final static byte MOVAR =  (byte)0x4;
	public  final static byte MOVRA =  (byte)0x5;
	public  final static byte MOVRU =   (byte)0x6;
	public  final static byte MOVUR =  (byte)0x7;
	
	
	public  final static byte SWAPR =  (byte)0x8;
	public  final static byte SWAPM =  (byte)0x9;
	public  final static byte PUSH  =  (byte)0xA;
	public  final static byte POP   =  (byte)0xB;
	public  final static byte PUSHC  = (byte)0xC;
	public  final static byte POPC   = (byte)0xD;
	
	/**
	 * Conditions in bits 11-8 of the COND group, in the same order as row 1 of instructions.
	 */
	public  final static byte JZ  = (byte)0x0;
	public  final static byte JNZ = (byte)0x1;
	public  final static byte JN  = (byte)0x2;
	public  final static byte JNN = (byte)0x3;
	public  final static byte JP  = (byte)0x4;
	public  final static byte JNP = (byte)0x5;
	public  final static byte JC  = (byte)0x6;
	public  final static byte JNC = (byte)0x7;
	public  final static byte JV  = (byte)0x8;
	public  final static byte JNV = (byte)0x9;
	public  final static byte JA  = (byte)0xA;
	public  final static byte JNA = (byte)0xB;
	public  final static byte JLT = (byte)0xC;
	public  final static byte JLE = (byte)0xD;
	public  final static byte JGT = (byte)0xE;
	public  final static byte JGE = (byte)0xF;
	
	/**
	 * Sub-operations in bits 11-8 of the CODE group; CALLR, CALLFR and JMPR appear in row 0 as
	 * "CALL", "CALLF" and "JMP", and their register operand sets them apart from the relative
	 * forms.
	 */
	public  final static byte NOP   = (byte)0x0;
	public  final static byte SWE   = (byte)0x1;
	public  final static byte CALLR = (byte)0x2;
	public  final static byte CALLFR= (byte)0x3;
	public  final static byte RET   = (byte)0x4;
	public  final static byte RETF  = (byte)0x5;
	public  final static byte RFE   = (byte)0x6;
	public  final static byte JMPR  = (byte)0x7;
	
	/**
	 * Bits 11-8 value in the CODE group that moves the operation to bits 7-4, looked up in
	 * extendedCODEInstructionsOneArgument.
	 */
	public  final static byte EXTEND_ONE_ARG=(byte)0xF;
	
	/**
	 * Values of bits 7-4 under EXTEND_ONE_ARG, matching the first two entries of
	 * extendedCODEInstructionsOneArgument.
	 */
	public  final static byte INC  = (byte)0x0;
	public  final static byte DEC  = (byte)0x1;

	/**
	 * Values of bits 7-4 under EXTEND_BIT, in the same order as extendedBitInstructions, so the
	 * value 0x5 yields "SETC".
	 */
	public  final static byte EI   = (byte)0x0;
	public  final static byte EI0  = (byte)0x1;
	public  final static byte EI1  = (byte)0x2;
	public  final static byte EI2  = (byte)0x3;
	public  final static byte EI3  = (byte)0x4;
	public  final static byte SETC = (byte)0x5;
	public  final static byte EDMA  = (byte)0x6;
	public  final static byte DI   =  (byte)0x7;
	public  final static byte DI0 = (byte)0x8;
	public  final static byte DI1 = (byte)0x9;
	public  final static byte DI2 = (byte)0xA;
	public  final static byte DI3 = (byte)0xB;
	public  final static byte CLRC = (byte)0xC;
	public  final static byte DDMA = (byte)0xD;
	public  final static byte CPLC = (byte)0xE;


	// following are 4 bit numbers of processor's register which are used
	// as a parameter to some functions. so don't change them!
	
	public  final static byte RL  = (byte)0xB;
	/**
	 * printReg spells the register numbers 0xC-0xF with these same names; 0xB (RL) is printed as
	 * R11.
	 */
	public  final static byte SP  = (byte)0xC;
	public  final static byte RE  = (byte)0xD;
	public  final static byte BTE = (byte)0xE;
	public  final static byte TEMP = (byte)0xF;

	/**
	 * Names of the auxiliary registers indexed by a 4-bit number; printAuxReg reads it for the
	 * MOVAR and MOVRA operands.
	 */
	protected final static String[] auxregs ={"RCN", "RCCD", "RCCI","RCMV", "RTP", "RPID","RGCD","RGCI","RGTD","RGTI","RP1","RP2","A12","A13","A14","A15"};
	public  final static byte IE_idx = (byte)8;
	public  final static byte IE0_idx = (byte)9;
	public  final static byte IE1_idx = (byte)10;
	public  final static byte IE2_idx = (byte)11;
	public  final static byte IE3_idx = (byte)12;
	public  final static byte C_idx = (byte)2;
	public  final static byte D_idx = (byte)13;

        /**
         * For an instruction, bits 15-12 pick the row of instructions. Rows 1, 5 and 11 hold
         * sixteen mnemonics, so bits 11-8 index them: 0x5312 gives row 5, column 3, "SUB". Rows 0
         * and 6 first check for their extension codes, and every other row holds one mnemonic.
         * Other command types return the type's own name, an empty string or "UNDEF".
         */
        public static String getDisassembledMnemonic(ProgramBlock pbl, int term_idx) {
            
            switch (pbl.getCommandTypesArray()[term_idx]) {
                case INSTRUCTION_COMMAND:
                    int instruction=pbl.getArgumentsArray()[term_idx];
                    switch (getOpcodeBits15_12(instruction)) {
                        case 0:
                            // In the CODE group, 0xF in bits 11-8 means the operation is in bits
                            // 7-4: 0x0F10 has 1 there and yields "DEC".
                            if (getOpcodeBits11_8(instruction)==0xF) {
                                return extendedCODEInstructionsOneArgument[getOperandBits7_4(instruction)];
                            } else {
                                return instructions[getOpcodeBits15_12(instruction)][getOpcodeBits11_8(instruction)];
                            }
                        case 1:
                        case 5:
                        case 11:
                            return instructions[getOpcodeBits15_12(instruction)][getOpcodeBits11_8(instruction)];
                        case 6: 
                            // In the BITOP group, 0xB in bits 11-8 sends the lookup to bits 7-4:
                            // 0x6B50 has 5 there and yields "SETC".
                            if (getOpcodeBits11_8(instruction)==0xB) {
                                return extendedBitInstructions[getOperandBits7_4(instruction)];
                            } else {
                                return instructions[getOpcodeBits15_12(instruction)][getOpcodeBits11_8(instruction)];
                            }
                        default:
                            // These rows have a single entry because bits 11-8 hold a register
                            // number here (for example the destination of LDO or MOVL), so
                            // indexing by them would run past the end of the row.
                            return instructions[getOpcodeBits15_12(instruction)][0];
                    }
                case TABLE_COMMAND:
                    return  ProgramBlock.ProgramCommandTypes.TABLE_COMMAND.getCommandTypeName();
                case WORD_COMMAND:
                    return  ProgramBlock.ProgramCommandTypes.WORD_COMMAND.getCommandTypeName();
                case BYTE_COMMAND:
                    return  ProgramBlock.ProgramCommandTypes.BYTE_COMMAND.getCommandTypeName();
                case WAIT_COMMAND:
                    return  ProgramBlock.ProgramCommandTypes.WAIT_COMMAND.getCommandTypeName();
                case CONTINUATION_COMMAND:
                    // Continuation entries give no mnemonic, only their argument string in
                    // getDisassembledArguments.
                    return "";
                case PLACE_COMMAND:
                    return  ProgramBlock.ProgramCommandTypes.PLACE_COMMAND.getCommandTypeName();
                case PRE_LABEL_COMMAND:
                    // Pre-label entries produce neither a mnemonic nor arguments.
                    return "";
                case STACK_COMMAND:
                    return  ProgramBlock.ProgramCommandTypes.STACK_COMMAND.getCommandTypeName();
                case PROCESS_COMMAND:
                    return  ProgramBlock.ProgramCommandTypes.PROCESS_COMMAND.getCommandTypeName();
                case YIELD_COMMAND:
                    return  ProgramBlock.ProgramCommandTypes.YIELD_COMMAND.getCommandTypeName();
                case LOCK_COMMAND:
                    return  ProgramBlock.ProgramCommandTypes.LOCK_COMMAND.getCommandTypeName();
                default:
                   // Any command type not listed falls back to the "UNDEF" text also used in the
                   // tables.
                   return "UNDEF";
            }
        }

        
        /**
         * Mirrors the command-type switch of getDisassembledMnemonic. Instructions are decoded bit
         * by bit, directives that carry values go through the inherited getArgumentString, and
         * WAIT, PRE_LABEL, PROCESS, YIELD and unknown types return an empty string.
         */
        public static String getDisassembledArguments(ProgramBlock pbl, int term_idx) {            
            switch (pbl.getCommandTypesArray()[term_idx]) {
                case INSTRUCTION_COMMAND:
                    return getDisassembledInstructionParameters(pbl, term_idx);
                case TABLE_COMMAND:
                    return getArgumentString(pbl,term_idx);
                case WORD_COMMAND:
                    return getArgumentString(pbl,term_idx);
                case BYTE_COMMAND:
                    return getArgumentString(pbl,term_idx);
                case WAIT_COMMAND:
                    return "";
                case CONTINUATION_COMMAND:
                    return getArgumentString(pbl,term_idx);
                case PLACE_COMMAND: 
                    return getArgumentString(pbl,term_idx);
                case PRE_LABEL_COMMAND:
                    return "";
                case STACK_COMMAND:
                    return getArgumentString(pbl,term_idx);
                case PROCESS_COMMAND:
                    return "";
                case YIELD_COMMAND:
                    return "";
                case LOCK_COMMAND:
                    return getArgumentString(pbl,term_idx);
                default:
                    return "";
            }
            
        }
        
        /**
         * Builds the operand text for one instruction word. Registers come from 4-bit fields
         * through printReg or printAuxReg, and numeric parts go through getPartialArgumentString
         * with the block and index, so that helper receives the already computed value: a target
         * address, a scaled offset or a constant.
         */
        protected static String getDisassembledInstructionParameters(ProgramBlock pbl, int term_idx) {   
            int instruction=pbl.getArgumentsArray()[term_idx];
                
            switch(getOpcodeBits15_12(instruction)){
                
                case CODE:
                    switch (getOpcodeBits11_8(instruction)) {
                        // SWE takes its number from the whole low byte, bits 7-0.
                        case SWE: return getPartialArgumentString(pbl, term_idx, getOperandBits7_0(instruction));
                        case CALLR:
                        case CALLFR: 
                        // The register forms of call and jump name their target register in bits
                        // 3-0.
                        case JMPR: return printReg(getOperandBits3_0(instruction));                        
                        // INC and DEC take their register from bits 3-0; their mnemonic already
                        // came from bits 7-4.
                        case EXTEND_ONE_ARG: return printReg(getOperandBits3_0(instruction));
                        // NOP, RET, RETF, RFE and the undefined codes have no operands.
                        default: return "";
                    }
                case COND:
                    // The 8-bit field counts words, so it is doubled and added to the address
                    // after this 2-byte instruction: at address 0x0100 with field 0x05 the target
                    // is 0x0100 + 10 + 2 = 0x010C.
                    return getPartialArgumentString(pbl, term_idx, 
                            (getOperandBits7_0(instruction) << 1) + pbl.getAddressesArray()[term_idx] + 2);
                case JMP:
                case CALL:
                case CALLF:
                    {
                        // sign-extend the 12-bit word offset to 16 bits
                        int addressLeap=(getOperandBits11_0(instruction));
                        // Bit 11 is the sign of the 12-bit field; setting bits 15-12 turns 0xFFE
                        // into 0xFFFE, which is -2 as a 16-bit value.
                        if ((addressLeap & 0x800) != 0) { int temp=0xF000; addressLeap=addressLeap | temp; }
                        // The mask wraps the sum to 16 bits: address 0x0200 with leap 0xFFFE gives
                        // 0x0200 + 0x1FFFC + 2 = 0x201FE, masked to 0x01FE, which is two words
                        // before the next instruction; without the mask backward targets would
                        // exceed 16 bits.
                        return getPartialArgumentString(pbl, term_idx, ( pbl.getAddressesArray()[term_idx] + 2 * addressLeap + 2 ) & 0xFFFF);
                    }
                case ARITOP:
                    switch (getOpcodeBits11_8(instruction)) {
                        case SHRA:
                        case SHLA:    
                        case ADDI:
                        case SUBI:
                        case CMPI:
                            // Shifts and the immediate forms pair the register in bits 7-4 with
                            // the 4-bit number in bits 3-0, so the constant is 0-15.
                            return printReg(getOperandBits7_4(instruction)) + ", " + getPartialArgumentString(pbl, term_idx, getOperandBits3_0(instruction));
                        case NEG:
                            return printReg(getOperandBits7_4(instruction));
                        default:
                            // ADD, ADDC, SUB, SUBB, CMP, MUL, DIV, MOD and the undefined codes 0xE
                            // and 0xF all print two registers.
                            return printReg(getOperandBits7_4(instruction)) + ", " + printReg(getOperandBits3_0(instruction));
                    }
                case BITOP:
                    switch (getOpcodeBits11_8(instruction)) {
                        case AND:
                        case OR:
                        case XOR: 
                        case TEST: return printReg(getOperandBits7_4(instruction)) + ", " + printReg(getOperandBits3_0(instruction));
                        case NOT:  return printReg(getOperandBits7_4(instruction));
                        // Every EXTEND_BIT operation is named fully by its mnemonic from bits 7-4,
                        // so no operand text follows.
                        case EXTEND_BIT: return ""; 
                        default:
                            // BIT, SETBIT, CLRBIT, CPLBIT, SHR, SHL and the rotates pair a
                            // register with a 4-bit bit number or count.
                            return printReg(getOperandBits7_4(instruction)) + ", " + getPartialArgumentString(pbl, term_idx, getOperandBits3_0(instruction));
                    }
                case LDO:      
                    // The destination is in bits 11-8 and the base register in bits 7-4; the 4-bit
                    // word offset is doubled into bytes and omitted when zero. For 0x7213 the text
                    // starts "R2, [R1 + " and getPartialArgumentString gets 6.
                    return printReg(getOpcodeBits11_8(instruction)) + ", [" 
                            + printReg(getOperandBits7_4(instruction)) + 
                            (getOperandBits3_0(instruction) == 0 ? "]" : " + " + getPartialArgumentString(pbl, term_idx,  2*getOperandBits3_0(instruction)) + "]");
                case LDR:
                    // Register-plus-register addressing has no scaling: both index and base print
                    // as registers.
                    return printReg(getOpcodeBits11_8(instruction)) + ", [" + printReg(getOperandBits7_4(instruction)) + " + " 
                            + printReg(getOperandBits3_0(instruction)) + "]";
                case STO:
                    // Same fields as LDO with the memory operand written first and the source
                    // register from bits 11-8 last.
                    return "[" + printReg(getOperandBits7_4(instruction)) + (getOperandBits3_0(instruction) == 0 ? "], " : " + " + getPartialArgumentString(pbl, term_idx, 
                            2*getOperandBits3_0(instruction)) + "], ") + printReg(getOpcodeBits11_8(instruction));
                case STR:
                    return "[" + printReg(getOperandBits7_4(instruction)) + " + " 
                            + printReg(getOperandBits3_0(instruction)) + "], " + printReg(getOpcodeBits11_8(instruction));
                case XFER:
                    switch (getOpcodeBits11_8(instruction)) {
                        case LDB:
                        case LDBS:
                            return printReg(getOperandBits7_4(instruction)) + ", [" + printReg(getOperandBits3_0(instruction)) + "]";
                        case STB: return "[" + printReg(getOperandBits7_4(instruction)) + "], " + printReg(getOperandBits3_0(instruction));
                        case MOVRR: return printReg(getOperandBits7_4(instruction)) + ", "+printReg(getOperandBits3_0(instruction));
                        // MOVAR writes the auxiliary register (bits 7-4) first and MOVRA writes it
                        // second (bits 3-0); both look it up in auxregs.
                        case MOVAR: return printAuxReg(getOperandBits7_4(instruction)) + ", "+printReg(getOperandBits3_0(instruction));
                        case MOVRA: return printReg(getOperandBits7_4(instruction)) + ", "+printAuxReg(getOperandBits3_0(instruction));
                        // MOVRU and MOVUR name the user stack pointer as fixed text, so only one
                        // register field is decoded.
                        case MOVRU: return printReg(getOperandBits7_4(instruction)) + ", USP";
                        case MOVUR: return "USP, "+printReg(getOperandBits3_0(instruction));
                        case SWAPR: return printReg(getOperandBits7_4(instruction)) + ", "+printReg(getOperandBits3_0(instruction));
                        case SWAPM: return printReg(getOperandBits7_4(instruction)) + ", " + "[" + printReg(getOperandBits3_0(instruction)) + "]";
                        case PUSH:                            
                        case POP: return printReg(getOperandBits7_4(instruction));
                        // PUSHC, POPC and the undefined codes 0xE and 0xF produce no operand text.
                        default: return "";
                    }
                case MOVL:
                    // The 8-bit constant in bits 7-0 is passed through ModulePEPE16.extendsConst
                    // with argument 4 before formatting, with the destination register from bits
                    // 11-8.
                    return printReg(getOpcodeBits11_8(instruction)) + ", " + getPartialArgumentString(pbl, term_idx, ModulePEPE16.extendsConst(getOperandBits7_0(instruction), 4));
                case MOVH:
                    // MOVH, MOVLD and MOVST take their value from the block's references array at
                    // this index instead of from the instruction bits.
                    return printReg(getOpcodeBits11_8(instruction)) + ", " + 
                            getPartialArgumentString(pbl, term_idx, pbl.getReferencesArray()[term_idx]);
                case MOVLD:
                    return printReg(getOpcodeBits11_8(instruction)) + ", [" + getPartialArgumentString(pbl, term_idx, pbl.getReferencesArray()[term_idx]) + "]";            
                case MOVST:
                    // Store form of MOVLD: the memory operand comes first and the source register
                    // from bits 11-8 last.
                    return "[" + getPartialArgumentString(pbl, term_idx, pbl.getReferencesArray()[term_idx]) + "], " + printReg(getOpcodeBits11_8(instruction));
                default:
                   return "";
            }
        }
        
        /**
         * Numbers 0xC-0xF get the names SP, RE, BTE and TEMP; any other number prints as "R" and
         * its decimal value, so 11 prints as "R11".
         */
        protected static String printReg(int number){
            switch(number){
                case 0xC:return"SP";
                case 0xD:return"RE";
                case 0xE:return"BTE";
                case 0xF:return"TEMP";
                default:return"R"+number;
            }
        }
        
        /**
         * The number indexes auxregs directly, so 10 yields "RP1"; a value outside 0-15 throws
         * ArrayIndexOutOfBoundsException.
         */
        protected static String printAuxReg(int number){
           return auxregs[number]; 
        }
    
}
