/*
 * Adds to the Pepe16 instruction class a fixed table of sixteen auxiliary register names, shared
 * with subclasses.
 */
package compiler.assembly.crepe;

import compiler.assembly.pepe16.Pepe16Instruction;

public class InstructionCrepe extends Pepe16Instruction {

    protected static final String crepeAuxRegs[] = {
            "RCN", "RCU", "RCT", "RCP",
            "REP", "RVT1", "RT1", "RVT2",
            "RT2", "RDU1", "RDU2", "RPA",
            "RPB", "RPC", "RPD", "A15"
    };
}
