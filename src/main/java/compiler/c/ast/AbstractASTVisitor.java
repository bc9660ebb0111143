/*
 * Supplies a default depth-first walk over the C syntax tree: each visit method passes every child
 * of its node back to the inherited visit method in a fixed order, and methods for nodes without
 * children do nothing. A subclass overrides only the node kinds it cares about. Calling the super
 * method from an override keeps the descent going into that node's children, while leaving it out
 * prunes that subtree. This class adds no fields of its own.
 */
package compiler.c.ast;

public class AbstractASTVisitor extends ASTVisitor {



    public AbstractASTVisitor() {
    }

    /**
     * Initializers are visited in list order, so for three elements the first is visited before
     * the second and the second before the third.
     */
    @Override
    public void visitArrayInitializerNode(ArrayInitializerNode arrayInitializerNode) {
        for (ExpressionNode n : arrayInitializerNode.getInitializers()) {
            visit(n);
        }
    }

    @Override
    public void visitSequenceNode(SequenceNode sequenceNode) {
        for (Node n : sequenceNode.getSequence()) {
            visit(n);
        }
    }

    @Override
    public void visitProgramNode(ProgramNode programNode) {
        visit(programNode.getProgram());
    }

    /**
     * A null return value is skipped instead of being passed to visit.
     */
    @Override
    public void visitReturnNode(ReturnNode returnNode) {
        if (returnNode.getReturnValue() != null)
            visit(returnNode.getReturnValue());
    }

    /**
     * Goto, break and continue have no children visited here, so a goto's target label is never
     * reached through this node.
     */
    @Override
    public void visitGotoNode(GotoNode gotoNode) {

    }

    @Override
    public void visitBreakNode(BreakNode breakNode) {

    }

    @Override
    public void visitContinueNode(ContinueNode continueNode) {

    }

    /**
     * All three parts are visited, even though only one branch is chosen when the expression is
     * evaluated.
     */
    @Override
    public void visitTernaryExpressionNode(TernaryExpressionNode ternaryExpressionNode) {
        visit(ternaryExpressionNode.getCondition());
        visit(ternaryExpressionNode.getIfTrue());
        visit(ternaryExpressionNode.getIfFalse());
    }

    /**
     * The called expression is visited before the arguments, which are handed to visit as one
     * node.
     */
    @Override
    public void visitCallNode(CallNode callNode) {
        visit(callNode.getCalled());
        visit(callNode.getArguments());
    }

    @Override
    public void visitIndexNode(IndexNode indexNode) {
        visit(indexNode.getBase());
        visit(indexNode.getIndex());
    }

    @Override
    public void visitCastNode(CastNode castNode) {
        visit(castNode.getExpression());
    }

    /**
     * Every binary operator below visits its left operand and then its right, so a subclass acting
     * after super sees both operands in source order.
     */
    @Override
    public void visitAddNode(AddExpressionNode addExpressionNode) {
        visit(addExpressionNode.getLeftOperand());
        visit(addExpressionNode.getRightOperand());
    }

    @Override
    public void visitSubNode(SubExpressionNode subExpressionNode) {
        visit(subExpressionNode.getLeftOperand());
        visit(subExpressionNode.getRightOperand());
    }

    @Override
    public void visitDivNode(DivExpressionNode divExpressionNode) {
        visit(divExpressionNode.getLeftOperand());
        visit(divExpressionNode.getRightOperand());
    }

    @Override
    public void visitModNode(ModExpressionNode modExpressionNode) {
        visit(modExpressionNode.getLeftOperand());
        visit(modExpressionNode.getRightOperand());
    }

    @Override
    public void visitMultNode(MultExpressionNode multExpressionNode) {
        visit(multExpressionNode.getLeftOperand());
        visit(multExpressionNode.getRightOperand());
    }

    @Override
    public void visitRelationalNode(RelationalExpressionNode relationalExpressionNode) {
        visit(relationalExpressionNode.getLeftOperand());
        visit(relationalExpressionNode.getRightOperand());
    }

    @Override
    public void visitEqualityNode(EqualityExpressionNode equalityExpressionNode) {
        visit(equalityExpressionNode.getLeftOperand());
        visit(equalityExpressionNode.getRightOperand());
    }

    @Override
    public void visitBitwiseNode(BitwiseExpressionNode bitwiseExpressionNode) {
        visit(bitwiseExpressionNode.getLeftOperand());
        visit(bitwiseExpressionNode.getRightOperand());
    }

    @Override
    public void visitLogicalNode(LogicalExpressionNode logicalExpressionNode) {
        visit(logicalExpressionNode.getLeftOperand());
        visit(logicalExpressionNode.getRightOperand());
    }

    /**
     * The assignment target is visited before the assigned value, the reverse of the order in
     * which they are evaluated.
     */
    @Override
    public void visitAssignementNode(AssignementExpressionNode assignementExpressionNode) {
        visit(assignementExpressionNode.getLeftOperand());
        visit(assignementExpressionNode.getRightOperand());
    }

    @Override
    public void visitCommaNode(CommaExpressionNode commaExpressionNode) {
        visit(commaExpressionNode.getLeftOperand());
        visit(commaExpressionNode.getRightOperand());
    }

    /**
     * Unary forms have a single operand, and it is always visited.
     */
    @Override
    public void visitDereferenceNode(DereferenceExpressionNode dereferenceExpressionNode) {
        visit(dereferenceExpressionNode.getOperand());
    }

    @Override
    public void visitAddressOfNode(AddressOfExpressionNode addressOfExpressionNode) {
        visit(addressOfExpressionNode.getOperand());

    }

    @Override
    public void visitArithmeticUnaryNode(ArithmeticUnaryExpressionNode arithmeticUnaryExpressionNode) {
        visit(arithmeticUnaryExpressionNode.getOperand());
    }

    @Override
    public void visitSizeofNode(SizeofExpressionNode sizeofExpressionNode) {
        visit(sizeofExpressionNode.getOperand());
    }

    @Override
    public void visitIncrDecrNode(IncrDecrExpressionNode incrDecrExpressionNode) {
        visit(incrDecrExpressionNode.getOperand());
    }

    /**
     * Identifiers and literals are leaves and end the descent.
     */
    @Override
    public void visitIdentifierNode(IdentifierNode identifierNode) {

    }

    @Override
    public void visitIntegerNode(IntegerNode integerNode) {

    }

    @Override
    public void visitStringNode(StringNode stringNode) {

    }

    /**
     * The argument node is visited before the body, and a null body is skipped.
     */
    @Override
    public void visitFunctionDeclarationNode(FunctionDeclarationNode functionDeclarationNode) {
        visit(functionDeclarationNode.getArguments());
        if (functionDeclarationNode.getBody() != null)
            visit(functionDeclarationNode.getBody());
    }

    /**
     * Only the initializer is visited, so the declared type never reaches visitTypeNode through
     * this walk.
     */
    @Override
    public void visitVariableDeclarationNode(VariableDeclarationNode variableDeclarationNode) {
        if (variableDeclarationNode.getInitializer() != null)
            visit(variableDeclarationNode.getInitializer());
    }

    @Override
    public void visitBlockNode(BlockNode blockNode) {
        // Declarations are visited before instructions, so a subclass tracking names sees them
        // before their uses in the block.
        visit(blockNode.getDeclarations());
        visit(blockNode.getInstructions());
    }

    @Override
    public void visitIfNode(IfNode ifNode) {
        visit(ifNode.getCondition());
        visit(ifNode.getIfTrue());
        // The else branch is optional and is skipped when null.
        if (ifNode.getIfFalse() != null) {
            visit(ifNode.getIfFalse());
        }
    }

    @Override
    public void visitWhileNode(WhileNode whileNode) {
        visit(whileNode.getCondition());
        visit(whileNode.getInstruction());
    }

    @Override
    public void visitForNode(ForNode forNode) {
        // Clause, condition, step and body are visited in that order without null checks, so the
        // step is seen before the body even though it runs after the body.
        visit(forNode.getClause());
        visit(forNode.getCondition());
        visit(forNode.getStep());
        visit(forNode.getInstruction());
    }

    @Override
    public void visitDoWhileNode(DoWhileNode doWhileNode) {
        // The condition is visited before the body, although the body runs first when the loop
        // executes.
        visit(doWhileNode.getCondition());
        visit(doWhileNode.getInstruction());
    }

    @Override
    public void visitSwitchNode(SwitchNode switchNode) {
        // Case labels are not handled here; they are reached only by descending through the switch
        // body.
        visit(switchNode.getCondition());
        visit(switchNode.getInstruction());
    }

    @Override
    public void visitCaseNode(CaseNode caseNode) {
        // Only the content of a case is visited.
        visit(caseNode.getContent());
    }

    /**
     * Type and asm nodes are leaves in this walk.
     */
    @Override
    public void visitTypeNode(TypeNode typeNode) {

    }

    @Override
    public void visitAsmNode(AsmNode asmNode) {

    }

    @Override
    public void visitEvaluationNode(EvaluationNode evaluationNode) {
        visit(evaluationNode.getExpression());
    }

    @Override
    public void visitLabeledNode(LabeledNode labeledNode) {
        // The label itself is not visited, only the statement it marks.
        visit(labeledNode.getInstruction());
    }

    /**
     * Nil and place nodes have no children to visit.
     */
    @Override
    public void visitNilNode(NilNode nilNode) {

    }

    @Override
    public void visitPlaceNode(PlaceNode placeNode) {

    }

}
