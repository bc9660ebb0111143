/*
 * Root of a whole program, holding the top-level sequence plus settings that are filled in later.
 * The SP_INIT, SP_SIZE and N_PROCESSES fields stay null until their setters are called. Interrupt
 * handlers are registered by number in intMap through addInt.
 */
package compiler.c.ast;

import java.util.HashMap;
import java.util.Map;

import org.antlr.v4.runtime.ParserRuleContext;

public class ProgramNode extends Node {
    
    private SequenceNode program;

    private Integer SP_INIT;

    private Integer SP_SIZE;

    /**
     * Maps each interrupt number to its handler function, and getIntMap returns this live map
     * itself rather than a copy.
     */
    private Map<Integer, FunctionDeclarationNode> intMap = new HashMap<>();

    private Integer N_PROCESSES;


    public ProgramNode(ParserRuleContext ctx, SequenceNode program) {
        super(ctx);
        this.program = program;
    }

    public SequenceNode getProgram() {
        return this.program;
    }

    public Integer getSP_INIT() {
        return SP_INIT;
    }

    public Integer getSP_SIZE() {
        return SP_SIZE;
    }

    public Map<Integer, FunctionDeclarationNode> getIntMap() {
        return intMap;
    }
    public Integer getN_PROCESSES() {
        return N_PROCESSES;
    }

    public void setSP_INIT (Integer val) {
        SP_INIT = val;
    }
    public void setSP_SIZE (Integer val) {
        SP_SIZE = val;
    }

    /**
     * Uses getInterrupt as the key, so it throws NullPointerException for a function that has no
     * interrupt set. Registering a second handler with the same number replaces the first one.
     */
    public void addInt(FunctionDeclarationNode node) {
        intMap.put(node.getInterrupt(), node);
    }

    public void setN_PROCESSES(Integer n_PROCESSES) {
        N_PROCESSES = n_PROCESSES;
    }

    @Override
    public void visit(ASTVisitor visitor) {
        visitor.visitProgramNode(this);
    }

}
