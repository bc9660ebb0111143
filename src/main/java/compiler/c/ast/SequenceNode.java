package compiler.c.ast;

import java.util.ArrayList;
import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;

/**
 * Node que contem uma lista de instrucoes,
 * utilizada para agrupar multiplos nodes em um
 * unico node.
 */
public class SequenceNode extends Node {
	
	private List<Node> sequence;
	
	public SequenceNode(ParserRuleContext ctx, List<Node> sequence) {
		super(ctx);
		this.sequence = sequence;
	}
	
	public SequenceNode(ParserRuleContext ctx) {
		this(ctx, new ArrayList<Node>());
	}
	
	public List<Node> getSequence() {
		return sequence;
	}
	
	public Node get(int i) {
		return sequence.get(i);
	}
	
	public void add(Node node) {
		sequence.add(node);
	}
	
	public int size() {
		return sequence.size();
	}

	@Override
	public void visit(ASTVisitor visitor) {
		visitor.visitSequenceNode(this);
	}
}
