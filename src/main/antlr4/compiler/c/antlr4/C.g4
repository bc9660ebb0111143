/*
 * The subset of C (C89-like) compiled for the PEPE-16: types void, char, short and int,
 * pointers, arrays and functions; no structs, unions, enums, typedefs or floats.
 *
 * Besides C, the language has asm { } blocks of PEPE-16 assembly and the pragmas
 *   #pragma PLACE address      #pragma SP_INIT address     #pragma SP_SIZE size
 *   #pragma INTERRUPT n        (before a function: interrupt routine n, 0..3)
 *   #pragma PROCESS            (before a function: the function is a process)
 *   #pragma LOCK               (before a declaration: the variable is a lock)
 */
grammar C;

@parser::members {
    private static int parseIntegerConstant(String text) {
        int end = text.length();
        while (end > 0 && "uUlL".indexOf(text.charAt(end - 1)) >= 0)
            end--;
        String digits = text.substring(0, end);
        int radix = 10;
        if (digits.startsWith("0x") || digits.startsWith("0X")) {
            digits = digits.substring(2);
            radix = 16;
        } else if (digits.length() > 1 && digits.startsWith("0")) {
            digits = digits.substring(1);
            radix = 8;
        }
        return new java.math.BigInteger(digits, radix).intValue();
    }

    private static int parseCharacterConstant(String text) {
        String body = text.substring(1, text.length() - 1);
        if (body.charAt(0) != '\\')
            return body.charAt(0);
        char c = body.charAt(1);
        switch (c) {
            case 'n': return '\n';
            case 't': return '\t';
            case 'r': return '\r';
            case 'a': return 7;
            case 'b': return '\b';
            case 'f': return '\f';
            case 'v': return 11;
            case 'x': return Integer.parseInt(body.substring(2), 16);
            default:
                if (c >= '0' && c <= '7')
                    return Integer.parseInt(body.substring(1), 8);
                return c;
        }
    }
}

// ---------------------------------------------------------------------------------------
// Expressions

primaryExpression
    :   Identifier                                          #primaryExpressionIdentifier
    |   constant                                            #primaryExpressionConstant
    |   stringLiteral+                                      #primaryExpressionString
    |   '(' expression ')'                                  #primaryExpressionParen
    ;

constant returns [int value]
    :   IntegerConstant     {$value = parseIntegerConstant($IntegerConstant.text);}
    |   CharacterConstant   {$value = parseCharacterConstant($CharacterConstant.text);}
    ;

// content: the text between the quotes, escapes left as written
stringLiteral returns [String content]
    :   StringLiteral       {$content = $StringLiteral.text.substring(1, $StringLiteral.text.length() - 1);}
    ;

postfixExpression
    :   primaryExpression                                   #postfixExpressionDefault
    |   postfixExpression '--'                              #postfixExpressionDecrement
    |   postfixExpression '[' expression ']'                #postfixExpressionIndex
    |   postfixExpression '++'                              #postfixExpressionIncrement
    |   postfixExpression '(' argumentExpressionList? ')'   #postfixExpressionCalling
    ;

argumentExpressionList
    :   assignmentExpression ( ',' assignmentExpression )*
    ;

unaryExpression
    :   postfixExpression                                   #unaryExpressionDefault
    |   '++' unaryExpression                                #unaryExpressionIncrement
    |   '--' unaryExpression                                #unaryExpressionDecrement
    |   unaryOperator castExpression                        #unaryExpressionOperator
    |   'sizeof' unaryExpression                            #unaryExpressionSizeofExpr
    |   'sizeof' '(' typeName ')'                           #unaryExpressionSizeofType
    ;

unaryOperator
    :   '&' | '*' | '+' | '-' | '~' | '!'
    ;

castExpression
    :   '(' typeName ')' castExpression
    |   unaryExpression
    ;

multiplicativeExpression
    :   castExpression
    |   multiplicativeExpression op=( '*' | '/' | '%' ) castExpression
    ;

additiveExpression
    :   multiplicativeExpression
    |   additiveExpression op=( '+' | '-' ) multiplicativeExpression
    ;

shiftExpression
    :   additiveExpression
    |   shiftExpression op=( '<<' | '>>' ) additiveExpression
    ;

relationalExpression
    :   shiftExpression
    |   relationalExpression op=( '<' | '>' | '<=' | '>=' ) shiftExpression
    ;

equalityExpression
    :   relationalExpression
    |   equalityExpression op=( '==' | '!=' ) relationalExpression
    ;

andExpression
    :   equalityExpression
    |   andExpression '&' equalityExpression
    ;

exclusiveOrExpression
    :   andExpression
    |   exclusiveOrExpression '^' andExpression
    ;

inclusiveOrExpression
    :   exclusiveOrExpression
    |   inclusiveOrExpression '|' exclusiveOrExpression
    ;

logicalAndExpression
    :   inclusiveOrExpression
    |   logicalAndExpression '&&' inclusiveOrExpression
    ;

logicalOrExpression
    :   logicalAndExpression
    |   logicalOrExpression '||' logicalAndExpression
    ;

conditionalExpression
    :   logicalOrExpression ( '?' expression ':' conditionalExpression )?
    ;

assignmentExpression
    :   conditionalExpression
    |   unaryExpression assignmentOperator assignmentExpression
    ;

assignmentOperator
    :   '=' | '*=' | '/=' | '%=' | '+=' | '-=' | '<<=' | '>>=' | '&=' | '^=' | '|='
    ;

expression
    :   assignmentExpression
    |   expression ',' assignmentExpression
    ;

constantExpression
    :   conditionalExpression
    ;

// ---------------------------------------------------------------------------------------
// Declarations

declaration
    :   pragmaLock? declarationSpecifiers initDeclaratorList? ';'
    ;

declarationSpecifiers
    :   ( storageClassSpecifier | typeSpecifier | typeQualifier )+
    ;

initDeclaratorList
    :   initDeclarator ( ',' initDeclarator )*
    ;

initDeclarator
    :   declarator ( '=' initializer )?
    ;

storageClassSpecifier
    :   'auto' | 'register' | 'static'
    ;

typeSpecifier
    :   'void' | 'char' | 'short' | 'int'
    ;

specifierQualifierList
    :   ( typeSpecifier | typeQualifier )+
    ;

typeQualifier
    :   'const' | 'volatile'
    ;

declarator
    :   pointer? directDeclarator
    ;

directDeclarator
    :   Identifier                                          #directDeclaratorIdentifier
    |   '(' declarator ')'                                  #directDeclaratorParen
    |   directDeclarator '(' parameterList? ')'             #directDeclaratorFunction
    |   directDeclarator '[' constantExpression ']'         #directDeclaratorArray
    ;

pointer
    :   '*' typeQualifierList? pointer?
    ;

typeQualifierList
    :   typeQualifier+
    ;

parameterList
    :   parameterDeclaration ( ',' parameterDeclaration )*
    ;

parameterDeclaration
    :   declarationSpecifiers declarator
    |   declarationSpecifiers abstractDeclarator?
    ;

typeName
    :   specifierQualifierList abstractDeclarator?
    ;

abstractDeclarator
    :   pointer
    |   pointer? directAbstractDeclarator
    ;

directAbstractDeclarator
    :   directAbstractDeclarator '[' constantExpression ']' #directAbstractDeclaratorArray
    |   '[' constantExpression ']'                          #directAbstractDeclaratorArrayEnd
    |   '(' parameterList? ')'                              #directAbstractDeclaratorFunctionEnd
    |   '(' abstractDeclarator ')'                          #directAbstractDeclaratorParen
    |   directAbstractDeclarator '(' parameterList? ')'     #directAbstractDeclaratorFunction
    ;

initializer
    :   assignmentExpression                                #initializerExpr
    |   '{' initializerList ','? '}'                        #initializerListed
    ;

initializerList
    :   initializer ( ',' initializer )*
    ;

// ---------------------------------------------------------------------------------------
// Statements

statement
    :   labeledStatement
    |   compoundStatement
    |   expressionStatement
    |   selectionStatement
    |   iterationStatement
    |   jumpStatement
    |   asmStatement
    ;

asmStatement
    :   AsmBlock
    ;

labeledStatement
    :   Identifier ':' statement                            #labeledStatementLabel
    |   'case' constantExpression ':' statement             #labeledStatementCase
    |   'default' ':' statement                             #labeledStatementDefault
    ;

compoundStatement
    :   '{' declarationList? statementList? '}'
    ;

statementList
    :   statement+
    ;

expressionStatement
    :   expression? ';'
    ;

selectionStatement
    :   'if' '(' expression ')' statement ( 'else' statement )?    #selectionStatementIf
    |   'switch' '(' expression ')' statement                       #selectionStatementSwitch
    ;

iterationStatement
    :   'while' '(' expression ')' statement                                    #selectionStatementWhile
    |   'do' statement 'while' '(' expression ')' ';'                           #selectionStatementDoWhile
    |   'for' '(' expression? ';' expression? ';' expression? ')' statement     #selectionStatementFor
    ;

jumpStatement
    :   'goto' Identifier ';'                               #jumpStatementGoto
    |   'continue' ';'                                      #jumpStatementContinue
    |   'break' ';'                                         #jumpStatementBreak
    |   'return' expression? ';'                            #jumpStatementReturn
    ;

// ---------------------------------------------------------------------------------------
// Program

compilationUnit
    :   translationUnit? EOF
    ;

translationUnit
    :   externalDeclaration+
    ;

externalDeclaration
    :   functionDefinition
    |   declaration
    |   pragmaDirective
    |   ';'
    ;

pragmaDirective returns [int value]
    :   '#' 'pragma' ( 'PLACE' | 'SP_INIT' | 'SP_SIZE' ) constant {$value = $constant.value;}
    ;

pragmaInterrupt returns [int value]
    :   '#' 'pragma' 'INTERRUPT' constant {$value = $constant.value;}
    ;

pragmaProcess
    :   '#' 'pragma' 'PROCESS'
    ;

pragmaLock
    :   '#' 'pragma' 'LOCK'
    ;

functionDefinition
    :   ( pragmaInterrupt | pragmaProcess )? declarationSpecifiers declarator compoundStatement
    ;

declarationList
    :   declaration+
    ;

// ---------------------------------------------------------------------------------------
// Lexer

Auto        : 'auto' ;
Break       : 'break' ;
Case        : 'case' ;
Char        : 'char' ;
Const       : 'const' ;
Continue    : 'continue' ;
Default     : 'default' ;
Do          : 'do' ;
Else        : 'else' ;
For         : 'for' ;
Goto        : 'goto' ;
If          : 'if' ;
Int         : 'int' ;
Register    : 'register' ;
Return      : 'return' ;
Short       : 'short' ;
Sizeof      : 'sizeof' ;
Static      : 'static' ;
Switch      : 'switch' ;
Void        : 'void' ;
Volatile    : 'volatile' ;
While       : 'while' ;

Hash        : '#' ;
Pragma      : 'pragma' ;
Place       : 'PLACE' ;
SpInit      : 'SP_INIT' ;
SpSize      : 'SP_SIZE' ;
Interrupt   : 'INTERRUPT' ;
Process     : 'PROCESS' ;
Lock        : 'LOCK' ;

LeftParen   : '(' ;
RightParen  : ')' ;
LeftBracket : '[' ;
RightBracket: ']' ;
LeftBrace   : '{' ;
RightBrace  : '}' ;

Less        : '<' ;
LessEqual   : '<=' ;
Greater     : '>' ;
GreaterEqual: '>=' ;
LeftShift   : '<<' ;
RightShift  : '>>' ;

Plus        : '+' ;
PlusPlus    : '++' ;
Minus       : '-' ;
MinusMinus  : '--' ;
Star        : '*' ;
Div         : '/' ;
Mod         : '%' ;

And         : '&' ;
Or          : '|' ;
AndAnd      : '&&' ;
OrOr        : '||' ;
Caret       : '^' ;
Not         : '!' ;
Tilde       : '~' ;

Question    : '?' ;
Colon       : ':' ;
Semi        : ';' ;
Comma       : ',' ;

Assign          : '=' ;
StarAssign      : '*=' ;
DivAssign       : '/=' ;
ModAssign       : '%=' ;
PlusAssign      : '+=' ;
MinusAssign     : '-=' ;
LeftShiftAssign : '<<=' ;
RightShiftAssign: '>>=' ;
AndAssign       : '&=' ;
XorAssign       : '^=' ;
OrAssign        : '|=' ;

Equal       : '==' ;
NotEqual    : '!=' ;

// A whole asm block, braces and newlines included: asm { ... }
AsmBlock
    :   'asm' [ \t\r\n]* '{' ~'}'* '}'
    ;

Identifier
    :   [a-zA-Z_] [a-zA-Z_0-9]*
    ;

IntegerConstant
    :   ( [1-9] [0-9]* | '0' [xX] [0-9a-fA-F]+ | '0' [0-7]* ) [uUlL]*
    ;

CharacterConstant
    :   '\'' ( ~['\\\r\n] | '\\' ( ['"?\\abfnrtv] | [0-7] [0-7]? [0-7]? | 'x' [0-9a-fA-F]+ ) ) '\''
    ;

StringLiteral
    :   '"' ( ~["\\\r\n] | '\\' . )* '"'
    ;

// #include lines are ignored
Include
    :   '#' [ \t]* 'include' ~[\r\n]* -> skip
    ;

Whitespace
    :   [ \t\r\n\f\uFEFF]+ -> skip
    ;

BlockComment
    :   '/*' .*? '*/' -> skip
    ;

LineComment
    :   '//' ~[\r\n]* -> skip
    ;

// any other character is left to the parser, which reports it as a syntax error
ErrorChar
    :   .
    ;
