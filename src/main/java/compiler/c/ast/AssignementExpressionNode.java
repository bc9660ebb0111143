/*
 * Assignment expression: the left operand is the target and the right operand is the value. The
 * stored kind tells plain assignment apart from the ten compound forms.
 */
package compiler.c.ast;

import org.antlr.v4.runtime.ParserRuleContext;

public class AssignementExpressionNode extends BinaryExpressionNode {

    /**
     * Each constant matches the C operator in its trailing comment. For example, ADD stands for
     * +=, which combines the target's current value with the right operand.
     */
    public enum AssignementType {
        EQUAL,      //=
        MULT,       //*=
        DIV,        ///=
        MOD,        //%=
        ADD,        //+=
        SUB,        //-=
        SHIFT_LEFT, //<<=
        SHIFT_RIGHT,//>>=
        AND,        //&=
        XOR,        //^=
        OR          //|=
    }

    private AssignementType type;

    public AssignementExpressionNode(ParserRuleContext ctx, ExpressionNode leftOperand, ExpressionNode rightOperand, AssignementType type) {
        super(ctx, leftOperand, rightOperand);
        this.type = type;
    }

    public AssignementType getAssignementType() {
        return type;
    }

    @Override
    public void visit(ASTVisitor visitor) {
        visitor.visitAssignementNode(this);
    }
}
