/*
 * Holds a logical AND or OR between two operands.
 */
package compiler.c.ast;

import org.antlr.v4.runtime.ParserRuleContext;

public class LogicalExpressionNode extends BinaryExpressionNode {
	
	/**
	 * Only these two operators exist, so there is no logical not here.
	 */
	public enum LogicOper {
		AND,
		OR,
	}

	private LogicOper oper;
	
	public LogicalExpressionNode(ParserRuleContext ctx, ExpressionNode leftOperand,
			ExpressionNode rightOperand, LogicOper oper) {
		super(ctx, leftOperand, rightOperand);
		this.oper = oper;
	}
	
	public LogicOper getOper() {
		return oper;
	}

	@Override
	public void visit(ASTVisitor visitor) {
		// Every instance goes to the same visitor method, which has to read getOper to know the
		// operator.
		visitor.visitLogicalNode(this);
	}
}
