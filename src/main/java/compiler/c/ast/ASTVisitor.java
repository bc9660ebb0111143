/*
 * Declares one callback for each kind of syntax tree node, so a pass over the tree is written as a
 * subclass that implements these callbacks. The generic visit entry hands the node back to itself,
 * and each node's own visit override calls the one callback that matches its class. This two-step
 * dispatch picks the handler by the node's runtime class, not by the static type at the call site.
 * Adding a node kind means adding a callback here, and every direct subclass must then implement
 * it.
 */
package compiler.c.ast;

public abstract class ASTVisitor {

    /**
     * This is the single way into a node of any static type. For example, an AddExpressionNode
     * held as a Node ends up in visitAddNode. A null node throws NullPointerException here, so
     * callers check optional children first.
     */
    public void visit(Node n) {
        n.visit(this);
    }

    /**
     * A sequence is a generic list of child nodes, used for arguments, parameters, declarations
     * and instructions, so this callback is where lists are walked.
     */
    public abstract void visitSequenceNode(SequenceNode sequenceNode);

    public abstract void visitProgramNode(ProgramNode programNode);

    //jumps
    public abstract void visitReturnNode(ReturnNode returnNode);

    public abstract void visitGotoNode(GotoNode gotoNode);

    public abstract void visitBreakNode(BreakNode breakNode);

    public abstract void visitContinueNode(ContinueNode continueNode);

    //expressions
    public abstract void visitTernaryExpressionNode(TernaryExpressionNode ternaryExpressionNode);

    public abstract void visitCallNode(CallNode callNode);

    public abstract void visitIndexNode(IndexNode indexNode);

    public abstract void visitCastNode(CastNode castNode);

    public abstract void visitAddNode(AddExpressionNode addExpressionNode);

    public abstract void visitSubNode(SubExpressionNode subExpressionNode);

    public abstract void visitDivNode(DivExpressionNode divExpressionNode);

    public abstract void visitModNode(ModExpressionNode modExpressionNode);

    public abstract void visitMultNode(MultExpressionNode multExpressionNode);

    public abstract void visitRelationalNode(RelationalExpressionNode relationalExpressionNode);

    public abstract void visitEqualityNode(EqualityExpressionNode equalityExpressionNode);

    public abstract void visitBitwiseNode(BitwiseExpressionNode bitwiseExpressionNode);

    public abstract void visitLogicalNode(LogicalExpressionNode logicalExpressionNode);

    /**
     * The callback and node names keep the spelling Assignement; implementations must match it
     * exactly.
     */
    public abstract void visitAssignementNode(AssignementExpressionNode assignementExpressionNode);

    public abstract void visitCommaNode(CommaExpressionNode commaExpressionNode);

    public abstract void visitDereferenceNode(DereferenceExpressionNode dereferenceExpressionNode);

    public abstract void visitAddressOfNode(AddressOfExpressionNode addressOfExpressionNode);

    public abstract void visitArithmeticUnaryNode(ArithmeticUnaryExpressionNode arithmeticUnaryExpressionNode);

    public abstract void visitSizeofNode(SizeofExpressionNode sizeofExpressionNode);

    public abstract void visitIncrDecrNode(IncrDecrExpressionNode incrDecrExpressionNode);

    public abstract void visitIdentifierNode(IdentifierNode identifierNode);

    public abstract void visitIntegerNode(IntegerNode integerNode);

    public abstract void visitStringNode(StringNode stringNode);

    public abstract void visitArrayInitializerNode(ArrayInitializerNode arrayInitializerNode);

    //declarations
    public abstract void visitFunctionDeclarationNode(FunctionDeclarationNode functionDeclarationNode);

    public abstract void visitVariableDeclarationNode(VariableDeclarationNode variableDeclarationNode);

    //instructions
    public abstract void visitBlockNode(BlockNode blockNode);

    public abstract void visitIfNode(IfNode ifNode);

    public abstract void visitWhileNode(WhileNode whileNode);

    public abstract void visitForNode(ForNode forNode);

    public abstract void visitDoWhileNode(DoWhileNode doWhileNode);

    public abstract void visitSwitchNode(SwitchNode switchNode);

    public abstract void visitCaseNode(CaseNode caseNode);

    public abstract void visitTypeNode(TypeNode typeNode);

    public abstract void visitAsmNode(AsmNode asmNode);

    public abstract void visitEvaluationNode(EvaluationNode evaluationNode);

    public abstract void visitLabeledNode(LabeledNode labeledNode);

    public abstract void visitNilNode(NilNode nilNode);

    public abstract void visitPlaceNode(PlaceNode placeNode);
}
