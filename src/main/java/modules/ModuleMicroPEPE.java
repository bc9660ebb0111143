/*
 * Simulates a micro-programmed processor on top of ModulePEPE16 by building fetch, register bank,
 * ALU, write-back, caches, memory interface, exception and control parts, and wiring them through
 * IValue lambdas and three stages of pipeline registers (rmi, rop, rsa). Each step of the
 * processor state machine calls executeMicroCycle. In that method every part first computes
 * through write and only afterwards latches through update. An instruction is counted as done once
 * it has been mapped to its microcode and the control word asks again for ESCR_RI. When the RCCD
 * or RCCI configuration changes, both caches are rebuilt.
 */
package modules;

import JSON.JsonObjectValue;

import exceptions.SException;
import exceptions.SJsonParserException;

import modules.MicroPepe.ILatch;
import modules.MicroPepe.IRegister;
import modules.MicroPepe.IValue;
import modules.MicroPepe.IValues;
import modules.MicroPepe.PepeAlu;
import modules.MicroPepe.PepeBusca;
import modules.MicroPepe.PepeCodeCache;
import modules.MicroPepe.PepeControlo;
import modules.MicroPepe.PepeDataCache;
import modules.MicroPepe.PepeExceptions;
import modules.MicroPepe.PepeMappingMem;
import modules.MicroPepe.PepeMemInterf;
import modules.MicroPepe.PepeMicroCode;
import modules.MicroPepe.PepeMicroPipelineRegisterCtrl;
import modules.MicroPepe.PepePipelineRegister;
import modules.MicroPepe.PepeRegister;
import modules.MicroPepe.PepeRegisterBank;
import modules.MicroPepe.PepeWriteResult;

import pins.InOutPin;
import pins.InPin;
import pins.OutPin;
import pins.TristateOutPin;

import cynoTor.SimGuiMicroPEPE16;

/**
 * The micro-programmed PEPE-16: a PEPE-16 whose instructions are executed by its micro-architecture
 * (fetch unit, register bank, ALU, data and code caches, memory interface, exceptions and control unit),
 * one microinstruction per clock cycle, as the microcode and the mapping ROM command.
 */
public class ModuleMicroPEPE extends ModulePEPE16 {

    private static final String MODULE_MICRO_PEPE_NAME = "MicroPEPE-16";

    public PepeRegisterBank mpRB;
    public PepeControlo mpCtl;
    public PepeBusca mpBusca;
    public PepeAlu mpAlu;
    public PepeWriteResult mpWR;
    public PepeDataCache mpDC;
    public PepeCodeCache mpCC;
    public PepeMemInterf mpMI;
    public PepeExceptions mpExc;

    // Pipeline registers (they pass their input through in the normal mode)
    public PepePipelineRegister rmi_ri, rmi_add, rmi_valid, rop_barr_a, rop_barr_b, rop_ind_c, rop_add, rop_mpc,
        rop_valid, rsa_ind_c, rsa_add, rsa_saida_alu, rsa_flags, rsa_mpc, rsa_valid;
    /**
     * Control-word registers: rop_control copies the control unit's fields and rsa_control copies
     * rop_control, so the control fields follow their instruction through the rop and rsa stages.
     */
    public PepeMicroPipelineRegisterCtrl rop_control, rsa_control;

    // Number of the exception being handled, the operand EXC of the microcode
    protected PepeRegister exceptionNumber;
    // Address of the last instruction fetch: the code cache follows the PC when the instruction is fetched
    protected int fetchAddress;
    // The current instruction has been mapped to its microcode
    protected boolean instructionMapped;
    /**
     * Packs RCCD into the low 16 bits and RCCI above them, e.g. RCCD 0x0003 and RCCI 0x0001 give
     * 0x00010003; executeMicroCycle compares it with the current pair to detect a change.
     */
    protected int cacheConfiguration;

    /**
     * The state returned after each micro cycle until the running instruction ends, when
     * FETCH_DECODE is returned instead.
     */
    protected ProcessorStateOrInstruction MICRO_CYCLE;
    /**
     * Written and then updated in this order on every micro cycle, after the other parts; it also
     * holds the ALU, register bank and control unit.
     */
    protected IRegister[] registers;

    public ModuleMicroPEPE() {
        super(MODULE_MICRO_PEPE_NAME, DATA_BUS_SIDE, N_DATA_BITS, N_ADDRESS_BITS, N_PARTS, DEFAULT_ENDIANNESS,
            CAN_CHANGE_ENDIANNESS, DEFAULT_DELAY_TA, DEFAULT_DELAY_TD, DEFAULT_DELAY_TR, DEFAULT_DELAY_TW,
            DEFAULT_CACHE_N_LINES, DEFAULT_BLOCK_N_WORDS, HAS_WAIT_SUPPORT, HAS_DMA_SUPPORT,
            DEFAULT_AUTO_START, DEFAULT_SIMULATION_MASTER, DEFAULT_PEPE_CLOCK_PERIOD, false);
        // Runs after the superclass constructor, so mpCtl stays null until here; resetCPU checks
        // for that.
        initMicroArchitecture();
    }

    public ModuleMicroPEPE(JsonObjectValue jsonObjectValue) throws SJsonParserException {
        super(jsonObjectValue);
        initMicroArchitecture();
    }

    /**
     * Builds the micro-architecture, wires its parts and loads the microcode and the mapping ROM.
     */
    protected void initMicroArchitecture() {
        mpRB = new PepeRegisterBank(registerBank, auxiliaryRegisterBank);
        mpCtl = new PepeControlo();
        mpBusca = new PepeBusca();
        mpAlu = new PepeAlu();
        mpWR = new PepeWriteResult();
        mpDC = new PepeDataCache();
        mpCC = new PepeCodeCache();
        mpMI = new PepeMemInterf();
        mpExc = new PepeExceptions();
        // Reads RE at each call, so every user sees the current flags.
        IValue re = () -> mpRB.get(INDEX_RE);
        // The rmi registers stall on espera from the control unit, while the rop and rsa registers
        // stall on d_espera from the data cache.
        IValue espera = mpCtl.getEspera(), d_espera = mpDC.getD_ESPERA();
        IValue limpaROP = mpCtl.getLimpaROP(), limpaRSA = mpCtl.getLimpaRSA();

        // rmi registers get () -> 0 as their clear input, so nothing clears them; rop and rsa are
        // cleared by limpaROP and limpaRSA.
        rmi_ri = new PepePipelineRegister(mpBusca.getRI(), () -> 0, espera, mpCtl, mpRB);
        rmi_add = new PepePipelineRegister(mpBusca.getPC_RI(), () -> 0, espera, mpCtl, mpRB);
        rmi_valid = new PepePipelineRegister(mpCtl.getValidInstr(), () -> 0, espera, mpCtl, mpRB);
        // Operand A is the fetch PC when SEL_OP_A is 1 and BARR_A otherwise.
        rop_barr_a = new PepePipelineRegister(() -> mpCtl.get(PepeMicroCode.SEL_OP_A) == 1 ?
            mpBusca.getPC().get() : mpRB.getBARR_A().get(), limpaROP, d_espera, mpCtl, mpRB);
        // The lambda reads the field itself at call time: it loads UE_EXC_NUM while UE_EXC is
        // nonzero and otherwise keeps its own value.
        exceptionNumber = new PepeRegister(() -> mpExc.getUE_EXC().get() != 0 ?
            mpExc.getUE_EXC_NUM().get() : exceptionNumber.get());
        rop_barr_b = new PepePipelineRegister(this::operandB, limpaROP, d_espera, mpCtl, mpRB);
        rop_ind_c = new PepePipelineRegister(mpRB.getIND_C_BO(), limpaROP, d_espera, mpCtl, mpRB);
        // Chaining rmi_add to rop_add to rsa_add carries an instruction's address through the
        // stages, and the same holds for the valid and mpc chains.
        rop_add = new PepePipelineRegister(rmi_add, limpaROP, d_espera, mpCtl, mpRB);
        rop_mpc = new PepePipelineRegister(mpCtl.getMPCVal(), limpaROP, d_espera, mpCtl, mpRB);
        rop_valid = new PepePipelineRegister(rmi_valid, limpaROP, d_espera, mpCtl, mpRB);
        rop_control = new PepeMicroPipelineRegisterCtrl(mpCtl, limpaROP, d_espera, mpRB);
        rsa_ind_c = new PepePipelineRegister(rop_ind_c, limpaRSA, d_espera, mpCtl, mpRB);
        rsa_add = new PepePipelineRegister(rop_add, limpaRSA, d_espera, mpCtl, mpRB);
        rsa_saida_alu = new PepePipelineRegister(mpAlu.getSAIDA_ALU(), limpaRSA, d_espera, mpCtl, mpRB);
        rsa_flags = new PepePipelineRegister(mpAlu.getENTR_RE(), limpaRSA, d_espera, mpCtl, mpRB);
        rsa_mpc = new PepePipelineRegister(rop_mpc, limpaRSA, d_espera, mpCtl, mpRB);
        rsa_valid = new PepePipelineRegister(rop_valid, limpaRSA, d_espera, mpCtl, mpRB);
        rsa_control = new PepeMicroPipelineRegisterCtrl(rop_control, limpaRSA, d_espera, mpRB);

        // One jump decision shared by the control unit and the fetch unit, so both act on the same
        // condition.
        IValue saltaPC = this::saltaPC;
        mpRB.setValues(mpCtl, mpBusca.getRI(), mpWR.getBARR_C(), mpAlu.getENTR_RE(), d_espera);
        mpCtl.setValues(saltaPC, mpExc.getUE_EXC(), mpBusca.getI_OK_M(), re, mpAlu.getENTR_RE(), mpBusca.getRI(),
            d_espera, rsa_add, mpBusca.getPC_RI(), () -> 1, mpRB);
        mpBusca.setValues(mpCC.getI_SAIDA(), mpCC.getI_OK(), mpWR.getBARR_C(), saltaPC, mpExc.getUE_EXC_B(),
            mpExc.getUE_EXC_NUM(), d_espera, mpCtl.getMAP(), mpCtl, mpCtl, mpRB);
        mpAlu.setValues(rop_barr_a, rop_barr_b, re, latch(PepeExceptions.EXCESSO), latch(PepeExceptions.DIV0),
            rop_control, mpRB);
        mpWR.setValues(rsa_saida_alu, mpDC.getD_SAIDA(), rsa_add, rop_add, rsa_control, mpRB);
        mpDC.setValues(rsa_control, mpWR.getREM(), rop_barr_a, mpMI.getD_MEM_ESPERA(), mpMI.getMEM_ENTR(),
            latch(PepeExceptions.SO_LEITURA), latch(PepeExceptions.D_TLB_FALHA), latch(PepeExceptions.D_FALHA),
            latch(PepeExceptions.D_FALTA_PAG), latch(PepeExceptions.D_PROT), latch(PepeExceptions.D_DESALINHADO),
            mpRB, mpRB);
        // With ESCR_RI at 1 the lambda stores the current PC in fetchAddress as a side effect and
        // returns it; otherwise it returns the stored address, so the code cache keeps the last
        // fetch address between fetches.
        mpCC.setValues(() -> mpCtl.get(PepeMicroCode.ESCR_RI) == 1 ? fetchAddress = mpBusca.getPC().get() :
            fetchAddress, mpMI.getI_MEM_ESPERA(), mpMI.getMEM_ENTR(), latch(PepeExceptions.I_TLB_FALHA),
            latch(PepeExceptions.I_FALHA), latch(PepeExceptions.I_FALTA_PAG), latch(PepeExceptions.I_PROT), mpRB, mpRB);
        mpMI.setValues(applicationController, mpCC.getI_MEM_LE(), mpCC.getI_MEM_BARR_END(), mpCC.getI_ACESSO(),
            mpDC.getD_ACESSO(), mpDC.getD_MEM_BA(), mpDC.getD_MEM_LE(), mpDC.getD_MEM_ESCR(),
            mpDC.getD_MEM_BARR_END(), mpDC.getD_MEM_SAIDA(), (TristateOutPin) getPinByName("ADDRESS"),
            (InOutPin) getPinByName("DATA"), (TristateOutPin) getPinByName("SWA"), (TristateOutPin) getPinByName("RD"),
            (TristateOutPin) getPinByName("WR"), (InPin) getPinByName("WAIT"), (OutPin) getPinByName("BUS_GRANT"),
            (InPin) getPinByName("BUS_REQ"));
        mpExc.setValues(re, mpWR.getINT_OK(), mpCtl, mpRB, interruptPinsArray[0], interruptPinsArray[1],
            interruptPinsArray[2], interruptPinsArray[3]);
        registers = new IRegister[] {rmi_ri, rmi_add, rmi_valid, rop_barr_a, rop_barr_b, rop_ind_c, rop_add,
            rop_mpc, rop_valid, rop_control, rsa_ind_c, rsa_add, rsa_saida_alu, rsa_flags, rsa_mpc, rsa_valid,
            rsa_control, exceptionNumber, mpAlu, mpRB, mpCtl};
        // Called last, once every part has its inputs.
        resetMicroArchitecture();
    }

    protected ILatch latch(int exception) {
        return mpExc.get(exception);
    }

    // Operand B of the ALU: register, constant or exception number, as the SEL_OP_B field selects
    protected int operandB() {
        // SEL_OP_B 1 gives the constant, 2 the exception number, and any other value BARR_B.
        switch (mpCtl.get(PepeMicroCode.SEL_OP_B)) {
            case 1: return mpRB.getCONST().get();
            case 2: return exceptionNumber.get();
            default: return mpRB.getBARR_B().get();
        }
    }

    // Jump of the PC as the SEL_SALTO field commands, on the flags of RE
    protected int saltaPC() {
        int re = mpRB.get(INDEX_RE);
        // lt is N xor V; for example RE with N set and V clear gives lt true.
        boolean z = (re & FLAG_Z) != 0, n = (re & FLAG_N) != 0, c = (re & FLAG_C) != 0, a = (re & FLAG_A) != 0,
            lt = n != ((re & FLAG_V) != 0);
        // Sixteen conditions indexed by SEL_SALTO: 0 never, 1 always, then Z, not Z, N, not N, C,
        // not C, neither Z nor N, Z or N, A, not A, lt, lt or Z, neither lt nor Z, and not lt.
        boolean[] conditions = {false, true, z, !z, n, !n, c, !c, !z && !n, z || n, a, !a, lt, lt || z, !lt && !z, !lt};
        // Masking with 0xF keeps the index inside the sixteen entries; e.g. SEL_SALTO 14 with lt
        // false and Z clear returns 1.
        return conditions[mpCtl.get(PepeMicroCode.SEL_SALTO) & 0xF] ? 1 : 0;
    }

    /**
     * Resets the parts of the micro-architecture and reloads the microcode, the mapping ROM and the labels.
     */
    protected void resetMicroArchitecture() {
        mpCtl.reset();
        // A failed load of the microcode or labels only shows an error dialog; the rest of the
        // reset still runs.
        try {
            mpCtl.load();
            mpCtl.loadLabel();
        } catch (Exception e) {
            core.AbstractGui.showErrorMessage(e.toString(), "Microcode");
        }
        mpExc.reset();
        for (int i = 0; i <= PepeExceptions.I_TLB_FALHA; i++) {
            mpExc.get(i);
        }
        mpBusca.reset();
        mpAlu.reset();
        mpWR.reset();
        mpMI.reset();
        for (PepePipelineRegister register : new PepePipelineRegister[] {rmi_ri, rmi_add, rmi_valid, rop_barr_a,
                rop_barr_b, rop_ind_c, rop_add, rop_mpc, rop_valid, rsa_ind_c, rsa_add, rsa_saida_alu, rsa_flags,
                rsa_mpc, rsa_valid}) {
            register.reset();
        }
        rop_control.reset();
        rsa_control.reset();
        // Runs after the register bank is already wired, so cacheConfiguration takes the current
        // RCCD and RCCI.
        resetCaches();
        fetchAddress = 0;
        instructionMapped = false;
    }

    protected void resetCaches() {
        cacheConfiguration = mpRB.getAux(INDEX_RCCD) | mpRB.getAux(INDEX_RCCI) << 16;
        mpDC.reset();
        mpCC.reset();
    }

    @Override
    public void resetCPU() {
        super.resetCPU();
        // mpCtl is null while the superclass constructor runs, so a reset from there skips the
        // micro-architecture.
        if (mpCtl != null) {
            resetMicroArchitecture();
        }
    }

    /**
     * Executes a microinstruction: the parts compute their outputs and then latch them.
     */
    protected void executeMicroCycle() {
        // Compute phase: each part produces its outputs from the values latched in the previous
        // cycle.
        mpCC.write();
        mpDC.write();
        mpMI.write();
        mpExc.write();
        mpBusca.write();
        mpWR.write();
        for (IRegister register : registers) {
            register.write();
        }
        // Mapping happens only when the MAP field is 1, the fetch reports I_OK_M and no exception
        // is pending; registerPC still holds the previous cycle's PC at this point.
        if (mpCtl.get(PepeMicroCode.MAP) == 1 && mpBusca.getI_OK_M().get() == 1 && mpExc.getUE_EXC().get() == 0) {
            // The instruction in RI starts its microcode now:
            instructionMapped = true;
            lastExecutedAddress = registerPC;
            instructionRegister = lastExecutedInstructionRegister = mpBusca.getRI().get();
        }
        // Latch phase: runs only after every part has computed, so no part sees a value latched in
        // this same cycle.
        mpCC.update();
        mpDC.update();
        mpMI.update();
        mpExc.update();
        mpBusca.update();
        mpWR.update();
        for (IRegister register : registers) {
            register.update();
        }
        // Keeps registerPC equal to the fetch PC after each cycle; FETCH_DECODE relies on this.
        registerPC = mpBusca.getPC().get();
        // A change to RCCD or RCCI rebuilds both caches with the new configuration.
        if (cacheConfiguration != (mpRB.getAux(INDEX_RCCD) | mpRB.getAux(INDEX_RCCI) << 16)) {
            resetCaches();
        }
    }

    @Override
    protected void initProcessorStates() {
        super.initProcessorStates();
        // An instruction ends when, once mapped, its microcode goes back to fetching (the ESCR_RI field):
        MICRO_CYCLE = () -> {
            executeMicroCycle();
            // ESCR_RI after mapping marks the start of the next fetch, so the instruction counts
            // as finished here and the flag is cleared for the next one.
            if (instructionMapped && mpCtl.get(PepeMicroCode.ESCR_RI) == 1) {
                instructionMapped = false;
                return FETCH_DECODE;
            }
            return MICRO_CYCLE;
        };
        FETCH_DECODE = () -> {
            // Clears the pause markers of the previous instruction before a new one begins.
            pausedCodeAddress = -1;
            pausedDataAddress = -1;
            pausedByBreakpoint = false;
            pausedByProcessorException = false;
            // The two differ only when registerPC was set outside executeMicroCycle, and the fetch
            // unit then takes that value.
            if (mpBusca.getPC().get() != registerPC) {
                mpBusca.setPC(registerPC);
            }
            // Runs a micro cycle at once, so entering FETCH_DECODE costs no extra clock.
            return MICRO_CYCLE.execute();
        };
    }

    @Override
    public void clockHasChanged(int newClockValue) throws SException {
        // On the falling edge the memory interface runs its second clock phase before the
        // superclass handles the change.
        if (newClockValue == 0) {
            mpMI.update_second_clk_fase();
        }
        super.clockHasChanged(newClockValue);
    }

    // Interrupts and exceptions are handled by the micro-architecture
    @Override
    protected boolean prepareExceptionHandling() {
        // Returning false leaves interrupts and exceptions to the exception unit and the
        // microcode.
        return false;
    }

    public PepeMicroCode getMicrocode() {
        return mpCtl.mcode;
    }

    public PepeMappingMem getMappingRom() {
        return mpCtl.mmem;
    }

    public int getMPC() {
        return mpCtl.getMPC();
    }

    public void setMicroFileName(String fileName) {
        mpCtl.setMicroFileName(fileName);
    }

    /**
     * Unlike the reset path, errors from loading or saving the microcode or the mapping reach the
     * caller as exceptions.
     */
    public void loadMicro() throws Exception {
        mpCtl.loadMicro();
    }

    public void saveMicro() throws Exception {
        mpCtl.saveMicro();
    }

    public void setMappingFileName(String fileName) {
        mpCtl.setMappingFileName(fileName);
    }

    public void loadMap() throws Exception {
        mpCtl.loadMap();
    }

    public void saveMap() throws Exception {
        mpCtl.saveMap();
    }

    @Override
    protected SimGuiMicroPEPE16 getNewSimGui() {
        return new SimGuiMicroPEPE16(this);
    }

    @Override
    public SimGuiMicroPEPE16 getSimGui() {
        // The cast holds when the GUI was built by getNewSimGui.
        return (SimGuiMicroPEPE16) super.getSimGui();
    }
}
