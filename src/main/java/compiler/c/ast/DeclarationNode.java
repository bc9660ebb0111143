/*
 * Named declaration that carries a type and, once resolved, a symbol. Its type can be completed
 * step by step: propagateType either fills a missing type or passes the new one into the existing
 * type. The two conversion methods replace array and function types with pointer types in place.
 * Visiting this class directly throws, so only subclasses that override visit can appear in a
 * traversed tree.
 */
package compiler.c.ast;

import compiler.c.Symbol;
import compiler.c.types.ArrayType;
import compiler.c.types.FunctionType;
import compiler.c.types.PointerType;
import compiler.c.types.Type;

import org.antlr.v4.runtime.ParserRuleContext;

public class DeclarationNode extends Node {

    private String identifier;
    private Type type;

    private Symbol symbol;

    public DeclarationNode(ParserRuleContext ctx, String identifier, Type type) {
        super(ctx);
        this.identifier = identifier;
        this.type = type;
    }

    /**
     * Copies the identifier and the type reference, but not the symbol; both declarations then
     * share the same Type object.
     */
    public DeclarationNode(ParserRuleContext ctx, DeclarationNode decl) {
        this(ctx, decl.getIdentifier(), decl.getType());
    }

    public String getIdentifier() {
        return identifier;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    /**
     * With no type yet, the given type is taken as it is. Otherwise the existing Type's
     * propagateType receives it, and the field keeps pointing at the same object.
     */
    public void propagateType(Type type) {
        if (this.type == null) {
            setType(type);
        } else {
            this.type.propagateType(type);
        }
    }

    public void setSymbol(Symbol sym) {
        this.symbol = sym;
    }

    public Symbol getSymbol() {
        return symbol;
    }

    @Override
    public void visit(ASTVisitor visitor) {
        // A bare DeclarationNode reaching any visitor fails at once instead of being silently
        // skipped.
        throw new IllegalStateException("DeclarationNode should not be visited");
    }

    /**
     * An array type is replaced by the pointer type from PointerType.arrayToPointer; any other
     * type is left unchanged.
     */
    public void arrayToPointer() {
        if (type instanceof ArrayType)
            setType(PointerType.arrayToPointer((ArrayType) type));
    }

    /**
     * The function type itself is wrapped in a new pointer type; non-function types are untouched.
     */
    public void functionToPointer() {
        if (type instanceof FunctionType) {
            setType(new PointerType(type));
        }
    }
}
