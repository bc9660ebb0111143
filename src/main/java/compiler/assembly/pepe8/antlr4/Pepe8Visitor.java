package compiler.assembly.pepe8.antlr4;

import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/**
 * This interface defines a complete generic visitor for a parse tree produced
 * by {@link Pepe8Parser}.
 *
 * @param <T> The return type of the visit operation. Use {@link Void} for
 * operations with no return type.
 */
public interface Pepe8Visitor<T> extends ParseTreeVisitor<T> {
	/**
	 * Visit a parse tree produced by {@link Pepe8Parser#prog}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitProg(Pepe8Parser.ProgContext ctx);
	/**
	 * Visit a parse tree produced by {@link Pepe8Parser#block}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitBlock(Pepe8Parser.BlockContext ctx);
	/**
	 * Visit a parse tree produced by {@link Pepe8Parser#directive}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitDirective(Pepe8Parser.DirectiveContext ctx);
	/**
	 * Visit a parse tree produced by {@link Pepe8Parser#equ_statement}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitEqu_statement(Pepe8Parser.Equ_statementContext ctx);
	/**
	 * Visit a parse tree produced by {@link Pepe8Parser#instruction}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitInstruction(Pepe8Parser.InstructionContext ctx);
	/**
	 * Visit a parse tree produced by {@link Pepe8Parser#arg}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitArg(Pepe8Parser.ArgContext ctx);
	/**
	 * Visit a parse tree produced by {@link Pepe8Parser#noArg}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitNoArg(Pepe8Parser.NoArgContext ctx);
	/**
	 * Visit a parse tree produced by {@link Pepe8Parser#control_directive}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitControl_directive(Pepe8Parser.Control_directiveContext ctx);
	/**
	 * Visit a parse tree produced by {@link Pepe8Parser#label}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitLabel(Pepe8Parser.LabelContext ctx);
	/**
	 * Visit a parse tree produced by the {@code exprParen}
	 * labeled alternative in {@link Pepe8Parser#expr}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitExprParen(Pepe8Parser.ExprParenContext ctx);
	/**
	 * Visit a parse tree produced by the {@code exprLow}
	 * labeled alternative in {@link Pepe8Parser#expr}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitExprLow(Pepe8Parser.ExprLowContext ctx);
	/**
	 * Visit a parse tree produced by the {@code exprUnary}
	 * labeled alternative in {@link Pepe8Parser#expr}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitExprUnary(Pepe8Parser.ExprUnaryContext ctx);
	/**
	 * Visit a parse tree produced by the {@code exprEnd}
	 * labeled alternative in {@link Pepe8Parser#expr}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitExprEnd(Pepe8Parser.ExprEndContext ctx);
	/**
	 * Visit a parse tree produced by the {@code exprHigh}
	 * labeled alternative in {@link Pepe8Parser#expr}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitExprHigh(Pepe8Parser.ExprHighContext ctx);
	/**
	 * Visit a parse tree produced by the {@code exprBitWise}
	 * labeled alternative in {@link Pepe8Parser#expr}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitExprBitWise(Pepe8Parser.ExprBitWiseContext ctx);
	/**
	 * Visit a parse tree produced by {@link Pepe8Parser#integer}.
	 * @param ctx the parse tree
	 * @return the visitor result
	 */
	T visitInteger(Pepe8Parser.IntegerContext ctx);
}
