/*
 * Builds an XML DOM tree that mirrors a C syntax tree and then writes it to a file. Each visit
 * method opens an element, records the node's attributes and text, visits its children so that
 * they nest inside it, and then closes the element again. The element stack is the only shared
 * state. Its top is where new children are attached, so every push must be matched by a pop before
 * the enclosing method returns. After the tree has been visited, printToFile serializes the
 * document that was built.
 */
package compiler.c;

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

import java.io.File;
import java.io.IOException;
import java.util.Stack;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Extends the AST visitor, so node children are dispatched through the inherited visit method, and
 * each override adds exactly one subtree under whatever element is open at the time of the call.
 */
public class XMLWriter extends ASTVisitor {

	private DocumentBuilderFactory dbFactory;
	/**
	 * Single DOM document owned by this writer, which is built up across all visits and is only
	 * output when printToFile is called.
	 */
	private Document doc;
	/**
	 * Stack of open elements, with the root code element at the bottom. Because each visit method
	 * pops what it pushes, the root stays on the stack after a whole tree has been visited.
	 */
	private Stack<Element> curElement;
	
	public XMLWriter() throws ParserConfigurationException {
		this.curElement = new Stack<Element>();
		
        dbFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder dBuilder = null;
		dBuilder = dbFactory.newDocumentBuilder();
	    doc = dBuilder.newDocument();
	    
        // The root is created in namespace C, while every element below it comes from
        // createElement with no namespace. The root is pushed and then appended to the document,
        // so it is both the document element and the first attach point.
        curElement.push( doc.createElementNS("C", "code") );
        doc.appendChild(curElement.peek());
	}

    /**
     * Writes the whole document, indented, to the named path. It can be called at any time and
     * serializes whatever has been built so far.
     */
    public void printToFile(String fileOut) throws IOException {
    	
    	try {
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");            
            DOMSource source = new DOMSource(doc);
            File fOut = new File(fileOut);
            // Creates the file if it is absent; an existing file is left in place and is then
            // overwritten by the transform. An IOException from this call reaches the caller.
            fOut.createNewFile();
            StreamResult file = new StreamResult(fOut);
            transformer.transform(source, file);
        } catch (TransformerException te) {
            // Transformer failures are printed here and are not rethrown, so the caller returns
            // normally even when nothing was written.
            te.printStackTrace();
        }
    }
    
    /**
     * The element is attached to the current top before it becomes the new top. Reversing these
     * steps would append the element to itself.
     */
    public void push(Element element) {
    	curElement.peek().appendChild(element);
    	curElement.push(element);
    }
    
    /**
     * Convenience form that creates an element with no namespace and opens it.
     */
    public void push(String label) {
    	push(doc.createElement(label));
    }
    
    /**
     * Adds a text node under the open element; text and child elements appear in call order.
     */
    public void append(String label) {
    	curElement.peek().appendChild(doc.createTextNode(label));
    }
    
    /**
     * Sets the attribute on the open element, so it must be called between that element's push and
     * its pop.
     */
    public void atribute(String atr, String val) {
    	curElement.peek().setAttribute(atr, val);
    }
    
    /**
     * Closes the open element and returns it; later appends go to its parent.
     */
    public Element pop() {
    	return curElement.pop();
    }
    
    public Element peek() {
    	return curElement.peek();
    }

	@Override
	public void visitReturnNode(ReturnNode node) {
		// The return value is visited inside return_node; the closing pop goes through the stack
		// directly, with the same effect as pop().
		push("return_node");
		visit(node.getReturnValue());
		curElement.pop();
	}

	@Override
	public void visitGotoNode(GotoNode node) {
		push("goto_node");
		// The label text becomes the element's content rather than an attribute.
		append(node.getLabel());
		pop();
	}

	@Override
	public void visitBreakNode(BreakNode node) {
		push("break_node");
		pop();
	}

	@Override
	public void visitContinueNode(ContinueNode node) {
		push("continue_node");
		pop();
	}

	@Override
	public void visitTernaryExpressionNode(TernaryExpressionNode node) {
		// Each operand gets its own wrapper element (condition, ifTrue, ifFalse), so readers can
		// tell the three apart by name instead of by position.
		push("ternary_expression_node");
		atribute("type", node.getType().getName());
		push("condition");
		visit(node.getCondition());
		pop();
		push("ifTrue");
		visit(node.getIfTrue());
		pop();
		push("ifFalse");
		visit(node.getIfFalse());
		pop();
		pop();
	}

	@Override
	public void visitCallNode(CallNode node) {
		// The callee and the argument sequence are kept in separate wrappers. Because an empty
		// sequence writes nothing, a call with no arguments yields an empty arguments element.
		push("function_call_node");
		atribute("type", node.getType().getName());
		push("called");
		visit(node.getCalled());
		pop();
		push("arguments");
		visit(node.getArguments());
		pop();
		pop();
	}

	@Override
	public void visitIndexNode(IndexNode node) {
		push("indexing_node");
		atribute("type", node.getType().getName());
		push("base");
		visit(node.getBase());
		pop();
		push("index");
		visit(node.getIndex());
		pop();
		pop();
	}

	@Override
	public void visitCastNode(CastNode node) {
		// The target type is stored twice: once as the attribute and once as text such as (int),
		// which comes before the operand's element.
		push("casting_node");
		atribute("type", node.getType().getName());
		append("("+node.getType().getName()+")");
		visit(node.getExpression());
		pop();
	}

	@Override
	public void visitAddNode(AddExpressionNode node) {
		// Binary nodes emit the left operand's subtree and then the right one, with no wrapper, so
		// position alone distinguishes them.
		push("add_node");
		atribute("type", node.getType().getName());
		visit(node.getLeftOperand());
		visit(node.getRightOperand());
		pop();
	}

	@Override
	public void visitSubNode(SubExpressionNode node) {
		push("sub_node");
		atribute("type", node.getType().getName());
		visit(node.getLeftOperand());
		visit(node.getRightOperand());
		pop();
	}

	@Override
	public void visitDivNode(DivExpressionNode node) {
		push("div_node");
		atribute("type", node.getType().getName());
		visit(node.getLeftOperand());
		visit(node.getRightOperand());
		pop();
	}

	@Override
	public void visitModNode(ModExpressionNode node) {
		push("mod_node");
		atribute("type", node.getType().getName());
		visit(node.getLeftOperand());
		visit(node.getRightOperand());
		pop();
	}

	@Override
	public void visitMultNode(MultExpressionNode node) {
		push("mult_node");
		atribute("type", node.getType().getName());
		visit(node.getLeftOperand());
		visit(node.getRightOperand());
		pop();
	}

	@Override
	public void visitRelationalNode(RelationalExpressionNode node) {
		
		// The element name is chosen by comparison kind; for example, LESSER_EQUAL yields
		// lesser_or_equal_node. Attributes and operands are then added to whichever element was
		// opened.
		switch (node.getRelationalType()) {
		case LESSER_EQUAL:
			push("lesser_or_equal_node");
			break;
		case LESSER_THAN:
			push("lesser_than_node");
			break;
		case GREATER_EQUAL:
			push("greater_or_equal_node");
			break;
		case GREATER_THAN:
			push("greater_than_node");
			break;
		}
		
		atribute("type", node.getType().getName());
		visit(node.getLeftOperand());
		visit(node.getRightOperand());
		pop();
	}

	@Override
	public void visitEqualityNode(EqualityExpressionNode node) {
		// A single flag selects between equal_node and not_equal_node; the layout is otherwise the
		// same as the other binary nodes.
		if (node.isEqual())
			push("equal_node");
		else
			push("not_equal_node");
		
		atribute("type", node.getType().getName());
		visit(node.getLeftOperand());
		visit(node.getRightOperand());
		pop();
	}

	@Override
	public void visitBitwiseNode(BitwiseExpressionNode node) {
		// AND, OR and XOR map to bitwise_* names, and the two shifts map to shift_left_node and
		// shift_right_node.
		switch (node.getOper()) {
		case AND:
			push("bitwise_and_node");
			break;
		case OR:
			push("bitwise_or_node");
			break;
		case XOR:
			push("bitwise_xor_node");
			break;
		case SHIFT_LEFT:
			push("shift_left_node");
			break;
		case SHIFT_RIGHT:
			push("shift_right_node");
			break;		
		}
		
		atribute("type", node.getType().getName());
		visit(node.getLeftOperand());
		visit(node.getRightOperand());
		pop();
	}

	@Override
	public void visitLogicalNode(LogicalExpressionNode node) {
		switch (node.getOper()) {
		case AND:
			push("and_node");
			break;
		case OR:
			push("or_node");
			break;
		}
		
		atribute("type", node.getType().getName());
		visit(node.getLeftOperand());
		visit(node.getRightOperand());
		pop();
	}

	@Override
	public void visitAssignementNode(AssignementExpressionNode node) {
		
		// Each compound assignment kind gets its own element name; for example, ADD yields
		// assign_plus_node. The target is written first and the assigned value second.
		switch (node.getAssignementType()) {
		case EQUAL:
			push("assign_node");
			break;
		case ADD:
			push("assign_plus_node");
			break;
		case SUB:
			push("assign_minus_node");
			break;
		case DIV:
			push("assign_div_node");
			break;
		case MULT:
			push("assign_mult_node");
			break;
		case MOD:
			push("assign_mod_node");
			break;
		case AND:
			push("assign_and_node");
			break;
		case OR:
			push("assign_or_node");
			break;
		case XOR:
			push("assign_xor_node");
			break;
		case SHIFT_LEFT:
			push("assign_shift_left_node");
			break;
		case SHIFT_RIGHT:
			push("assign_shift_right_node");
			break;
		}
		
		atribute("type", node.getType().getName());
		visit(node.getLeftOperand());
		visit(node.getRightOperand());
		pop();
	}

	@Override
	public void visitCommaNode(CommaExpressionNode node) {
		push("comma_node");
		atribute("type", node.getType().getName());
		visit(node.getLeftOperand());
		visit(node.getRightOperand());
		pop();
	}

	@Override
	public void visitDereferenceNode(DereferenceExpressionNode node) {
		push("dereference_node");
		atribute("type", node.getType().getName());
		visit(node.getOperand());
		pop();
	}

	@Override
	public void visitAddressOfNode(AddressOfExpressionNode node) {
		// Unary operators wrap their single operand's subtree in one element that carries the
		// result type.
		push("adress_of_node");
		atribute("type", node.getType().getName());
		visit(node.getOperand());
		pop();
	}

	@Override
	public void visitArithmeticUnaryNode(ArithmeticUnaryExpressionNode node) {
		// The operator kind chooses the element name, and the type attribute and operand follow.
		switch (node.getOper()) {
		case PLUS:
			push("unary_plus_node");
			break;
		case MINUS:
			push("unary_minus_node");
			break;
		case NOT:
			push("unary_not_node");
			break;
		case NEG:
			push("unary_neg_node");
			break;
		}
		atribute("type", node.getType().getName());
		visit(node.getOperand());
		pop();
	}

	@Override
	public void visitSizeofNode(SizeofExpressionNode node) {
		push("sizeof_node");
		atribute("type", node.getType().getName());
		visit(node.getOperand());
		pop();
	}

	@Override
	public void visitIncrDecrNode(IncrDecrExpressionNode node) {

		// Two flags give four names. For example, an increment that is not postfix yields
		// prefix_incremenet_node.
		if (node.isIncr()) {
			if (node.isPostfix())
				push("postfix_incremenet_node");
			else
				push("prefix_incremenet_node");
		} else {
			if (node.isPostfix())
				push("postfix_decrement_node");
			else
				push("prefix_decrement_node");
		}
		
		atribute("type", node.getType().getName());
		visit(node.getOperand());
		pop();
	}

	@Override
	public void visitIdentifierNode(IdentifierNode node) {
		push("identifier_node");
		atribute("type", node.getType().getName());
		// The identifier name is written as text content, while its type goes in an attribute.
		append(node.getIdentifier());
		pop();
	}

	@Override
	public void visitIntegerNode(IntegerNode node) {
		push("integer_node");
		atribute("type", node.getType().getName());
		// The value is converted with toString and stored as text.
		append(node.getValue().toString());
		pop();
	}

	@Override
	public void visitStringNode(StringNode node) {
		push("string_node");
		atribute("type", node.getType().getName());
		append(node.getValue());
		pop();
	}

	@Override
	public void visitFunctionDeclarationNode(FunctionDeclarationNode node) {
		// Only the return type, the name and the body are written; the body sits inside a body
		// wrapper.
		push("function_declaration_node");
		atribute("return_type", node.getType().getName());
		atribute("identifier", node.getIdentifier());
		push("body");
		visit(node.getBody());
		pop();
		pop();
	}

	@Override
	public void visitVariableDeclarationNode(VariableDeclarationNode node) {
		push("variable_declaration_node");
		atribute("type", node.getType().getName());
		atribute("identifier", node.getIdentifier());
		
		// The initializer wrapper is written only when an initializer exists, so a plain
		// declaration produces an element with attributes only.
		if (node.getInitializer() != null) {
			push("initializer");
			visit(node.getInitializer());
			pop();
		}
		
		pop();
	}

	@Override
	public void visitBlockNode(BlockNode node) {
		
		push("block_node");
		
		// Each part is visited only when it is present, which lets an empty block produce a bare
		// block_node.
		if (node.getDeclarations() != null)
			visit(node.getDeclarations());
		if (node.getInstructions() != null)
			visit(node.getInstructions());
		
		pop();
	}

	@Override
	public void visitIfNode(IfNode node) {
		push("if_node");
		
		push("condition");
		visit(node.getCondition());
		pop();
		
		push("then");
		visit(node.getIfTrue());
		pop();
	
		// The else wrapper is omitted when there is no else branch.
		if (node.getIfFalse() != null) {
			push("else");
			visit(node.getIfFalse());
			pop();
		}
		
		pop();
	}

	@Override
	public void visitWhileNode(WhileNode node) {
		push("while_node");
		
		push("condition");
		visit(node.getCondition());
		pop();
		
		push("do");
		visit(node.getInstruction());
		pop();
		
		pop();
	}

	@Override
	public void visitForNode(ForNode node) {
		push("for_node");
		
		// Clause, condition and step each appear only if present, so a loop with all three missing
		// contains just the do wrapper.
		if (node.getClause() != null) {
			push("clause");
			visit(node.getClause());
			pop();
		}
		
		if (node.getCondition() != null) {
			push("condition");
			visit(node.getCondition());
			pop();
		}
		
		if (node.getStep() != null) {
			push("step");
			visit(node.getStep());
			pop();
		}
		
		push("do");
		visit(node.getInstruction());
		pop();
		
		pop();
	}

	@Override
	public void visitDoWhileNode(DoWhileNode node) {
		push("do_while_node");
		
		// The condition is written before the body even though a do-while loop tests it after
		// running the body; the condition and do wrappers keep the two distinguishable.
		push("condition");
		visit(node.getCondition());
		pop();
		
		push("do");
		visit(node.getInstruction());
		pop();
		
		pop();
	}

	@Override
	public void visitSwitchNode(SwitchNode node) {
		push("switch_node");
		// Only the node's instruction is visited inside switch_node; the case markers inside it
		// come from visitCaseNode.
		visit(node.getInstruction());
		pop();
	}

	@Override
	public void visitCaseNode(CaseNode node) {
		// The case_node element is closed before the content is visited, so the content becomes
		// its next sibling rather than its child.
		push("case_node");
		atribute("value", node.getValue().toString());
		pop();
		visit(node.getContent());
	}

	@Override
	public void visitTypeNode(TypeNode node) {
		push("type_node");
		atribute("name", node.getType().getName());
		pop();
	}

	@Override
	public void visitAsmNode(AsmNode node) {
		push("asm_block_node");
		// Writes a fixed text in place of any assembly content from the node.
		append("FINGE QUE Ã‰ ASSEMBLY");
		pop();
	}

	@Override
	public void visitEvaluationNode(EvaluationNode node) {
		push("expression_node");
		visit(node.getExpression());
		pop();
	}

	@Override
	public void visitLabeledNode(LabeledNode node) {
		// As with cases, the label element is closed first and the labeled instruction follows it
		// as a sibling.
		push("label_node");
		atribute("name", node.getLabel());
		pop();
		visit(node.getInstruction());		
	}

	@Override
	public void visitNilNode(NilNode node) {
		push("nil_node");
		pop();
	}

	@Override
	public void visitPlaceNode(PlaceNode placeNode) {
		push("place_node");
		// The address is written in lowercase hex with no prefix; for example, 255 becomes ff.
		atribute("address", Integer.toHexString(placeNode.getAddress()));
		pop();
	}

	@Override
	public void visitSequenceNode(SequenceNode node) {

		// An empty sequence adds no element at all, leaving any wrapper the caller opened empty.
		if (node.size() == 0)
			return;

		push("sequence_node");
		
		for (Node member : node.getSequence()) {
			visit(member);
		}		
		
		pop();
	}

	@Override
	public void visitProgramNode(ProgramNode node) {
		push("program_node");
		visit(node.getProgram());
		pop();
	}

	@Override
	public void visitArrayInitializerNode(ArrayInitializerNode node) {
		push("array_initializer_node");
		
		// Each initializer expression becomes a child in source order, with no index attribute, so
		// position gives the element index.
		for ( ExpressionNode element : node.getInitializers() ) {
			visit(element);
		}			
		
		pop();
	}	

}
