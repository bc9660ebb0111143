package compiler.c;

import compiler.ANTLRUtils;
import compiler.c.antlr4.CParser;
import compiler.c.antlr4.CVisitor;
import compiler.c.ast.AddExpressionNode;
import compiler.c.ast.AddressOfExpressionNode;
import compiler.c.ast.ArithmeticUnaryExpressionNode;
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
import compiler.c.ast.DeclarationNode;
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
import compiler.c.ast.InstructionNode;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.antlr.v4.runtime.tree.AbstractParseTreeVisitor;
import org.antlr.v4.runtime.tree.ParseTree;
import org.antlr.v4.runtime.tree.TerminalNode;

/* Build the AST while doing:
   - syntax checking errors
   - constant propagation
   - declarations decoration
   - pragma handling
*/
public class ASTBuilder extends AbstractParseTreeVisitor<Node> implements CVisitor<Node> {
    private Integer SP_INIT = null;
    private Integer SP_SIZE = 512;
    private Integer N_PROCESSES = 0;
    private List<FunctionDeclarationNode> ints = new ArrayList<>();
    
    @Override
    public Node visitPrimaryExpressionIdentifier(CParser.PrimaryExpressionIdentifierContext ctx) {
        // The node keeps the raw identifier text; no lookup or declaration check happens at this
        // stage.
        return new IdentifierNode(ctx, ctx.getText());
    }
    
    @Override
    public Node visitPrimaryExpressionConstant(CParser.PrimaryExpressionConstantContext ctx) {
        // ctx.value is read in visitConstant, so the numeric value comes from the parser rather
        // than being parsed here.
        return visit(ctx.constant());
    }
    
    @Override
    public Node visitPrimaryExpressionString(CParser.PrimaryExpressionStringContext ctx) {
        // Adjacent string literals are joined into one string, so "ab" "cd" becomes a single
        // StringNode holding the contents of both.
        String contents = ctx.stringLiteral()
                .stream()
                .map(x -> x.content)
                .collect(Collectors.joining());
        
        return new StringNode(ctx, contents);
    }
    
    @Override
    public Node visitPrimaryExpressionParen(CParser.PrimaryExpressionParenContext ctx) {
        // Parentheses leave no node behind; the inner expression's node is returned as is, which
        // also lets a parenthesised constant keep folding in the enclosing expression.
        return visit(ctx.expression());
    }
    
    @Override
    public Node visitConstant(CParser.ConstantContext ctx) {
        return new IntegerNode(ctx, ctx.value);
    }
    
    @Override
    public Node visitPostfixExpressionDefault(CParser.PostfixExpressionDefaultContext ctx) {
        return visit(ctx.primaryExpression());
    }
    
    @Override
    public Node visitPostfixExpressionDecrement(CParser.PostfixExpressionDecrementContext ctx) {
        // The two flags are true/false for ++/-- and true/false for postfix/prefix, as the four
        // increment and decrement visitors show together.
        return new IncrDecrExpressionNode(ctx, (ExpressionNode)visit(ctx.postfixExpression()), false, true);
    }
    
    @Override
    public Node visitPostfixExpressionIndex(CParser.PostfixExpressionIndexContext ctx) {
        return new IndexNode(ctx, (ExpressionNode)visit(ctx.postfixExpression()), (ExpressionNode)visit(ctx.expression()));
    }
    
    @Override
    public Node visitPostfixExpressionIncrement(CParser.PostfixExpressionIncrementContext ctx) {
        return new IncrDecrExpressionNode(ctx, (ExpressionNode)visit(ctx.postfixExpression()), true, true);
    }
    
    @Override
    public Node visitPostfixExpressionCalling(CParser.PostfixExpressionCallingContext ctx) {
        // A call without arguments still gets an empty SequenceNode, so a CallNode never holds a
        // null argument list.
        if (ctx.argumentExpressionList() == null)
            return new CallNode(ctx, (ExpressionNode)visit(ctx.postfixExpression()), new SequenceNode(ctx));
        else
            return new CallNode(ctx, (ExpressionNode)visit(ctx.postfixExpression()), (SequenceNode)visit(ctx.argumentExpressionList()));
    }
    
    @Override
    public Node visitArgumentExpressionList(CParser.ArgumentExpressionListContext ctx) {
        // Arguments are visited left to right and kept in source order.
        return new SequenceNode(ctx, ctx.assignmentExpression()
                .stream()
                .map(x -> (Node)visit(x))
                .collect(Collectors.toList()));
    }
    
    @Override
    public Node visitUnaryExpressionDefault(CParser.UnaryExpressionDefaultContext ctx) {
        return visit(ctx.postfixExpression());
    }
    
    @Override
    public Node visitUnaryExpressionIncrement(CParser.UnaryExpressionIncrementContext ctx) {
        return new IncrDecrExpressionNode(ctx, (ExpressionNode)visit(ctx.unaryExpression()), true, false);
    }
    
    @Override
    public Node visitUnaryExpressionDecrement(CParser.UnaryExpressionDecrementContext ctx) {
        return new IncrDecrExpressionNode(ctx, (ExpressionNode)visit(ctx.unaryExpression()), false, false);
    }
    
    @Override
    public Node visitUnaryExpressionOperator(CParser.UnaryExpressionOperatorContext ctx) {
        // The operand is visited first so its folded form can be tested before choosing the node
        // type.
        ExpressionNode expr = (ExpressionNode)visit(ctx.castExpression());
        
        // Only +, -, ~ and ! fold on constants; & and * always build nodes because they need an
        // addressable or pointer operand.
        switch (ctx.unaryOperator().getText()) {
        case "&":
            return new AddressOfExpressionNode(ctx, expr);
        
        case "*":
            return new DereferenceExpressionNode(ctx, expr);
        
        case "+":
            // Unary plus on a constant yields a fresh IntegerNode with the same value but this
            // expression's context, so +5 becomes the literal 5.
            if (expr instanceof IntegerNode)
                return new IntegerNode(ctx, ((IntegerNode)expr).getValue());
            else
                return new ArithmeticUnaryExpressionNode(
                    ctx, expr, ArithmeticUnaryExpressionNode.UnaryOper.PLUS);
            
        case "-":
            // Folding uses Java integer negation, so -(3) becomes the literal -3 and -(-3) becomes
            // 3.
            if (expr instanceof IntegerNode)
                return new IntegerNode(ctx, - ((IntegerNode)expr).getValue());
            else
                return new ArithmeticUnaryExpressionNode(
                    ctx, expr, ArithmeticUnaryExpressionNode.UnaryOper.MINUS);
            
        case "~":
            // Bitwise complement on a constant follows Java's two's complement, so ~0 folds to -1
            // and ~5 to -6.
            if (expr instanceof IntegerNode)
                return new IntegerNode(ctx, ~ ((IntegerNode)expr).getValue());
            else
                return new ArithmeticUnaryExpressionNode(
                    ctx, expr, ArithmeticUnaryExpressionNode.UnaryOper.NEG);
            
        case "!":
            // Logical not folds to 1 only when the constant is 0, so !0 is 1 while !7 and !-1 are
            // both 0.
            if (expr instanceof IntegerNode)
                return new IntegerNode(ctx, (((IntegerNode)expr).getValue() == 0) ? 1 : 0);
            else
                return new ArithmeticUnaryExpressionNode(
                    ctx, expr, ArithmeticUnaryExpressionNode.UnaryOper.NOT);
            
        default:
            // Reached only if the grammar offers a unary operator that none of the cases above
            // lists.
            throw new CompilationError("internal error ab1 - report to maintainer", null);
        }
    }
    
    @Override
    public Node visitUnaryExpressionSizeofExpr(CParser.UnaryExpressionSizeofExprContext ctx) {
        // sizeof on an expression stays a node, since the expression's type is not known while the
        // tree is being built.
        return new SizeofExpressionNode(ctx, (ExpressionNode)visit(ctx.unaryExpression()));
    }
    
    @Override
    public Node visitUnaryExpressionSizeofType(CParser.UnaryExpressionSizeofTypeContext ctx) {
        // sizeof on a type name folds right away into an IntegerNode holding the size reported by
        // the resolved Type.
        return new IntegerNode(ctx, ((TypeNode)visit(ctx.typeName())).getType().getSize());
    }
    
    @Override
    public Node visitCastExpression(CParser.CastExpressionContext ctx) {
        // Without a nested cast expression the rule is a plain unary expression, so no CastNode is
        // created.
        if (ctx.castExpression() == null)
            return visit(ctx.unaryExpression());
        
        // The cast keeps its operand even when that operand is a constant; folding stops at casts.
        return new CastNode(ctx, (ExpressionNode)visit(ctx.castExpression()), ((TypeNode)visit(ctx.typeName())).getType());
    }
    
    @Override
    public Node visitMultiplicativeExpression(CParser.MultiplicativeExpressionContext ctx) {
        // The rule is left recursive, so a chain like a*b/c arrives as ((a*b)/c) and the left side
        // is built first; a lone operand passes through unchanged.
        if (ctx.multiplicativeExpression() == null)
            return visit(ctx.castExpression());
        ExpressionNode left = (ExpressionNode)visit(ctx.multiplicativeExpression());
        ExpressionNode right = (ExpressionNode)visit(ctx.castExpression());
        
        switch (ctx.op.getText()) {
        case "*":
            // Folding happens only when both sides are already literals, so 2*3*x folds 2*3 into 6
            // and then builds a MultExpressionNode of 6 and x, while x*2*3 stays two nodes.
            if (left instanceof IntegerNode && right instanceof IntegerNode)
                return new IntegerNode(ctx, ((IntegerNode)left).getValue() * ((IntegerNode)right).getValue());
            else
                return new MultExpressionNode(ctx, left, right);
                
        case "/":
            if (left instanceof IntegerNode && right instanceof IntegerNode)
                return new IntegerNode(ctx, ((IntegerNode)left).getValue() / ((IntegerNode)right).getValue());
            else
                return new DivExpressionNode(ctx, left, right);
                
        case "%":
            if (left instanceof IntegerNode && right instanceof IntegerNode)
                return new IntegerNode(ctx, ((IntegerNode)left).getValue() % ((IntegerNode)right).getValue());
            else
                return new ModExpressionNode(ctx, left, right);
            
        default:
            throw new CompilationError("internal error ab2 - report to maintainer", null);
        }
    }
    
    @Override
    public Node visitAdditiveExpression(CParser.AdditiveExpressionContext ctx) {
        // Same left-recursive shape as the multiplicative rule, one precedence level up.
        if (ctx.additiveExpression() == null)
            return visit(ctx.multiplicativeExpression());
        ExpressionNode left = (ExpressionNode)visit(ctx.additiveExpression());
        ExpressionNode right = (ExpressionNode)visit(ctx.multiplicativeExpression());
        
        switch (ctx.op.getText()) {
        case "+":
            if (left instanceof IntegerNode && right instanceof IntegerNode)
                return new IntegerNode(ctx, ((IntegerNode)left).getValue() + ((IntegerNode)right).getValue());
            else
                return new AddExpressionNode(ctx, left, right);
                
        case "-":
            if (left instanceof IntegerNode && right instanceof IntegerNode)
                return new IntegerNode(ctx, ((IntegerNode)left).getValue() - ((IntegerNode)right).getValue());
            else
                return new SubExpressionNode(ctx, left, right);
            
        default:
            throw new CompilationError("internal error ab7 - report to maintainer", null);
        }
    }

    @Override
    public Node visitShiftExpression(CParser.ShiftExpressionContext ctx) {
        if (ctx.shiftExpression() == null)
            return visit(ctx.additiveExpression());
        ExpressionNode left = (ExpressionNode)visit(ctx.shiftExpression());
        ExpressionNode right = (ExpressionNode)visit(ctx.additiveExpression());
        
        // With two constant operands the shift is computed with Java's >> and <<; for example 1<<4
        // folds to 16 and -8>>1 to -4 because >> keeps the sign.
        if (left instanceof IntegerNode && right instanceof IntegerNode)
            switch (ctx.op.getText()) {
            case ">>":
                return new IntegerNode(ctx, ((IntegerNode)left).getValue() >> ((IntegerNode)right).getValue());
                    
            case "<<":
                return new IntegerNode(ctx, ((IntegerNode)left).getValue() << ((IntegerNode)right).getValue());
            }
            
        // Reached when either side is not constant, or when folding found no matching operator,
        // and builds a shift node instead.
        switch (ctx.op.getText()) {
        case "<<":
            return new BitwiseExpressionNode(ctx, left , right, BitwiseExpressionNode.BitwiseOperation.SHIFT_LEFT);
                    
        case ">>":
            return new BitwiseExpressionNode(ctx, left , right, BitwiseExpressionNode.BitwiseOperation.SHIFT_RIGHT);
        
        default:
            throw new CompilationError("internal error ab3 - report to maintainer", null);
        }
    }
    
    @Override
    public Node visitRelationalExpression(CParser.RelationalExpressionContext ctx) {
        if (ctx.relationalExpression() == null)
            return visit(ctx.shiftExpression());
        ExpressionNode left = (ExpressionNode)visit(ctx.relationalExpression());
        ExpressionNode right = (ExpressionNode)visit(ctx.shiftExpression());
        
        // Constant comparisons fold to 1 for true and 0 for false, so 3<5 becomes 1 and 5<=4
        // becomes 0.
        if (left instanceof IntegerNode && right instanceof IntegerNode) {
            switch (ctx.op.getText()) {
            case "<":
                return new IntegerNode(ctx, ((IntegerNode)left).getValue() < ((IntegerNode)right).getValue() ? 1 : 0);
                    
            case ">":
                return new IntegerNode(ctx, ((IntegerNode)left).getValue() > ((IntegerNode)right).getValue() ? 1 : 0);
                    
            case "<=":
                return new IntegerNode(ctx, ((IntegerNode)left).getValue() <= ((IntegerNode)right).getValue() ? 1 : 0);
                    
            case ">=":
                return new IntegerNode(ctx, ((IntegerNode)left).getValue() >= ((IntegerNode)right).getValue() ? 1 : 0);
            }
        }
        // Any comparison that was not folded becomes a RelationalExpressionNode tagged with the
        // operator's kind.
        switch (ctx.op.getText()) {
        case "<":
            return new RelationalExpressionNode(ctx, left , right, RelationalExpressionNode.RelationalType.LESSER_THAN);
                    
        case ">":
            return new RelationalExpressionNode(ctx, left , right, RelationalExpressionNode.RelationalType.GREATER_THAN);
                    
        case "<=":
            return new RelationalExpressionNode(ctx, left , right, RelationalExpressionNode.RelationalType.LESSER_EQUAL);
                    
        case ">=":
            return new RelationalExpressionNode(ctx, left , right, RelationalExpressionNode.RelationalType.GREATER_EQUAL);
            
        default:
            throw new CompilationError("internal error ab4 - report to maintainer", null);
        }
    }
    
    @Override
    public Node visitEqualityExpression(CParser.EqualityExpressionContext ctx) {
        if (ctx.equalityExpression() == null)
            return visit(ctx.relationalExpression());
        ExpressionNode left = (ExpressionNode)visit(ctx.equalityExpression());
        ExpressionNode right = (ExpressionNode)visit(ctx.relationalExpression());
        
        // Equal and not-equal fold to 1 or 0; Objects.equals compares the two values, so 4==4
        // gives 1 and 4!=4 gives 0.
        if (left instanceof IntegerNode && right instanceof IntegerNode)
            if (ctx.op.getText().equals("=="))
                return new IntegerNode(ctx, Objects.equals(((IntegerNode)left).getValue(), ((IntegerNode)right).getValue()) ? 1 : 0);
            else
                return new IntegerNode(ctx, !Objects.equals(((IntegerNode)left).getValue(), ((IntegerNode)right).getValue()) ? 1 : 0);
        else
            return new EqualityExpressionNode(ctx, left, right, ctx.op.getText().equals("=="));
    }
    
    @Override
    public Node visitAndExpression(CParser.AndExpressionContext ctx) {
        if (ctx.andExpression() == null)
            return visit(ctx.equalityExpression());
        ExpressionNode left = (ExpressionNode)visit(ctx.andExpression());
        ExpressionNode right = (ExpressionNode)visit(ctx.equalityExpression());
        
        // Constant bitwise AND is folded with Java's &, so 12&10 becomes 8.
        if (left instanceof IntegerNode && right instanceof IntegerNode)
            return new IntegerNode(ctx, ((IntegerNode)left).getValue() & ((IntegerNode)right).getValue());
        else
            return new BitwiseExpressionNode(ctx, left , right, BitwiseExpressionNode.BitwiseOperation.AND);
    }
    
    @Override
    public Node visitExclusiveOrExpression(CParser.ExclusiveOrExpressionContext ctx) {
        if (ctx.exclusiveOrExpression() == null)
            return visit(ctx.andExpression());
        ExpressionNode left = (ExpressionNode)visit(ctx.exclusiveOrExpression());
        ExpressionNode right = (ExpressionNode)visit(ctx.andExpression());
        
        // Constant XOR is folded with Java's ^, so 12^10 becomes 6.
        if (left instanceof IntegerNode && right instanceof IntegerNode)
            return new IntegerNode(ctx, ((IntegerNode)left).getValue() ^ ((IntegerNode)right).getValue());
        else
            return new BitwiseExpressionNode(ctx, left , right, BitwiseExpressionNode.BitwiseOperation.XOR);
    }
    
    @Override
    public Node visitInclusiveOrExpression(CParser.InclusiveOrExpressionContext ctx) {
        if (ctx.inclusiveOrExpression() == null)
            return visit(ctx.exclusiveOrExpression());
        ExpressionNode left = (ExpressionNode)visit(ctx.inclusiveOrExpression());
        ExpressionNode right = (ExpressionNode)visit(ctx.exclusiveOrExpression());
        
        // Constant inclusive OR is folded with Java's |, so 12|10 becomes 14.
        if (left instanceof IntegerNode && right instanceof IntegerNode)
            return new IntegerNode(ctx, ((IntegerNode)left).getValue() | ((IntegerNode)right).getValue());
        else
            return new BitwiseExpressionNode(ctx, right, left, BitwiseExpressionNode.BitwiseOperation.OR);
    }
    
    @Override
    public Node visitLogicalAndExpression(CParser.LogicalAndExpressionContext ctx) {
        if (ctx.logicalAndExpression() == null)
            return visit(ctx.inclusiveOrExpression());
        ExpressionNode left = (ExpressionNode)visit(ctx.logicalAndExpression());
        ExpressionNode right = (ExpressionNode)visit(ctx.inclusiveOrExpression());
        
        if (left instanceof IntegerNode && right instanceof IntegerNode) {
            // Logical AND folds only when both sides are constant; any nonzero value counts as
            // true, so 2&&-1 becomes 1 and 2&&0 becomes 0.
            if (((IntegerNode)left).getValue() != 0 && ((IntegerNode)right).getValue() != 0)
                return new IntegerNode(ctx, 1);
            else
                return new IntegerNode(ctx, 0);
        } else
            return new LogicalExpressionNode(ctx, left, right, LogicalExpressionNode.LogicOper.AND);
    }
    
    @Override
    public Node visitLogicalOrExpression(CParser.LogicalOrExpressionContext ctx) {
        if (ctx.logicalOrExpression() == null)
            return visit(ctx.logicalAndExpression());
        ExpressionNode left = (ExpressionNode)visit(ctx.logicalOrExpression());
        ExpressionNode right = (ExpressionNode)visit(ctx.logicalAndExpression());
        
        if (left instanceof IntegerNode && right instanceof IntegerNode) {
            // Logical OR folds to 0 only when both constants are 0, so 0||3 becomes 1 and 0||0
            // becomes 0.
            if (((IntegerNode)left).getValue() == 0 && ((IntegerNode)right).getValue() == 0)
                return new IntegerNode(ctx, 0);
            else
                return new IntegerNode(ctx, 1);
        } else
            return new LogicalExpressionNode(ctx, left, right, LogicalExpressionNode.LogicOper.OR);
    }
    
    @Override
    public Node visitConditionalExpression(CParser.ConditionalExpressionContext ctx) {
        // Without the ? part the rule is just a logical OR expression.
        if (ctx.expression() == null)
            return visit(ctx.logicalOrExpression());
        ExpressionNode condition = (ExpressionNode)visit(ctx.logicalOrExpression());
        
        // With a constant condition only the chosen branch is visited and returned, so 1 ? a : b
        // yields the node for a and no node for b is ever built.
        if (condition instanceof IntegerNode)
            return (((IntegerNode)condition).getValue() != 0) ? 
                (ExpressionNode)visit(ctx.expression()) : (ExpressionNode)visit(ctx.conditionalExpression());
        else
            return new TernaryExpressionNode(ctx, 
                condition, 
                (ExpressionNode)visit(ctx.expression()), 
                (ExpressionNode)visit(ctx.conditionalExpression()));
    }
    
    @Override
    public Node visitAssignmentExpression(CParser.AssignmentExpressionContext ctx) {
        // Without a target the rule falls through to a conditional expression; otherwise the
        // target is visited before the value in every case below.
        if (ctx.unaryExpression() == null)
            return visit(ctx.conditionalExpression());
        
        // Compound assignments are never folded; each operator maps to its own AssignementType tag
        // and keeps both operands as nodes.
        switch (ctx.assignmentOperator().getText()) {
        case "=":
            return new AssignementExpressionNode(
                ctx, 
                (ExpressionNode)visit(ctx.unaryExpression()), 
                (ExpressionNode)visit(ctx.assignmentExpression()),
                AssignementExpressionNode.AssignementType.EQUAL);
            
        case "*=":
            return new AssignementExpressionNode(
                ctx, 
                (ExpressionNode)visit(ctx.unaryExpression()), 
                (ExpressionNode)visit(ctx.assignmentExpression()),
                AssignementExpressionNode.AssignementType.MULT);
        
        case "/=":
            return new AssignementExpressionNode(
                ctx, 
                (ExpressionNode)visit(ctx.unaryExpression()), 
                (ExpressionNode)visit(ctx.assignmentExpression()),
                AssignementExpressionNode.AssignementType.DIV);
            
        case "%=":
            return new AssignementExpressionNode(
                ctx, 
                (ExpressionNode)visit(ctx.unaryExpression()), 
                (ExpressionNode)visit(ctx.assignmentExpression()),
                AssignementExpressionNode.AssignementType.MOD);
        
        case "+=":
            return new AssignementExpressionNode(
                ctx, 
                (ExpressionNode)visit(ctx.unaryExpression()), 
                (ExpressionNode)visit(ctx.assignmentExpression()),
                AssignementExpressionNode.AssignementType.ADD);
        
        case "-=":
            return new AssignementExpressionNode(
                ctx, 
                (ExpressionNode)visit(ctx.unaryExpression()), 
                (ExpressionNode)visit(ctx.assignmentExpression()),
                AssignementExpressionNode.AssignementType.SUB);
            
        case "<<=":
            return new AssignementExpressionNode(
                ctx, 
                (ExpressionNode)visit(ctx.unaryExpression()), 
                (ExpressionNode)visit(ctx.assignmentExpression()),
                AssignementExpressionNode.AssignementType.SHIFT_LEFT);
            
        case ">>=":
            return new AssignementExpressionNode(
                ctx, 
                (ExpressionNode)visit(ctx.unaryExpression()), 
                (ExpressionNode)visit(ctx.assignmentExpression()),
                AssignementExpressionNode.AssignementType.SHIFT_RIGHT);
            
        case "&=":
            return new AssignementExpressionNode(
                ctx, 
                (ExpressionNode)visit(ctx.unaryExpression()), 
                (ExpressionNode)visit(ctx.assignmentExpression()),
                AssignementExpressionNode.AssignementType.AND);
            
        case "|=":
            return new AssignementExpressionNode(
                ctx, 
                (ExpressionNode)visit(ctx.unaryExpression()), 
                (ExpressionNode)visit(ctx.assignmentExpression()),
                AssignementExpressionNode.AssignementType.OR);
            
        case "^=":
            return new AssignementExpressionNode(
                ctx, 
                (ExpressionNode)visit(ctx.unaryExpression()), 
                (ExpressionNode)visit(ctx.assignmentExpression()),
                AssignementExpressionNode.AssignementType.XOR);
            
        default:
            // Reached only for an assignment operator missing from the cases above.
            throw new CompilationError("internal error ab5 - report to maintainer", null);
        }
    }
    
    @Override
    public Node visitExpression(CParser.ExpressionContext ctx) {
        // Comma expressions nest to the left, so a, b, c becomes a comma node of (a, b) and c.
        if (ctx.expression() == null)
            return visit(ctx.assignmentExpression());
        else
            return new CommaExpressionNode(
                ctx, 
                (ExpressionNode)visit(ctx.expression()), 
                (ExpressionNode)visit(ctx.assignmentExpression()));
    }
    
    @Override
    public Node visitConstantExpression(CParser.ConstantExpressionContext ctx) {
        // Constancy is not enforced here; callers that need a constant check whether the result is
        // an IntegerNode.
        return visit(ctx.conditionalExpression());
    }
    
    @Override
    public Node visitDeclaration(CParser.DeclarationContext ctx) {
        // The specifier type is resolved first because every declarator in the list still has an
        // empty slot that must receive it.
        Type declType = ((TypeNode)visit(ctx.declarationSpecifiers())).getType();
        
        if (ctx.initDeclaratorList() == null)
            return new SequenceNode(ctx);
            
        SequenceNode decls = (SequenceNode)visit(ctx.initDeclaratorList());
        
        // Each declarator built its own type with a null innermost slot; propagateType hands it
        // the shared specifier type, so int a, *b gives a an int and b a pointer to int.
        for (Node node: decls.getSequence())
            ((DeclarationNode)node).propagateType(declType);
            
        // Take care of lock pragma.
        if (ctx.pragmaLock() != null) {
            DeclarationNode node = (DeclarationNode)decls.get(0);
            node.getType().toggleLock();
        }
        
        // The same declarations are rewrapped with the whole declaration's context.
        return new SequenceNode(ctx, decls.getSequence());
    }
    
    @Override
    public Node visitDeclarationSpecifiers(CParser.DeclarationSpecifiersContext ctx) {
        // The type is rebuilt from the specifier source text instead of by visiting children,
        // which is why the specifier and qualifier visitors further down return null.
        return new TypeNode(ctx, Type.buildType(
            ANTLRUtils.getSourceFromTokenRange(ctx.getStart(), ctx.getStop())));
    }
    
    @Override
    public Node visitInitDeclaratorList(CParser.InitDeclaratorListContext ctx) {
        SequenceNode decls = new SequenceNode(ctx);
        
        // Declarators are visited in source order and each result must be a DeclarationNode.
        for (CParser.InitDeclaratorContext declCtx: ctx.initDeclarator()) {
            DeclarationNode decl = (DeclarationNode)visit(declCtx);
            
            decls.add(decl);
        }
        
        return decls;
    }
    
    @Override
    public Node visitInitDeclarator(CParser.InitDeclaratorContext ctx) {
        // The declarator is visited before the initializer, so declarator errors are reported
        // first.
        DeclarationNode decl = (DeclarationNode)visit(ctx.declarator());
        Node init = (ctx.initializer() != null) ? visit(ctx.initializer()) : null;
        
        // If we have a function we return it immediately.
        if (decl instanceof FunctionDeclarationNode) {
            // A function declarator combined with an initializer, such as int f(void) = 3, is
            // rejected here.
            if (init != null)
                throw new CompilationError("Function initialized as variable", ctx);
            return decl;
        } else
            return new VariableDeclarationNode(ctx, decl, init);
    }
    
    @Override
    public Node visitDeclarator(CParser.DeclaratorContext ctx) {
        DeclarationNode decl = (DeclarationNode)visit(ctx.directDeclarator());
        
        // Walks the type built so far, from the outside in, rejecting arrays of functions and
        // functions returning arrays or functions; the walk ends at the first slot that is not an
        // array, function or pointer, which is normally the still empty base slot.
        for (Type t = decl.getType(); ;) {
            if (t instanceof ArrayType) {
                ArrayType arrT = (ArrayType)t;
                // For example a[3](int) arrives here as an array whose element is a function type
                // and is rejected.
                if (arrT.getElement() instanceof FunctionType)
                    throw new CompilationError         
                        ("Variable '" + decl.getIdentifier() +  "' declared as array of functions", ctx);
                else
                    t = arrT.getElement();
            } else if (t instanceof FunctionType) {
                FunctionType funcT = (FunctionType)t;
                if (funcT.getReturnType() instanceof ArrayType)
                    throw new CompilationError         
                        ("Variable '" + decl.getIdentifier() +       
                            "' declared as function returning array", ctx);
                else if (funcT.getReturnType() instanceof FunctionType)
                    throw new CompilationError         
                        ("Variable '" + decl.getIdentifier() +       
                            "' declared as function returning function", ctx);
                else
                    t = funcT.getReturnType();
            } else if (t instanceof PointerType)
                t = ((PointerType)t).getReferenced();
            else
                break;
        }
        
        // The leading pointer is applied after the check, so in int *a[3] the array built by the
        // direct declarator gets pointers as its elements.
        if (ctx.pointer() != null) {
            Type pointer = ((TypeNode)visit(ctx.pointer())).getType();
            
            decl.propagateType(pointer);
        }
        
        return decl;
    }
    
    @Override
    public Node visitDirectDeclaratorIdentifier(CParser.DirectDeclaratorIdentifierContext ctx) {
        // A plain name starts with a null type; the surrounding declarators fill it in.
        return new DeclarationNode(ctx, ctx.getText(), null);
    }
    
    @Override
    public Node visitDirectDeclaratorParen(CParser.DirectDeclaratorParenContext ctx) {
        // Parentheses only regroup; the inner declarator's node is returned unchanged, which is
        // what lets (*f)(int) bind the pointer before the function.
        return visit(ctx.declarator());
    }
    
    @Override
    public Node visitDirectDeclaratorFunction(CParser.DirectDeclaratorFunctionContext ctx) {
        DeclarationNode decl = (DeclarationNode)visit(ctx.directDeclarator());
        SequenceNode argumentDecls;
        
        // An empty parameter list gets a SequenceNode without a context.
        if (ctx.parameterList() == null)
            argumentDecls = new SequenceNode(null);
        else
            argumentDecls = (SequenceNode)visit(ctx.parameterList());
        
        // A null type means the name was directly followed by the parameter list, as in f(int),
        // which makes this a function declaration node.
        if (decl.getType() == null)
            return new FunctionDeclarationNode(
                ctx, decl.getIdentifier(), null, argumentDecls, null);
        else {
            // Otherwise the name already carries a type, as in (*f)(int), and a function type with
            // the parameter types goes into its empty slot, making f a pointer to function.
            List<Type> argTypes = argumentDecls.getSequence()
                .stream()
                .map(x -> ((DeclarationNode)x).getType())
                .collect(Collectors.toList());
                
            decl.propagateType(new FunctionType(null, argTypes));
            
            return new DeclarationNode(ctx, decl);
        }
    }
    
    @Override
    public Node visitDirectDeclaratorArray(CParser.DirectDeclaratorArrayContext ctx) {
        DeclarationNode decl = (DeclarationNode)visit(ctx.directDeclarator());
        // The size must already be folded into a literal: a[2*4] becomes size 8, while a[n] with n
        // a variable is rejected.
        ExpressionNode expr = (ExpressionNode)visit(ctx.constantExpression());
        
        if (!(expr instanceof IntegerNode))
            throw new CompilationError
                (String.format("variable '%s' declared as variable length array", decl.getIdentifier()), 
                    ctx);
        
        // The element slot stays null until the declaration's base type or an enclosing pointer is
        // propagated into it.
        ArrayType arrayT = new ArrayType(((IntegerNode)expr).getValue(), null);
        decl.propagateType(arrayT);
        
        return new DeclarationNode(ctx, decl);
    }
    
    @Override
    public Node visitPointer(CParser.PointerContext ctx) {
        // The current star becomes a pointer with an empty referenced slot; qualifiers written
        // after it are applied through its text.
        PointerType pointer = new PointerType(null);
        
        if (ctx.typeQualifierList() != null)
            pointer.applySpecs(ctx.typeQualifierList().getText());
            
        // For ** the rest of the chain is built first and this pointer is propagated into it, and
        // the resulting chain is returned rather than the single pointer.
        if (ctx.pointer() != null) {
            PointerType nextP = (PointerType)((TypeNode)visit(ctx.pointer())).getType();
            nextP.propagateType(pointer);
            
            return new TypeNode(ctx, nextP);   
        } else
            return new TypeNode(ctx, pointer);
    }

    @Override
    public Node visitParameterList(CParser.ParameterListContext ctx) {
        SequenceNode argDecls = new SequenceNode(ctx);
        
        // Each parameter yields a VariableDeclarationNode, in source order.
        for (CParser.ParameterDeclarationContext decl: ctx.parameterDeclaration())
            argDecls.add(visit(decl));
        
        return argDecls;
    }
    
    @Override
    public Node visitParameterDeclaration(CParser.ParameterDeclarationContext ctx) {
        Type declT = ((TypeNode)visit(ctx.declarationSpecifiers())).getType();
        DeclarationNode decl;
        
        // An abstract declarator gives an unnamed parameter whose shape, such as int *, comes from
        // that declarator.
        if (ctx.abstractDeclarator() != null)
            decl = new DeclarationNode(
                ctx, null, ((TypeNode)visit(ctx.abstractDeclarator())).getType());
        else if (ctx.declarator() == null)
            return new VariableDeclarationNode(
                ctx, new DeclarationNode(ctx, null, declT), null);
        else
            decl = (DeclarationNode)visit(ctx.declarator());
        
        // The specifier type fills the empty slot of the named or abstract declarator's type.
        decl.propagateType(declT);
        
        // Parameters carry no initializer.
        return new VariableDeclarationNode(ctx, decl, null);
    }
    
    @Override
    public Node visitTypeName(CParser.TypeNameContext ctx) {
        if (ctx.abstractDeclarator() != null) {
            // With an abstract declarator, as in (int *), its shape is built first and the
            // specifier type then fills its empty slot.
            TypeNode type = ((TypeNode)visit(ctx.abstractDeclarator()));
            type.getType().propagateType(((TypeNode)visit(ctx.specifierQualifierList())).getType());
            
            return type;
        } else
            return visit(ctx.specifierQualifierList());
    }
    
    @Override
    public Node visitAbstractDeclarator(CParser.AbstractDeclaratorContext ctx) {
        // A pointer alone, a direct declarator alone, or both, in which case the pointer goes into
        // the direct declarator's empty slot, as in (*)[4].
        if (ctx.directAbstractDeclarator() == null)
            return visit(ctx.pointer());
        else if (ctx.pointer() == null)
            return visit(ctx.directAbstractDeclarator());
        else {
            Type pType = ((TypeNode)visit(ctx.pointer())).getType();
            Type declType = ((TypeNode)visit(ctx.directAbstractDeclarator())).getType();
            
            declType.propagateType(pType);
            
            return new TypeNode(ctx, declType);
        }
    }
    
    @Override
    public Node visitDirectAbstractDeclaratorArray(CParser.DirectAbstractDeclaratorArrayContext ctx) {
        TypeNode decl = (TypeNode)visit(ctx.directAbstractDeclarator());
        
        // An array suffix after a function shape, as in ()[3], is rejected.
        if (decl.getType() instanceof FunctionType)
            throw new CompilationError("declaration of function returning array", ctx);
            
        ExpressionNode expr = (ExpressionNode)visit(ctx.constantExpression());
        
        // Here the size is also required to have folded to a literal.
        if (!(expr instanceof IntegerNode))
            throw new CompilationError("variable '%s' declared as variable length array", ctx);
        
        ArrayType arrayT = new ArrayType(((IntegerNode)expr).getValue(), null);
        // The new array is propagated into the inner shape's empty slot, and that inner node is
        // returned.
        decl.getType().propagateType(arrayT);
        
        return decl;
    }
    
    @Override
    public Node visitDirectAbstractDeclaratorArrayEnd(CParser.DirectAbstractDeclaratorArrayEndContext ctx) {
        // The innermost [N] of an abstract declarator starts a new array type with a null element.
        ExpressionNode expr = (ExpressionNode)visit(ctx.constantExpression());
        
        if (!(expr instanceof IntegerNode))
            throw new CompilationError("variable '%s' declared as variable length array", ctx);
        
        ArrayType arrayT = new ArrayType(((IntegerNode)expr).getValue(), null);

        return new TypeNode(ctx, arrayT);
    }
    
    @Override
    public Node visitDirectAbstractDeclaratorFunctionEnd(CParser.DirectAbstractDeclaratorFunctionEndContext ctx) {
        FunctionType functionT;
        
        // An empty parameter list gives a function type with no parameter types.
        if (ctx.parameterList() == null) {
            functionT = new FunctionType(null, new ArrayList<Type>());
        } else {
            SequenceNode argumentDecls = (SequenceNode)visit(ctx.parameterList());
            // Parameter types are taken from the parameter declarations in source order.
            List<Type> argumentTypes = argumentDecls.getSequence()
                .stream()
                .map(x -> ((DeclarationNode)x).getType())
                .collect(Collectors.toList());
            
            functionT = new FunctionType(null, argumentTypes);
        }
        
        return new TypeNode(ctx, functionT);
    }
    
    /**
     * Parentheses only group; the enclosed abstract declarator's node is returned as is.
     */
    @Override
    public Node visitDirectAbstractDeclaratorParen(CParser.DirectAbstractDeclaratorParenContext ctx) {
        return visit(ctx.abstractDeclarator());
    }
    
    @Override
    public Node visitDirectAbstractDeclaratorFunction(CParser.DirectAbstractDeclaratorFunctionContext ctx) {
        TypeNode decl = (TypeNode)visit(ctx.directAbstractDeclarator());
        
        // A parameter list after an array or after a function shape is rejected.
        if (decl.getType() instanceof ArrayType)
            throw new CompilationError("declaration of array of functions", ctx);
        else if (decl.getType() instanceof FunctionType)
            throw new CompilationError("declaration of function returning function", ctx);
            
        FunctionType functionT;
        
        if (ctx.parameterList() == null) {
            functionT = new FunctionType(null, new ArrayList<Type>());
        } else {
            SequenceNode argumentDecls = (SequenceNode)visit(ctx.parameterList());
            List<Type> argumentTypes = argumentDecls.getSequence()
                .stream()
                .map(x -> ((DeclarationNode)x).getType())
                .collect(Collectors.toList());
            
            functionT = new FunctionType(null, argumentTypes);
        }
            
        // The function type is propagated into the inner shape's empty slot, such as the pointer
        // in (*)(int).
        decl.getType().propagateType(functionT);
        
        return decl;
    }
    
    @Override
    public Node visitInitializerExpr(CParser.InitializerExprContext ctx) {
        // A single expression initializer is returned as its expression node, folded where
        // possible.
        return visit(ctx.assignmentExpression());
    }
    
    @Override
    public Node visitInitializerListed(CParser.InitializerListedContext ctx) {
        // A braced initializer returns its list; nested braces give nested SequenceNodes.
        return visit(ctx.initializerList());
    }
    
    @Override
    public Node visitInitializerList(CParser.InitializerListContext ctx) {
        SequenceNode initList = new SequenceNode(ctx);
        
        // Initializers stay in source order.
        for (CParser.InitializerContext init: ctx.initializer())
            initList.add(visit(init));
        
        return initList;
    }
    
    @Override
    public Node visitStatement(CParser.StatementContext ctx) {
        // Exactly one alternative is expected to be present; the checks only pick which child to
        // visit.
        if (ctx.labeledStatement() != null)
            return visit(ctx.labeledStatement());
        else if (ctx.compoundStatement() != null)
            return visit(ctx.compoundStatement());
        else if (ctx.expressionStatement() != null)
            return visit(ctx.expressionStatement());
        else if (ctx.selectionStatement() != null)
            return visit(ctx.selectionStatement());
        else if (ctx.iterationStatement() != null)
            return visit(ctx.iterationStatement());
        else if (ctx.jumpStatement() != null)
            return visit(ctx.jumpStatement());
        else if (ctx.asmStatement() != null)
            return visit(ctx.asmStatement());
        else
            throw new CompilationError("internal error ab6 - report to maintainer", null);
    }
    
    @Override
    public Node visitAsmStatement(CParser.AsmStatementContext ctx) {
        // The asm node is built from the context alone, without visiting children.
        return new AsmNode(ctx);
    }
    
    @Override
    public Node visitLabeledStatementLabel(CParser.LabeledStatementLabelContext ctx) {
        // The labelled statement must build an InstructionNode, or the cast fails.
        return new LabeledNode(
            ctx, ctx.Identifier().getText(), (InstructionNode)visit(ctx.statement()));
    }
    
    @Override
    public Node visitLabeledStatementCase(CParser.LabeledStatementCaseContext ctx) {
        // The case value must have folded to a literal, so case 2+1 is accepted as 3 while case x
        // is rejected.
        Node expr = visit(ctx.constantExpression());
        
        if (!(expr instanceof IntegerNode))
            throw new CompilationError("non constant value in switch case", ctx);
        
        return new CaseNode(ctx, (IntegerNode)expr, (InstructionNode)visit(ctx.statement()));
    }
    
    @Override
    public Node visitLabeledStatementDefault(CParser.LabeledStatementDefaultContext ctx) {
        // The default label is represented by a CaseNode whose value is Integer.MAX_VALUE.
        return new CaseNode(
            ctx, new IntegerNode(ctx, Integer.MAX_VALUE), (InstructionNode)visit(ctx.statement()));
    }
    
    @Override
    public Node visitCompoundStatement(CParser.CompoundStatementContext ctx) {
        // Declarations and statements are two separate sequences; the grammar keeps declarations
        // ahead of statements.
        SequenceNode decls = null, instrs = null;
        
        if (ctx.declarationList() != null)
            decls = (SequenceNode)visit(ctx.declarationList());
        
        if (ctx.statementList() != null)
            instrs = (SequenceNode)visit(ctx.statementList());
            
        // Missing parts are replaced with empty sequences, so a BlockNode never holds a null list;
        // {} gives two empty sequences.
        return new BlockNode(ctx, 
            (decls != null) ? decls : new SequenceNode(null), 
            (instrs != null) ? instrs : new SequenceNode(null));
    }
    
    @Override
    public Node visitStatementList(CParser.StatementListContext ctx) {
        // Statements keep their source order.
        return new SequenceNode(ctx, ctx.statement()
            .stream()
            .map(x -> (Node)visit(x))
            .collect(Collectors.toList()));
    }
    
    @Override
    public Node visitExpressionStatement(CParser.ExpressionStatementContext ctx) {
        // A lone semicolon becomes a NilNode instead of an evaluation.
        if (ctx.expression() == null)
            return new NilNode(ctx);
        else
            return new EvaluationNode(ctx, (ExpressionNode)visit(ctx.expression()));
    }
    
    @Override
    public Node visitSelectionStatementIf(CParser.SelectionStatementIfContext ctx) {
      // Two statement children mean an else branch is present; otherwise the else part is null.
      if (ctx.statement().size() == 2)
            return new IfNode(ctx, 
                (ExpressionNode)visit(ctx.expression()), 
                (InstructionNode)visit(ctx.statement(0)),
                (InstructionNode)visit(ctx.statement(1)));
        else
            return new IfNode(ctx, 
                (ExpressionNode)visit(ctx.expression()), 
                (InstructionNode)visit(ctx.statement(0)), 
                null);
    }
    
    @Override
    public Node visitSelectionStatementSwitch(CParser.SelectionStatementSwitchContext ctx) {
        // The body is built as one instruction; its case labels arrive as CaseNodes inside it.
        return new SwitchNode(ctx, 
            (ExpressionNode)visit(ctx.expression()), 
            (InstructionNode)visit(ctx.statement()));
    }
    
    @Override
    public Node visitSelectionStatementWhile(CParser.SelectionStatementWhileContext ctx) {
        return new WhileNode(ctx, 
            (ExpressionNode)visit(ctx.expression()), 
            (InstructionNode)visit(ctx.statement()));
    }
    
    @Override
    public Node visitSelectionStatementDoWhile(CParser.SelectionStatementDoWhileContext ctx) {
        return new DoWhileNode(ctx, 
            (ExpressionNode)visit(ctx.expression()), 
            (InstructionNode)visit(ctx.statement()));
    }
    
    @Override
    public Node visitSelectionStatementFor(CParser.SelectionStatementForContext ctx) {
        List<ExpressionNode> exprs = new ArrayList<>();
        int n = 0;
        
        // The children are the for keyword, the open parenthesis, up to three optional expressions
        // each closed by ; ; or ), and the body, which is left out of the sublist and visited
        // separately.
        for (ParseTree pctx: ctx.children.subList(2, ctx.children.size() - 1)) {
            // Each closing token counts one slot, so after the third one all three slots are
            // filled.
            if (n == 3)        // now we are into statement context, stop cycle
                break;
            if (pctx instanceof TerminalNode) {
                // When a closing token is reached before any expression was added for its slot,
                // that slot gets a NilNode; for (;i<3;) gives Nil, i<3, Nil.
                if (n == exprs.size())
                    exprs.add(new NilNode(null));
                n++;
                continue;
            }
                
            // An expression is added to the slot currently open; the following closing token then
            // moves on without adding a NilNode.
            exprs.add((ExpressionNode)visit(pctx));
        }
        
        // All three slots are filled by now, so the three gets are in range for any mix of present
        // and missing clauses.
        return new ForNode(ctx, 
            exprs.get(0), 
            exprs.get(1), 
            exprs.get(2), 
            (InstructionNode)visit(ctx.statement()));
    }
    
    @Override
    public Node visitJumpStatementGoto(CParser.JumpStatementGotoContext ctx) {
        // Only the label name is recorded.
        return new GotoNode(ctx, ctx.Identifier().getText());
    }
    
    @Override
    public Node visitJumpStatementContinue(CParser.JumpStatementContinueContext ctx) {
        return new ContinueNode(ctx);
    }
    
    @Override
    public Node visitJumpStatementBreak(CParser.JumpStatementBreakContext ctx) {
        return new BreakNode(ctx);
    }
    
    @Override
    public Node visitJumpStatementReturn(CParser.JumpStatementReturnContext ctx) {
        // A bare return gets a NilNode value, so a ReturnNode never holds null.
        return new ReturnNode(ctx, 
            (ctx.expression() != null) ? (ExpressionNode)visit(ctx.expression()) : new NilNode(null));
    }
    
    @Override
    public Node visitCompilationUnit(CParser.CompilationUnitContext ctx) {
        // An empty compilation unit gives null instead of a ProgramNode.
        if (ctx.translationUnit() == null)
            return null;
        ProgramNode prog = (ProgramNode)visit(ctx.translationUnit());
        
        prog.setN_PROCESSES(N_PROCESSES);
        prog.setSP_SIZE(SP_SIZE);
        prog.setSP_INIT(SP_INIT);
        // Interrupt handlers are added in the order their definitions were visited.
        for (FunctionDeclarationNode n: ints)
            prog.addInt(n);
        
        return prog;
    }
    
    @Override
    public Node visitTranslationUnit(CParser.TranslationUnitContext ctx) {
        SequenceNode decls = new SequenceNode(ctx);
        
        // External declarations are visited in source order, and null results are dropped.
        for (CParser.ExternalDeclarationContext edctx: ctx.externalDeclaration()) {
            Node tmp = visit(edctx);
            if (tmp != null)
                decls.add(tmp);
        }
        
        return new ProgramNode(ctx, decls);
    }
    
    @Override
    public Node visitExternalDeclaration(CParser.ExternalDeclarationContext ctx) {
        if (ctx.functionDefinition() != null)
            return visit(ctx.functionDefinition());
        else if (ctx.declaration() != null)
            return visit(ctx.declaration());
        else if (ctx.pragmaDirective() != null)
            return visit(ctx.pragmaDirective());
        else
            return null;
    }
    
    @Override
    public Node visitPragmaDirective(CParser.PragmaDirectiveContext ctx) {
        switch (ctx.children.get(2).getText()) {
        case "PLACE":
            return new PlaceNode(ctx, ctx.value);
        case "SP_INIT":
            // SP_INIT and SP_SIZE only update builder fields and return null, and names not listed
            // here are ignored.
            SP_INIT = ctx.value; break;
        case "SP_SIZE":
            SP_SIZE = ctx.value; break;
        }
        
        return null;
    }
    
    @Override
    public Node visitFunctionDefinition(CParser.FunctionDefinitionContext ctx) {
        // The declarator must be a plain name followed by a parameter list to be a function
        // declaration node; anything else is rejected.
        DeclarationNode decl = (DeclarationNode)visit(ctx.declarator());
        
        if (!(decl instanceof FunctionDeclarationNode))
            throw new CompilationError("Variable declared as function", ctx);
        
        FunctionDeclarationNode fDecl = (FunctionDeclarationNode)decl;
        // The return type from the specifiers fills the function's empty return slot.
        fDecl.propagateType(((TypeNode)visit(ctx.declarationSpecifiers())).getType());
        
        // Decay argument types before checking for omitted names.
        for (int x = 0; x < fDecl.getArguments().size(); x++) {
            fDecl.getArgument(x).arrayToPointer();
            fDecl.getArgument(x).functionToPointer();
            
            // Every parameter of a definition must have a name, so int f(int) { ... } is rejected.
            if (fDecl.getArgument(x).getIdentifier() == null)
                throw new CompilationError("Parameter name omitted", ctx);
        }
        
        // A new node joins the declaration, its decayed parameters and the body, which is built
        // only after the header checks pass.
        FunctionDeclarationNode node = new FunctionDeclarationNode(
            ctx,
            decl,
            fDecl.getArguments(), 
            (BlockNode)visit(ctx.compoundStatement()));
        
        if (ctx.pragmaInterrupt() != null) {
            node.getType().setInterrupt(true);
            node.setInterrupt(((IntegerNode)visit(ctx.pragmaInterrupt())).getValue());
            ints.add(node);
        } else if (ctx.pragmaProcess() != null) {
            // Process functions are numbered in source order starting at 0: the first gets 0, the
            // second 1, and N_PROCESSES ends as their count.
            node.getType().setProcess(N_PROCESSES);
            N_PROCESSES++;
        }
        
        return node;
    }
    
    @Override
    public Node visitDeclarationList(CParser.DeclarationListContext ctx) {
        // Declarations keep their source order, each as its own sequence.
        return new SequenceNode(ctx, ctx.declaration()
            .stream()
            .map(x -> (Node)visit(x))
            .collect(Collectors.toList()));
    }
    
    @Override
    public Node visitStorageClassSpecifier(CParser.StorageClassSpecifierContext ctx) {
        // Specifier and qualifier parts are never visited for a node, since types are built from
        // the source text of the whole specifier range.
        return null;
    }
    
    @Override
    public Node visitTypeSpecifier(CParser.TypeSpecifierContext ctx) {
        return null;
    }
    
    @Override
    public Node visitSpecifierQualifierList(CParser.SpecifierQualifierListContext ctx) {
        // Built from source text, like the declaration specifiers.
        return new TypeNode(ctx, Type.buildType(
            ANTLRUtils.getSourceFromTokenRange(ctx.getStart(), ctx.getStop())));
    }
    
    @Override
    public Node visitTypeQualifier(CParser.TypeQualifierContext ctx) {
        return null;
    }
    
    /**
     * The operator is read as text by visitUnaryExpressionOperator, not visited.
     */
    @Override
    public Node visitUnaryOperator(CParser.UnaryOperatorContext ctx) {
        return null;
    }
    
    /**
     * String contents are read from each literal's content field by visitPrimaryExpressionString,
     * not visited.
     */
    @Override
    public Node visitStringLiteral(CParser.StringLiteralContext ctx) {
        return null;
    }
    
    /**
     * The operator is read as text by visitAssignmentExpression, not visited.
     */
    @Override
    public Node visitAssignmentOperator(CParser.AssignmentOperatorContext ctx) {
        return null;
    }
    
    @Override
    public Node visitTypeQualifierList(CParser.TypeQualifierListContext ctx) {
        // Qualifier lists also turn into a type built from their source text.
        return new TypeNode(ctx, Type.buildType(
            ANTLRUtils.getSourceFromTokenRange(ctx.getStart(), ctx.getStop())));
    }
    
    @Override
    public Node visitPragmaInterrupt(CParser.PragmaInterruptContext ctx) {
        // The interrupt number comes from the parser through ctx.value.
        return new IntegerNode(ctx, ctx.value);
    }
    
    @Override
    public Node visitPragmaProcess(CParser.PragmaProcessContext ctx) {
        return null;
    }
    
    @Override
    public Node visitPragmaLock(CParser.PragmaLockContext ctx) {
        return null;
    }
}
