/*
 * Simulates a 16-bit processor core and its on-chip timers, ports and serial lines. Instructions
 * are fetched big-endian from a 65536-entry byte array, decoded by bits 15..12 and run against
 * sixteen registers, with reg[RE] holding the status flags. On each rising clock edge seen by
 * update(), the two timers advance first. Then process() either enters the highest-priority
 * enabled exception or executes one instruction, and last the four ports and two UARTs are
 * refreshed. Pin listeners, timers, UARTs and faulting instructions all set bits in the shared
 * exceptions word. enabled() filters that word by the masks in RE. prepareCPUForSimulation must
 * create the clock events before update() first runs.
 */
package modules;

import JSON.JsonArrayValue;
import JSON.JsonObjectValue;
import JSON.SJsonParser;

import com.fasterxml.jackson.core.JsonGenerator;

import compiler.CompiledProgram;
import compiler.ICompiler;
import compiler.ProgramBlock;
import compiler.ProgramBlockPEPE16;
import compiler.assembly.AssemblyInstruction;
import compiler.assembly.pepe16.Pepe16Instruction;

import core.Alarm;
import core.IAlarmable;
import core.ModuleProcessor;

import events.RunningEvent;

import exceptions.SException;
import exceptions.SJsonParserException;

import extensions.memories.ModuleExtensionMemory;

import java.io.IOException;

import pins.InOutPin;
import pins.InPin;
import pins.OutPin;
import pins.Pin;
import pins.PinChangeInConnectionAction;

import cynoTor.SimGuiCrepe;

/** Implementação do CREPE-16 
 *
 */
public class ModuleCREPE extends ModuleProcessor {

    // conjunto de registradores normal
    protected static final int NREGS = 16;

    // Conjunto de registradores auxiliares
    protected static final int NAREGS = 16;
    // Registradores especiais
    protected static final int RL = 11;      //  Registrador de Link
    protected static final int SP = 12;      //  Registrador de Stack Pointer
    protected static final int RE = 13;      //  Registrador de Estado
    /**
     * process() and swi both fetch the handler address as the word at reg[BTE] + 2 * vector, so
     * BTE must point to an even-aligned table of 16-bit addresses.
     */
    protected static final int BTE = 14;     //  Tabela de Endereços para Tratar as Exceções
    protected static final int TEMP = 15;

    // banco de registradores auxiliares
    public static final int RCN = 0;         //  Registrador de Controlo (interrupções e relógio)
    /**
     * Uart n reads its clock divisor from bits 8n+1..8n+4 of this register and its
     * receive-interrupt enable from bit 8n+5. setAuxReg keeps some of these bits when the matching
     * enable bit is written as 0.
     */
    public static final int RCU = 1;         //  Registrador Configuracao/Estado da Comunicacao Serial U(A)RT
    /**
     * updateTimer1 reads bits 0x02 (active), 0x04 (mode) and 0x08 (end-of-count request) here.
     * updateTimer2 reads 0x20 (active) and 0x40 (mode). setAuxReg treats bits 0 and 4 as the write
     * enables for each timer's configuration.
     */
    public static final int RCT = 2;         //  Registrador Configuracao/Estado dos Temporizadores
    /**
     * Two bits per port, with port n at bits 2n..2n+1, decoded each tick by updatePort: 0 and 2
     * give an open input, 1 a pull-up input and 3 an output. Example: RCP = 0xC1 makes A a pull-up
     * input, B and C open inputs and D an output.
     */
    public static final int RCP = 3;         //  Registrador Configuracao dos Portos A, B, C e D
    /**
     * Holds the peripheral status bits listed further down (PINT0..PINT3, the UART bits and VT1).
     * The INT pin listeners set their fINTn bit here as well as in exceptions.
     */
    public static final int REP = 4;         //  Registrador Estado Perifericos
    //  - Temporizadores
    public static final int RVT1 = 5;        //  Registrador Valor Temporizador 1
    /**
     * In interrupt mode RVT1 counts one per tick and is reset to 0 with a fTEMPO1 request when it
     * equals RT1. RT2 plays the same role for RVT2.
     */
    public static final int RT1 = 6;         //  Registrador de Termo do Temporizador 1
    public static final int RVT2 = 7;        //  Registrador Valor Temporizador 2
    public static final int RT2 = 8;         //  Registrador de Termo do Temporizador 2
    //  - UARTs
    public static final int RDU1 = 9;        //  Registrador Byte: Trasmitido via UART1 (Entrada/Saída)
    /**
     * Uart n uses RDU1 + n as its data register, so RDU1 and RDU2 must stay consecutive.
     */
    public static final int RDU2 = 10;       //  Registrador Byte: Trasmitido via UART2 (Entrada/Saída)
    //  - Portos
    public static final int RPA = 11;        //  Registrador Porto A (Entrada/Saída)
    /**
     * Port n is addressed as RPA + n by getPortInterruptAction, updatePort and the
     * Uart-independent port code, so RPA..RPD must stay consecutive.
     */
    public static final int RPB = 12;        //  Registrador Porto B (Entrada/Saída)
    public static final int RPC = 13;        //  Registrador Porto C (Entrada/Saída)
    public static final int RPD = 14;        //  Registrador Porto D (Entrada/Saída)

    // Campos do Estado do Processador
    public static final int fZ = 1;
    public static final int fN = 2;
    public static final int fC = 4;
    public static final int fV = 8;          //  Flags de operações lógicas e aritméticas
    public static final int fA = 16;
    public static final int fB = 32;
    public static final int fTV = 64;
    public static final int fTD = 128;
    // Habilitação geral das interrupções
    public static final int fIE = 256;
    // Habilitação individual de INT0, INT1, INT2 e INT3
    public static final int fIE0 = 512;
    /**
     * enabled() shifts RE right by 9, which lines up fIE0..fIE3 with the request bits fINT0..fINT3
     * (0x1..0x8).
     */
    public static final int fIE1 = 1024;
    public static final int fIE2 = 2048;
    public static final int fIE3 = 4096;

    //  Habilitação/Mascaragem de divisão por ZERO
    public static final int fDE = 8192;
    //  Seleção da pilha do utilizador (USP)
    public static final int fNP = 16384;
    public static final int fR = 32768;
    /**
     * ~0x6100 clears bits 0x100 (fIE), 0x2000 (fDE) and 0x4000 (fNP). A handler therefore starts
     * with the maskable interrupts off and with getSP() selecting the supervisor stack.
     */
    public static final int MASK_IE_NP = ~0x6100;  // Limpa IE, DE e NP
    protected static final int NEXCEPTIONS = 20;// número de exceções
    // exceções Mascaráveis
    public static final int fINT0 = 0x1;  //  Interrupção INT0
    public static final int fINT1 = 0x2;  //  Interrupção INT1
    public static final int fINT2 = 0x4;  //  Interrupção INT2
    public static final int fINT3 = 0x8;  //  Interrupção INT3
    /**
     * When fIE is clear, enabled() removes exactly these four bits from the set of candidate
     * requests; every other request stays eligible.
     */
    public static final int fMascarable = (fINT0 | fINT1 | fINT2 | fINT3);//15
    // exceções não Mascaráveis
    public static final int fEXCESSO = 0x10;  //  Excesso de Capacidade Aritmético
    public static final int fDIV0 = 0x20;  //  Divisão por ZERO
    public static final int fSOFTWARE = 0x40;  //  Interrupção por software
    public static final int eSOFTWARE = 6;
    public static final int fCOD_INV = 0x80;  //  Código Inválido
    //  - Bits Adicionais da Palavra de Exceção
    //  Provenientes de periféricos do próprio núcleo
    public static final int fTEMPO1 = 0x100; //  MT1-Modo Interrupção do Temporizador
    public static final int fT1_FIM = 0x200; //  Transbordo do Temporizador
    public static final int fCRONO = 0x400; //  MT1-Modo Cronômetro
    public static final int fTEMPO2 = 0x800; //  MT2-Modo Comparação do Temporizador
    public static final int fRX1_CHEGOU = 0x1000; //  Interrupção para Receptura de Bytes via UART1
    public static final int fRX2_CHEGOU = 0x2000; //  Interrupção para Receptura de Bytes via UART2
    public static final int fTX1_FIM = 0x4000; //  Interrupção para Transmissão de Bytes via UART1
    public static final int fTX2_FIM = 0x8000; //  Interrupção para Transmissão de Bytes via UART2
    //  - Interrupções dos Portos
    public static final int fPORTO_A = 0x10000; // Interrupção nos Portos A,
    /**
     * getPortInterruptAction computes the request bit for port n as fPORTO_A << n, so these four
     * values must remain consecutive powers of two.
     */
    public static final int fPORTO_B = 0x20000; // Interrupção nos Portos B,
    public static final int fPORTO_C = 0x40000; // Interrupção nos Portos C
    public static final int fPORTO_D = 0x80000; // e D.

    @Override
    public ProgramBlockPEPE16 createProgramBlock(CompiledProgram program, int startAddress) {
        return new ProgramBlockPEPE16(program, startAddress);
    }

    @Override
    public int getNumberOfAddressesOfInstruction(int instruction) {
        // Instructions whose top nibble is 13, 14 or 15 are reported as four address units long
        // and all others as two. For example 0xD1FF gives 4 and 0x5012 gives 2.
        int mainOpcode = AssemblyInstruction.getOpcodeBits15_12(instruction);
        if ((mainOpcode == 13) || (mainOpcode == 14) || (mainOpcode == 15)) {
            return 4;
        } else {
            return 2;
        }
    }

    @Override
    public ProgramBlockPEPE16 loadProgramBlock(CompiledProgram program, SJsonParser jParser) throws IOException, SJsonParserException {
        return new ProgramBlockPEPE16(program, jParser);
    }

    @Override
    public String getDisassembledMnemonic(ProgramBlock block, int commandIndex) {
        return Pepe16Instruction.getDisassembledMnemonic(block, commandIndex);
    }

    @Override
    public String getDisassembledArguments(ProgramBlock block, int commandIndex) {
        return Pepe16Instruction.getDisassembledArguments(block, commandIndex);
    }

    @Override
    public void loadItemOntoMemory(int address, int value, int nItemParts) throws SException {
    }

    @Override
    public void clockHasChanged(int newClockValue) throws SException {
    }

    //exceções por ordem de prioridades
    protected static final int[][] prioridades = new int[][]{
        {fTEMPO1, eSOFTWARE},
        {fT1_FIM, 7},
        {fTEMPO2, 9}, {fCRONO, 8},

        {fINT0, 0}, {fINT1, 1},
        {fINT2, 2}, {fINT3, -1},
        {fRX1_CHEGOU, 10}, {fRX2_CHEGOU, 11},
        {fPORTO_A, 14}, {fPORTO_B, 15},
        {fPORTO_C, 16}, {fPORTO_D, 17},
        {fTX1_FIM, 12}, {fTX2_FIM, 13},
        {fEXCESSO, 3}, {fDIV0, 4},

        {fCOD_INV, 5},};
    // - Bits guardados no REG[4]

    public static final int PINT0 = 0x1;   // Interrupção no INT0
    /**
     * These REP bits share their values with fINT0..fINT3. That lets the interrupt listeners and
     * enabled() apply one mask to both exceptions and auxreg[REP].
     */
    public static final int PINT1 = 0x2;   // Interrupção no INT1
    public static final int PINT2 = 0x4;   // e no INT2,
    public static final int PINT3 = 0x8;   // e no INT3.

    public static final int ERX1 = 0x10; // Byte recebido via UART1
    public static final int ETX1 = 0x20; // Transmissão via UART1 concluída
    public static final int IRX1 = 0x40; // Erro de “framing” na receção via UART1

    /**
     * While this bit or IRX1 is set, the receiver in Uart.update ignores new start bits, so no
     * further byte is received on that line.
     */
    public static final int SRX1 = 0x80; // Byte anterior da UART1 ainda não lido

    /**
     * Uart n addresses its status bits as the first-UART bit shifted left by 4n, so ERX2..SRX2
     * equal ERX1..SRX1 << 4. Example: ERX1 << 4 = 0x10 << 4 = 0x100 = ERX2.
     */
    public static final int ERX2 = 0x100; // Byte recebido via UART2
    public static final int ETX2 = 0x200; // Transmissão via UART2 concluída
    public static final int IRX2 = 0x400; // Erro de “framing” na receção via UART2

    public static final int SRX2 = 0x800; // Byte anterior da UART2 ainda não lido

    /**
     * Set in REP by updateTimer1 whenever RVT1 counts past 65535, in either timer-1 mode.
     */
    public static final int VT1 = 0x1000;  // Transbordo do Temporizador 1

    // Seletores da extensão de constantes
    protected static final int S4 = 1;
    /**
     * extendsConst switches on these selectors. S4 sign-extends from bit 3, S8 from bit 7 and S12
     * from bit 11, F8 forces the high byte to 0xFF, and UN returns the value unchanged.
     */
    protected static final int S8 = 4;
    protected static final int F8 = 3;
    protected static final int S12 = 5;
    protected static final int UN = 0;
    //
    private static final String FIELD_DATA_PIN = "dataPin";
    /**
     * Keys under which savePersistentData writes each pin and the JSON constructor reads it back.
     * Renaming one makes saved data written with the old key unreadable by that constructor.
     */
    private static final String FIELD_INTA_PIN = "intaPin";

    private static final String FIELD_INTERRUPT_PINS_ARRAY = "interruptPinsArray";
    private static final String FIELD_T2_PIN = "t2Pin";

    private static final String FIELD_TX1_PIN = "tx1Pin";
    private static final String FIELD_RX1_PIN = "rx1Pin";

    private static final String FIELD_TX2_PIN = "tx2Pin";
    private static final String FIELD_RX2_PIN = "rx2Pin";

    private static final String FIELD_CLOCK_IN_PIN = "clockInPin";

    private static final String FIELD_C_PIN = "cPin";

    private static final String FIELD_PORT_PINS_ARRAY = "portPinsArray";
    //
    private static final String MODULE_CREPE_NAME = "CREPE-16";
    /**
     * Pin names are built by appending the index or letter, giving INT0..INT3 and PORT_A..PORT_D.
     */
    private static final String INTERRUPT_PIN_NAME = "INT";
    private static final String PORT_PIN_NAME = "PORT_";
    //
    private static final String T2_PIN_NAME = "T2";

    private static final String C_PIN_NAME = "C";

    private static final String TX1_PIN_NAME = "TX1";
    private static final String RX1_PIN_NAME = "RX1";
    //
    private static final String TX2_PIN_NAME = "TX2";
    private static final String RX2_PIN_NAME = "RX2";

    //
    private static final int DEFAULT_CREPE_CLOCK_PERIOD = 200;
    /**
     * getMinimumPeriod and getDefaultPeriod return these two values, and the no-argument
     * constructor passes the default to the base class as the internal period.
     */
    private static final int MIN_CREPE_CLOCK_PERIOD = 100;

    private static final boolean HAS_SUBWORD_ADDRESSING_SUPPORT = false;
    /**
     * Address width handed to the base class and to the memory extension. The internal mem array
     * is sized from nAddressBits instead, which initTransientData sets to 16.
     */
    private static final int N_ADDRESS_BITS = 10;
    private static final int MIN_MEMORY_WORD_PART_WIDTH = 8;

    // Pinos do Modulo CREPE
    protected InPin data; // TRANSFERÊNCIA DE BYTE

    /**
     * process() drives INTA to 0 when it takes an INT3 vector from the data pin, and drives it
     * back to 1 on a later tick once INT3 is no longer active.
     */
    protected OutPin inta; // RECONHECIMENTO DA INTERRUPÇÃO

    /**
     * Entry n receives the listener from getInterruptAction(n, fINTn). isActive(n) reads entry n,
     * so the index must match the interrupt number.
     */
    protected InPin[] interruptPinsArray; // TEM 4 INTERRUPÇÕES MASCARÁVEIS
    /**
     * Each port's direction and pull mode is reapplied on every clock tick by updatePort from the
     * bits in RCP.
     */
    protected InOutPin[] portPinsArray; // PORTOS 

    //
    protected OutPin t2Pin; // PINO SERVINDO PARA GERAÇÃO DO SINAL DO TEMPORIZADOR
    /**
     * Sampled once per tick by updateTimer1 when timer 1 is in counter mode.
     */
    protected InPin cPin; //  PINO DE ENTRADA DO SINAL USADO PARA CONTAR NO TEMPORIZADOR

    protected OutPin tx1Pin; // LINHA/PINO DE TRANSMISSÃO DE DADOS SERIAL 1
    protected InPin rx1Pin; // LINHA/PINO DE RECEPÇÃO DE DADOS SERIAL 1

    protected OutPin tx2Pin; // LINHA/PINO DE TRANSMISSÃO DE DADOS SERIAL 2
    protected InPin rx2Pin; // LINHA/PINO DE RECEPÇÃO DE DADOS SERIAL 2

    // MEMÓRIA EXTERNA
    protected ModuleExtensionMemory addressableData;

    protected int nAddressBits; // bits do endereço
    /**
     * initTransientData sets this to 0xFFFF. setSP, setSSP and setUSP mask stack pointers with it.
     */
    protected int MAXADDRESS; // máximo endereço
    /**
     * Mask for data values, taken from the base class's maxValueNBits both in initTransientData
     * and again in resetCPU.
     */
    protected int MAXDATA; // máximo dado
    protected int addressDelay = 3;
    /**
     * Delay used when driving the INTA pin in process().
     */
    protected int writeDelay = 3;

    /**
     * reg[RE] is the status register. reg[SP] is a working copy of whichever stack pointer fNP
     * selects; execute() reloads it from getSP() and process() stores it back with setSP().
     */
    protected int[] reg = new int[NREGS];
    /**
     * Indexed by RCN..RPD. Reads go through getAuxReg and writes through setAuxReg, so the UART
     * data registers and configuration write rules take effect.
     */
    protected int[] auxreg = new int[NAREGS];
    
    /**
     * One byte per entry. getWord and setWord combine two consecutive entries into a big-endian
     * 16-bit word.
     */
    protected int []mem;
    
    /**
     * Pending requests, one bit per source using the fINT..fPORTO values. Sources OR bits in, and
     * enabled() clears the bit it accepts, except for level-sensitive INT lines that are still
     * active.
     */
    protected int exceptions = 0;  // Bits com possíveis exceções
    /**
     * Vector index chosen by enabled() from prioridades. The value -1 (INT3) tells process() to
     * read the index from the data pin instead.
     */
    protected int exceptionHandled; // Exceção atendida
    protected int temp; // temporário


    protected int pc; // program counter
    /**
     * Set to pc just before each fetch, so it keeps the address of the instruction being executed
     * after pc has moved on.
     */
    protected int eis; // executing instruction start
    /**
     * getSP() returns ssp while fNP in RE is clear and usp while it is set; setSP() writes into
     * the same one.
     */
    protected int ssp; // supervisor stack pointer
    protected int usp; // user stack pointer
    //
    protected int InstructionRegister; // -- REG DA INSTRUÇÃO

    protected boolean ack_interrup; // RECONHECIMENTO DA INTERRUPÇÃO

    //
    protected int t2_value; // valor atual do pino T2
    protected int opcode; // CÓDIGO DA INSTRUÇÃO
    /**
     * Created in prepareCPUForSimulation. update() and hasClockChangedToOne dereference it, so it
     * must exist before simulation runs.
     */
    protected ClockEvent clockEvent; // PULSO DO CLOCK
    protected RTClockEvent rtClockEvent; //

    /**
     * Recreated by resetCPU. Each constructor marks its transmitter as free in REP.
     */
    protected Uart uart1, uart2;

    /**
     * Builds every pin with its name and width. The four INT pins and four ports get listeners
     * that feed the exceptions word; the other pins are plain. The memory extension uses
     * addrNBits, nParts and endian from the caller, while the internal mem array is allocated
     * later by initTransientData.
     */
    public ModuleCREPE(String name, int dataNBits, int addrNBits,
            int nParts, String endian, boolean autoSimul, boolean master, int internalPeriod,
            boolean clockIsExternal) {
        super(name, dataNBits, addrNBits, autoSimul, master, internalPeriod, clockIsExternal);

        data = new InPin(this, "DATA", 8);
        
        inta = new OutPin(this, "INTA", 1); //  Saída de Reconhecimento de Exceção INTA
        
        // Index n is paired with mask fINTn; isActive(n) and enabled() depend on that pairing.
        interruptPinsArray = new InPin[4];
        // INT0 - 0
        interruptPinsArray[0] = new InPin(this, (INTERRUPT_PIN_NAME + Integer.toString(0)), 1, getInterruptAction(0, fINT0)); 
        // INT1 - 1
        interruptPinsArray[1] = new InPin(this, (INTERRUPT_PIN_NAME + Integer.toString(1)), 1, getInterruptAction(1, fINT1));
        // INT2 - 2
        interruptPinsArray[2] = new InPin(this, (INTERRUPT_PIN_NAME + Integer.toString(2)), 1, getInterruptAction(2, fINT2));
        // INT3 - 3
        interruptPinsArray[3] = new InPin(this, (INTERRUPT_PIN_NAME + Integer.toString(3)), 1, getInterruptAction(3, fINT3));
        
        // portos                
        portPinsArray = new InOutPin[4];
        // PORTO A - 0
        portPinsArray[0] = new InOutPin(this, (PORT_PIN_NAME + "A"), 8, getPortInterruptAction(0));
        // PORTO B - 1
        portPinsArray[1] = new InOutPin(this, (PORT_PIN_NAME + "B"), 8, getPortInterruptAction(1));
        // PORTO C - 2
        portPinsArray[2] = new InOutPin(this, (PORT_PIN_NAME + "C"), 8, getPortInterruptAction(2));
        // PORTO D - 3
        portPinsArray[3] = new InOutPin(this, (PORT_PIN_NAME + "D"), 8, getPortInterruptAction(3));
        
        // pino de saída do temporizador
        t2Pin = new OutPin(this, T2_PIN_NAME, 1);
        // Only the counting input C is placed explicitly on the left side; the other pins use the
        // Pin constructors' default placement.
        cPin = new InPin(this, C_PIN_NAME, 1, Pin.Side.LEFT); // ENTRADA DE CONTAGEM EXTERNA C       
        // ENVIO USART 1
        tx1Pin = new OutPin(this, TX1_PIN_NAME, 1); // LINHA DE TRANSMISSÃO USART 1
        // RECEBIMENTO USART 1 
        rx1Pin = new InPin(this, RX1_PIN_NAME, 1); // LINHA DE RECEBIMENTO USART 1

        // ENVIO USART 2
        tx2Pin = new OutPin(this, TX2_PIN_NAME, 1); // LINHA DE TRANSMISSÃO USART 2
        // RECEBIMENTO USART 2
        rx2Pin = new InPin(this, RX2_PIN_NAME, 1); // LINHA DE RECEBIMENTO USART 2
        
        // ENDEREÇOS
        addressableData = new ModuleExtensionMemory(
                this, null,
                addrNBits, -1, 32, false, nParts,
                MIN_MEMORY_WORD_PART_WIDTH,
                endian);
    }

    /**
     * Defaults: 16-bit data, N_ADDRESS_BITS address bits, one word part, big-endian,
     * auto-simulated master, the default period and the internal clock.
     */
    public ModuleCREPE() {
        this(MODULE_CREPE_NAME,
                16, N_ADDRESS_BITS,
                1, "Big-Endian", true, true,
                DEFAULT_CREPE_CLOCK_PERIOD, false);
    }
        
    /**
     * Reads each pin back under the keys savePersistentData writes. The interrupt and port arrays
     * must each contain items 0..3 in INT0..INT3 and A..D order, because they are read by
     * position.
     */
    public ModuleCREPE(JsonObjectValue jsonObjectValue) throws SJsonParserException {
        super(jsonObjectValue, N_ADDRESS_BITS);        
        // sinais de entrada e saída
        data = new InPin(this, jsonObjectValue.getObjectFieldValue(FIELD_DATA_PIN));

        inta = new OutPin(this, jsonObjectValue.getObjectFieldValue(FIELD_INTA_PIN));

        // interrupções
        interruptPinsArray = new InPin[4];
        JsonArrayValue lInterruptPinValues = jsonObjectValue.getArrayFieldValue(FIELD_INTERRUPT_PINS_ARRAY);        
        // INT0 - 0
        interruptPinsArray[0] = new InPin(this, lInterruptPinValues.getObjectItemValue(0), getInterruptAction(0, fINT0)); 
        // INT1 - 1
        interruptPinsArray[1] = new InPin(this, lInterruptPinValues.getObjectItemValue(1), getInterruptAction(1, fINT1));
        // INT2 - 2
        interruptPinsArray[2] = new InPin(this, lInterruptPinValues.getObjectItemValue(2), getInterruptAction(2, fINT2));
        // INT3 - 3
        interruptPinsArray[3] = new InPin(this, lInterruptPinValues.getObjectItemValue(3), getInterruptAction(3, fINT3));

        // portos            
        portPinsArray = new InOutPin[4];
        JsonArrayValue lPortPinsValues = jsonObjectValue.getArrayFieldValue(FIELD_PORT_PINS_ARRAY);        
        for (int l = 0; l < portPinsArray.length; l++) {
            // Ports are rebuilt in a loop with the same index-to-listener pairing the other
            // constructor writes out by hand.
            portPinsArray[l] = new InOutPin(this, lPortPinsValues.getObjectItemValue(l), getPortInterruptAction(l));
        }
        
        //
        t2Pin = new OutPin(this, jsonObjectValue.getObjectFieldValue(FIELD_T2_PIN));

        cPin = new InPin(this, jsonObjectValue.getObjectFieldValue(FIELD_C_PIN)); // ENTRADA DE CONTAGEM EXTERNA C       
        
        // ENVIO USART 1
        tx1Pin = new OutPin(this, jsonObjectValue.getObjectFieldValue(FIELD_TX1_PIN)); 
        // RECEBIMENTO USART 1 
        rx1Pin = new InPin(this, jsonObjectValue.getObjectFieldValue(FIELD_RX1_PIN)); 

        // ENVIO USART 2
        tx2Pin = new OutPin(this, jsonObjectValue.getObjectFieldValue(FIELD_TX2_PIN)); 
        // RECEBIMENTO USART 2
        rx2Pin = new InPin(this, jsonObjectValue.getObjectFieldValue(FIELD_RX2_PIN)); 

        // ENDEREÇOS (not saved: created as a new module's)
        addressableData = new ModuleExtensionMemory(
                this, null,
                N_ADDRESS_BITS, -1, 32, false, 1,
                MIN_MEMORY_WORD_PART_WIDTH,
                "Big-Endian");
    }

    /**
     * Returns a listener for INTn. When it is invoked with a value equal to the active level from
     * RCN, it sets maskInt in both exceptions and REP. Example: with RCN bit 0 clear, INT0 is
     * active high, so a value of 1 sets 0x1 in both words. An inactive value clears nothing here;
     * enabled() later drops level-sensitive requests whose pin is no longer active.
     */
    public PinChangeInConnectionAction getInterruptAction(int interruptNumber, int maskInt) {
        return analyzedPin -> {          
            int intPinValue = analyzedPin.getPinValue();
            if (isActive(interruptNumber, intPinValue)) {
                exceptions |= maskInt; // interrupção
                auxreg[REP] |= maskInt; // atualiza o REG_ESTADO_PERIFERICOS
            }
        };
    }    
    
    /**
     * Returns a listener for port n that copies the pin value into RPA + n and raises fPORTO_A <<
     * n. For example port 2 raises 0x40000 (fPORTO_C). The request is raised on every call,
     * whatever the value and whatever the port mode in RCP.
     */
    public PinChangeInConnectionAction getPortInterruptAction(int portNumber) {
        return analyzedPin -> {          
            int maskInt = fPORTO_A << portNumber;
            auxreg[RPA + portNumber] = analyzedPin.getPinValue();
            exceptions |= maskInt;
        };
    }    
    
    @Override
    public ModuleAbstractMemory getProgramMemoryModule() {
        return null;
    }
       

    /**
     * Writes the base-class data and then each pin under the key the JSON constructor reads. The
     * two arrays are written in index order, which the constructor relies on when it reads items
     * 0..3 by position.
     */
    @Override
    public void savePersistentData(JsonGenerator gen) throws IOException {
        super.savePersistentData(gen);
        //
        data.save(gen, FIELD_DATA_PIN);
        inta.save(gen, FIELD_INTA_PIN);
        //
        gen.writeFieldName(FIELD_INTERRUPT_PINS_ARRAY);
        gen.writeStartArray();
        for (int l = 0; l < interruptPinsArray.length; l++) {
            interruptPinsArray[l].save(gen);
        }
        gen.writeEndArray();
        //
        gen.writeFieldName(FIELD_PORT_PINS_ARRAY);
        gen.writeStartArray();
        for (int l = 0; l < portPinsArray.length; l++) {
            portPinsArray[l].save(gen);
        }
        gen.writeEndArray();
        //
        t2Pin.save(gen, FIELD_T2_PIN);
        //
        cPin.save(gen, FIELD_C_PIN);
        //
        tx1Pin.save(gen, FIELD_TX1_PIN);
        rx1Pin.save(gen, FIELD_RX1_PIN);
        tx2Pin.save(gen, FIELD_TX2_PIN);
        rx2Pin.save(gen, FIELD_RX2_PIN);
    }
    

    @Override
    protected void initTransientData() {
        super.initTransientData();
        //
        nAddressBits = 16;
        MAXADDRESS = (1 << nAddressBits) - 1; // = 0xFFFF
        MAXDATA = maxValueNBits;
        //
        mem = new int[MAXADDRESS + 1];
    }

    
    @Override
    public void resetSim() {
        super.resetSim();
    }
    
    @Override
    public void prepareAndStartElement(boolean startWhenPrepared) {
        super.prepareAndStartElement(startWhenPrepared);
    }
    
    // MÉTODOS PARA MANIPULAÇÃO
    @Override
    protected void resetCPU() {
        MAXDATA = maxValueNBits; // the width of the data is known once the element is built

        // Zeroing both banks also zeroes RE. After reset fIE is clear, so maskable interrupts are
        // off, and fNP is clear, so the supervisor stack is selected.
        for (int i = 0; i < NREGS; i++) {
            reg[i] = 0;
        }
        /** registradores auxiliares **/
        for (int i = 0; i < NAREGS; i++) {
            auxreg[i] = 0;
        }
        //
        ssp = 0;
        //
        pc = 0;
        //
        eis = 0;
        //
        usp = 0;        
        //
        ack_interrup = true; // reset sem interrupção
        //
        if (clockEvent!=null)
            clockEvent.disable();
        //
        if (rtClockEvent != null)
            rtClockEvent.disable(); 
        //
        if (((auxreg[RCN] >> 8) & 0x3) != 3) {}
        //
        t2_value = 0;

        //        
        uart1 = new Uart(0, tx1Pin, rx1Pin);
        // The new Uart objects set their ETX bits in REP. That must come after auxreg has been
        // zeroed above, or the transmitters would read as busy and writeByte would ignore every
        // byte.
        uart2 = new Uart(1, tx2Pin, rx2Pin);
        //
        crono_active = false;
    }
    
    @Override
    public void prepareCPUForSimulation() {
        // Fresh events have time -1, so the next update() takes its first-time branch, initialises
        // the output pins and starts the clock.
        clockEvent = new ClockEvent();
        rtClockEvent = new RTClockEvent(); 
    }
    
    //

    @Override
    protected SimGuiCrepe getNewSimGui() {
        return new SimGuiCrepe(this);
    }
    
    @Override
    public SimGuiCrepe getSimGui() {
        return (SimGuiCrepe)super.getSimGui();
    }
    
    public ModuleExtensionMemory getAddressableData() {
        return addressableData;
    }

    @Override
    public int getMinimumPeriod() {                
        return MIN_CREPE_CLOCK_PERIOD;
    }
    
    @Override
    public int getDefaultPeriod() {
        return DEFAULT_CREPE_CLOCK_PERIOD;
    }
    
    //
    // Modo da interrupção do fio INTn (0-3).
    protected boolean isFlanc(int intNumber) {
        // sensível ao flanco do sinal?
        return (auxreg[RCN] & (0x2 << (2 * intNumber))) == 0;

    }

    // Verifica se o fio INTn está no nível ativo.
    protected boolean isActive(int intNumber) {
        // RCN bit 2n gives INTn's active level: clear means active at 1, set means active at 0.
        // Example: for INT2 with RCN = 0x10, bit 4 is set, so the line is active when it reads 0.
        // isFlanc reads the neighbouring bit 2n+1, where clear means edge mode and set means level
        // mode.
        return (interruptPinsArray[intNumber].getPinValue() == ((auxreg[RCN] & (0x1 << (2 * intNumber))) == 0 ? 1 : 0));
    }

    // Verifica se o valor dado é o nível ativo de INTn.
    protected boolean isActive(int intNumber, int signalValue) {
        // Applies the same active-level rule to a value supplied by the caller, as the listeners
        // do with the value they receive.
        return (signalValue == ((auxreg[RCN] & (0x1 << (2 * intNumber))) == 0 ? 1 : 0));
    }

    public void setClockState(boolean state) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void setStartClock() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    
    /**
     * startClock uses this for clock modes 1 and 2, passing rtClockEvent with delays 10 and 1000.
     * Mode 0 uses onTime directly.
     */
    private void rtOnTime(IAlarmable obj, int delay) {
        Alarm alarm = new Alarm(delay, obj);
        alarm.start();
    }
    
    class RTClockEvent extends RunningEvent {
  
        @Override
        protected void perform() {
            // Each alarm-driven tick schedules clockEvent one unit later, so modes 1 and 2 also
            // end in clockEvent stamping the simulation time.
            onTime(clockEvent, 1);
        }
    }

    // Evento do relógio interno
    class ClockEvent extends RunningEvent {

        /**
         * Holds -1 until the first perform(). After that it holds the simulation time of the
         * latest firing, which isOn() compares against the current time.
         */
        long time = -1;

        @Override
        protected void perform() {
            setModified();
            time = applicationController.getSimulationTime();
        }

        public boolean isOn() {
            // True only while the simulation time still equals the time of the latest firing, so a
            // tick is seen once per firing time.
            return (time == applicationController.getSimulationTime());
        }

        public boolean firstTime() {
            // True until the event has fired once; update() uses it to initialise the pins and
            // start the clock instead of executing.
            return (time == -1);
        }
    }
    
    @Override
    protected void startClock() {
        // RCN bits 8-9 select the clock source. Mode 0 schedules clockEvent 80 units ahead through
        // onTime, modes 1 and 2 go through an Alarm with 10 and 1000, and mode 3 schedules nothing
        // because hasClockChangedToOne then watches clockInPin. Example: RCN = 0x0200 gives (0x200
        // >> 8) & 3 = 2, so 1000.
        switch ((auxreg[RCN] >> 8) & 0x3) {
            case 0: 
                onTime(clockEvent, 80);
                break;
            case 1: 
                rtOnTime(rtClockEvent, 10);             
                break;
            case 2:
                rtOnTime(rtClockEvent, 1000);
                break;
        }
    }

    /**
     * In external mode (3) this is true only when clockInPin changed and now reads 1. Otherwise it
     * is true while clockEvent's stamp equals the current time, and restart re-arms the next tick.
     * isOn passes false so a poll never schedules ticks; update passes true to keep the clock
     * running.
     */
    public boolean hasClockChangedToOne(boolean restart) {
        // é relógio externo?
        if (((auxreg[RCN] >> 8) & 0x3) == 3) {
            return clockInPin.isChanged() && (clockInPin.getPinValue() == 1);
        } else {
            if (clockEvent.isOn()) {
                if (restart) {
                    startClock();
                }
                return true;
            }
        }
        return false;

    }

    //////////////////////////////////////////////////////
    @Override
    public ICompiler getCompiler(String fileName) {
        return null;
    }

    public int getSP() { // fSU
        // fNP clear selects ssp (supervisor), fNP set selects usp.
        return ((reg[RE] & fNP) == 0) ? ssp : usp;
    }

    public int getSSP() {
        return ssp;
    }

    public int getUSP() {
        return usp;
    }

    public int getRegister(int i) {
        return reg[i];
    }

    public int getAuxReg(int i) {
        // Indices of 16 and above read as 0.
        if (i >= NREGS) {
            return 0;
        }
        // ATUALIZA OS REGISTRADORES RDU1, RDU2
        switch (i) {
            // Reading a UART data register calls readByte. That returns the received byte and
            // clears ERX, or returns 0 when no byte is waiting. The result overwrites auxreg, so a
            // second read without a new byte yields 0.
            case RDU1: // RDU1
                auxreg[i] = uart1.readByte() & MAXDATA;

                break;
            case RDU2: // RDU2
                auxreg[i] = uart2.readByte() & MAXDATA;
                break;
        }
        return auxreg[i] & MAXDATA;
    }

    public void setSP(int value) {
        // The masked value goes to reg[SP] and to whichever stack pointer fNP selects.
        // Instructions that change reg[SP] directly rely on process() calling this after execute()
        // to store it back.
        reg[SP] = value & MAXADDRESS; // CARREGA O REG[SP]
        // fSU=1?
        if ((reg[RE] & fNP) == 0) { // 0 continua modo S
            ssp = reg[SP];
        } else { //  1 continua modo U
            usp = reg[SP];
        }
    }

    public void setSSP(int value) {
        ssp = value & MAXADDRESS;
    }

    public void setUSP(int value) {
        usp = value & MAXADDRESS;
    }

    public void setGuiRegister(int i, int value) {
        reg[i] = value & MAXDATA;
    }

    /* 
     * Carrega um registrador auxiliar. Em RCU e RCT os bits de configuração
     * só mudam quando o respetivo bit de habilitação vem a 1. Escrever em
     * RDU1/RDU2 inicia a transmissão na UART correspondente.
     */
    public void setAuxReg(int i, int value) {
        // Out-of-range indices are ignored, leaving all auxiliary registers unchanged.
        if ((i < 0) || (i >= NREGS)) {
            return;
        }

        switch (i) {
            case RCU: // RCU	                        
                // UART1 sem habilitação: mantém a configuração
                if ((value & 0x01) == 0) {
                    // Example: old RCU = 0x0A and value 0x04 with bit 0 clear give (0x04 & ~0x0E)
                    // | (0x0A & 0x0E) = 0x0A, so bits 1-3 keep their old setting.
                    value = (value & (~0x0E)) | (auxreg[i] & 0x0E);
                }
                // UART2 sem habilitação: mantém a configuração
                if ((value & 0x10) == 0) {
                    value = (value & (~0x60)) | (auxreg[i] & 0x60);
                }
                break;           
            case RCT: // RCT
                // Temporizador 1 sem habilitação: mantém a configuração
                if ((value & 0x01) == 0) {
                    // With bit 0 clear, bits 1-3 keep their old value. If the kept activity bit
                    // 0x02 is clear, RVT1 is zeroed, so a timer that stays inactive restarts its
                    // count from 0.
                    value = (value & (~0x0E)) | (auxreg[i] & 0x0E);
                    // desativar?
                    if ((value & 0x02) == 0) {
                        auxreg[RVT1] = 0; // zera RVT1
                    }
                }
                // Temporizador 2 sem habilitação: mantém a configuração
                if ((value & 0x10) == 0) {
                    // Same rule for timer 2 using bits 4-6, with RVT2 zeroed when the kept
                    // activity bit 0x20 is clear.
                    value = (value & (~0x60)) | (auxreg[i] & 0x60);
                    // desativar?
                    if ((value & 0x20) == 0) {
                        auxreg[RVT2] = 0; // zera RVT2
                    }
                }
                break;
            case RDU1: // RDU1
                // writeByte ignores the value while the transmitter is busy, but the value is
                // still stored into auxreg below.
                uart1.writeByte(value);
                break; // passa para auxreg[i]
            case RDU2: // RDU2
                uart2.writeByte(value);
                break;
        }
        // Every case falls through to here, so the possibly adjusted value is stored masked to the
        // data width.
        auxreg[i] = value & MAXDATA;
    }

    public int getFlags() {
        return reg[RE];
    }

    public void setFlags(int flags) {
        reg[RE] = flags & MAXDATA; // permite setar os flags
    }

    public void setFlag(int flag) {
        reg[RE] |= (flag & MAXDATA);
    }

    public void resetFlag(int flag) {
        reg[RE] &= (~(flag & MAXDATA));
    }

    public boolean isFetching() {
        // True only when the exceptions word is zero, whatever masks RE applies.
        return (exceptions == 0);
    }

    /**
     * Indica se a próxima instrução vai ser buscada neste ciclo: sem exceções
     * pendentes, no endereço pedido (ou qualquer, se -1) e com o relógio a
     * passar a 1.
     */
    public boolean isOn(int address) {
        // Passes false to hasClockChangedToOne so that polling never re-arms the clock.
        return isFetching() && ((address == -1) || (pc == address)) && hasClockChangedToOne(false);
    }

    public void writeThisCode(int[] code, int address) {
        // Each 16-bit code word becomes two bytes, high byte first, at address + 2i. Example: code
        // {0x1234} at 0x100 gives mem[0x100] = 0x12 and mem[0x101] = 0x34.
        for (int i = 0; i < code.length; i++) {
            mem[address + (2 * i)] = (code[i] >> 8) & 0xFF;
            mem[address + (2 * i) + 1] = code[i] & 0xFF;
        }
    }

    @Override
    public String getArchitectureName() {
        return "PEPE-16";
    }

    @Override
    public int getNWordParts() {
        return 2;
    }

    @Override
    public int getAddressNBits() {
        return nAddressBits;
    }

    public int getLastAddress() {
        return MAXADDRESS;
    }

    @Override
    public int getExecutingInstructionAddress() {
        return (0);
    }

    @Override
    public synchronized void update() throws SException {
        super.update();
        try {
            // On the first call after the events are created, T2 gets its current value and both
            // TX lines go to 1, the idle level the UART frames start from. The clock is then
            // started and nothing executes on this call.
            if (clockEvent.firstTime()) { // iniciando o clock 
                t2Pin.setPinValueNow(t2_value); //t2Pin
                // 
                tx1Pin.setPinValueNow(1);
                tx2Pin.setPinValueNow(1);
                startClock();
                return;
            }
            // Per tick, timers run before process() so that a match on this tick can be accepted
            // on the same tick. Ports run after it so that a port write by the instruction is
            // driven this tick. UARTs run last.
            if (hasClockChangedToOne(true)) {
                // update timer 1
                updateTimer1();
                updateTimer2();
                // process exception o exceptions
                process();
                // updating ports
                updatePort(0, (auxreg[RCP]) & 3);
                updatePort(1, (auxreg[RCP] >> 2) & 3);
                updatePort(2, (auxreg[RCP] >> 4) & 3);
                updatePort(3, (auxreg[RCP] >> 6) & 3);
                // updating uarts
                uart1.update();
                uart2.update();
            }
        } catch (SException ex) {
            // An SException is printed and swallowed, so the simulation keeps running but the rest
            // of that tick's steps are skipped.
            System.err.println("pepe : " + ex.toString());
        }

    }

    protected void updatePort(int port, int conf) throws SException {
        // conf comes from RCP bits 2n..2n+1. In the input modes the pin value is copied into RPA +
        // n every tick, replacing anything an instruction wrote there. Modes 0 and 2 behave
        // identically.
        switch (conf) {
            case 0: // input tri-state
                portPinsArray[port].setModeInput(2);
                portPinsArray[port].setPullOpen();
                auxreg[RPA + port] = portPinsArray[port].getPinValue();                
                break;
            case 1: // input pull_up
                portPinsArray[port].setModeInput(2);
                portPinsArray[port].setPullUp(); 
                auxreg[RPA + port] = portPinsArray[port].getPinValue();                
                break;
            case 2: // input tri-state - 1/0
                portPinsArray[port].setModeInput(2);
                portPinsArray[port].setPullOpen();
                auxreg[RPA + port] = portPinsArray[port].getPinValue();
                break;
            default: // output                
                // When a port first switches to output, its data register is zeroed before the
                // mode change, so it starts by driving 0. It then drives RPA + n after a delay of
                // 3 on every tick.
                if (!(portPinsArray[port].isOutput()))  { // não está configurado como saída 
                    auxreg[RPA + port] = 0;                    
                    portPinsArray[port].setModeOutput(); 
                }
                portPinsArray[port].setPinValueAfterDelay(auxreg[RPA + port], 3);                        
                break;
        }
    }               
    
    /**
     * True while the C input was 1 on the previous counting tick. Its falling edge ends a
     * chronometer measurement.
     */
    protected boolean crono_active = false;

    protected void updateTimer1() throws SException {
        final int T1L = 0x02;     //  Temporizador 1 Ativo
        final int MT1 = 0x04;     //  Seleção Temporizador 1 Modo Interrupção(0) ou Cronômetro (1)
        final int EOT1 = 0x08;     //  Indicação Fim da Contagem

        // Interrupt mode counts every tick, wraps modulo 65536 and raises fTEMPO1 when RVT1 equals
        // RT1. Example: with RT1 = 3 the count goes 1, 2, then 3 becomes 0 with a request, one
        // every 3 ticks; with RT1 = 0 the match only happens after the wrap, once every 65536
        // ticks.
        if ((auxreg[RCT] & T1L) != 0) {   // está ativo?                
            if ((auxreg[RCT] & MT1) == 0) {
                auxreg[RVT1]++; //  RVT1++
                if (auxreg[RVT1] > 65535) {
                    // transborda
                    auxreg[REP] |= VT1; // flag de transborde do temporizador1
                    // A count past 65535 always sets VT1 in REP, but raises fT1_FIM only when EOT1
                    // (0x08) is set in RCT.
                    if ((auxreg[RCT] & EOT1) != 0) {
                        exceptions |= fT1_FIM; // atualiza FLAG_T1_FIM
                    }
                }

                // recomeca a contagem
                auxreg[RVT1] %= 65536;

                if (auxreg[RVT1] == auxreg[RT1]) { // RVT1 == RT1
                    auxreg[RVT1] = 0; // RVT1 = 0
                    exceptions |= fTEMPO1;
                }
            } else { // Modo Contador Externo
                // Processar enquanto pulso for 1
                if (cPin.getPinValue() == 1) {
                    auxreg[RVT1]++; //  RVT1++
                    if (auxreg[RVT1] > 65535) {
                        // transborda
                        auxreg[REP] |= VT1; // flag de transborde do temporizador1
                        if ((auxreg[RCT] & EOT1) != 0)
                        {
                            exceptions |= fT1_FIM; // atualiza FLAG_T1_FIM                          
                        }
                    }
                    auxreg[RVT1] %= 65536;
                    crono_active = true;
                } else if (crono_active) { // foi 1 no último ciclo
                    exceptions |= fCRONO;
                    auxreg[RCT] &= ~(T1L);
                    crono_active = false;
                }
            }
        }
    }
        
    protected void updateTimer2() throws SException {
        final int T2L = 0x20;     //  Temporizador 2 Ativo
        final int MT2 = 0x40;     //  MT2-Comparação ou Frequenciômetro 

        if ((auxreg[RCT] & T2L) != 0) {
            // Comparison mode counts every tick and raises fTEMPO2 when RVT2 reaches RT2,
            // resetting it to 0.
            if ((auxreg[RCT] & MT2) == 0) { // modo Comparação                
                auxreg[RVT2]++; // RVT2++
                if (auxreg[RVT2] > 65535)
                {
                    exceptions |= fT1_FIM;
                }
                auxreg[RVT2] %= 65536;
                if (auxreg[RVT2] == auxreg[RT2]) {  // RVT2 == RT2
                    auxreg[RVT2] = 0; // RVT2 = 0
                    exceptions |= fTEMPO2;
                }
            } else {
                // modo frequencímetro
                auxreg[RVT2]++; // RVT2++
                auxreg[RVT2] %= 65536;
                if (auxreg[RVT2] == auxreg[RT2]) {  // RVT2 == RT2
                    auxreg[RVT2] = 0;
                    t2_value = ((~t2_value) & 0x1);
                    t2Pin.setPinValueAfterDelay(t2_value, 3);
                }

            }            
        }
    }

    /*
     * MANIPULAÇÃO SERIAL
     */
    class Uart {

        /**
         * Receive states, visited as WAIT_FOR_START_BIT, then WAIT_FOR_NEXT_BIT eight times, then
         * WAIT_FOR_STOP_BIT_1 and WAIT_FOR_STOP_BIT_2, then back to waiting for a start bit.
         */
        static final int WAIT_FOR_STOP_BIT_1 = 0;
        static final int WAIT_FOR_STOP_BIT_2 = 1;
        static final int WAIT_FOR_START_BIT = 2;
        static final int WAIT_FOR_NEXT_BIT = 3;

        /**
         * Transmit states. writeByte moves from REPOUSO (idle) to SEND_START_BIT, then
         * SEND_NEXT_BIT eight times, then both stop states and back to REPOUSO. The frame on the
         * line is one 0 start bit, eight data bits least significant first and two 1 stop bits.
         */
        static final int SEND_STOP_BIT_1 = 0;
        static final int SEND_STOP_BIT_2 = 1;
        static final int SEND_START_BIT = 2;
        static final int SEND_NEXT_BIT = 3;
        static final int REPOUSO = 4;

        /**
         * Layout of the eight RCU bits that belong to one UART. update() reads the divisor field
         * and the receive-interrupt bit at offset rcu_pos.
         */
        static final int CTU1 = 0x1;     //  Habilitação da configuração da UART
        static final int DB1 = 0x1E;     //  Divisor do relógio da UART
        static final int ERB1 = 0x20;     //  Interrupção na receção de byte
        static final int ETB1 = 0x40;

        int rx_state, tx_state;
        int rcu_pos;
        int rep_pos;
        int data_reg;
        int tx_fim;
        int rx_chegou;

        OutPin tx;
        InPin rx;

        int count_clocks = 0;
        int bits_received = 0;
        int bits_sent = 0;
        int byte_to_read, byte_to_write;

        public Uart(int n, OutPin tx, InPin rx) {            
            rx_state = WAIT_FOR_START_BIT;
            tx_state = REPOUSO;
            //
            rcu_pos = n * 8; // cada UART ocupa 8 bits do RCU
            // Status bits for UART n sit 4n positions up in REP; for example n = 1 uses ERX1 << 4
            // = 0x100.
            rep_pos = n * 4; 
            // data_reg is RDU1 for n = 0 and RDU2 for n = 1.
            data_reg = RDU1 + n;
            tx_fim = fTX1_FIM << n; 
            rx_chegou = fRX1_CHEGOU << n;
            //
            this.tx = tx;
            this.rx = rx;
            //
            auxreg[REP] |= ETX1 << rep_pos; // transmissor livre
        }

        /**
         * Restores both state machines to idle and frees the transmitter, leaving the other REP
         * bits and the received byte as they are.
         */
        public void reset() {
            count_clocks = 0;            
            tx_state = REPOUSO;
            rx_state = WAIT_FOR_START_BIT;

            bits_received = 0;
            bits_sent = 0;
            auxreg[REP] |= ETX1 << rep_pos;
        }
        
        public int readByte() {
            // Returns 0 when ERX is clear, so a received byte 0 and no byte both read as 0; a
            // caller must test ERX in REP to tell them apart. Otherwise ERX is cleared, the
            // receiver is rearmed and the last byte is returned.
            if ((auxreg[REP] & ERX1 << rep_pos) == 0)
                return (0);
            auxreg[REP] &= ~(ERX1 << rep_pos);
            // 
            rx_state = WAIT_FOR_START_BIT;
            bits_received = 0;
            return ( byte_to_read);
        }

        public void writeByte(int b) {            
            // Ignored without any signal while ETX is clear (transmission in progress). Otherwise
            // the byte is latched and ETX cleared, and bits start going out on the next divided
            // clock step.
            if ((auxreg[REP] & ETX1 << rep_pos) == 0) // transmissor ocupado
                return;
            tx_state = SEND_START_BIT;                          
            //
            bits_sent = 0;            
            byte_to_write = b;
            //
            auxreg[REP] &= ~(ETX1 << rep_pos);
        }

        public void update() throws SException {
            // divide o relógio pelo valor configurado no RCU
            count_clocks++;
            count_clocks %= 16;
            // count_clocks runs modulo 16 and a bit period passes when it equals the 4-bit
            // divisor. Example: divisor 4 fires on counts 1, 2, 3, 4, so once every 4 ticks;
            // divisor 0 matches only after 15 wraps to 0, so once every 16 ticks.
            if (count_clocks != ((auxreg[RCU] >> (rcu_pos + 1)) & 0xF)) {
                return;
            }
            count_clocks = 0;
            // atualiza o estado de leitura
            switch (rx_state) {
                case WAIT_FOR_STOP_BIT_1:
                    // The first stop bit must be 1. Otherwise IRX is set, the byte is discarded
                    // and the receiver goes back to waiting for a start bit.
                    if (rx.getPinValue() != 1) {
                        auxreg[REP] |= IRX1 << rep_pos; // erro de "framing"
                        rx_state = WAIT_FOR_START_BIT;
                        break;
                    }
                    rx_state = WAIT_FOR_STOP_BIT_2;
                    break;
                case WAIT_FOR_STOP_BIT_2:
                    if (rx.getPinValue() != 1) {
                        auxreg[REP] |= IRX1 << rep_pos; // erro de "framing"
                    }
                    else {
                        // A good second stop bit publishes the byte in the data register and sets
                        // ERX. It raises rx_chegou only if the receive-interrupt bit 0x20 <<
                        // rcu_pos is set in RCU.
                        auxreg[data_reg] = byte_to_read;                    
                        auxreg[REP] |= ERX1 << rep_pos;                        
                        // enviar interrupção de recepção de dado
                        if ((auxreg[RCU] & (0x20 << rcu_pos)) != 0) {
                            exceptions |= rx_chegou;
                        }
                    }
                    rx_state = WAIT_FOR_START_BIT;
                    break;                    
                case WAIT_FOR_START_BIT: // espera o bit de start (0)
                    // A start is accepted only when neither IRX nor SRX is set and the line reads
                    // 0.
                    if ((auxreg[REP] & ((IRX1 | SRX1) << rep_pos)) != 0 || rx.getPinValue() != 0) {
                        break;
                    }
                    // byte anterior ainda não foi lido
                    if (((auxreg[REP] >> rep_pos) & ERX1) != 0) {
                        auxreg[REP] |= SRX1 << rep_pos;
                        break;
                    }
                    rx_state = WAIT_FOR_NEXT_BIT;
                    bits_received = 0;
                    byte_to_read = 0;
                    break;
                case WAIT_FOR_NEXT_BIT:
                    int bit_recv = rx.getPinValue();
                    // Bits are placed least significant first. Example: line values
                    // 1,0,1,0,0,0,0,0 give 0x05.
                    byte_to_read |= (bit_recv << bits_received);
                    bits_received++;
                    if (bits_received == 8) { //recepção do dado concluída
                        rx_state = WAIT_FOR_STOP_BIT_1;
                    } 
                    break;
            }
            // enviar dado do byte
            switch (tx_state) {
                case SEND_STOP_BIT_1:
                    tx.setPinValueAfterDelay(1, 3);
                    tx_state = SEND_STOP_BIT_2;
                    break;
                case SEND_STOP_BIT_2:
                    tx.setPinValueAfterDelay(1, 3);
                    tx_state = REPOUSO;
                    // Setting ETX after the second stop bit lets writeByte accept the next byte.
                    auxreg[REP] |= ETX1 << rep_pos; // transmissão concluída
                    break;
                case SEND_NEXT_BIT:
                    tx.setPinValueAfterDelay((byte_to_write >> bits_sent) & 0x1, 3);
                    bits_sent++;
                    if (bits_sent == 8) {
                        tx_state = SEND_STOP_BIT_1;                        
                    }
                    break;
                case SEND_START_BIT:
                    bits_sent = 0;
                    // Only the low 8 bits are sent, so a wider value written to RDU loses its high
                    // byte.
                    byte_to_write &= 0xFF;
                    tx.setPinValueAfterDelay(0, 3); // bit de start
                    tx_state = SEND_NEXT_BIT;                    
                    break;
            }
        }
    }

    //acesso à memória
    protected int getWord(int addr) {
        // The address wraps to 16 bits and the word is big-endian. Example: mem[0x10] = 0x12 and
        // mem[0x11] = 0x34 read as 0x1234.
        addr = addr & 0xFFFF;
        return ((mem[addr] << 8)& 0xFF00) + (mem[addr + 1] & 0xFF);
    }

    protected void setWord(int addr, int word) {
        addr = addr & 0xFFFF;
        // The high byte goes to the lower address, matching getWord and writeThisCode.
        mem[addr] = (word >> 8) & 0xFF; // big-endian
        mem[addr + 1] = (word & 0xFF);
    }

    protected int getByte(int addr) {
        return (mem[addr] & 0xFF);
    }

    protected void setByte(int addr, int byt) {
        mem[addr] = (byt & 0xFF);
    }

    /*
     * PROCESSA AS EXCEÇÕES
     */
    protected void process() throws SException {

        // enabled() picks the highest-priority unmasked request and clears it, except for
        // level-sensitive INT lines that are still active. Entry clears fIE, so such a line is not
        // re-entered until the handler restores RE.
        if (enabled(exceptions)) { // atende a exceção com maior prioridade
            //   Guarda o RE
            temp = reg[RE];
            // Limpa IE, DE e NP
            reg[RE] &= MASK_IE_NP;
            // Registro de RE
            setSP(getSP() - 2);
            // RE was saved before the mask cleared fNP, so the push goes on the supervisor stack.
            // The frame then holds the return PC at SP and the old RE at SP + 2, the order rfe
            // pops them.
            setWord(getSP(), temp);
            // Desloca SP
            setSP(getSP() - 2);
            // pc already points past the last executed instruction, so the handler returns to the
            // next one.
            setWord(getSP(), pc);
            // INT3: número da exceção lido do barramento de dados, reconhecida via INTA
            if (exceptionHandled == -1) {
                // INT3's row in prioridades holds -1, so its vector index is read from the 8-bit
                // data pin and INTA is pulled to 0 as the acknowledge. Example: data 0x12 loads PC
                // from reg[BTE] + 0x24.
                exceptionHandled = data.getPinValue();                
                inta.setPinValueAfterDelay(0, writeDelay);
                ack_interrup = true;
            }
            // carrega novo PC
            pc = getWord(reg[BTE] + (exceptionHandled << 1));            
            // Entering an exception uses the whole tick, so no instruction is executed on it.
            return;
        }

        // repõe INTA quando INT3 deixou de estar ativo
        if (ack_interrup = (!isActive(3))) {
            // On ticks that enter no exception and find INT3 inactive, INTA is driven back to 1.
            inta.setPinValueAfterDelay(1, writeDelay);
            ack_interrup = false;
        }
      
        
        // alinhamento de word (DADO OU COMANDO) ?
        if ((pc & 1) != 0) {
            // An odd PC raises fCOD_INV without fetching. The next tick then enters vector 5 from
            // prioridades.
            exceptions |= fCOD_INV;
            return;
        }
        eis = pc; // marca o início da instrução                      
        //
        pc = pc + 2; // propriamente incrementa o PC
        // pc was advanced first, so branches and calls inside execute() work relative to the
        // following instruction.
        InstructionRegister = getWord(eis);
        //
        //execução do instrução
        execute(InstructionRegister);
        // garante que qualquer auto incremento de SP foi registrado
        setSP(reg[SP]);
    }

    protected boolean enabled(int exp) throws SException {
        // Interrupções serão todas mascaradas 
        if ((reg[RE] & fIE) == 0) {
            // exp is a copy, so masking here never clears pending bits; masked requests wait until
            // RE enables them.
            exp &= ~fMascarable;
        } else { // Interrupções mascaradas individualmente
            // RE >> 9 lines up fIE0..fIE3 with bits 0-3, and OR-ing 0xFFFFFFF0 lets every other
            // request through. Example: RE = 0x0700 (fIE, fIE0, fIE1) gives 0x3, so INT0 and INT1
            // pass while INT2 and INT3 are held.
            exp &= ((reg[RE] >> 9) | 0xFFFFFFF0);
        }
        // 0xFFFFF covers the twenty request bits, fINT0 through fPORTO_D.
        if ((exp & 0xFFFFF) != 0) {
            int i = 0;
            // define a exceção mais prioritária
            for (; ((exp&(prioridades[i][0]))==0) && (i < prioridades.length); i++) {
                ;
            }
            if (i == prioridades.length) {
                return false;
            }
            exceptionHandled = prioridades[i][1]; 

            // INT0 - INT3 sensíveis ao nível
            if ((exceptionHandled < 4) && !isFlanc(exceptionHandled)) {
                if (!isActive(exceptionHandled)) {
                    exceptions ^= prioridades[i][0];
                    auxreg[REP] ^= prioridades[i][0];
                    return false;
                }
                return true;
            }
            if (exceptionHandled < 4) {
                // Edge-sensitive INT requests also toggle their REP bit when accepted.
                auxreg[REP] ^= prioridades[i][0];
            }
            exceptions ^= prioridades[i][0];                
            return true;
        } else { // caso nenhuma interrupção                           
            return false;
        }
    }

    protected void execute(int opcode) throws SException {
        // Garante que qualquer auto incremento de SP foi registrado
        reg[SP] = getSP();
        //   Padrão de decodificação do CREPE-16        
        // Bits[15:12]
        switch (AssemblyInstruction.getOpcodeBits15_12(opcode)) {
            // Dispatch is on bits 15-12. Groups 2-4 share jmpcallf, and 12 and 13 share movif,
            // which rereads the nibble; 14 and 15 raise fCOD_INV. A zero word decodes as group 0,
            // sub-opcode 0, which codef also rejects with fCOD_INV.
            case 0: // Codf
                codef(opcode);
                break;
            case 1: // Condf
                condf(opcode);
                break;
            case 2: // Jmpcallf
            case 3:
            case 4:
                jmpcallf(opcode);
                break;
            case 5: // Aritopf
                aritopf(opcode);
                break;
            case 6: // Bitopf
                bitopf(opcode);
                break;
            case 7: // Ldof
                ldof(opcode);
                break;
            case 9: // Stof
                stof(opcode);
                break;
            case 8: // Ldrf
                ldrf(opcode);
                break;
            case 10: // Strf
                strf(opcode);
                break;
            case 11: // Xferf
                xferf(opcode);
                break;
            case 12: // Movif
                movif(opcode);
                break;
            case 13: // Movih
                movif(opcode);
                break;
            default:                    
                exceptions |= fCOD_INV;                        
        }
    }
    
    // INSTRUÇÕES ARITIMÉTICAS E LÓGICAS
    
    protected void aritopf(int o) {
        //
        //  Interpretação dos OPCODEs
        switch (AssemblyInstruction.getOpcodeBits11_8(o)) {
            //rd,rs
            case 0: // ADD rd,rs 1,S,N,Z  
                // Bits 7-4 select rd and bits 3-0 rs or a 4-bit constant. Flags are skipped when
                // rd is RE so the result is not overwritten by its own flags. Example: 0x1234 +
                // 0xEDCC = 0x10000, storing 0 with C = 1, Z = 1 and V = 0.
                reg[(AssemblyInstruction.getOperandBits7_4(o))]=sum(reg[(AssemblyInstruction.getOperandBits7_4(o))], reg[(AssemblyInstruction.getOperandBits3_0(o))], 0, (AssemblyInstruction.getOperandBits7_4(o)) != RE);
                break;
            //rd,const    
            case 1: // ADDC rd,const 1,S,N,Z   
                // The 4-bit constant is sign-extended, so a constant of 0xF becomes 0xFFFF and
                // adds -1.
                reg[(AssemblyInstruction.getOperandBits7_4(o))]=sum(reg[(AssemblyInstruction.getOperandBits7_4(o))], extendsConst((AssemblyInstruction.getOperandBits3_0(o)), S4), 0, (AssemblyInstruction.getOperandBits7_4(o)) != RE);
                break;
            //rd,rs    
            case 2: // ADDT rd,rs(+f[C]) 0,S,N,Z  
                // Same as ADD but adds the current C flag as carry-in, for chaining wider
                // additions.
                reg[(AssemblyInstruction.getOperandBits7_4(o))]=sum(reg[(AssemblyInstruction.getOperandBits7_4(o))], reg[(AssemblyInstruction.getOperandBits3_0(o))], ((reg[RE] & fC) == 0 ? 0 : 1), (AssemblyInstruction.getOperandBits7_4(o)) != RE);
                break;
            //rd,rs
            case 3: // SUB rd,rs 1,S,N,Z  
                reg[(AssemblyInstruction.getOperandBits7_4(o))]=sub(reg[(AssemblyInstruction.getOperandBits7_4(o))], reg[(AssemblyInstruction.getOperandBits3_0(o))], 0, (AssemblyInstruction.getOperandBits7_4(o)) != RE);
                break;
            // rd,const
            case 4: // SUBC rd,const 1,S,N,Z  
                reg[(AssemblyInstruction.getOperandBits7_4(o))]=sub(reg[(AssemblyInstruction.getOperandBits7_4(o))], extendsConst((AssemblyInstruction.getOperandBits3_0(o)), S4), 0, (AssemblyInstruction.getOperandBits7_4(o)) != RE);
                break;
            // rd,rs
            case 5: // SUBT rd,rs(+f[C]) 1,S,N,Z    
                reg[(AssemblyInstruction.getOperandBits7_4(o))]=sub(reg[(AssemblyInstruction.getOperandBits7_4(o))], reg[(AssemblyInstruction.getOperandBits3_0(o))], (reg[RE] & fC) == 0 ? 0 : 1, (AssemblyInstruction.getOperandBits7_4(o)) != RE);
                break;            
            case 6: // CMP rd,rs  1,S,N,Z
                // Only the flags change; CMP always updates them, even when rd is RE, and discards
                // the difference.
                sub(reg[AssemblyInstruction.getOperandBits7_4(o)], reg[AssemblyInstruction.getOperandBits3_0(o)], 0, true); 
                break;
            case 7: // CMPC rd,const 1,S,N,Z
                sub(reg[(AssemblyInstruction.getOperandBits7_4(o))], extendsConst(AssemblyInstruction.getOperandBits3_0(o), S4), 0, true);
                break;
            // rd,rs (MUL rd,rs)
            case 8: // Mul rd,rs    
                // Operands are sign-extended before multiplying and the low 16 bits are kept.
                // Example: 0xFFFF × 0x0002 is -1 × 2 = -2, stored as 0xFFFE.
                int result = mul(signed(reg[(AssemblyInstruction.getOperandBits7_4(o))]), signed(reg[(AssemblyInstruction.getOperandBits3_0(o))]));
                reg[(AssemblyInstruction.getOperandBits7_4(o))] = result & 0xFFFF;
                break;
            case 9: // Div rd,rs    
                // A zero divisor raises fDIV0 and leaves rd and the flags unchanged.
                if (reg[AssemblyInstruction.getOperandBits3_0(o)] == 0) {
                    exceptions |= fDIV0;
                    return;
                }                
                // The operands are the raw 16-bit register values, not sign-extended. Example:
                // 0xFFFE / 2 gives 0x7FFF.
                result = div(reg[(AssemblyInstruction.getOperandBits7_4(o))], reg[(AssemblyInstruction.getOperandBits3_0(o))]);
                reg[(AssemblyInstruction.getOperandBits7_4(o))] = result;
                break;
            case 10: // Mod rd,rs    
                if (reg[AssemblyInstruction.getOperandBits3_0(o)] == 0) {
                    exceptions |= fDIV0;
                    return;
                }
                result = remain(reg[(AssemblyInstruction.getOperandBits7_4(o))], reg[(AssemblyInstruction.getOperandBits3_0(o))]);
                reg[(AssemblyInstruction.getOperandBits7_4(o))] = result;
                break;
            // rd = -rd
            case 11: // NEG rd        
                // Computed as 0 - rd with full flags. Example: 0x0001 becomes 0xFFFF, with C = 1
                // from the borrow.
                reg[(AssemblyInstruction.getOperandBits7_4(o))]=sub(0, reg[(AssemblyInstruction.getOperandBits7_4(o))], 0, (AssemblyInstruction.getOperandBits7_4(o)) != RE);
                break;
            case 12: // SAR rd,const
                int a = reg[(AssemblyInstruction.getOperandBits7_4(o))];               
                // The shift is done on the sign-extended value and C receives original bit n-1,
                // the last bit shifted out. Example: 0x8003 >> 1 gives 0xC001 with C = 1.
                reg[(AssemblyInstruction.getOperandBits7_4(o))] = (logicalFlags((signed(reg[(AssemblyInstruction.getOperandBits7_4(o))]) >> AssemblyInstruction.getOperandBits3_0(o))&0xFFFF));
                // colocando o carry
                if (AssemblyInstruction.getOperandBits3_0(o) > 0) {
                    if ((a & (1 << AssemblyInstruction.getOperandBits3_0(o) - 1)) != 0) {
                        reg[RE] |= fC;
                    } else {
                        reg[RE] &= (~fC);
                    }
                }
                break;
            case 13: // SAL rd,const
                // The unmasked result keeps the bits shifted past bit 15. C takes bit 16, the last
                // bit out, and V is set unless every shifted-out bit equals the new bit 15.
                // Example: 0x4000 << 1 = 0x8000 sets V with C = 0.
                result = (reg[(AssemblyInstruction.getOperandBits7_4(o))]) << AssemblyInstruction.getOperandBits3_0(o);
                a = (1 << (AssemblyInstruction.getOperandBits3_0(o))) - 1;
                reg[(AssemblyInstruction.getOperandBits7_4(o))] = (logicalFlags(result & 0xFFFF));
                // colocando o carry
                if (AssemblyInstruction.getOperandBits3_0(o) > 0) {
                    if ((result & 0x10000) != 0) {
                        reg[RE] |= fC; // carry
                    } else {
                        reg[RE] &= (~fC); // carry
                    }
                }
                if ((result & 0x8000) != 0) {
                    if (((result >> 16) & a)==a) {
                        reg[RE] &= ~fV; // overflow    
                    } else { 
                        reg[RE] |= fV; // overflow
                    }
                } else {
                    if ((result >> 16)!=0) {
                        reg[RE] |= fV; // overflow                            
                    } else {
                        reg[RE] &= ~fV; // overflow   
                    }
                                     
                }
                break;
            default:
                exceptions |= fCOD_INV;
        }
    }

    // Zero flag(fZ) = 1 quando result eh zero
    // Negative flag (fN) = result[15]
    protected int logicalFlags(int result) {        
        // Z follows the value being zero and N follows bit 15; the value is returned unchanged so
        // callers can store it in one expression.
        if (result == 0) {
            reg[RE] |= fZ;
            reg[RE] &= ~fN;
        } else {
            reg[RE] &= ~fZ;
        }
        if ((result & 0x8000) > 0) {
            reg[RE] |= fN;
        } else {
            reg[RE] &= ~fN;
        }
        return result;
    }

    // Carry flag(fC) = result[16]
    // Overflow flag (fV) = (a[15] &b[15]& ~result[15])
    //                    | (~a[15] & ~b[15] & result[15])
    protected void aritmeticFlags(int a, int b, int result) {
        // C is bit 16 of the unmasked sum, and V is set when both operands share a sign that
        // differs from the result's. Example: 0x7FFF + 1 = 0x8000 gives V = 1 and C = 0.
        if ((result & 0x10000) > 0) {                                
                reg[RE] |= fC;
            } else {
            reg[RE] &= ~fC;
        }
        if (((((a & b) & ~result) | ((~a) & (~b) & result)) & 0x8000) > 0) {
            reg[RE] |= fV;
        } else {
            reg[RE] &= ~fV;
        }
    }

    protected int sum(int a, int b, int carry,  boolean uflags) {        
        int result = a + b + carry;        
        if (uflags) {
            aritmeticFlags(a, b, result);
            return (logicalFlags(result & 0xFFFF));
        } else
            return (result & 0xFFFF);
    }

    protected int mul(int a, int b) {
        // Returns the full 32-bit product; aritopf keeps the low 16 bits, which are the bits Z and
        // N describe.
        int result = a * b;
        aritmeticFlags(a, b, result);
        logicalFlags(result & 0xFFFF);
        return (result);
    }

    protected int div(int a, int b) {
        int result = a / b;
        aritmeticFlags(a, b, result);
        return (logicalFlags(result & 0xFFFF));
    }

    protected int remain(int a, int b) {
        int result = a % b;
        return (logicalFlags(result & 0xFFFF));
    }

    

    protected int sub(int a, int b, int carry, boolean uflags) {     
        int result = a - b - carry;          
        if (uflags) {
            // C is the borrow out of bit 15. Example: 0x0000 - 0x0001 gives C = 1.
            if ((((~a) & b | ((~a | b) & result)) & 0x8000) > 0) { // fC                                
                reg[RE] |= fC;
            } else {
                reg[RE] &= ~fC;
            }
            // V is set when a and b differ in sign and the result's sign differs from a's.
            // Example: 0x8000 - 1 = 0x7FFF gives V = 1.
            if (((a & (~b) & (~result) | ((~a) & b & result)) & 0x8000) > 0) {//fV
                reg[RE] |= fV;
            } else {
                reg[RE] &= ~fV;
            }
            return (logicalFlags(result & 0xFFFF));
        } else {
            return (result & 0xFFFF);
        }
    }

    protected int extendsConst(int cst, int sel_const) {
        // Examples: S4 of 0x8 gives 0xFFF8, S8 of 0x80 gives 0xFF80 and S12 of 0x7FF stays 0x7FF.
        // Every result fits in 16 bits.
        switch (sel_const) {
            case S4: // const de 4bits
                if ((cst & 0x8) != 0) { // número negativo  ---2^3
                    return 0xFFF0 | cst;
                } else {
                    return cst;
                }
            case F8: // byte alto fixado em 0xFF
                return 0xFF00 | cst;
            case S8: // const de 8bits
                if ((cst & 0x80) != 0) { // número negativo  ---2^7
                    return 0xFF00 | cst;
                } else {
                    return cst;
                }
            case S12: // const de 12bits
                if ((cst & 0x800) != 0) { // número negativo ---2^11
                    return 0xF000 | cst;
                } else {
                    return cst;
                }
            default://UN
                return cst;
        }
    }

    protected int lowByte(int a) {
        return a & 0xFF;
    }

    protected int signed(int a) {
        // Turns a 16-bit two's-complement value into a Java int; for example 0x8000 becomes
        // -32768.
        if ((a & 0x8000) != 0) {
            return a | 0xFFFF0000;
        } else {
            return a;
        }
    }

    protected int highByte(int a) {
        return (a >> 8) & 0xFF;
    }
    
    // INSTRUÇÕES DE BIT

    protected void bitopf(int o) {
        // Interpretação dos OPCODES
        switch (AssemblyInstruction.getOpcodeBits11_8(o)) {
            //rd,rs
            case 0: // AND rd,rs 1,Z,N
                // The logic group updates only Z and N, leaving C and V alone, and skips the flags
                // when rd is RE.
                reg[(AssemblyInstruction.getOperandBits7_4(o))] = reg[(AssemblyInstruction.getOperandBits7_4(o))] & reg[(AssemblyInstruction.getOperandBits3_0(o))];
                if ((AssemblyInstruction.getOperandBits7_4(o)) != RE) {
                    logicalFlags(reg[(AssemblyInstruction.getOperandBits7_4(o))]);
                }
                break;
            //rd,rs
            case 1: // OR rd,rs 1,Z,N
                reg[(AssemblyInstruction.getOperandBits7_4(o))] = reg[(AssemblyInstruction.getOperandBits7_4(o))] | reg[(AssemblyInstruction.getOperandBits3_0(o))];
                if ((AssemblyInstruction.getOperandBits7_4(o)) != RE) {
                    logicalFlags(reg[(AssemblyInstruction.getOperandBits7_4(o))]);
                }
                break;
            //rd
            case 2: // NOT rd 1,Z,N
                reg[(AssemblyInstruction.getOperandBits7_4(o))] = ((~reg[(AssemblyInstruction.getOperandBits7_4(o))]) & 0xFFFF);
                if ((AssemblyInstruction.getOperandBits7_4(o)) != RE) {
                    logicalFlags(reg[(AssemblyInstruction.getOperandBits7_4(o))]);
                }
                break;
            //rd,rs
            case 3: // Xor rd,rs 1,Z,N
                reg[(AssemblyInstruction.getOperandBits7_4(o))] = reg[(AssemblyInstruction.getOperandBits7_4(o))] ^ reg[(AssemblyInstruction.getOperandBits3_0(o))];
                if ((AssemblyInstruction.getOperandBits7_4(o)) != RE) {
                    logicalFlags(reg[(AssemblyInstruction.getOperandBits7_4(o))]);
                }
                break;
            case 4: // TST rd,rs 1,Z,N
                // Updates the flags from rd AND rs without storing the result.
                logicalFlags(reg[(AssemblyInstruction.getOperandBits7_4(o))] & reg[(AssemblyInstruction.getOperandBits3_0(o))]);
                break;
            case 5: // TBS rs,const 1,Z,N
                // Z is set when bit n of rd is clear. Example: rd = 0x0004 with n = 2 gives a
                // nonzero result, so Z = 0.
                logicalFlags(reg[(AssemblyInstruction.getOperandBits7_4(o))] & (1 << AssemblyInstruction.getOperandBits3_0(o)));
                break;
            case 6: // SetBt rd,const 1,Z,N
                reg[(AssemblyInstruction.getOperandBits7_4(o))] = reg[(AssemblyInstruction.getOperandBits7_4(o))] | (1 << AssemblyInstruction.getOperandBits3_0(o));
                if ((AssemblyInstruction.getOperandBits7_4(o)) != RE) {
                    logicalFlags(reg[(AssemblyInstruction.getOperandBits7_4(o))]);
                }
                break;
            case 7: // CLB rd,const 1,Z,N
                reg[(AssemblyInstruction.getOperandBits7_4(o))] = (reg[(AssemblyInstruction.getOperandBits7_4(o))] & ~(1 << AssemblyInstruction.getOperandBits3_0(o))) & 0xFFFF;
                if ((AssemblyInstruction.getOperandBits7_4(o)) != RE) {
                    logicalFlags(reg[(AssemblyInstruction.getOperandBits7_4(o))]);
                }
                break;
            case 8: // CMB rd,const  1,Z,N
                reg[(AssemblyInstruction.getOperandBits7_4(o))] = reg[(AssemblyInstruction.getOperandBits7_4(o))] ^ (1 << AssemblyInstruction.getOperandBits3_0(o));
                if ((AssemblyInstruction.getOperandBits7_4(o)) != RE) {
                    logicalFlags(reg[(AssemblyInstruction.getOperandBits7_4(o))]);
                }
                break;
            case 9: // LSR rd,const 1,Z,N+C
                // rd is placed in bits 16-31 of a long and shifted right, so bit 15 of the result
                // holds the last bit shifted out, which becomes C. Example: 0x0003 >> 1 gives
                // 0x18000, storing 1 with C = 1.
                long a = ((long)reg[(AssemblyInstruction.getOperandBits7_4(o))]) << 16;
                long result = a >> AssemblyInstruction.getOperandBits3_0(o);             
                reg[(AssemblyInstruction.getOperandBits7_4(o))] = (int)(result >> 16);
                if ((AssemblyInstruction.getOperandBits7_4(o)) != RE) {
                    logicalFlags(reg[(AssemblyInstruction.getOperandBits7_4(o))]);
                    // colocando o carry
                    if (AssemblyInstruction.getOperandBits3_0(o) > 0) {
                        if ((result & 0x8000) != 0) {
                            reg[RE] |= fC; // carry
                        } else {
                            reg[RE] &= ~fC; // carry
                        }
                    }
                }
                break;
            case 10: // ROL rd,const and C=msb 1
                // A plain left shift with no wraparound; C is bit 16, the last bit out. Example:
                // 0x8001 << 1 = 0x10002 stores 0x0002 with C = 1.
                result = ((long)reg[(AssemblyInstruction.getOperandBits7_4(o))]) << AssemblyInstruction.getOperandBits3_0(o);
                reg[(AssemblyInstruction.getOperandBits7_4(o))] = ((int)(result & 0xFFFF));
                if ((AssemblyInstruction.getOperandBits7_4(o)) != RE) {
                    logicalFlags((int)(result & 0xFFFF));
                    // colocando o carry
                    if (AssemblyInstruction.getOperandBits3_0(o) > 0) {
                        if ((result & 0x10000) != 0) {
                            reg[RE] |= fC; // carry
                        } else {
                            reg[RE] &= ~fC; // carry
                        }
                    }
                }
                break;
            case 12: // ROR rd,const and C=lsb 1 
                // rd is copied into both halves of a long, so shifting right by n rotates the low
                // 16 bits right. C takes bit 15, the last bit moved to the top. Example: 0x0001
                // rotated by 1 gives 0x8000 with C = 1.
                a = ((long)reg[(AssemblyInstruction.getOperandBits7_4(o))]) << 16 | reg[(AssemblyInstruction.getOperandBits7_4(o))];
                result = a >> AssemblyInstruction.getOperandBits3_0(o);
                reg[(AssemblyInstruction.getOperandBits7_4(o))] = (int)(result & 0xFFFF);
                if ((AssemblyInstruction.getOperandBits7_4(o)) != RE) {
                    logicalFlags(reg[(AssemblyInstruction.getOperandBits7_4(o))]);
                    // colocando o carry
                    if (AssemblyInstruction.getOperandBits3_0(o) > 0) {
                        if ((result & 0x8000) != 0) {
                            reg[RE] |= fC; // carry
                        } else {
                            reg[RE] &= ~fC; // carry
                        }
                    }
                }
                break;
            // 
            case 13: // RRotR rd,const C=lsb 1
                // Shifting the doubled value right by 16 - n rotates the low 16 bits left by n,
                // and C takes bit 0. Example: 0x8000 with n = 1 gives 0x0001 with C = 1.
                a = ((long)reg[(AssemblyInstruction.getOperandBits7_4(o))]) << 16 | reg[(AssemblyInstruction.getOperandBits7_4(o))];
                result = a >> (16 - AssemblyInstruction.getOperandBits3_0(o));
                reg[(AssemblyInstruction.getOperandBits7_4(o))] = (int)(result & 0xFFFF);
                if ((AssemblyInstruction.getOperandBits7_4(o)) != RE) {
                    logicalFlags(reg[(AssemblyInstruction.getOperandBits7_4(o))]);
                    // colocando o carry
                    if (AssemblyInstruction.getOperandBits3_0(o) > 0) {
                        if ((result & 0x1) != 0) {
                            reg[RE] |= fC; // carry
                        } else {
                            reg[RE] &= ~fC; // carry
                        }
                    }
                }
                break;
            case 14: // RRotL rd,const C=msb 1
                // This is a 17-bit rotate right through carry, with rd at bits 17-32 and 0-15 and
                // C at bit 16; the new C is bit 16 after the shift. Example: rd = 0x0001, C = 0, n
                // = 1 gives 0x0000 with C = 1.
                a = (((long)reg[(AssemblyInstruction.getOperandBits7_4(o))]) << 17) | reg[(AssemblyInstruction.getOperandBits7_4(o))];
                if ((reg[RE] & fC) != 0) {
                    a |= 0x10000;
                }
                result = a >> AssemblyInstruction.getOperandBits3_0(o);
                reg[(AssemblyInstruction.getOperandBits7_4(o))] = (int)(result & 0xFFFF);
                if ((AssemblyInstruction.getOperandBits7_4(o)) != RE) {
                    logicalFlags(reg[(AssemblyInstruction.getOperandBits7_4(o))]);
                    // colocando o carry
                    if (AssemblyInstruction.getOperandBits3_0(o) > 0) {
                        if ((result & 0x10000) != 0) {
                            reg[RE] |= fC; // carry
                        } else {
                            reg[RE] &= ~fC; // carry
                        }
                    }
                }
                break;
            case 15: // RRotCL rd,const C=msb 1
                // This is a rotate left through carry: rd sits at bits 16-31, rd >> 1 at bits 0-14
                // and C at bit 15. After the shift the new value is bits 16-31 and the new C is
                // bit 32. Example: rd = 0x8000, C = 0, n = 1 gives 0x0000 with C = 1.
                a = (((long)reg[(AssemblyInstruction.getOperandBits7_4(o))]) << 16) | (reg[(AssemblyInstruction.getOperandBits7_4(o))] >> 1);
                if ((reg[RE] & fC) != 0) {
                    a |= 0x8000;
                }
                result = (a << AssemblyInstruction.getOperandBits3_0(o));
                reg[(AssemblyInstruction.getOperandBits7_4(o))] = (int)((result >> 16) & 0xFFFF);
                if ((AssemblyInstruction.getOperandBits7_4(o)) != RE) {
                    logicalFlags(reg[(AssemblyInstruction.getOperandBits7_4(o))]);
                    // colocando o carry
                    if (AssemblyInstruction.getOperandBits3_0(o) > 0) {
                        if ((result & 0x100000000L) != 0) {
                            reg[RE] |= fC; // carry
                        } else {
                            reg[RE] &= ~fC; // carry
                        }
                    }
                }
                break;
            default:
                exceptions |= fCOD_INV;
        }
    }

    protected void ldof(int o) throws SException {
        // rd,offset[rb]
        int address = reg[(AssemblyInstruction.getOperandBits7_4(o))] + (extendsConst((AssemblyInstruction.getOperandBits3_0(o)) << 1, S4));
        // An odd address raises fCOD_INV and leaves the destination register unchanged.
        if ((address & 1) != 0) {
            exceptions |= fCOD_INV;
            return;
        }
        reg[(AssemblyInstruction.getOpcodeBits11_8(o))] = getWord(address);
    }

    protected void ldrf(int o) throws SException {
        // rd,[rb,ri]
        int address = reg[(AssemblyInstruction.getOperandBits7_4(o))] + reg[(AssemblyInstruction.getOperandBits3_0(o))];
        if ((address & 1) != 0) {
            exceptions |= fCOD_INV;
            return;
        }
        reg[(AssemblyInstruction.getOpcodeBits11_8(o))] = getWord(address);
    }

    protected void stof(int o) throws SException {
        // rd,offset[rb]
        int address = reg[(AssemblyInstruction.getOperandBits7_4(o))] + (extendsConst((AssemblyInstruction.getOperandBits3_0(o))<<1, S4));
        if ((address & 1) != 0) {
            exceptions |= fCOD_INV;
            return;
        }
        setWord(address, reg[(AssemblyInstruction.getOpcodeBits11_8(o))]);
    }

    protected void strf(int o) throws SException {
        // rd,[rb,ri]
        int address = reg[(AssemblyInstruction.getOperandBits7_4(o))] + reg[(AssemblyInstruction.getOperandBits3_0(o))];
        if ((address & 1) != 0) {
            exceptions |= fCOD_INV;
            return;
        }
        setWord(address, reg[(AssemblyInstruction.getOpcodeBits11_8(o))]);
    }

    protected void xferf(int o) throws SException {
        switch (AssemblyInstruction.getOpcodeBits11_8(o)) {
            case 0: // rd,[rs] (byte)
                // Byte access has no alignment check, and the loaded byte is zero-extended.
                reg[(AssemblyInstruction.getOperandBits7_4(o))] = getByte(reg[(AssemblyInstruction.getOperandBits3_0(o))]);
                return;
            case 1: // [rd],rs (byte)
                setByte(reg[(AssemblyInstruction.getOperandBits7_4(o))], reg[(AssemblyInstruction.getOperandBits3_0(o))]);
                return;                    
            case 3: // rd,rs
                reg[(AssemblyInstruction.getOperandBits7_4(o))] = reg[(AssemblyInstruction.getOperandBits3_0(o))];
                return;
            case 4: // raux,rs
                setAuxReg(AssemblyInstruction.getOperandBits7_4(o), reg[(AssemblyInstruction.getOperandBits3_0(o))]);
                // ao configurar o RCN, captura as interrupções por nível já ativas
                if ((AssemblyInstruction.getOperandBits7_4(o) == RCN) && ((auxreg[RCN] & 0xAA) != 0)) {
                    for (int i = 0; i < 4; i++) {
                        // sensível ao nível ?
                        if ((auxreg[RCN] & (0x02 << (2 * i))) != 0) {
                            //  tem interrupção pendente ?
                            if (isActive(i)) {
                                exceptions |= (1 << i); // interrupção pendente
                            }
                        }
                    }
                }
                break;
            case 5: // rd,raux
                // Goes through getAuxReg, so reading a UART data register consumes the received
                // byte.
                reg[(AssemblyInstruction.getOperandBits7_4(o))] = getAuxReg((AssemblyInstruction.getOperandBits3_0(o)));
                break;
            case 6: // rd,usp
                reg[(AssemblyInstruction.getOperandBits7_4(o))] = usp;
                break;
            case 7: // usp,rs
                usp = reg[(AssemblyInstruction.getOperandBits3_0(o))];
                break;
            case 8: // troca rd,rs
                int result = reg[(AssemblyInstruction.getOperandBits3_0(o))];
                reg[(AssemblyInstruction.getOperandBits3_0(o))] = reg[(AssemblyInstruction.getOperandBits7_4(o))];
                reg[(AssemblyInstruction.getOperandBits7_4(o))] = result;
                return;
            case 9: // troca rd,[rs]
                // The memory operand must be word-aligned; an odd address raises fCOD_INV and
                // nothing is swapped.
                if ((reg[(AssemblyInstruction.getOperandBits3_0(o))] & 1) != 0) {
                    exceptions |= fCOD_INV;
                    return;
                }
                temp = reg[(AssemblyInstruction.getOperandBits7_4(o))];
                reg[(AssemblyInstruction.getOperandBits7_4(o))] = getWord(reg[(AssemblyInstruction.getOperandBits3_0(o))]);
                setWord(reg[(AssemblyInstruction.getOperandBits3_0(o))], temp);
                return;
            case 10: // Push rd
                // Pre-decrements by 2 and stores at the new top. Only reg[SP] changes here;
                // process() copies it back to ssp or usp.
                reg[SP] = (reg[SP] - 2) & 0xFFFF;
                if ((reg[SP] & 1) != 0) {
                    exceptions |= fCOD_INV;
                    return;
                }
                // Acerta o SP e empurra
                setWord(reg[SP], reg[(AssemblyInstruction.getOperandBits7_4(o))]);
                return;
            case 11: // Pop rd
                if ((reg[SP] & 1) != 0) {
                    exceptions |= fCOD_INV;
                    return;
                }
                // Pega e desloca o SP
                reg[(AssemblyInstruction.getOperandBits7_4(o))] = getWord(reg[SP]);
                reg[SP] = (reg[SP] + 2) & 0xFFFF;
                return;
            default: 
                exceptions |= fCOD_INV;                    
        }
    }

    // CARGA DE CONSTANTES
    protected void movif(int o) {
        switch (AssemblyInstruction.getOpcodeBits15_12(o)) {
            case 12: // Movif
                // The 8-bit constant is sign-extended, so 0x80 loads 0xFF80.
                reg[AssemblyInstruction.getOpcodeBits11_8(o)] = extendsConst(AssemblyInstruction.getOperandBits7_0(o), S8);
                return;
            case 13: // Movih
                // Replaces the high byte and keeps the low byte. Example: movif r1,0x34 then movih
                // r1,0x12 leaves 0x1234.
                reg[AssemblyInstruction.getOpcodeBits11_8(o)] = ((AssemblyInstruction.getOperandBits7_0(o) << 8) | (reg[AssemblyInstruction.getOpcodeBits11_8(o)] & 0xFF));                    
                return;
            default:
                exceptions |= fCOD_INV;                                        
        }
    }

    // SALTOS CONDICIONAIS   
    protected void condf(int o) {
        switch (AssemblyInstruction.getOpcodeBits11_8(o)) {
            case 0: // br Z
                if ((reg[RE] & fZ) != 0) { //Z
                    // A taken branch adds twice the sign-extended 8-bit displacement to pc, which
                    // already points at the next instruction. Example: pc 0x0102 with displacement
                    // 0xFE (-2) gives 0x00FE.
                    pc = (pc + 2 * extendsConst(Pepe16Instruction.getOperandBits7_0(o), S8)) & 0xFFFF;
                }
                return;
            case 1: //br nZ
                if ((reg[RE] & fZ) == 0) { //Z
                    pc = (pc + 2 * extendsConst(Pepe16Instruction.getOperandBits7_0(o), S8)) & 0xFFFF;
                }
                return;
            case 2: //br negative
                if ((reg[RE] & fN) != 0) { //N
                    pc = (pc + 2 * extendsConst(Pepe16Instruction.getOperandBits7_0(o), S8)) & 0xFFFF;
                }
                return;
            case 3: //br positive
                if ((reg[RE] & fN) == 0) { //N
                    pc = (pc + 2 * extendsConst(Pepe16Instruction.getOperandBits7_0(o), S8)) & 0xFFFF;
                }
                return;
            case 4: //br nem zero nem negativo
                if (((reg[RE] & fZ) == 0) && ((reg[RE] & fN) == 0)) { 
                    pc = (pc + 2 * extendsConst(Pepe16Instruction.getOperandBits7_0(o), S8)) & 0xFFFF;
                }
                return;
            case 5: //br zero ou negativo
                if (((reg[RE] & fZ) != 0) || ((reg[RE] & fN) != 0)) { //NZ
                    pc = (pc + 2 * extendsConst(Pepe16Instruction.getOperandBits7_0(o), S8)) & 0xFFFF;
                }
                return;
            case 6: //br carry set
                if ((reg[RE] & fC) != 0) { //CY
                    pc = (pc + 2 * extendsConst(Pepe16Instruction.getOperandBits7_0(o), S8)) & 0xFFFF;
                }
                return;
            case 7: // br carry not set              
                if ((reg[RE] & fC) == 0) { //CY
                    pc = (pc + 2 * extendsConst(Pepe16Instruction.getOperandBits7_0(o), S8)) & 0xFFFF;
                }
                return;
            case 8: // br overflow
                if ((reg[RE] & fV) != 0) { //OV
                    pc = (pc + 2 * extendsConst(Pepe16Instruction.getOperandBits7_0(o), S8)) & 0xFFFF;
                }
                return;
            case 9: // br not overflow
                if ((reg[RE] & fV) == 0) { //OV
                    pc = (pc + 2 * extendsConst(Pepe16Instruction.getOperandBits7_0(o), S8)) & 0xFFFF;
                }
                return;
            case 10: // br flag A
                if (((reg[RE] & fA) != 0)) { // A
                    pc = (pc + 2 * extendsConst(Pepe16Instruction.getOperandBits7_0(o), S8)) & 0xFFFF;
                }
                return;
            case 11: // br not flag A
                if ((reg[RE] & fA) == 0) { // A
                    pc = (pc + 2 * extendsConst(Pepe16Instruction.getOperandBits7_0(o), S8)) & 0xFFFF;
                }
                return;
            case 13: // Less or Equal - (N xor V) or Z
                // Signed comparisons after CMP. Example: comparing 0xFFFF (-1) with 1 gives 0xFFFE
                // with N = 1 and V = 0, so less-than and less-or-equal are taken.
                boolean afN = ((reg[RE] & fN) != 0);
                boolean afV = ((reg[RE] & fV) != 0);
                boolean afZ = ((reg[RE] & fZ) != 0);
                if (((afN ^ afV) | afZ)) {
                    pc = (pc + 2 * extendsConst(Pepe16Instruction.getOperandBits7_0(o), S8)) & 0xFFFF;
                }
                return;                    
            case 14: // Greater Than
                afN = ((reg[RE] & fN) != 0);
                afV = ((reg[RE] & fV) != 0);
                afZ = ((reg[RE] & fZ) != 0);
                if (!((afN ^ afV) | afZ)) {
                    pc = (pc + 2 * extendsConst(Pepe16Instruction.getOperandBits7_0(o), S8)) & 0xFFFF;
                }
                return;
            case 12: // Less Than - N xor V
                afN = ((reg[RE] & fN) != 0);
                afV = ((reg[RE] & fV) != 0);
                if ((afN ^ afV)) {
                    pc = (pc + 2 * extendsConst(Pepe16Instruction.getOperandBits7_0(o), S8)) & 0xFFFF;
                }
                return;
            case 15: // Greater than or Equal
                afN = ((reg[RE] & fN) != 0);
                afV = ((reg[RE] & fV) != 0);
                if (!(afN ^ afV)) {
                    pc = (pc + 2 * extendsConst(Pepe16Instruction.getOperandBits7_0(o), S8)) & 0xFFFF;
                }
                return;
            default: 
                exceptions |= fCOD_INV;                    
        }
    }
    
    // SALTOS E CHAMADAS RELATIVOS
    
    protected void jmpcallf(int o) throws SException {
        switch (AssemblyInstruction.getOpcodeBits15_12(o)) {
            case 2: // salto relativo
                    // The 12-bit displacement is doubled, reaching -4096..+4094 bytes from the
                    // next instruction.
                    pc = (pc + 2 * extendsConst(AssemblyInstruction.getOperandBits11_0(o), S12)) & 0xFFFF;
                return;
            case 3: // chamada relativa (pilha)
                    // Pushes the return address, the next instruction, on the stack before
                    // jumping.
                    reg[SP] = (reg[SP] - 2) & 0xFFFF;
                    setWord(reg[SP], pc);
                    pc = (pc + 2 * extendsConst(AssemblyInstruction.getOperandBits11_0(o), S12)) & 0xFFFF;
                return;
            case 4: // chamada relativa (RL)
                    // Keeps the return address in RL instead of memory; return via RL jumps back
                    // to it.
                    reg[RL] = pc;
                    pc = (pc + 2 * extendsConst(AssemblyInstruction.getOperandBits11_0(o), S12)) & 0xFFFF;
                return;
            default: 
                exceptions |= fCOD_INV;                    
        }
    }

    protected void codef(int o) throws SException {
        switch (AssemblyInstruction.getOpcodeBits11_8(o)) {
            
            case 1: // swi i
                // Builds the same stack frame as process() does for an exception, but takes the
                // vector index directly from bits 7-0.
                temp = reg[RE];
                reg[RE] &= MASK_IE_NP;
                // Empurra o RE
                setSP(getSP() - 2);
                setWord(getSP(), temp);
                // Desloca SP
                setSP(getSP() - 2);
                setWord(getSP(), pc);
                // endereço do tratamento na tabela de exceções
                pc = getWord(reg[BTE] + (((AssemblyInstruction.getOperandBits7_0(o)) << 1)));
                return;
            case 2: // chamada indireta (pilha)
                reg[SP] = (reg[SP] - 2) & 0xFFFF;
                setWord(reg[SP], pc);
                pc = reg[(AssemblyInstruction.getOperandBits3_0(o))];
                return;
            case 3: // chamada indireta (RL)
                reg[RL] = pc; // rl
                pc = reg[(AssemblyInstruction.getOperandBits3_0(o))];
                return;
            case 4: // ret
                // Pops the return address pushed by the stack-based calls.
                pc = getWord(reg[SP]);
                reg[SP] = (reg[SP] + 2) & 0xFFFF;                
                return;
            case 6: // rfe
                // Pops PC and then RE in the order process() and swi pushed them. Restoring RE
                // also restores fIE and fNP as they were before entry.
                pc = getWord(reg[SP]);
                reg[SP] = (reg[SP] + 2) & 0xFFFF;
                reg[RE] = getWord(reg[SP]);
                reg[SP] = (reg[SP] + 2) & 0xFFFF;                    
                return;
            case 5: // retorno via RL
                // Returns to the address left in RL by the RL-based calls; no stack access.
                pc = reg[RL];                
                return;
            case 7: // salto indireto
                pc = reg[(AssemblyInstruction.getOperandBits3_0(o))];
                return;
            default:
                exceptions |= fCOD_INV;        
        }
    }

    @Override
    protected boolean loadCompiledProgram(CompiledProgram compiledProgram) {
        return(false);
    }

}
