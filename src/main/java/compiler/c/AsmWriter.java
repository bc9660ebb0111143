package compiler.c;

import compiler.ANTLRUtils;
import compiler.assembly.pepe16.antlr4.Pepe16BaseVisitor;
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
import compiler.c.types.Type;
import compiler.c.types.VoidType;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.antlr.v4.runtime.Token;

public class AsmWriter extends ASTVisitor {

	private PepeAsmManager emitter;

	private Stack<String> breaks = new Stack<>(),continues = new Stack<>();
	private String functionName;
	
	private List<String> lbls;
	
	private List<String> strings;
	private List<String> staticLbls;
	private List<VariableDeclarationNode> staticInits;
	
	private boolean body;
	
	/**
	 * Creates a new Assembly writer writing assembly to the given output
	 * 
	 * @param outstream The OutputStream to write to
	 */
	public AsmWriter(OutputStream outstream){
		emitter = new PepeAsmManager(outstream);
	}

	/**
	 * Get the source code from a range of tokens
	 * 
	 * @param start  The starting token
	 * @param stop	The stop token
	 * @return  The source code in between the start and stop tokens
	 */
	private static String getSourceFromTokenRange(Token start, Token stop) {
		// Newlines are removed so that an inline asm construct spanning several source lines is
		// emitted as one line.
		return ANTLRUtils.getSourceFromTokenRange(start,stop).replace("\n", "");
	}
	
	/**
	 * Writes the address that the node points to
	 * 
	 * @param node  Node to write address of
	 */
	private void addressOnly(Node node){
		if(node instanceof DereferenceExpressionNode){
			visit(((DereferenceExpressionNode)node).getOperand());
			return;
		}
		if(node instanceof IndexNode){
			IndexNode index = (IndexNode)node;
			// An array base has to supply its address, while a pointer base has to supply its
			// value; both give the start address.
			if(index.getBase().getType() instanceof ArrayType){
				addressOnly(index.getBase());
			}else{
				visit(index.getBase());
			}
			visit(index.getIndex());
			
			int size;
			
			// Only a pointer or an array base is expected here. The element size comes from the
			// pointed-to type or the array element type.
			if(index.getBase().getType() instanceof PointerType)
				size = ((PointerType)index.getBase().getType()).getReferenced().getSize();
			else
				size = ((ArrayType)index.getBase().getType()).getElement().getSize();
			
			// Scales the index by the element size, using a shift for 2-byte elements. For
			// example, index 3 into 4-byte elements adds 12 to the base.
			switch(size){
				case 1:
					break;
				case 2:
					emitter.INT(1);
					emitter.SHL();
					break;
				default:
					emitter.INT(size);
					emitter.MUL();
					break;
			}
			emitter.ADD();
			return;
		}
		if(node instanceof IdentifierNode){
			Symbol sym = ((IdentifierNode)node).getSymbol();
			switch(sym.getSymbolType()){
			case FUNCTION:
				emitter.INT(sym.getIdentifier());
				break;
			case ADDRESS:
			case OBJECT:	
				if(sym.isGlobal())
					emitter.INT(sym.getIdentifier());
				else if(sym.getType().isStatic()) {
					// Static locals are addressed through their functionName$name label rather
					// than a frame offset.
					emitter.INT(functionName + "$" + sym.getIdentifier());
				}else
					emitter.LOCAL(sym.getOffset());
				break;
			default:
				break;				
			
			}
		}
		//errors should be impossible if the typechecker works right
		
	}

	@Override
	public void visitSequenceNode(SequenceNode node) {
		if(node.getSequence().size() == 0)
			return;

		// Only a sequence that begins with a declaration gets a line-range marker. Statements mark
		// their own lines.
		if(node.get(0) instanceof VariableDeclarationNode){
			emitter.CLINE( 
					node.getCtx().getStart().getLine(), 
					node.getCtx().getStop().getLine());
		}
		for(Node n : node.getSequence()){
			visit(n);
		}
	}

	@Override
	public void visitReturnNode(ReturnNode node) {	

		emitter.CLINE(node.getCtx().getStart().getLine(), 
				node.getCtx().getStop().getLine()); 

		//if return node's return value is nil we have nothing to do
		if(!(node.getReturnValue() instanceof NilNode)){
			// The return value is handed over with STRVAL before the jump, so the stack is not
			// needed to carry it past LEAVE.
			visit(node.getReturnValue());

			emitter.STRVAL();
		}
		//jump to the end of the function
		emitter.INT(functionName + "$ret");
		emitter.JMP();
	}

	@Override
	public void visitGotoNode(GotoNode node) {

		emitter.CLINE( 
				node.getCtx().getStart().getLine(), 
				node.getCtx().getStop().getLine());

		//Jump to function_label
		emitter.INT(functionName + "$" + node.getLabel());
		emitter.JMP();
	}

	@Override
	public void visitBreakNode(BreakNode node) {

		emitter.CLINE(node.getCtx().getStart().getLine(), 
				node.getCtx().getStop().getLine());

		// The innermost target is used, so a break leaves only the closest loop or switch.
		if(breaks.isEmpty())
			throw new CompilationError("Break statement outside of loop or switch", node.getCtx());

		emitter.INT(breaks.peek());
		emitter.JMP();

	}

	@Override
	public void visitContinueNode(ContinueNode node) {

		emitter.CLINE( 
				node.getCtx().getStart().getLine(), 
				node.getCtx().getStop().getLine());

		if(continues.isEmpty())
			throw new CompilationError("Continue statement outside of loop", node.getCtx());

		emitter.INT(continues.peek());
		emitter.JMP();

	}

	@Override
	public void visitTernaryExpressionNode(TernaryExpressionNode node) {

		//evaluate condition
		visit(node.getCondition());

		//register a local variable to hold the result of this expression
		int localoffset = emitter.REGLOCAL(2);

		//perform the jumps necessary to simulate if(){}else{} in assembly

		//labels
		String ifFalse = emitter.genLabel();
		String end = emitter.genLabel();

		//conditional
		emitter.JZ(ifFalse);
		emitter.DISCARD();

		//true portion

		//load the local address
		emitter.LOCAL(localoffset);

		//evaluate the ifTrue expression then store it in the local
		visit(node.getIfTrue());

		if(node.getType().getSize() == 2){
			emitter.STORE();
		}else{
			emitter.STOREB();
		}
		emitter.DISCARD();

		//jump to end
		emitter.INT(end);
		emitter.JMP();

		//false portion
		//same as above
		emitter.LABEL(ifFalse);

		emitter.LOCAL(localoffset);

		visit(node.getIfFalse());

		if(node.getType().getSize() == 2){
			emitter.STORE();
		}else{
			emitter.STOREB();
		}
		emitter.DISCARD();

		emitter.LABEL(end);

		//load the result of this expression
		emitter.LOCAL(localoffset);
		if(node.getType().getSize() == 2){
			emitter.LOAD();
		}else{
			emitter.LOADB();
		}
	}

	@Override
	public void visitCallNode(CallNode node) {
		int argsize = 0;
		
		// A process call runs on that process's own stack. The old SP goes through R10 and is
		// pushed only after the switch, so it is saved on the process stack where the POP SP after
		// the call finds it.
		if(node.getType().isProcess()) {
			//if this is a call to a process thread save the current SP and switch to that processes SP
			emitter.ASM("MOV R10, SP");
			emitter.ASM("MOV SP, _$SP_PROCESS" + node.getType().getProcess());
			emitter.ASM("PUSH R10");
		}
		
		//PUSH each argument in reverse order
		for(int x = node.getArguments().size()-1; x >= 0;x--){
			
			visit(node.getArgument(x));
			
			emitter.PUSH();
			
			argsize+=2;
		}

		
		//load the value of the called function node
		visit(node.getCalled());

		//if we are calling a function ptr the address of the function is already loaded
		//if we are calling an identifier node had better be a function
		//so we call
		emitter.CALL();

		//remove arguments
		emitter.TRASH(argsize);

		
		// SP is restored after the arguments have been removed from the process stack, never
		// before.
		if(node.getType().isProcess()) {
			//restore the caller's SP
			emitter.ASM("POP SP");
		}
		
		if(!(node.getType() instanceof VoidType))
			emitter.LDRVAL();
	}

	@Override
	public void visitIndexNode(IndexNode node) {
		//get address of the base
		if(node.getBase().getType() instanceof ArrayType){
			addressOnly(node.getBase());
		}else{
			visit(node.getBase());
		}
		//get value of index
		visit(node.getIndex());
		

		int size;
		
		if(node.getBase().getType() instanceof PointerType)
			size = ((PointerType)node.getBase().getType()).getReferenced().getSize();
		else
			size = ((ArrayType)node.getBase().getType()).getElement().getSize();

		//adjust the size of the index (*2 or * sizeof(elem))
		switch(size){
		case 1:
			break;
		case 2:
			emitter.INT(1);
			emitter.SHL();
			break;
		default:
			emitter.INT(size);
			emitter.MUL();
			break;
		}
		//finally add the index value to the base address
		emitter.ADD();

		//load the value at the address we just got
		if(size == 2){
			emitter.LOAD();
		}else{
			emitter.LOADB();
		}
	}

	@Override
	public void visitCastNode(CastNode node) {
		visit(node.getExpression());
	}

	@Override
	public void visitAddNode(AddExpressionNode node) {
		//reverse polish -
		//evaluate left op
		visit(node.getLeftOperand());
		//then right operand
		visit(node.getRightOperand());
		//add them
		//note this is true for array addresses as well.
		emitter.ADD();
	}

	@Override
	public void visitSubNode(SubExpressionNode node) {
		visit(node.getLeftOperand());
		visit(node.getRightOperand());
		emitter.SUB();
	}

	@Override
	public void visitDivNode(DivExpressionNode node) {
		visit(node.getLeftOperand());
		visit(node.getRightOperand());

		emitter.DIV();
	}

	@Override
	public void visitModNode(ModExpressionNode node) {
		visit(node.getLeftOperand());
		visit(node.getRightOperand());
		emitter.MOD();
	}

	@Override
	public void visitMultNode(MultExpressionNode node) {
		visit(node.getLeftOperand());
		visit(node.getRightOperand());
		emitter.MUL();
	}

	@Override
	public void visitRelationalNode(RelationalExpressionNode node) {
		visit(node.getLeftOperand());
		visit(node.getRightOperand());
		switch(node.getRelationalType()){
		case GREATER_EQUAL:
			emitter.GE();
			break;
		case GREATER_THAN:
			emitter.GT();
			break;
		case LESSER_EQUAL:
			emitter.LE();
			break;
		case LESSER_THAN:
			emitter.LT();
			break;
		}
	}

	@Override
	public void visitEqualityNode(EqualityExpressionNode node) {
		visit(node.getLeftOperand());
		visit(node.getRightOperand());

		if(node.isEqual()){
			emitter.EQ();
		}else{
			emitter.NE();
		}
	}

	@Override
	public void visitBitwiseNode(BitwiseExpressionNode node) {
		visit(node.getLeftOperand());
		switch(node.getOper()){
		case AND:
			visit(node.getRightOperand());
			emitter.AND();
			break;
		case OR:
			visit(node.getRightOperand());
			emitter.OR();
			break;
		case XOR:
			visit(node.getRightOperand());
			emitter.XOR();
			break;
		case SHIFT_LEFT:
			visit(node.getRightOperand());
			emitter.SHL();
			break;
		case SHIFT_RIGHT:
			visit(node.getRightOperand());
			emitter.SHR();
			break;
		}
	}

	@Override
	public void visitLogicalNode(LogicalExpressionNode node) {
		visit(node.getLeftOperand());

		// The left operand is normalized to 0 or 1 and stays on the stack. It is either the final
		// result when the operator short-circuits or is combined with the normalized right operand
		// by OR or AND.
		String contLbl = "cont" + emitter.genLabel();
		String relationEnd = emitter.genLabel();

		emitter.NZ();

		//short-circuiting emitted here
		switch(node.getOper()){
		// For ||, a zero left side must still look at the right side; a nonzero one jumps straight
		// to the end with 1.
		case OR:
			emitter.JZ(contLbl);

			emitter.INT(relationEnd);
			emitter.JMP();
			break;

		// For &&, a nonzero left side must still look at the right side; a zero one jumps straight
		// to the end with 0.
		case AND:
			emitter.JNZ(contLbl);

			emitter.INT(relationEnd);
			emitter.JMP();
			break;
		}

		emitter.LABEL(contLbl);
		visit(node.getRightOperand());
		emitter.NZ();
		switch(node.getOper()){
		case OR:
			emitter.OR();
			break;
		case AND:
			emitter.AND();
			break;
		}
		emitter.LABEL(relationEnd);
	}

	@Override
	public void visitAssignementNode(AssignementExpressionNode node) {

		// The target address is computed once. For compound assignment the current value is loaded
		// without losing that address, so the final STOREP or STOREBP writes back to the same
		// place.
		addressOnly(node.getLeftOperand());

		if(node.getAssignementType() != AssignementExpressionNode.AssignementType.EQUAL){
			if(node.getLeftOperand().getType().getSize() == 2){
				emitter.LOADP();
			}else{
				emitter.LOADBP();
			}

			//get the value of the right hand side
			visit(node.getRightOperand());

			switch(node.getAssignementType()){
			case MOD:
				emitter.MOD();
				break;
			case DIV:
				emitter.DIV();
				break;
			case MULT:
				emitter.MUL();
				break;
			case ADD:
				emitter.ADD();
				break;
			case SUB:
				emitter.SUB();
				break;
			case SHIFT_RIGHT:
				emitter.SHR();
				break;
			case SHIFT_LEFT:
				emitter.SHL();
				break;
			case AND:
				emitter.AND();
				break;
			case OR:
				emitter.OR();
				break;
			case XOR:
				emitter.XOR();
				break;
			}
		}else{
			//get the value of the right hand side
			visit(node.getRightOperand());

		}
		// The stored value is left on the stack as the value of the assignment expression.
		if(node.getLeftOperand().getType().getSize() == 2)
			emitter.STOREP();
		else
			emitter.STOREBP();

		//make sure not to discard the value

	}

	@Override
	public void visitCommaNode(CommaExpressionNode node) {
		// The left value of a comma expression is dropped, and only the right value remains as the
		// result.
		visit(node.getLeftOperand());
		emitter.DISCARD();
		visit(node.getRightOperand());
	}

	private class AsmConverter extends Pepe16BaseVisitor<Void> {
		AsmNode asmNode;

		public AsmConverter(AsmNode node) {
			asmNode = node;
		}



		@Override 
		public Void visitEqu_statement(Pepe16Parser.Equ_statementContext ctx) {
			emitter.ASM(getSourceFromTokenRange(ctx.getStart(), ctx.getStop()));
			return null;
		}

		@Override 
		public Void visitInstruction(Pepe16Parser.InstructionContext ctx) {	
			if(ctx.compiler_instruction() != null){
				this.visit(ctx.compiler_instruction());
			}else{
				emitter.ASM(getSourceFromTokenRange(ctx.getStart(), ctx.getStop()));
			}

			return null;
		}

		@Override 
		public Void visitControl_directive(Pepe16Parser.Control_directiveContext ctx) {
			emitter.ASM(getSourceFromTokenRange(ctx.getStart(), ctx.getStop()));
			return null;
		}

		@Override 
		public Void visitCompiler_instruction(Pepe16Parser.Compiler_instructionContext ctx) {		
			Symbol sym = (Symbol) asmNode.getSymbols().get(ctx.IDENTIFIER().getText());
			Register reg = new Register(ctx.register().regnum);
			
			switch (ctx.op.getText()) {
			case "&": // move address of variable
				if (sym.isGlobal())
					emitter._MOV(reg, sym.getIdentifier()); // emit immediate
															// load of
															// identifier
				else if( sym.getType().isStatic()){
					emitter._MOV(reg, functionName + "$" + sym.getIdentifier()); // emit
																					// immediate
																					// load of
																					// identifier
				} else { // if the variable is located on the stack
					// A stack variable's address is built at run time as its frame offset plus RL.
					emitter._MOV(reg, sym.getOffset()); // move the offset off the stack frame
					emitter._ADD(reg, emitter.RL); // and add it to the stack frame start address

				}
				break;
			case "$":
				if (sym.isGlobal()) {
					if (ctx.read)
						emitter._LOAD(reg, sym.getIdentifier());
					else
						emitter._STORE(sym.getIdentifier(), reg);
				} else if( sym.getType().isStatic()){
					if (ctx.read)
						emitter._LOAD(reg, functionName + "$" + sym.getIdentifier());
					else
						emitter._STORE(functionName + "$" + sym.getIdentifier(), reg);
				}else { // if the variable is located on the stack

					// RL-relative addressing is only used for offsets from -16 to 14; any other
					// offset is first loaded into a register and used as an index.
					if(sym.getOffset() >= -16 && sym.getOffset() <= 14){
						//can use an RL Address
						if (ctx.read)
							emitter._LOAD(reg, emitter.RL, sym.getOffset());
						else
							emitter._STORE(emitter.RL, sym.getOffset(), reg);
					}else{
						if (ctx.read) {
							emitter._MOV(reg, sym.getOffset()); // move the offset off the stack frame
							emitter._LOAD(reg, emitter.RL, reg);
						}else {
							//a temporary register is still needed for this operation. This will be costly.

							Register regtmp;
							if(ctx.register().regnum == 0){
								regtmp = new Register(1);
							}else{
								regtmp = emitter.R0;
							}

							emitter._PUSH(regtmp);

							emitter._MOV(regtmp,  sym.getOffset()); // move the offset off the stack frame 						

							emitter._STORE(emitter.RL, regtmp, reg);
							emitter._POP(regtmp);

						}
					}
				}
				break;
			}
			
			return null;
		}

		@Override 
		public Void visitLabel(Pepe16Parser.LabelContext ctx) {
			
			emitter.ASM(getSourceFromTokenRange(ctx.getStart(), ctx.getStop()));
			return null;
		}

	}


	@Override
	public void visitDereferenceNode(DereferenceExpressionNode node) {

		//ask for the address
		visit(node.getOperand());
		
		// Dereferencing a function pointer leaves the function's address as is, because that
		// address is what CALL uses.
		if (node.getOperand().getType() instanceof PointerType && ((PointerType) node.getOperand().getType()).getReferenced() instanceof FunctionType)
			return;


		if(node.getType().getSize() == 2){
			emitter.LOAD();
		}else{
			emitter.LOADB();
		}
	}

	@Override
	public void visitAddressOfNode(AddressOfExpressionNode node) {
		addressOnly(node.getOperand());
	}
	
	@Override
	public void visitArithmeticUnaryNode(ArithmeticUnaryExpressionNode node) {
		visit(node.getOperand());
		switch(node.getOper()){
		case MINUS:
			emitter.NEG();
			break;
		case NEG:
			emitter.NOT();
			break;
		case NOT:
			emitter.Z();
			break;
		}
	}

	@Override
	public void visitSizeofNode(SizeofExpressionNode node) {
		emitter.INT(node.getOperand().getType().getSize());
	}

	@Override
	public void visitIncrDecrNode(IncrDecrExpressionNode node) {

		addressOnly(node.getOperand());

		if(node.isIncr()){
			if(node.getType().getSize() == 2){
				emitter.INCRW(node.isPostfix());
			}else{
				emitter.INCRB(node.isPostfix());
			}
		}else{
			if(node.getType().getSize() == 2){
				emitter.DECRW(node.isPostfix());
			}else{
				emitter.DECRB(node.isPostfix());
			}
		}

	}


	@Override
	public void visitIdentifierNode(IdentifierNode node) {

		switch(node.getSymbol().getSymbolType()){
		case FUNCTION:
			emitter.INT(node.getIdentifier());
			break;
		case ADDRESS:	
			if(node.getSymbol().isGlobal())
				emitter.INT(node.getSymbol().getIdentifier());
			else if(node.getType().isStatic())
				emitter.INT(functionName + "$" + node.getIdentifier());
			else
				emitter.LOCAL(node.getSymbol().getOffset());
			break;
		case OBJECT:
			
			if(node.getSymbol().isGlobal())
				emitter.INT(node.getSymbol().getIdentifier());
			else if(node.getType().isStatic())
				emitter.INT(functionName + "$" + node.getIdentifier());
			else
				emitter.LOCAL(node.getSymbol().getOffset());

			// An array identifier leaves its address instead of a loaded value, so it can be
			// indexed or decay to a pointer.
			if(node.getType() instanceof ArrayType){
				//leave the address of the array there. Because it could be indexed easily.
				break;
			}

			if(node.getType() == null){
				//no type: leave the address at top of stack
				break;
			}

			if(node.getType().getSize() == 2){
				emitter.LOAD();
			}else{
				emitter.LOADB();
			}
			break;
		}
	}

	@Override
	public void visitIntegerNode(IntegerNode node) {
		emitter.INT(node.getValue().intValue());
	}

	@Override
	public void visitStringNode(StringNode node) {
		//insert an anonymous address and place the string in the address table
		lbls.add(emitter.genLabel());
		strings.add("_STRING " + (String)node.getValue());

		//load the address of the string
		emitter.INT(lbls.get(lbls.size()-1));
	}

	@Override
	public void visitFunctionDeclarationNode(FunctionDeclarationNode node) {
		// A declaration without a body, such as a prototype, emits nothing.
		if(node.getBody() == null)
			return;

		CParser.FunctionDefinitionContext ctx = (CParser.FunctionDefinitionContext)node.getCtx();

		emitter.CLINE(
				ctx.getStart().getLine(),
				ctx.compoundStatement().getStart().getLine());

		emitter.LABEL(node.getIdentifier());

		// A process function has its stack label and argument byte count (2 per argument) set
		// before the frame is entered. Its arguments start at offset 2 instead of 4.
		if(node.getType().isProcess()) {
			emitter.PROCESS("_$SP_PROCESS" + node.getType().getProcess());
			emitter.RECOUP(node.getArguments().getSequence().size() * 2);
		}
		
		
		functionName = node.getIdentifier();

		lbls = new ArrayList<>();
		strings = new ArrayList<>();
		staticLbls = new ArrayList<>();
		staticInits = new ArrayList<>();
		//set the offset of the arguments
		int arg_offset = 4;
		if(node.getType().isProcess())
			arg_offset = 2;
		
		for (int x = 0; x < node.getArguments().size(); x++) {
			node.getArgument(x).getSymbol().setOffset(arg_offset);
			arg_offset += 2;
		}

		//_ENTer the stack frame
		emitter.ENTER();

		//mark the next block as the function body
		body = true;
		visit(node.getBody());
		body = false;

		emitter.CLINE(
				ctx.compoundStatement().getStop().getLine(),
				ctx.compoundStatement().getStop().getLine());

		// Every return jumps here, so the frame is left through a single LEAVE. An interrupt
		// handler returns with RFE instead of RET.
		emitter.LABEL(functionName + "$ret");
		//_LEAVE the stack frame
		emitter.LEAVE();
		// RET/RFE
		if(node.isInterrupt())
			emitter.RFE();
		else
			emitter.RET();

		// Static locals use the labels functionName$name and are emitted after RET, so their data
		// is never executed. staticLbls and staticInits are parallel lists and are read at the
		// same index.
		for(int x = 0; x < staticLbls.size(); x++){
			VariableDeclarationNode var = staticInits.get(x);
			emitter.LABEL(staticLbls.get(x));
			globalInitializer(var.getType(), var.getInitializer());
		}
		// String literals collected in this function are placed after its code and static data.
		// lbls and strings are parallel lists that are reset for each function.
		stringsAfter();
	}

	//emits the strings that the code and data before refer to
	private void stringsAfter() {
		for (int x = 0; x < lbls.size(); x++) {
			emitter.LABEL(lbls.get(x));
			emitter.STRING(strings.get(x));
		}
	}

	private void globalInitializer(Type type, Node node) {
		//leave some init data
		if(node == null){
			// With no initializer, the space is reserved as whole words plus one zero byte for an
			// odd size. For example, size 5 gives TABLE(2) and BYTE(0).
			emitter.TABLE(type.getSize()/2);
			if(type.getSize() % 2 == 1)
				emitter.BYTE(0);
			return;
		}

		// A brace-wrapped scalar initializer uses only its first element.
		if(!(node instanceof ExpressionNode) && !(type instanceof ArrayType)){
			node = ((SequenceNode) node).get(0);
		}

		//Leave bytes with given data
		if(node instanceof ExpressionNode){
			if(node instanceof IntegerNode){
				switch(type.getSize()){
				case 1:
					emitter.BYTE(((IntegerNode) node).getValue().intValue());
					break;
				case 2:
					if(type.isLock())
						emitter.LOCK(((IntegerNode) node).getValue().intValue());
					else
						emitter.WORD(((IntegerNode) node).getValue().intValue());
					break;
				default:
					//should never happen...
				}
			}else if(node instanceof StringNode){

				// A string initializing a pointer becomes a word holding a fresh label, and the
				// characters are emitted later at that label by stringsAfter.
				if(type instanceof PointerType){
					//decay to pointer to first element
					String lbl = emitter.genLabel();

					if(type.isLock())
						emitter.LOCK(lbl);
					else
						emitter.WORD(lbl);

					lbls.add(lbl);
					strings.add(((StringNode) node).getValue());				
				}else{
					//actual array of characters
					emitter.STRING(((StringNode) node).getValue());
				}
			}else if(node instanceof IdentifierNode){
				switch(type.getSize()){
				case 1:
					emitter.BYTE(((IdentifierNode) node).getIdentifier());
					break;
				case 2:
					if(type.isLock())
						emitter.LOCK(((IdentifierNode) node).getIdentifier());
					else
						emitter.WORD(((IdentifierNode) node).getIdentifier());
					break;
				}
			}
			return;
		}

		SequenceNode seq = (SequenceNode) node;

		for(Node n : seq.getSequence()){
			globalInitializer(((ArrayType)type).getElement(), n);
		}
		// Missing trailing array elements are filled with default data. For example, int a[4] =
		// {1,2} emits two words and then two empty elements.
		for(int x = 0; x < ((ArrayType)type).getLength() - seq.getSequence().size(); x++){
			globalInitializer(((ArrayType)type).getElement(), null);
		}
	}
	
	/**
	 * Emits the initialization of a local variable.
	 * 
	 * Expects the address of the start/item in the array that should be initialized
	 * on the stack and leaves @address + sizeof(type) of the type passed in
	 * 
	 * @param type The type being initialized
	 * @param node The initializer
	 */
	public void localInitializer(Type type, Node node){
		// With no initializer, nothing is written and the address is just moved past the object.
		if(node == null){
			emitter.INT(type.getSize());
			emitter.ADD();
			
			return;
		}
		
		// A brace-wrapped scalar such as {5} uses its first element.
		if(node instanceof SequenceNode && !(type instanceof ArrayType)){
			node = ((SequenceNode) node).get(0);
		}
		
		if(node instanceof ExpressionNode){
			if(node instanceof IntegerNode){
				emitter.INT(((IntegerNode)node).getValue().intValue());
				
				switch(type.getSize()){
				case 1:
					emitter.STOREB();	
					break;
				case 2:
					emitter.STORE();
					break;
				}
				//the address of the next element
				emitter.INT(type.getSize());
				//(pointer to next element)
				emitter.ADD();
			}else if(node instanceof StringNode){
				if(type instanceof PointerType){
					//decay to pointer to first element
					lbls.add(emitter.genLabel());
					strings.add(((StringNode) node).getValue());
					
					emitter.INT(lbls.get(lbls.size()-1));
					emitter.STORE();
					//next address(pointer to next element)
					emitter.INT(type.getSize());
					emitter.ADD();
				}else{
					//unroll copy of each element of array
					String real = ((StringNode) node).getString();
					
					//directly write chars
					for(int x = 0; x < real.length() && x < ((ArrayType)type).getLength(); x++){
						emitter.INT(real.charAt(x));
						emitter.STOREB();
						emitter.INT(1);
						emitter.ADD();
					}
					//emit a whole bunch of zeroes
					for(int x = 0; x < (((ArrayType)type).getLength() - real.length()); x++){
						emitter.INT(0);
						emitter.STOREB();
						emitter.INT(1);
						emitter.ADD();
					}
				}
			}else{
				//illegal assignment caught by typecheck
				//value IdentifierNodes will get here
				visit(node);
				
				switch(type.getSize()){
				case 1:
					emitter.STOREB();	
					break;
				case 2:
					emitter.STORE();
					break;
				}
				//the address of the next element
				emitter.INT(type.getSize());
				//(pointer to next element)
				emitter.ADD();
			}
			return;
		}
		
		SequenceNode seq = (SequenceNode) node;
		
		for(Node n : seq.getSequence()){
			//recursive call to emit elements individually
			localInitializer(((ArrayType)type).getElement(), n);
		}
		
		//skip over the remaining elements
		int offset = ((ArrayType)type).getElement().getSize() * (((ArrayType)type).getLength() - seq.getSequence().size());
		emitter.INT(offset);
		emitter.ADD();
		
	}

	@Override
	public void visitVariableDeclarationNode(VariableDeclarationNode node) {
		//if the node is global
		if (node.getSymbol().isGlobal()) {
			//register an address
			emitter.LABEL(node.getIdentifier());
			globalInitializer(node.getType(), node.getInitializer());
		}else if(node.getType().isStatic()){
			// A static local is not given stack space. Its initializer is deferred until the
			// function's code is finished.
			staticLbls.add(functionName + "$" + node.getIdentifier());
			staticInits.add(node);
		}else {
			//register a local variable
			//offset is the address
			int size = node.getType().getSize();
			
			// Locals are rounded up to an even size. For example, a 3-byte object takes 4 bytes.
			int offset = emitter.REGLOCAL(size + (size % 2));
			
			node.getSymbol().setOffset(offset);
			
			//if there is initialization code emit it
			if (node.getInitializer() == null)
				return;

			// localInitializer expects the start address on the stack and leaves it advanced by
			// the type size, so the address is discarded afterwards.
			emitter.LOCAL(offset);
				
			localInitializer(node.getType(), node.getInitializer());

			//discard the address
			emitter.DISCARD();
		}
	}

	@Override
	public void visitBlockNode(BlockNode node) {
		// The body flag is cleared by the first block, so nested blocks still get their own
		// closing line marker.
		if(body){
			//the closing line of a function body is emitted by the function declaration
			body = false;
			visit(node.getDeclarations());
			visit(node.getInstructions());
		}else{
			//otherwise mark the closing line of the block
			visit(node.getDeclarations());
			visit(node.getInstructions());
			
			
			emitter.CLINE(
					node.getCtx().getStop().getLine(),
					node.getCtx().getStop().getLine()
					);
		}
		
	}

	@Override
	public void visitIfNode(IfNode node) {
		CParser.SelectionStatementIfContext ctx = (CParser.SelectionStatementIfContext)node.getCtx();
		
		emitter.CLINE( 
				ctx.If().getSymbol().getLine(),
				ctx.RightParen().getSymbol().getLine()); 
		//range comment over the (condition)
		
		//evaluate condition
		visit(node.getCondition());

		String end = "ifend" + emitter.genLabel();

		if(node.getIfFalse() != null){
			String ifFalse = emitter.genLabel();
			//jump if zero
			emitter.JZ(ifFalse);
			//discard result
			emitter.DISCARD();
			//if true
			visit(node.getIfTrue());

			//jump to end
			emitter.INT(end);
			emitter.JMP();

			//if false
			emitter.LABEL(ifFalse);
			visit(node.getIfFalse());

			emitter.LABEL(end);
		}else{
			emitter.JZ(end);
			emitter.DISCARD();
			visit(node.getIfTrue());
			emitter.LABEL(end);
		}

	}

	@Override
	public void visitWhileNode(WhileNode node) {

		String cond = emitter.genLabel();
		String end = emitter.genLabel();
		
		CParser.SelectionStatementWhileContext ctx = (CParser.SelectionStatementWhileContext) node.getCtx();
		
		emitter.CLINE(
				ctx.While().getSymbol().getLine(),
				ctx.RightParen().getSymbol().getLine());
		
		//label for loop checking condition
		emitter.LABEL(cond);
		
		//evaluate condition
		visit(node.getCondition());
		
		//if the condition doesn't hold
		emitter.JZ(end);
		
		//discard result
		emitter.DISCARD();
		
		breaks.push(end);
		continues.push(cond);
		
		visit(node.getInstruction());
		
		continues.pop();
		breaks.pop();
		
		//jump to condition
		emitter.INT(cond);
		emitter.JMP();
		
		//end of the loop
		emitter.LABEL(end);
	}

	@Override
	public void visitForNode(ForNode node) {

		String cond = emitter.genLabel(), step = emitter.genLabel(), end = emitter.genLabel();
		
		cond = "cond" + cond;
		step = "step" + step;
		
		CParser.SelectionStatementForContext ctx = (CParser.SelectionStatementForContext) node.getCtx();
		
		emitter.CLINE(
				ctx.For().getSymbol().getLine(),
				ctx.RightParen().getSymbol().getLine());
		
		visit(node.getClause());
		
		if(!(node.getClause().getType() instanceof VoidType))
			emitter.DISCARD();
		
		// The emitter's operand stack must be empty at each statement boundary of the loop header;
		// otherwise compilation stops with an internal error.
		if(emitter.getOpResult().size() != 0)
			throw new CompilationError("internal error aw1 - report to maintainer" + emitter.getOpResult().size(), node.getCtx());

		//condition label
		emitter.LABEL(cond);
		
		// An empty condition, as in for(;;), emits no test, so only break or goto leaves the loop.
		if(!(node.getCondition() instanceof NilNode)){
			//if the condition exists (it can be left out "for(;;)"
			//load condition onto stack
			visit(node.getCondition());
			//if outcome of condition is zero skip to the end;
			emitter.JZ(end);
			//discard the false value
			emitter.DISCARD();
		}

		if(emitter.getOpResult().size() != 0)
			throw new CompilationError("internal error aw2 - report to maintainer - " + emitter.getOpResult().size(), node.getCtx());
		
		
		breaks.push(end);
		// In a for loop, continue goes to the step, not directly to the condition, so the step
		// still runs.
		continues.push(step);
		
		//loop body
		visit(node.getInstruction());
		
		continues.pop();
		breaks.pop();
		
		//step label
		emitter.LABEL(step);
		
		//step at the end of the loop handled by visitor
		visit(node.getStep());
		
		
		if(!(node.getStep().getType() instanceof VoidType))
			emitter.DISCARD();
		
		if(emitter.getOpResult().size() != 0)
			throw new CompilationError("internal error aw3 - report to maintainer - " + emitter.getOpResult().size(), node.getCtx());
		
		emitter.INT(cond);
		emitter.JMP();

		//label at the end so we can jump to out of the loop
		emitter.LABEL(end);
	}

	@Override
	public void visitDoWhileNode(DoWhileNode node) {

		//labels needed to jump around instruction, and the initial repeat
		String repeat = emitter.genLabel(), end = emitter.genLabel(), cond = emitter.genLabel();
		
		CParser.SelectionStatementDoWhileContext ctx = (CParser.SelectionStatementDoWhileContext) node.getCtx();
		
		//loop body
		emitter.LABEL(repeat);
		
		breaks.push(end);
		// In a do-while, continue goes to the condition check after the body.
		continues.push(cond);
		
		visit(node.getInstruction());
		
		continues.pop();
		breaks.pop();
		
		//while condition range comment
		emitter.CLINE(
				ctx.While().getSymbol().getLine(),
				ctx.RightParen().getSymbol().getLine());
		
		//label to jump around body
		emitter.LABEL(cond);

		//evaluate condition
		visit(node.getCondition());

		//if(condition)
		emitter.JNZ(repeat);

		//discard result;
		emitter.DISCARD();
		emitter.LABEL(end);
	}

	@Override
	public void visitSwitchNode(SwitchNode node) {

		List<CaseNode> cases = node.getCases();
		CaseNode def = null;
		
		//end label
		String end = emitter.genLabel();
		
		CParser.SelectionStatementSwitchContext ctx = (CParser.SelectionStatementSwitchContext) node.getCtx();
		
		emitter.CLINE(
				ctx.Switch().getSymbol().getLine(),
				ctx.RightParen().getSymbol().getLine());
		
		visit(node.getCondition());

		for (CaseNode c : cases) {

			//integer max is used as a special case marker for default case
			if (c.getValue().getValue().intValue() == Integer.MAX_VALUE) {
				def = c;
				continue;
			}
			String lbl = emitter.genLabel();
			
			// The switch value stays on the stack while it is compared against each case value,
			// and is dropped once after all comparisons.
			emitter.INT(c.getValue().getValue().intValue());
			emitter.JEQ(lbl);
			// Case labels are assigned here, before the body is visited, because visitCaseNode
			// emits the label stored on its node.
			c.setLabel(lbl);
		}
		
		emitter.DISCARD();
				
		if (def != null) {
			String deflbl = emitter.genLabel();
			def.setLabel(deflbl);
			emitter.INT(deflbl);
			emitter.JMP();
		}else{
			emitter.INT(end);
			emitter. JMP();
		}

		// Only a break target is pushed, so a continue inside a switch jumps to the enclosing
		// loop.
		breaks.push(end);
		
		visit(node.getInstruction());
		
		breaks.pop();
		
		emitter.LABEL(end);
	}

	@Override
	public void visitCaseNode(CaseNode node) {
		if(node.getValue().getValue().intValue() == Integer.MAX_VALUE) {
			CParser.LabeledStatementDefaultContext ctx = (CParser.LabeledStatementDefaultContext) node.getCtx();

		}else {
			CParser.LabeledStatementCaseContext ctx = (CParser.LabeledStatementCaseContext) node.getCtx();
			
		}
		emitter.LABEL(node.getLabel());
		visit(node.getContent());
	}

	@Override
	public void visitTypeNode(TypeNode node) {
		//nothing
	}

	@Override
	public void visitEvaluationNode(EvaluationNode node) {
		emitter.CLINE(
				node.getCtx().getStart().getLine(),
				node.getCtx().getStop().getLine()
				);
		
		//get the result of this expression
		visit(node.getExpression());

		//discard what it gives us
		if(!(node.getExpression().getType() instanceof VoidType))
			emitter.DISCARD();
		
		if(emitter.getOpResult().size() != 0)
			throw new CompilationError("internal error aw4 - report to maintainer - " + emitter.getOpResult().size(), node.getCtx());
	}

	@Override
	public void visitLabeledNode(LabeledNode node) {
		CParser.LabeledStatementLabelContext ctx = (CParser.LabeledStatementLabelContext)node.getCtx();
		
		emitter.CLINE(
				ctx.Identifier().getSymbol().getLine(),
				ctx.Colon().getSymbol().getLine());
		
		emitter.LABEL(functionName + "$" + node.getLabel());
		
		visit(node.getInstruction());
	}

	@Override
	public void visitNilNode(NilNode node) {
		return;
	}

	@Override
	public void visitPlaceNode(PlaceNode node) {
		//puts a simple literal address
		emitter.PLACE(node.getAddress());
	}
	
	@Override
	public void visitProgramNode(ProgramNode node) {
		//the program starts at address 0
		emitter.PLACE(0x0000);
	
		//setup stack pointer
		emitter._MOV(emitter.SP, "_$SP_START");
		
		if(!node.getIntMap().isEmpty()) {
			//this program uses the interrupt table
			emitter._MOV(emitter.BTE, "_$BTE__TABLE");
		}
		
		emitter.INT("main");
		
		//call main and when that's finished, yield as the program has finished successfully
		emitter.CALL();
		emitter.LABEL("_$end");
		emitter.YIELD();
		emitter.INT("_$end");
		emitter.JMP();

		//skip sequences -- variable declarations
		List<Node> variables = new ArrayList<>();


		//pool variable declarations and visit function definitions
		for(Node n : node.getProgram().getSequence()){
			// Top-level sequences are variable declarations. They are held back so all global data
			// follows the function code.
			if(n instanceof SequenceNode){
				variables.add(n);
			}else{
				visit(n);
			}
		}

		//visit all variables after functions
		lbls = new ArrayList<>();
		strings = new ArrayList<>();
		for(Node n : variables){	
			visit(n);
		}
		stringsAfter();

		//allocate the stack space
		if(node.getSP_INIT() != null)
			emitter.PLACE(node.getSP_INIT());
		
		emitter.STACK(node.getSP_SIZE());
		// The label follows the reserved space, so SP starts at the high end of that area. Each
		// process stack is laid out the same way.
		emitter.LABEL("_$SP_START");
		
		//allocate space for the processes too
		for(int i = 0; i < node.getN_PROCESSES(); i++) {
			emitter.STACK(node.getSP_SIZE());
			emitter.LABEL("_$SP_PROCESS" + i);
		}
	
		//produce the interrupt table
		if(!node.getIntMap().isEmpty()) {
			emitter.LABEL("_$BTE__TABLE");
			// The interrupt table always has four entries, with 0 for an unmapped interrupt.
			for(int x = 0; x <= 3; x++) {
				if(node.getIntMap().get(x) != null) {
					emitter.WORD(((FunctionDeclarationNode) node.getIntMap().get(x)).getIdentifier());
				}else
					emitter.WORD(0);
			}
		}
	}

	@Override
	public void visitAsmNode(AsmNode node) {
		//(line number of the start of block)
		int startLine = node.getCtx().getStart().getLine();
		//then the actual range info and the directive
		emitter.CLINE(
				startLine,
				startLine + node.getParsedAsm().getStop().getLine() - 1);
		
		//with the new context having been written, emit the asm.
		AsmConverter convert = new AsmConverter(node);
		
		//using the new visitor on the parsed tree
		convert.visit(node.getParsedAsm());
	}

	@Override
	public void visitArrayInitializerNode(ArrayInitializerNode arrayInitializerNode) {
		// Do nothing
		
	}
}
