/*
 * PEPE-8 assembly language: one program block at address 0, instructions of the
 * accumulator machine (LD k, LD [a], ST [a], ADD/SUB/AND/OR k or [a], JMP/JZ/JN t, NOP),
 * EQU, WAIT, labels and comments from ';' to the end of the line.
 *
 * Mnemonics and directives are written in upper case. Literals and expressions are those
 * of the PEPE-16 assembly.
 */
grammar Pepe8;

@parser::members {
    private static int parseNumber(String digits, int base) {
        long value = 0;
        for (char c : digits.toCharArray()) {
            value = value * base + Character.digit(c, base);
            if (value > Integer.MAX_VALUE) return Integer.MAX_VALUE;
        }
        return (int) value;
    }

    /** A hexadecimal or binary literal is a 16-bit pattern, as in the PEPE-16 assembly. */
    private static int pattern16(int value) {
        return (value > 0x7FFF && value <= 0xFFFF) ? value - 0x10000 : value;
    }

    private static int characterValue(String text) {
        String body = text.substring(1, text.length() - 1);
        if (body.charAt(0) != '\\')
            return body.charAt(0);
        switch (body.charAt(1)) {
            case 'n': return '\n';
            case 't': return '\t';
            case 'r': return '\r';
            case '0': return 0;
            default: return body.charAt(1);
        }
    }

    /** Opcode of an instruction with a constant operand (Pepe8Instruction). */
    private static int immediateOpcode(int tokenType) {
        switch (tokenType) {
            case LD: return 0;
            case ADD: return 3;
            case SUB: return 5;
            case AND: return 7;
            case OR: return 9;
            case JMP: return 11;
            case JZ: return 12;
            default: return 13;
        }
    }
}

// ---------------------------------------------------------------------------------------
// Structure

prog
    :   block EOF
    ;

block
    :   ( label | directive )*
    ;

directive
    :   instruction
    |   equ_statement
    |   control_directive
    ;

equ_statement
    :   IDENTIFIER EQU expr
    ;

instruction
    :   arg
    |   noArg
    ;

// opcode: bits 11-8 of the instruction, the operand (expr) gives bits 7-0
arg returns [int opcode = 0]
    :   m=( LD | ADD | SUB | AND | OR ) expr            {$opcode = immediateOpcode($m.type);}
    |   m=( LD | ADD | SUB | AND | OR ) '[' expr ']'    {$opcode = immediateOpcode($m.type) + 1;}
    |   ST '[' expr ']'                                 {$opcode = 2;}
    |   m=( JMP | JZ | JN ) expr                        {$opcode = immediateOpcode($m.type);}
    ;

noArg returns [int opcode = 14]
    :   NOP
    ;

control_directive
    :   WAIT
    ;

label
    :   IDENTIFIER ':'
    ;

// ---------------------------------------------------------------------------------------
// Expressions

// isExpr: any operator or parenthesis; isInt and base: a bare integer and the base it is
// written in.
expr returns [boolean isExpr = false, boolean isInt = false, int base = 10]
    :   '(' expr ')'                                    {$isExpr = true;}                 #exprParen
    |   op=( '-' | '+' | '~' ) right=expr               {$isExpr = true;}                 #exprUnary
    |   left=expr op=( '*' | '/' | '%' ) right=expr     {$isExpr = true;}                 #exprHigh
    |   left=expr op=( '+' | '-' ) right=expr           {$isExpr = true;}                 #exprLow
    |   left=expr op=( '&' | '^' | '|' ) right=expr     {$isExpr = true;}                 #exprBitWise
    |   integer                                         {$isInt = true; $base = $integer.base;} #exprEnd
    |   IDENTIFIER                                                                      #exprEnd
    ;

integer returns [int value = 0, int base = 10]
    :   DECIMAL     {$value = parseNumber($DECIMAL.text, 10);}
    |   HEXADECIMAL
        {
            String text = $HEXADECIMAL.text;
            $value = pattern16(parseNumber(text.substring(0, text.length() - 1), 16));
            $base = 16;
        }
    |   BINARY
        {
            String text = $BINARY.text;
            $value = pattern16(parseNumber(text.substring(0, text.length() - 1), 2));
            $base = 2;
        }
    |   CHARACTER   {$value = characterValue($CHARACTER.text);}
    ;

// ---------------------------------------------------------------------------------------
// Lexer

EQU     : 'EQU' ;
WAIT    : 'WAIT' ;

LD      : 'LD' ;
ST      : 'ST' ;
ADD     : 'ADD' ;
SUB     : 'SUB' ;
AND     : 'AND' ;
OR      : 'OR' ;
JMP     : 'JMP' ;
JZ      : 'JZ' ;
JN      : 'JN' ;
NOP     : 'NOP' ;

HEXADECIMAL : [0-9] [0-9A-Fa-f]* [Hh] ;
BINARY      : [01]+ [Bb] ;
DECIMAL     : [0-9]+ ;
CHARACTER   : '\'' ( ~['\\\r\n] | '\\' ~[\r\n] ) '\'' ;

IDENTIFIER : [A-Za-z_] [A-Za-z0-9_]* ;

COMMENT : ';' ~[\r\n]* -> skip ;
WS      : [ \t\r\n\f\uFEFF]+ -> skip ;

// any other character is left to the parser, which reports it as a syntax error
ERROR_CHAR : . ;
