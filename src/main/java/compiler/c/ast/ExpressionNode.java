/*
 * Base class for all expressions. It adds a mutable type slot and an lvalue flag that later passes
 * fill in. It also has helpers that replace array types with pointer types and function types with
 * pointers to functions, in place.
 */
package compiler.c.ast;

import compiler.c.Symbol;
import compiler.c.types.ArrayType;
import compiler.c.types.FunctionType;
import compiler.c.types.PointerType;
import compiler.c.types.Type;

import org.antlr.v4.runtime.ParserRuleContext;

public abstract class ExpressionNode extends InstructionNode {

    private Type type;
    /**
     * Defaults to false, so a pass must mark each lvalue explicitly with setLvalue.
     */
    private boolean isLvalue = false;

    public ExpressionNode(ParserRuleContext ctx) {
        super(ctx);
    }

    public void setType(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    public void setLvalue(boolean val) {
        this.isLvalue = val;
    }

    public boolean isLvalue() {
        return isLvalue;
    }

    /**
     * Besides replacing the type, an identifier node has its symbol switched to the ADDRESS kind.
     * The identifier's symbol must already be set, or a NullPointerException is thrown.
     */
    public void arrayToPointer() {
        if (type instanceof ArrayType) {
            setType(PointerType.arrayToPointer((ArrayType) type));
            if (this instanceof IdentifierNode) {
                ((IdentifierNode) this).getSymbol().setSymbolType(Symbol.SymbolType.ADDRESS);
            }
        }
    }

    /**
     * The function type is wrapped in a new pointer type; any other type is left as it is.
     */
    public void functionToPointer() {
        if (type instanceof FunctionType) {
            setType(new PointerType(type));
        }
    }
}
