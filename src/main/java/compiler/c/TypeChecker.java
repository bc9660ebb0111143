/*
 * Walks the C syntax tree after parsing, resolving identifiers, giving each expression node its
 * type and lvalue flag, and throwing a CompilationError at the first rule it finds broken. Scoped
 * state is shared across the visit methods: the symbol table is pushed per function and per block,
 * the label space per function body, the case space per switch, and the loop and switch depth
 * counters guard break, continue and case. Each operator visitor first visits its operands so
 * their types exist, then applies the array and function conversions, then checks and sets the
 * result type. Forward gotos are queued and checked once the whole function body has been seen.
 * Inline asm blocks are reparsed with the Pepe16 parser and checked by the inner AsmChecker
 * against the current C scope.
 */
package compiler.c;

import compiler.SymbolTable;
import compiler.assembly.ErrorMessageBuilder;
import compiler.assembly.pepe16.Pepe16ErrorListener;
import compiler.assembly.pepe16.antlr4.Pepe16BaseVisitor;
import compiler.assembly.pepe16.antlr4.Pepe16Lexer;
import compiler.assembly.pepe16.antlr4.Pepe16Parser;
import compiler.c.antlr4.CParser;
import compiler.c.ast.ASTVisitor;
import compiler.c.ast.AddExpressionNode;
import compiler.c.ast.AddressOfExpressionNode;
import compiler.c.ast.ArithmeticUnaryExpressionNode;
import compiler.c.ast.ArrayInitializerNode;
import compiler.c.ast.AsmNode;
import compiler.c.ast.AssignementExpressionNode;
import compiler.c.ast.BitwiseExpressionNode;
import compiler.c.ast.BlockNode;
import compiler.c.ast.BreakNode;
import compiler.c.ast.CallNode;
import compiler.c.ast.CaseNode;
import compiler.c.ast.CastNode;
import compiler.c.ast.CommaExpressionNode;
import compiler.c.ast.ContinueNode;
import compiler.c.ast.DereferenceExpressionNode;
import compiler.c.ast.DivExpressionNode;
import compiler.c.ast.DoWhileNode;
import compiler.c.ast.EqualityExpressionNode;
import compiler.c.ast.EvaluationNode;
import compiler.c.ast.ExpressionNode;
import compiler.c.ast.ForNode;
import compiler.c.ast.FunctionDeclarationNode;
import compiler.c.ast.GotoNode;
import compiler.c.ast.IdentifierNode;
import compiler.c.ast.IfNode;
import compiler.c.ast.IncrDecrExpressionNode;
import compiler.c.ast.IndexNode;
import compiler.c.ast.IntegerNode;
import compiler.c.ast.LabeledNode;
import compiler.c.ast.LogicalExpressionNode;
import compiler.c.ast.ModExpressionNode;
import compiler.c.ast.MultExpressionNode;
import compiler.c.ast.NilNode;
import compiler.c.ast.Node;
import compiler.c.ast.PlaceNode;
import compiler.c.ast.ProgramNode;
import compiler.c.ast.RelationalExpressionNode;
import compiler.c.ast.ReturnNode;
import compiler.c.ast.SequenceNode;
import compiler.c.ast.SizeofExpressionNode;
import compiler.c.ast.StringNode;
import compiler.c.ast.SubExpressionNode;
import compiler.c.ast.SwitchNode;
import compiler.c.ast.TernaryExpressionNode;
import compiler.c.ast.TypeNode;
import compiler.c.ast.VariableDeclarationNode;
import compiler.c.ast.WhileNode;
import compiler.c.types.ArrayType;
import compiler.c.types.FunctionType;
import compiler.c.types.PointerType;
import compiler.c.types.PrimitiveType;
import compiler.c.types.Type;
import compiler.c.types.VoidType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.antlr.v4.runtime.CharStream;
import org.antlr.v4.runtime.CharStreams;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.ParserRuleContext;

/**
 * Class used to visit and check the types present in the AST
 *
 */
public class TypeChecker extends ASTVisitor {

	/**
	 * Names declared so far, scoped by push and pop around function bodies and blocks.
	 * Redefinition checks use find, while identifier and asm lookups use findRec.
	 */
	private SymbolTable<Symbol> symbolTable = new SymbolTable<Symbol>();
	/**
	 * Labels of the function body being visited, pushed when a body starts and popped after its
	 * pending gotos are checked.
	 */
	private SymbolTable<LabeledNode> lblSpace = new SymbolTable<>();
	/**
	 * Case labels of the innermost switch, keyed by the string form of the case value so two equal
	 * values collide.
	 */
	private SymbolTable<CaseNode> switchCaseSpace = new SymbolTable<>();

	/**
	 * Declaration being visited, set on entry to visitFunctionDeclarationNode and reset to null on
	 * exit; visitReturnNode reads its type and visitVariableDeclarationNode treats null as global
	 * scope.
	 */
	private FunctionDeclarationNode currentFunction;
	/**
	 * Gotos whose label was not yet known when visited, i.e. forward jumps; cleared at the start
	 * of each function body and checked after it.
	 */
	private List<GotoNode> pendingGotos = new ArrayList<>();

	/**
	 * Depth counters rather than flags, so nested constructs restore correctly: leaving an inner
	 * loop inside an outer one takes in_loop from 2 to 1, and break is still accepted.
	 */
	int in_loop = 0, in_switch = 0;
	/**
	 * True while a function's arguments and body are visited; checkInitializer applies the
	 * load-time rules for globals when it is false.
	 */
	boolean in_function;

	/**
	 * Only a literal IntegerNode with value zero counts, so `p == 0` qualifies while `p == 1 - 1`
	 * does not, because the latter is a SubExpressionNode.
	 */
	public boolean isNullPointerContext(ExpressionNode expr) {
		if (expr instanceof IntegerNode) {
			IntegerNode intExpr = (IntegerNode) expr;
			if (intExpr.getValue().intValue() == 0)
				return true;
		}
		return false;
	}

	/**
	 * Strips one pointer level from both sides per step while both are pointers, then requires the
	 * remaining base types to be equal. For int** and int** this reaches int and int and returns
	 * true; for int** and int* the left is still a pointer after one step, so the check below
	 * returns false.
	 */
	public boolean compatibleTypes(Type left, Type right) {
		while (left instanceof PointerType) // Pointers around both types cancel out
			if (right instanceof PointerType) {
				left = ((PointerType) left).getReferenced();
				right = ((PointerType) right).getReferenced();
			} else
				break;

		if (left instanceof PointerType || right instanceof PointerType)
			return false;

		if (left.equals(right))
			return true;
		return false;
	}

	@Override
	public void visitReturnNode(ReturnNode node) {

		// A void function only accepts a return whose value is a NilNode, i.e. a bare `return;`.
		if (currentFunction.getType() instanceof VoidType) {
			if (!(node.getReturnValue() instanceof NilNode))
				throw new CompilationError("Returning value from void function", node.getCtx());
		}

		// The return value is visited so its identifiers are resolved and its nodes typed.
		if (node.getReturnValue() != null)
			visit(node.getReturnValue());
	}

	@Override
	public void visitGotoNode(GotoNode node) {
		// A label already recorded means a backward jump that needs no more work; otherwise the
		// label may still appear later in the body, so the goto is deferred.
		LabeledNode sym = lblSpace.find(node.getLabel());
		if (sym == null)
			pendingGotos.add(node);
	}

	@Override
	public void visitBreakNode(BreakNode node) {
		// break is valid inside either a loop or a switch, whereas continue below needs a loop.
		if (in_loop == 0 && in_switch == 0)
			throw new CompilationError("Break statement outside of loop or switch", node.getCtx());
	}

	@Override
	public void visitContinueNode(ContinueNode node) {
		if (in_loop == 0)
			throw new CompilationError("Continue statement outside of loop", node.getCtx());
	}

	@Override
	public void visitTernaryExpressionNode(TernaryExpressionNode node) {

		// The condition is visited before the conversions so it already carries a type, and it
		// must be scalar before either branch is visited.
		visit(node.getCondition());
		node.getCondition().arrayToPointer(); // typing rules
		node.getCondition().functionToPointer();

			
		if (!node.getCondition().getType().isScalar())
			throw new CompilationError("Invalid type for conditional expression", node.getCtx());
		
		else {

			visit(node.getIfTrue());
			visit(node.getIfFalse());

			node.getIfTrue().arrayToPointer(); // typing rules
			node.getIfTrue().functionToPointer();
			node.getIfFalse().arrayToPointer();
			node.getIfFalse().functionToPointer();

			// Result rules in order: both void gives void; both arithmetic takes the true branch's
			// type with no widening; two pointers must pass isCompatible; a pointer paired with a
			// literal 0 takes the pointer's type. For `c ? s : 0` with s a char*, the result is
			// char*.
			if (node.getIfTrue().getType() instanceof VoidType && node.getIfFalse().getType() instanceof VoidType)
				node.setType(new VoidType());
			else if (node.getIfTrue().getType().isArithmetic() && node.getIfFalse().getType().isArithmetic())
				node.setType(node.getIfTrue().getType());
			else if (node.getIfTrue().getType() instanceof PointerType && node.getIfFalse().getType() instanceof PointerType) {
				if (!node.getIfTrue().getType().isCompatible(node.getIfFalse().getType()))
					throw new CompilationError("Invalid type for conditional expression", node.getCtx());

				node.setType(node.getIfTrue().getType());
			} else if (node.getIfTrue().getType() instanceof PointerType && isNullPointerContext(node.getIfFalse()))
				node.setType(node.getIfTrue().getType());
			else if (node.getIfFalse().getType() instanceof PointerType && isNullPointerContext(node.getIfTrue()))
				node.setType(node.getIfFalse().getType());
			else
				throw new CompilationError("Invalid type for conditional expression", node.getCtx());
		}
	}

	@Override
	public void visitCallNode(CallNode node) {

		// The check below only accepts a pointer to a FunctionType, so a direct call by name
		// relies on the conversion of the FunctionType that visitIdentifierNode gives a function
		// symbol.
		visit(node.getCalled());
		node.getCalled().arrayToPointer(); // typing rules
		node.getCalled().functionToPointer();

		if (node.getCalled().getType() instanceof PointerType
				&& ((PointerType) node.getCalled().getType()).getReferenced() instanceof FunctionType) {
			FunctionType fType = (FunctionType) ((PointerType) node.getCalled().getType()).getReferenced();

			// Functions marked interrupt cannot be called from C code at all.
			if (fType.isInterrupt())
				throw new CompilationError("Attempting to call an object marked as interrupt", node.getCtx());

			// All arguments are visited before the count is compared; calling a two-parameter
			// function with three arguments fails here with "Invalid number of arguments".
			visit(node.getArguments());
			if (node.getArguments().size() != fType.getNArgs())
				throw new CompilationError("Invalid number of arguments", node.getCtx());

			for (int x = 0; x < fType.getNArgs(); x++) {
				node.getArgument(x).arrayToPointer(); // typing rules
				node.getArgument(x).functionToPointer();

				// Each argument is converted and then checked with the parameter type as receiver
				// of isCompatible, one at a time in parameter order.
				if (!fType.getArgumentType(x).isCompatible(node.getArgument(x).getType()))
					throw new CompilationError("Invalid argument type", node.getCtx());
			}

			node.setType(fType.getReturnType());
		} else
			throw new CompilationError("Called object is neither function or function pointer", node.getCtx());
	}

	@Override
	public void visitIndexNode(IndexNode node) {
		// Neither base nor index is converted here; an array base is handled by the ArrayType
		// branch instead.
		visit(node.getBase());
		visit(node.getIndex());
		
		if (!(node.getIndex().getType() instanceof PrimitiveType))
			throw new CompilationError("Index must be integer", node.getCtx());

		// A pointer base yields the referenced type and an array base its element type, so for
		// `int a[4]`, `a[i]` has type int; the result is always an lvalue.
		if (node.getBase().getType() instanceof PointerType) {
			if (((PointerType) node.getBase().getType()).getReferenced() instanceof FunctionType)
				node.setType(node.getBase().getType());
			node.setType(((PointerType) node.getBase().getType()).getReferenced());
		} else if (node.getBase().getType() instanceof ArrayType)
			node.setType(((ArrayType) node.getBase().getType()).getElement());
		else
			throw new CompilationError("Object is not subscriptable", node.getCtx());

		node.setLvalue(true);
	}

	@Override
	public void visitCastNode(CastNode node) {
		visit(node.getExpression());
		node.getExpression().arrayToPointer(); // typing rules
		node.getExpression().functionToPointer();

		// The node's own type is the cast target, set before this visit; both it and the converted
		// operand type must be scalar.
		if (!node.getExpression().getType().isScalar() || !node.getType().isScalar())
			throw new CompilationError("Invalid cast", node.getCtx());
	}

	@Override
	public void visitAddNode(AddExpressionNode node) {

		visit(node.getLeftOperand());
		visit(node.getRightOperand());

		node.getLeftOperand().arrayToPointer(); // typing rules
		node.getLeftOperand().functionToPointer();
		node.getRightOperand().arrayToPointer();
		node.getRightOperand().functionToPointer();

		// Two arithmetic operands always give int, so char + char is int. A pointer and a
		// PrimitiveType in either order keep the pointer's type: with int *p, both p + 1 and 1 + p
		// are int*. Two pointers are rejected.
		if (node.getLeftOperand().getType().isArithmetic() && node.getRightOperand().getType().isArithmetic())
			node.setType(new PrimitiveType(2, "int"));
		else if (node.getLeftOperand().getType() instanceof PointerType
				&& node.getRightOperand().getType() instanceof PointerType)
			throw new CompilationError("Invalid types for logical expression", node.getCtx());
		else if (node.getLeftOperand().getType() instanceof PointerType
				&& node.getRightOperand().getType() instanceof PrimitiveType)
			node.setType(node.getLeftOperand().getType());
		else if (node.getRightOperand().getType() instanceof PointerType
				&& node.getLeftOperand().getType() instanceof PrimitiveType)
			node.setType(node.getRightOperand().getType());
		else
			throw new CompilationError("Invalid types for logical expression", node.getCtx());
	}

	@Override
	public void visitSubNode(SubExpressionNode node) {

		visit(node.getLeftOperand());
		visit(node.getRightOperand());

		node.getLeftOperand().arrayToPointer(); // typing rules
		node.getLeftOperand().functionToPointer();
		node.getRightOperand().arrayToPointer();
		node.getRightOperand().functionToPointer();

		// Unlike addition, pointer minus pointer is accepted when compatibleTypes holds and gives
		// int, while an integer minus a pointer reaches the final else and is rejected.
		if (node.getLeftOperand().getType().isArithmetic() && node.getRightOperand().getType().isArithmetic())
			node.setType(new PrimitiveType(2, "int"));
		else if (node.getLeftOperand().getType() instanceof PointerType
				&& node.getRightOperand().getType() instanceof PointerType) {
			if (!compatibleTypes((PointerType) node.getLeftOperand().getType(),
					(PointerType) node.getRightOperand().getType()))
				throw new CompilationError("Invalid types for logical expression", node.getCtx());

			node.setType(new PrimitiveType(2, "int"));
		} else if (node.getLeftOperand().getType() instanceof PointerType
				&& node.getRightOperand().getType() instanceof PrimitiveType) {
			node.setType(node.getLeftOperand().getType());
			// Returning here keeps the pointer type; falling through to the last line would
			// replace it with int.
			return;
		} else
			throw new CompilationError("Invalid types for logical expression", node.getCtx());

		node.setType(new PrimitiveType(2, "int"));
	}

	@Override
	public void visitDivNode(DivExpressionNode node) {

		visit(node.getLeftOperand());
		visit(node.getRightOperand());

		node.getLeftOperand().arrayToPointer(); // typing rules
		node.getLeftOperand().functionToPointer();
		node.getRightOperand().arrayToPointer();
		node.getRightOperand().functionToPointer();

		if (node.getLeftOperand().getType().isArithmetic() && node.getRightOperand().getType().isArithmetic())
			node.setType(new PrimitiveType(2, "int"));
		else
			throw new CompilationError("Invalid types for division expression", node.getCtx());
	}

	@Override
	public void visitModNode(ModExpressionNode node) {

		visit(node.getLeftOperand());
		visit(node.getRightOperand());

		node.getLeftOperand().arrayToPointer(); // typing rules
		node.getLeftOperand().functionToPointer();
		node.getRightOperand().arrayToPointer();
		node.getRightOperand().functionToPointer();

		// Modulo needs PrimitiveType on both sides, a narrower check than the isArithmetic test
		// used by division and multiplication.
		if (node.getLeftOperand().getType() instanceof PrimitiveType
				&& node.getRightOperand().getType() instanceof PrimitiveType)
			node.setType(new PrimitiveType(2, "int"));
		else
			throw new CompilationError("Invalid types for modulo expression", node.getCtx());
	}

	@Override
	public void visitMultNode(MultExpressionNode node) {

		visit(node.getLeftOperand());
		visit(node.getRightOperand());

		node.getLeftOperand().arrayToPointer(); // typing rules
		node.getLeftOperand().functionToPointer();
		node.getRightOperand().arrayToPointer();
		node.getRightOperand().functionToPointer();

		if (node.getLeftOperand().getType().isArithmetic() && node.getRightOperand().getType().isArithmetic())
			node.setType(new PrimitiveType(2, "int"));
		else
			throw new CompilationError("Invalid types for multiplication expression", node.getCtx());
	}

	@Override
	public void visitRelationalNode(RelationalExpressionNode node) {

		visit(node.getLeftOperand());
		visit(node.getRightOperand());

		node.getLeftOperand().arrayToPointer(); // typing rules
		node.getLeftOperand().functionToPointer();
		node.getRightOperand().arrayToPointer();
		node.getRightOperand().functionToPointer();

		// The empty statement accepts two arithmetic operands; pointers must match under
		// compatibleTypes, and comparing a pointer with a literal 0 is not accepted here, unlike
		// equality.
		if (node.getLeftOperand().getType().isArithmetic() && node.getRightOperand().getType().isArithmetic())
			;
		else if (node.getLeftOperand().getType() instanceof PointerType
				&& node.getRightOperand().getType() instanceof PointerType) {
			if (!compatibleTypes((PointerType) node.getLeftOperand().getType(),
					(PointerType) node.getRightOperand().getType()))
				throw new CompilationError("Invalid types for relational expression", node.getCtx());
		} else
			throw new CompilationError("Invalid types for relational expression", node.getCtx());

		node.setType(new PrimitiveType(2, "int"));
	}

	@Override
	public void visitEqualityNode(EqualityExpressionNode node) {
		visit(node.getLeftOperand());
		visit(node.getRightOperand());

		node.getLeftOperand().arrayToPointer(); // typing rules
		node.getLeftOperand().functionToPointer();
		node.getRightOperand().arrayToPointer();
		node.getRightOperand().functionToPointer();

		// Besides arithmetic pairs and compatible pointers, a pointer may be compared with a
		// literal 0 on either side: `p == 0` passes, `p == 1` is rejected.
		if (node.getLeftOperand().getType().isArithmetic() && node.getRightOperand().getType().isArithmetic())
			;
		else if (node.getLeftOperand().getType() instanceof PointerType
				&& node.getRightOperand().getType() instanceof PointerType) {
			if (!compatibleTypes((PointerType) node.getLeftOperand().getType(),
					(PointerType) node.getRightOperand().getType()))
				throw new CompilationError("Invalid types for logical expression", node.getCtx());
		} else if (node.getLeftOperand().getType() instanceof PointerType
				&& isNullPointerContext(node.getRightOperand()))
			;
		else if (node.getRightOperand().getType() instanceof PointerType
				&& isNullPointerContext(node.getLeftOperand()))
			;
		else
			throw new CompilationError("Invalid types for logical expression", node.getCtx());

		node.setType(new PrimitiveType(2, "int"));
	}

	@Override
	public void visitBitwiseNode(BitwiseExpressionNode node) {

		visit(node.getLeftOperand());
		visit(node.getRightOperand());

		node.getLeftOperand().arrayToPointer(); // typing rules
		node.getLeftOperand().functionToPointer();
		node.getRightOperand().arrayToPointer();
		node.getRightOperand().functionToPointer();

		if (node.getLeftOperand().getType() instanceof PrimitiveType
				&& node.getRightOperand().getType() instanceof PrimitiveType)
			node.setType(new PrimitiveType(2, "int"));
		else
			throw new CompilationError("Invalid types for bitwise operation", node.getCtx());
	}

	@Override
	public void visitLogicalNode(LogicalExpressionNode node) {

		visit(node.getLeftOperand());
		visit(node.getRightOperand());

		node.getLeftOperand().arrayToPointer(); // typing rules
		node.getLeftOperand().functionToPointer();
		node.getRightOperand().arrayToPointer();
		node.getRightOperand().functionToPointer();

		// Any scalar operands are accepted, pointers included, and the result is always int.
		if (!node.getLeftOperand().getType().isScalar() || !node.getRightOperand().getType().isScalar())
			throw new CompilationError("Invalid types for logical operation", node.getCtx());

		node.setType(new PrimitiveType(2, "int"));
	}

	@Override
	public void visitAssignementNode(AssignementExpressionNode node) {

		visit(node.getLeftOperand());
		visit(node.getRightOperand());

		// The left side is not converted, so an array keeps its ArrayType and is rejected here
		// with a specific message before the lvalue test runs.
		if (node.getLeftOperand().getType() instanceof ArrayType)
			throw new CompilationError("Assignement with array type", node.getCtx());

		// Only function conversion is applied to the right side; it is visited but its type is not
		// compared with the left side here.
		node.getRightOperand().functionToPointer(); // typing rules

		// Lvalue is checked before const, so a non-lvalue reports "Lvalue required" even if its
		// type is also const.
		if (!node.getLeftOperand().isLvalue())
			throw new CompilationError("Lvalue required", node.getCtx());

		if (node.getLeftOperand().getType().isConst())
			throw new CompilationError("Attempting to modify read-only value", node.getCtx());

		node.setType(node.getLeftOperand().getType());
	}

	@Override
	public void visitCommaNode(CommaExpressionNode node) {
		visit(node.getLeftOperand());
		visit(node.getRightOperand());

		node.getLeftOperand().arrayToPointer(); // typing rules
		node.getLeftOperand().functionToPointer();
		node.getRightOperand().arrayToPointer();
		node.getRightOperand().functionToPointer();

		// The left operand is checked only through its own visit; the expression takes the
		// converted type of the right operand.
		node.setType(node.getRightOperand().getType());
	}

	@Override
	public void visitDereferenceNode(DereferenceExpressionNode node) {

		visit(node.getOperand());
		node.getOperand().arrayToPointer(); // typing rules
		node.getOperand().functionToPointer();

		if (!(node.getOperand().getType() instanceof PointerType))
			throw new CompilationError("Invalid type to dereference operation", node.getCtx());

		// Dereferencing a pointer to function keeps the same pointer type, so `(*fp)(x)` still
		// passes the pointer-to-function test in visitCallNode; any other pointer yields its
		// referenced type.
		if (((PointerType) node.getOperand().getType()).getReferenced() instanceof FunctionType)
			node.setType(node.getOperand().getType());
		else
			node.setType(((PointerType) node.getOperand().getType()).getReferenced());
		// Every dereference result is an lvalue, allowing `*p = v`.
		node.setLvalue(true);
	}

	@Override
	public void visitAddressOfNode(AddressOfExpressionNode node) {

		// The operand is not converted, so its type and lvalue flag are exactly what its own visit
		// set.
		visit(node.getOperand());

		// Register-qualified operands are rejected before the lvalue test.
		if (node.getOperand().getType().isRegister())
			throw new CompilationError("Requesting address of register type", node.getCtx());

		if (!node.getOperand().isLvalue())
			throw new CompilationError("Address of operator requires lvalue", node.getCtx());

		// Taking the address of a pointer to function keeps that pointer type, mirroring
		// visitDereferenceNode; any other operand type T becomes a pointer to T.
		if (node.getOperand().getType() instanceof PointerType) {
			if (((PointerType) node.getOperand().getType()).getReferenced() instanceof FunctionType)
				node.setType(node.getOperand().getType());
			else
				node.setType(new PointerType(node.getOperand().getType()));
		} else
			node.setType(new PointerType(node.getOperand().getType()));
	}

	@Override
	public void visitArithmeticUnaryNode(ArithmeticUnaryExpressionNode node) {

		visit(node.getOperand());

		node.getOperand().arrayToPointer(); // typing rules
		node.getOperand().functionToPointer();

		// The operand must be arithmetic, so unary operators are rejected on pointers.
		if (!node.getOperand().getType().isArithmetic())
			throw new CompilationError("Invalid type to unary operation", node.getCtx());

		// NOT always yields int, while NEG, PLUS and MINUS keep the operand's type, so -c for a
		// char c stays char.
		switch (node.getOper()) {
		case NOT:
			node.setType(new PrimitiveType(2, "int"));
			break;
		case NEG:
		case PLUS:
		case MINUS:
			node.setType(node.getOperand().getType());
			break;
		}
	}

	@Override
	public void visitSizeofNode(SizeofExpressionNode node) {

		// The operand is visited only so its identifiers resolve; the result is int whatever the
		// operand's type.
		visit(node.getOperand());
		node.setType(new PrimitiveType(2, "int"));
	}

	@Override
	public void visitIncrDecrNode(IncrDecrExpressionNode node) {

		visit(node.getOperand());

		// The operand is converted first; the checks then require an lvalue, a non-const type and
		// a scalar type, in that order, and the result keeps the operand's type.
		node.getOperand().arrayToPointer(); // typing rules
		node.getOperand().functionToPointer();

		if (!node.getOperand().isLvalue())
			throw new CompilationError("Lvalue required", node.getCtx());

		if (node.getOperand().getType().isConst())
			throw new CompilationError("Attempting to modify read-only value", node.getCtx());

		if (!node.getOperand().getType().isScalar())
			throw new CompilationError("Invalid type to unary operation", node.getCtx());

		node.setType(node.getOperand().getType());
	}

	@Override
	public void visitIdentifierNode(IdentifierNode node) {
		// The found symbol is attached to the node so later checks, such as checkInitializer, can
		// read its kind.
		Symbol sym = symbolTable.findRec(node.getIdentifier());

		if (sym == null)
			throw new CompilationError("Unknown identifier " + node.getIdentifier(), node.getCtx());

		node.setSymbol(sym);

		// FUNCTION builds a new FunctionType from the return and argument types; OBJECT takes the
		// declared type and is an lvalue unless it is an array; ADDRESS takes the declared type
		// and is never an lvalue.
		switch (sym.getSymbolType()) {
		case FUNCTION:
			FunctionType fType = new FunctionType(sym.getType(), sym.getArgumentTypes());
			node.setType(fType);
			break;
		case OBJECT:
			node.setType(sym.getType());
			if (!(node.getType() instanceof ArrayType))
				node.setLvalue(true);
			break;
		case ADDRESS:
			node.setType(sym.getType());
			break;
		}
	}

	@Override
	public void visitIntegerNode(IntegerNode node) {
		// Every integer literal is typed int regardless of its value.
		node.setType(new PrimitiveType(2, "int"));
	}

	@Override
	public void visitStringNode(StringNode node) {
		// String literals are typed as pointer to char.
		node.setType(new PointerType(new PrimitiveType(1, "char")));
	}

	@Override
	public void visitFunctionDeclarationNode(FunctionDeclarationNode node) {

		// Set first so that parameter declarations, visited below, are not marked global.
		currentFunction = node;

		// Looked up before the scope push below, so a previous declaration of the same name is
		// found in the enclosing scope.
		Symbol sym = symbolTable.find(node.getIdentifier());
		// A prototype has no body and its context is not a FunctionDefinitionContext; only
		// definitions get the narrower error location built from declarationSpecifiers and
		// declarator.
		CParser.FunctionDefinitionContext funcCtx = node.getBody() == null ? null // a prototype
				: (CParser.FunctionDefinitionContext) node.getCtx();

		in_function = true;
		symbolTable.push();
		// Parameters are visited inside the freshly pushed scope, so they become OBJECT symbols
		// local to this function.
		visit(node.getArguments());

		if (sym != null) { // Already declared

			String message = null;

			// Each failing test overwrites message, so the last failing one is reported; the
			// argument loop stops at the first mismatch. Declaring `int f(int)` and later `int
			// f(char)` reports the argument mismatch.
			if (sym.getSymbolType() != Symbol.SymbolType.FUNCTION)
				message = String.format("Confliting re-definition of '%s'", node.getIdentifier());

			if (!sym.getType().equals(node.getType()))
				message = String.format("Confliting re-definition of '%s': mismatch in return type",
						node.getIdentifier());

			if (sym.getArgumentTypes().size() != node.getArguments().size())
				message = String.format("Confliting re-definition of '%s': Invalid number of arguments",
						node.getIdentifier());

			for (int x = 0; x < node.getArguments().size() && x < sym.getArgumentTypes().size(); x++)
				if (!sym.getArgumentTypes().get(x).equals(node.getArgument(x).getType())) {
					message = String.format("Confliting re-definition of '%s': mismatch in argument '%s' type",
							node.getIdentifier(), node.getArgument(x).getIdentifier());
					break;
				}

			if (message != null) {
				CompilationError error = new CompilationError(message,
						funcCtx == null ? node.getCtx() : funcCtx.declarationSpecifiers());
				if (funcCtx != null)
					error.appendToSnippet(funcCtx.declarator());
				throw error;
			}
		} else { // First original declaration

			// First declaration: a FUNCTION symbol is built holding the return type and the
			// parameter types in order.
			sym = new Symbol(node.getIdentifier());
			sym.setSymbolType(Symbol.SymbolType.FUNCTION);
			sym.setType(node.getType());
			List<Type> types = new ArrayList<Type>();
			List<String> labels = new ArrayList<>();
			for (int x = 0; x < node.getArguments().size(); x++) {
				types.add(node.getArgument(x).getType());
				labels.add(node.getArgument(x).getIdentifier());
			}
			sym.setArgumentTypes(types);
			node.setSymbol(sym);
		}

		// Interrupt and process are exclusive; an interrupt must take no arguments and return
		// void, and a process must also return void.
		if (node.isInterrupt() && node.getType().isProcess()) {
			CompilationError error = new CompilationError("Functions can't be interrupts and processes",
					funcCtx.declarationSpecifiers());
			error.appendToSnippet(funcCtx.declarator());
			throw error;
		}

		if (node.isInterrupt()) {
			if (node.getArguments().size() != 0) {
				CompilationError error = new CompilationError("Functions marked as interrupt can't receive arguments",
						funcCtx.declarationSpecifiers());
				error.appendToSnippet(funcCtx.declarator());
				throw error;
			}

			if (!(node.getType() instanceof VoidType)) {
				CompilationError error = new CompilationError("Functions marked as interrupt must return void",
						funcCtx.declarationSpecifiers());
				error.appendToSnippet(funcCtx.declarator());
				throw error;
			}
		} else if (node.getType().isProcess() && !(node.getType() instanceof VoidType)) {
			CompilationError error = new CompilationError("Functions marked as process must return void",
					funcCtx.declarationSpecifiers());
			error.appendToSnippet(funcCtx.declarator());
			throw error;
		}

		if (node.getBody() != null) {
			// Each body gets a fresh label scope and an empty goto queue, so labels and pending
			// gotos never cross function bodies.
			lblSpace.push();
			pendingGotos.clear();
			// The function is also placed in its own body scope so recursive calls resolve; a
			// parameter with the same name blocks this insertion.
			if (symbolTable.find(node.getIdentifier()) == null)
				symbolTable.put(node.getIdentifier(), sym);
			visit(node.getBody());
			// Runs after the whole body, when every label has been recorded, so a goto to a label
			// defined later in the body passes.
			for (GotoNode g : pendingGotos)
				if (lblSpace.find(g.getLabel()) == null)
					throw new CompilationError(String.format("Label '%s' not defined", g.getLabel()), g.getCtx());
			lblSpace.pop();
		}

		// Popping the function scope drops the parameters and the body-scope entry for the
		// function itself.
		symbolTable.pop();
		in_function = false;
		currentFunction = null;

		// The symbol is stored in the enclosing scope so later code can call the function; for a
		// matching redeclaration this stores the existing symbol again.
		symbolTable.put(node.getIdentifier(), sym);
	}

	/**
	 * Returns 0 when the initializer is acceptable, 1 when its type does not fit the declared
	 * type, and 2 when a global initializer is not a literal or non-object name. A null
	 * initializer counts as valid.
	 */
	public int checkInitializer(Type declT, Node init) {
		if (init == null)
			return 0;

		if (init instanceof ExpressionNode) {

			ExpressionNode expr = (ExpressionNode) init;

			// Global initializers must be constants, strings or non-object identifiers
			if (!in_function && !(init instanceof IntegerNode) && !(init instanceof StringNode)
					&& (!(init instanceof IdentifierNode)
							|| ((IdentifierNode) init).getSymbol().getSymbolType() == Symbol.SymbolType.OBJECT))
				return 2;

			// Arrays accept only a string literal and only when the element is a PrimitiveType of
			// size 1, as in `char s[] = "hi"`.
			if (declT instanceof ArrayType) {
				if (!(((ArrayType) declT).getElement() instanceof PrimitiveType)
						|| ((ArrayType) declT).getElement().getSize() != 1 || !(init instanceof StringNode))
					return 1;
			} else if (declT instanceof PrimitiveType) {
				if (!(expr.getType() instanceof PrimitiveType))
					return 1;
			} else if (declT instanceof PointerType) {

				// A pointer initializer must reference an equal type; a non-pointer initializer
				// passes this branch, as does any declared type not named above.
				if (expr.getType() instanceof PointerType) {
					PointerType declPtr = (PointerType) declT;
					PointerType initPtr = (PointerType) expr.getType();

					if (!declPtr.getReferenced().equals(initPtr.getReferenced()))
						return 1;
				}
			}

			return 0; // valid
		} else { // SequenceNode

			// Braces around a scalar are accepted only with exactly one element, so `int x = {5}`
			// is checked as 5 while `int x = {1, 2}` gives 1.
			if (!(declT instanceof ArrayType)) {
				if (((SequenceNode) init).getSequence().size() == 1)
					return checkInitializer(declT, ((SequenceNode) init).get(0));
				else
					return 1;
			}

			// Each element is checked against the element type, recursing into nested braces, and
			// the first nonzero code is returned.
			for (Node n : ((SequenceNode) init).getSequence()) {
				int res = checkInitializer(((ArrayType) declT).getElement(), n);
				if (res != 0)
					return res;
			}

			return 0;
		}

	}

	@Override
	public void visitVariableDeclarationNode(VariableDeclarationNode node) {

		// A symbol already found for this name is reported as a redefinition.
		Symbol sym = symbolTable.find(node.getIdentifier());

		if (sym != null)
			throw new CompilationError(String.format("Variable '%s' previously defined", node.getIdentifier()),
					node.getCtx());

		if (node.getInitializer() != null) {
			// The initializer is visited before the new symbol is added, so a name in it refers to
			// an earlier declaration, never to the one being declared.
			visit(node.getInitializer());

			switch (checkInitializer(node.getType(), node.getInitializer())) {
			case 1:
				throw new CompilationError(
						String.format("Invalid initializer for variable '%s'", node.getIdentifier()), node.getCtx());
			case 2:
				throw new CompilationError(
						String.format("Global variable initializer not computable at load time", node.getIdentifier()),
						node.getCtx());
			default:
				break;
			}
		}

		sym = new Symbol(node.getIdentifier());

		// Only declarations seen with no current function are global; parameters and locals are
		// not.
		if (currentFunction == null)
			sym.setGlobal(true);
		sym.setSymbolType(Symbol.SymbolType.OBJECT);
		sym.setType(node.getType());
		node.setSymbol(sym);
		symbolTable.put(node.getIdentifier(), sym);

		// Checked after the symbol is stored and marked: a lock must be a pointer or PrimitiveType
		// whose getSize is 2, and it must be global.
		if (node.getType().isLock()) {
			if ((!(node.getType() instanceof PointerType) && !(node.getType() instanceof PrimitiveType))
					|| node.getType().getSize() != 2)
				throw new CompilationError("Lock variable must be integer or pointer", node.getCtx());

			if (!node.getSymbol().isGlobal())
				throw new CompilationError("Lock variable must be global", node.getCtx());
		}
	}

	@Override
	public void visitBlockNode(BlockNode node) {
		// Names declared in the block disappear when it ends.
		symbolTable.push();
		visit(node.getDeclarations());
		visit(node.getInstructions());
		symbolTable.pop();
	}

	@Override
	public void visitIfNode(IfNode node) {
		visit(node.getCondition());

		// The condition is not converted here before its scalar test.
		if (!node.getCondition().getType().isScalar())
			throw new CompilationError("Invalid type for conditional expression", node.getCtx());

		visit(node.getIfTrue());
		if (node.getIfFalse() != null)
			visit(node.getIfFalse());
	}

	@Override
	public void visitWhileNode(WhileNode node) {
		visit(node.getCondition());

		if (!node.getCondition().getType().isScalar())
			throw new CompilationError("Invalid type for conditional expression", node.getCtx());

		// The condition is checked before the depth rises; only the body counts as inside the
		// loop.
		in_loop++;
		visit(node.getInstruction());
		in_loop--;
	}

	@Override
	public void visitForNode(ForNode node) {

		// The clause is visited in the current scope with no push, before the condition and step.
		visit(node.getClause());

		visit(node.getCondition());
		// An empty condition, as in `for (;;)`, is a NilNode and skips the scalar test.
		if (!(node.getCondition()instanceof NilNode) && !node.getCondition().getType().isScalar())
			throw new CompilationError("Invalid type for conditional expression", node.getCtx());

		// The step is visited outside the loop depth, so only the body may use break or continue.
		visit(node.getStep());

		in_loop++;
		visit(node.getInstruction());
		in_loop--;
	}

	@Override
	public void visitDoWhileNode(DoWhileNode node) {
		// The body is visited first, following source order, then the condition gets the same
		// scalar test as while.
		in_loop++;
		visit(node.getInstruction());
		in_loop--;

		visit(node.getCondition());
		if (!node.getCondition().getType().isScalar())
			throw new CompilationError("Invalid type for conditional expression", node.getCtx());

	}

	@Override
	public void visitSwitchNode(SwitchNode node) {
		visit(node.getCondition());

		// The switch value must be a PrimitiveType.
		if (!(node.getCondition().getType() instanceof PrimitiveType))
			throw new CompilationError("Invalid type for switch conditional expression", node.getCtx());

		switchCaseSpace.push();
		in_switch++;
		visit(node.getInstruction());
		in_switch--;

		// Cases collected from the body are copied to the node before the case scope is popped.
		node.setCases(switchCaseSpace.getAll());
		switchCaseSpace.pop();
	}

	@Override
	public void visitCaseNode(CaseNode node) {

		if (in_switch <= 0)
			throw new CompilationError("Case statement outside of switch statement", node.getCtx());

		// The key is the string form of the case value, so two `case 3:` labels in one switch both
		// map to "3" and the second is rejected.
		if (switchCaseSpace.find(String.valueOf(node.getValue().getValue())) != null)
			throw new CompilationError("Duplicate definition of case", node.getCtx());

		switchCaseSpace.put(String.valueOf(node.getValue().getValue()), node);

		visit(node.getContent());
	}

	@Override
	public void visitArrayInitializerNode(ArrayInitializerNode node) {
	}

	@Override
	public void visitTypeNode(TypeNode node) {
	}

	@Override
	public void visitAsmNode(AsmNode node) {
		AsmChecker validator = new AsmChecker(symbolTable);
		ErrorMessageBuilder errorBuilder = new ErrorMessageBuilder();

		// Only the text between the first `{` and the last `}` of the statement is parsed as asm.
		String block = node.getCtx().getText();
		int start = block.indexOf("{", 0);
		int stop = block.lastIndexOf("}");

		CharStream cs = CharStreams.fromString(block.substring(start + 1, stop));
		Pepe16Lexer lexer = new Pepe16Lexer(cs);
		CommonTokenStream tokens = new CommonTokenStream(lexer);
		Pepe16Parser parser = new Pepe16Parser(tokens);
		// Syntax errors go to errorBuilder instead of the default listeners, so they are raised
		// once as a single CompilationError at the asm node.
		parser.setCompilerMode(true);
		parser.removeErrorListeners();
		parser.addErrorListener(new Pepe16ErrorListener(errorBuilder));
		Pepe16Parser.ProgContext prog = parser.prog();

		if (errorBuilder.hasError()) {
			throw new CompilationError(errorBuilder.getError(), node.getCtx());
		}

		try {
			// checkJumps runs only after the full visit, because a jump may name a label defined
			// further down the block.
			validator.visit(prog);
			validator.checkJumps();

		} catch (CompilationError ce) {
			int newlines = (int) block.substring(0, start).chars().filter(ch -> ch == '\n').count();

			throw new CompilationError(ce.getMessage(), ce.getCtx(), ce.getStartLine() + node.getCtx().getStart().getLine() + newlines - 1);
		}

		// The C symbols the asm referenced and the parsed asm tree are kept on the node.
		node.setSymbols(validator.getSymbols());
		node.setParsedAsm(prog);
	}

	@Override
	public void visitEvaluationNode(EvaluationNode node) {
		visit(node.getExpression());
	}

	@Override
	public void visitLabeledNode(LabeledNode node) {
		// The label is recorded before its instruction is visited, so a goto inside that
		// instruction finds it at once.
		lblSpace.put(node.getLabel(), node);
		visit(node.getInstruction());
	}

	@Override
	public void visitNilNode(NilNode node) {
	}

	@Override
	public void visitPlaceNode(PlaceNode placeNode) {
	}

	@Override
	public void visitSequenceNode(SequenceNode node) {
		// Children are visited in order, which matters because a declaration must be seen before
		// any use of its name.
		for (Node n : node.getSequence()) {
			visit(n);
		}
	}

	@Override
	public void visitProgramNode(ProgramNode node) {
		visit(node.getProgram());
	}

	/**
	 * Checks one asm block: it collects the labels it defines, queues identifier jump targets,
	 * rejects some directives and registers, and records every C symbol the block names. It shares
	 * the enclosing symbol table, so lookups see the scope at the asm statement.
	 */
	private class AsmChecker extends Pepe16BaseVisitor<Void> {

		private Set<String> labels;
		private boolean jump = false;
		private SymbolTable<Symbol> symbolTable;
		private Map<String, Symbol> symbols;
		private List<Pepe16Parser.ExprEndContext> pendingJumps = new ArrayList<>();

		public AsmChecker(SymbolTable<Symbol> symbolTable) {
			this.labels = new HashSet<>();
			this.symbols = new HashMap<>();
			this.symbolTable = symbolTable;
		}

		public Map<String, Symbol> getSymbols() {
			return this.symbols;
		}

		/**
		 * Walks up to the enclosing DirectiveContext so errors point at the whole asm line; with
		 * no such ancestor the original context is returned.
		 */
		private ParserRuleContext getDirectiveParent(ParserRuleContext ctx) {
			ParserRuleContext tmp = ctx;
			while (!(ctx instanceof Pepe16Parser.DirectiveContext)) {
				ctx = ctx.getParent();
				if (ctx == null)
					return tmp;
			}
			return ctx;
		}

		/**
		 * These seven directive kinds are all rejected as soon as they appear in an asm block.
		 */
		@Override
		public Void visitCline_directive(Pepe16Parser.Cline_directiveContext ctx) {
			throw new CompilationError("Invalid directive in asm block", ctx);
		}

		@Override
		public Void visitPlace_statement(Pepe16Parser.Place_statementContext ctx) {
			throw new CompilationError("Invalid directive in asm block", ctx);
		}

		@Override
		public Void visitWord_directive(Pepe16Parser.Word_directiveContext ctx) {
			throw new CompilationError("Invalid directive in asm block", ctx);
		}

		@Override
		public Void visitLock_directive(Pepe16Parser.Lock_directiveContext ctx) {
			throw new CompilationError("Invalid directive in asm block", ctx);
		}

		@Override
		public Void visitTable_directive(Pepe16Parser.Table_directiveContext ctx) {
			throw new CompilationError("Invalid directive in asm block", ctx);
		}

		@Override
		public Void visitStack_directive(Pepe16Parser.Stack_directiveContext ctx) {
			throw new CompilationError("Invalid directive in asm block", ctx);
		}

		@Override
		public Void visitString_directive(Pepe16Parser.String_directiveContext ctx) {
			throw new CompilationError("Invalid directive in asm block", ctx);
		}

		@Override
		public Void visitCondJump(Pepe16Parser.CondJumpContext ctx) {
			// The flag is set only while the target literal is visited, so visitExprEnd records
			// only identifiers used as jump targets.
			jump = true;
			visit(ctx.literal());
			jump = false;
			return null;
		}

		@Override
		public Void visitAbsoluteJump(Pepe16Parser.AbsoluteJumpContext ctx) {
			// Only the form with opcode1 equal to 2 has its target checked; other absolute jumps
			// are left alone.
			if (ctx.opcode1 == 2) {
				jump = true;
				visit(ctx.literal());
				jump = false;
			}
			return null;
		}

		@Override
		public Void visitRegister(Pepe16Parser.RegisterContext ctx) {
			// Register numbers 11 to 15 are rejected, each with the register name shown in its
			// message.
			if (ctx.regnum == 12)
				throw new CompilationError("Attempting to access SP in asm block", getDirectiveParent(ctx));
			if (ctx.regnum == 11)
				throw new CompilationError("Attempting to access R11 in asm block", getDirectiveParent(ctx));
			if (ctx.regnum == 14)
				throw new CompilationError("Attempting to access BTE in asm block", getDirectiveParent(ctx));
			if (ctx.regnum == 15)
				throw new CompilationError("Attempting to access TEMP in asm block", getDirectiveParent(ctx));
			if (ctx.regnum == 13)
				throw new CompilationError("Attempting to access RE in asm block", getDirectiveParent(ctx));
			return null;
		}

		@Override
		public Void visitLabel(Pepe16Parser.LabelContext ctx) {
			// Labels are gathered over the whole block so checkJumps can accept forward jumps.
			labels.add(ctx.IDENTIFIER().getText());
			return null;
		}

		@Override
		public Void visitExprEnd(Pepe16Parser.ExprEndContext ctx) {
			// Integer jump targets are not recorded; only named targets must match a label in the
			// block.
			if (jump && !ctx.isInt) {
				pendingJumps.add(ctx);
				return null;
			}
			return null;
		}

		private void checkJumps() {
			// A named jump target that is not a label of this same block is an error.
			for (Pepe16Parser.ExprEndContext ctx : pendingJumps)
				if (!labels.contains(ctx.IDENTIFIER().getText()))
					throw new CompilationError("Jumping outside of asm block", getDirectiveParent(ctx));
		}
		@Override
		public Void visitCompiler_instruction(Pepe16Parser.Compiler_instructionContext ctx) {

			// A C name used in asm must exist in the current scope or an enclosing one.
			Symbol sym = symbolTable.findRec(ctx.IDENTIFIER().getText());
			
			if (sym == null)
				throw new CompilationError("'" + ctx.IDENTIFIER().getText() + "' does not exist", ctx);
			
			// With `$` arrays are rejected, and writes are rejected for const values and
			// functions; with `&` only reads are allowed. Any other operator text is recorded
			// without checks.
			switch(ctx.op.getText()) {
			case "$":
				if(sym.getType() instanceof ArrayType)
					throw new CompilationError("Attempt to access array directly", ctx);
				if(!ctx.read) {
					if(sym.getType().isConst())
						throw new CompilationError("Attempt to write const value", ctx );
					if(sym.getSymbolType() == Symbol.SymbolType.FUNCTION)
						throw new CompilationError("Attempt to write to function", ctx);
				}
				break;
			case "&":
				if(!ctx.read)
					throw new CompilationError("Cannot override address", ctx);
				break;
			}
			
			// Keyed by name, so naming the same symbol twice leaves a single entry.
			symbols.put(ctx.IDENTIFIER().getText(), sym);
			
			return null;
		}
	}

}
