/*
 * Supplies a default visitor over the C parse tree in which every callback just descends into the
 * node's children, so a subclass overrides only the node kinds it cares about. Traversal starts
 * when a caller passes a tree to visit, which calls the node's accept and lands in the matching
 * visitX method here. Each of these hands off to visitChildren from the ANTLR runtime. That method
 * starts from defaultResult (null by default), visits the children left to right, and folds their
 * results through aggregateResult, whose default keeps only the latest child's value. The class
 * holds no fields, so any state shared across visits belongs to subclasses.
 */
package compiler.c.antlr4;

import org.antlr.v4.runtime.tree.AbstractParseTreeVisitor;

/**
 * T is whatever a subclass computes per node; with the runtime defaults left alone, a node with no
 * children yields null, and any other node yields whatever its last visited child returned.
 */
public class CBaseVisitor<T> extends AbstractParseTreeVisitor<T> implements CVisitor<T> {
	@Override
	public T visitPrimaryExpressionIdentifier(CParser.PrimaryExpressionIdentifierContext ctx) {
		return visitChildren(ctx);
	}

	@Override
	public T visitPrimaryExpressionConstant(CParser.PrimaryExpressionConstantContext ctx) {
		return visitChildren(ctx);
	}

	@Override
	public T visitPrimaryExpressionString(CParser.PrimaryExpressionStringContext ctx) {
		return visitChildren(ctx);
	}

	@Override
	public T visitPrimaryExpressionParen(CParser.PrimaryExpressionParenContext ctx) {
		// If the last child is a terminal token, that token's null result replaces the inner
		// expression's value under the default aggregation, so a subclass that wants the inner
		// value must override this method or aggregateResult.
		return visitChildren(ctx);
	}

	@Override
	public T visitConstant(CParser.ConstantContext ctx) {
		return visitChildren(ctx);
	}

	@Override
	public T visitStringLiteral(CParser.StringLiteralContext ctx) {
		return visitChildren(ctx);
	}

	@Override
	public T visitPostfixExpressionDefault(CParser.PostfixExpressionDefaultContext ctx) {
		return visitChildren(ctx);
	}

	@Override
	public T visitPostfixExpressionDecrement(CParser.PostfixExpressionDecrementContext ctx) {
		return visitChildren(ctx);
	}

	@Override
	public T visitPostfixExpressionIndex(CParser.PostfixExpressionIndexContext ctx) {
		return visitChildren(ctx);
	}

	@Override
	public T visitPostfixExpressionIncrement(CParser.PostfixExpressionIncrementContext ctx) {
		return visitChildren(ctx);
	}

	@Override
	public T visitPostfixExpressionCalling(CParser.PostfixExpressionCallingContext ctx) {
		// Children are visited in tree order, so any side effects a subclass adds to the callee
		// and argument visits happen in that same left-to-right order.
		return visitChildren(ctx);
	}

	@Override
	public T visitArgumentExpressionList(CParser.ArgumentExpressionListContext ctx) {
		// Each argument child is visited in turn, but only the final child's result survives the
		// default aggregation; collecting every argument needs an override that gathers them
		// itself.
		return visitChildren(ctx);
	}

	@Override
	public T visitUnaryExpressionDefault(CParser.UnaryExpressionDefaultContext ctx) {
		return visitChildren(ctx);
	}

	@Override
	public T visitUnaryExpressionIncrement(CParser.UnaryExpressionIncrementContext ctx) {
		return visitChildren(ctx);
	}

	@Override
	public T visitUnaryExpressionDecrement(CParser.UnaryExpressionDecrementContext ctx) {
		return visitChildren(ctx);
	}

	@Override
	public T visitUnaryExpressionOperator(CParser.UnaryExpressionOperatorContext ctx) {
		return visitChildren(ctx);
	}

	@Override
	public T visitUnaryExpressionSizeofExpr(CParser.UnaryExpressionSizeofExprContext ctx) {
		return visitChildren(ctx);
	}

	@Override
	public T visitUnaryExpressionSizeofType(CParser.UnaryExpressionSizeofTypeContext ctx) {
		return visitChildren(ctx);
	}

	@Override
	public T visitUnaryOperator(CParser.UnaryOperatorContext ctx) {
		return visitChildren(ctx);
	}

	@Override
	public T visitCastExpression(CParser.CastExpressionContext ctx) {
		return visitChildren(ctx);
	}

	@Override
	public T visitMultiplicativeExpression(CParser.MultiplicativeExpressionContext ctx) {
		// Nested operator contexts recurse through this same default, so the Java call depth grows
		// with the depth of the parse tree and very deeply nested expressions can exhaust the
		// thread stack.
		return visitChildren(ctx);
	}

	@Override
	public T visitAdditiveExpression(CParser.AdditiveExpressionContext ctx) {
		return visitChildren(ctx);
	}

	@Override
	public T visitShiftExpression(CParser.ShiftExpressionContext ctx) {
		return visitChildren(ctx);
	}

	@Override
	public T visitRelationalExpression(CParser.RelationalExpressionContext ctx) {
		return visitChildren(ctx);
	}

	@Override
	public T visitEqualityExpression(CParser.EqualityExpressionContext ctx) {
		return visitChildren(ctx);
	}

	@Override
	public T visitAndExpression(CParser.AndExpressionContext ctx) {
		return visitChildren(ctx);
	}

	@Override
	public T visitExclusiveOrExpression(CParser.ExclusiveOrExpressionContext ctx) {
		return visitChildren(ctx);
	}

	@Override
	public T visitInclusiveOrExpression(CParser.InclusiveOrExpressionContext ctx) {
		return visitChildren(ctx);
	}

	@Override
	public T visitLogicalAndExpression(CParser.LogicalAndExpressionContext ctx) {
		return visitChildren(ctx);
	}

	@Override
	public T visitLogicalOrExpression(CParser.LogicalOrExpressionContext ctx) {
		return visitChildren(ctx);
	}

	@Override
	public T visitConditionalExpression(CParser.ConditionalExpressionContext ctx) {
		return visitChildren(ctx);
	}

	@Override
	public T visitAssignmentExpression(CParser.AssignmentExpressionContext ctx) {
		return visitChildren(ctx);
	}

	@Override
	public T visitAssignmentOperator(CParser.AssignmentOperatorContext ctx) {
		return visitChildren(ctx);
	}

	@Override
	public T visitExpression(CParser.ExpressionContext ctx) {
		return visitChildren(ctx);
	}

	@Override
	public T visitConstantExpression(CParser.ConstantExpressionContext ctx) {
		return visitChildren(ctx);
	}

	@Override
	public T visitDeclaration(CParser.DeclarationContext ctx) {
		// Declarations are only walked here, not recorded; a subclass that builds a symbol table
		// must override this or the specifier and declarator callbacks below.
		return visitChildren(ctx);
	}

	@Override
	public T visitDeclarationSpecifiers(CParser.DeclarationSpecifiersContext ctx) {
		return visitChildren(ctx);
	}

	@Override
	public T visitInitDeclaratorList(CParser.InitDeclaratorListContext ctx) {
		return visitChildren(ctx);
	}

	@Override
	public T visitInitDeclarator(CParser.InitDeclaratorContext ctx) {
		return visitChildren(ctx);
	}

	@Override
	public T visitStorageClassSpecifier(CParser.StorageClassSpecifierContext ctx) {
		return visitChildren(ctx);
	}

	@Override
	public T visitTypeSpecifier(CParser.TypeSpecifierContext ctx) {
		return visitChildren(ctx);
	}

	@Override
	public T visitSpecifierQualifierList(CParser.SpecifierQualifierListContext ctx) {
		return visitChildren(ctx);
	}

	@Override
	public T visitTypeQualifier(CParser.TypeQualifierContext ctx) {
		return visitChildren(ctx);
	}

	@Override
	public T visitDeclarator(CParser.DeclaratorContext ctx) {
		return visitChildren(ctx);
	}

	@Override
	public T visitDirectDeclaratorIdentifier(CParser.DirectDeclaratorIdentifierContext ctx) {
		return visitChildren(ctx);
	}

	@Override
	public T visitDirectDeclaratorParen(CParser.DirectDeclaratorParenContext ctx) {
		return visitChildren(ctx);
	}

	@Override
	public T visitDirectDeclaratorFunction(CParser.DirectDeclaratorFunctionContext ctx) {
		return visitChildren(ctx);
	}

	@Override
	public T visitDirectDeclaratorArray(CParser.DirectDeclaratorArrayContext ctx) {
		return visitChildren(ctx);
	}

	@Override
	public T visitPointer(CParser.PointerContext ctx) {
		return visitChildren(ctx);
	}

	@Override
	public T visitTypeQualifierList(CParser.TypeQualifierListContext ctx) {
		return visitChildren(ctx);
	}

	@Override
	public T visitParameterList(CParser.ParameterListContext ctx) {
		return visitChildren(ctx);
	}

	@Override
	public T visitParameterDeclaration(CParser.ParameterDeclarationContext ctx) {
		return visitChildren(ctx);
	}

	@Override
	public T visitTypeName(CParser.TypeNameContext ctx) {
		return visitChildren(ctx);
	}

	@Override
	public T visitAbstractDeclarator(CParser.AbstractDeclaratorContext ctx) {
		return visitChildren(ctx);
	}

	@Override
	public T visitDirectAbstractDeclaratorArray(CParser.DirectAbstractDeclaratorArrayContext ctx) {
		return visitChildren(ctx);
	}

	@Override
	public T visitDirectAbstractDeclaratorArrayEnd(CParser.DirectAbstractDeclaratorArrayEndContext ctx) {
		return visitChildren(ctx);
	}

	@Override
	public T visitDirectAbstractDeclaratorFunctionEnd(CParser.DirectAbstractDeclaratorFunctionEndContext ctx) {
		return visitChildren(ctx);
	}

	@Override
	public T visitDirectAbstractDeclaratorParen(CParser.DirectAbstractDeclaratorParenContext ctx) {
		return visitChildren(ctx);
	}

	@Override
	public T visitDirectAbstractDeclaratorFunction(CParser.DirectAbstractDeclaratorFunctionContext ctx) {
		return visitChildren(ctx);
	}

	@Override
	public T visitInitializerExpr(CParser.InitializerExprContext ctx) {
		return visitChildren(ctx);
	}

	@Override
	public T visitInitializerListed(CParser.InitializerListedContext ctx) {
		return visitChildren(ctx);
	}

	@Override
	public T visitInitializerList(CParser.InitializerListContext ctx) {
		return visitChildren(ctx);
	}

	@Override
	public T visitStatement(CParser.StatementContext ctx) {
		// A generic statement node just forwards to whichever specific statement child it holds,
		// so overriding only the specific statement callbacks is enough to intercept each kind.
		return visitChildren(ctx);
	}

	@Override
	public T visitAsmStatement(CParser.AsmStatementContext ctx) {
		return visitChildren(ctx);
	}

	@Override
	public T visitLabeledStatementLabel(CParser.LabeledStatementLabelContext ctx) {
		return visitChildren(ctx);
	}

	@Override
	public T visitLabeledStatementCase(CParser.LabeledStatementCaseContext ctx) {
		return visitChildren(ctx);
	}

	@Override
	public T visitLabeledStatementDefault(CParser.LabeledStatementDefaultContext ctx) {
		return visitChildren(ctx);
	}

	@Override
	public T visitCompoundStatement(CParser.CompoundStatementContext ctx) {
		// Every child is visited, and if shouldVisitNextChild is overridden to return false, the
		// remaining children are skipped and the result gathered so far is returned.
		return visitChildren(ctx);
	}

	@Override
	public T visitStatementList(CParser.StatementListContext ctx) {
		return visitChildren(ctx);
	}

	@Override
	public T visitExpressionStatement(CParser.ExpressionStatementContext ctx) {
		return visitChildren(ctx);
	}

	@Override
	public T visitSelectionStatementIf(CParser.SelectionStatementIfContext ctx) {
		return visitChildren(ctx);
	}

	@Override
	public T visitSelectionStatementSwitch(CParser.SelectionStatementSwitchContext ctx) {
		return visitChildren(ctx);
	}

	@Override
	public T visitSelectionStatementWhile(CParser.SelectionStatementWhileContext ctx) {
		return visitChildren(ctx);
	}

	@Override
	public T visitSelectionStatementDoWhile(CParser.SelectionStatementDoWhileContext ctx) {
		return visitChildren(ctx);
	}

	@Override
	public T visitSelectionStatementFor(CParser.SelectionStatementForContext ctx) {
		// The default gives loop nodes no special treatment: their parts are each visited exactly
		// once in tree order, with no repetition or evaluation implied.
		return visitChildren(ctx);
	}

	@Override
	public T visitJumpStatementGoto(CParser.JumpStatementGotoContext ctx) {
		return visitChildren(ctx);
	}

	@Override
	public T visitJumpStatementContinue(CParser.JumpStatementContinueContext ctx) {
		return visitChildren(ctx);
	}

	@Override
	public T visitJumpStatementBreak(CParser.JumpStatementBreakContext ctx) {
		return visitChildren(ctx);
	}

	@Override
	public T visitJumpStatementReturn(CParser.JumpStatementReturnContext ctx) {
		// A return statement without a value still has token children, so it yields their default
		// null result rather than a computed value.
		return visitChildren(ctx);
	}

	@Override
	public T visitCompilationUnit(CParser.CompilationUnitContext ctx) {
		// A walk usually begins at the root context, whose accept call dispatches here; from this
		// point the default recursion reaches every descendant that no override cuts off.
		return visitChildren(ctx);
	}

	@Override
	public T visitTranslationUnit(CParser.TranslationUnitContext ctx) {
		return visitChildren(ctx);
	}

	/**
	 * Each top-level declaration or definition is visited in source order, so a subclass that
	 * needs forward declarations resolved must gather them in a first pass of its own.
	 */
	@Override
	public T visitExternalDeclaration(CParser.ExternalDeclarationContext ctx) {
		return visitChildren(ctx);
	}

	@Override
	public T visitPragmaDirective(CParser.PragmaDirectiveContext ctx) {
		return visitChildren(ctx);
	}

	@Override
	public T visitPragmaInterrupt(CParser.PragmaInterruptContext ctx) {
		return visitChildren(ctx);
	}

	@Override
	public T visitPragmaProcess(CParser.PragmaProcessContext ctx) {
		return visitChildren(ctx);
	}

	@Override
	public T visitPragmaLock(CParser.PragmaLockContext ctx) {
		return visitChildren(ctx);
	}

	@Override
	public T visitFunctionDefinition(CParser.FunctionDefinitionContext ctx) {
		// Because the default visits every child, overriding this method is where a subclass can
		// take control of a whole function, for instance by visiting only the body and skipping
		// the parameter declarations.
		return visitChildren(ctx);
	}

	@Override
	public T visitDeclarationList(CParser.DeclarationListContext ctx) {
		// The last callback follows the same rule as all the others, so adding a new context kind
		// to the visitor interface needs a matching pass-through here for subclasses to keep
		// compiling.
		return visitChildren(ctx);
	}
}
