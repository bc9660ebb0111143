/*
 * PEPE-16 assembly language.
 *
 * Mnemonics, directives and register names are written in upper case; labels and
 * symbols are case sensitive and may contain '$' after their first character (the
 * C compiler emits labels such as main$ret or _$SP_START). Newlines are not
 * significant: every statement ends by itself. Comments run from ';' to the end of
 * the line.
 *
 * Hexadecimal (0FFH) and binary (1010B) literals are 16-bit patterns: 8000H..0FFFFH
 * stand for -32768..-1.
 */
grammar Pepe16;

@parser::members {
    private boolean compilerMode = false;

    /** In compiler mode (asm blocks of C programs) the operands that name C variables are accepted. */
    public void setCompilerMode(boolean compilerMode) {
        this.compilerMode = compilerMode;
    }

    private static final String[] AUX_REGISTERS = {"RCN", "RCCD", "RCCI", "RCMV", "RTP", "RPID", "RGCD",
            "RGCI", "RGTD", "RGTI", "RP1", "RP2", "A12", "A13", "A14", "A15"};

    private static int registerNumber(String name) {
        switch (name) {
            case "RL": return 11;
            case "SP": return 12;
            case "RE": return 13;
            case "BTE": return 14;
            case "TEMP": return 15;
            default: return Integer.parseInt(name.substring(1));
        }
    }

    // conditional jumps in the order of their opcode (bits 11-8)
    private static final String[] CONDITIONAL_JUMPS = {"JZ", "JNZ", "JN", "JNN", "JP", "JNP", "JC", "JNC",
            "JV", "JNV", "JA", "JNA", "JLT", "JLE", "JGT", "JGE"};

    // RE flag operations in the order of their code (bits 7-4)
    private static final String[] FLAG_OPERATIONS = {"EI", "EI0", "EI1", "EI2", "EI3", "SETC", "EDMA", "DI",
            "DI0", "DI1", "DI2", "DI3", "CLRC", "DDMA", "CPLC"};

    private static int indexOf(String[] names, String name) {
        return java.util.Arrays.asList(names).indexOf(name);
    }

    private static int parseNumber(String digits, int base) {
        long value = 0;
        for (char c : digits.toCharArray()) {
            value = value * base + Character.digit(c, base);
            if (value > Integer.MAX_VALUE) return Integer.MAX_VALUE;
        }
        return (int) value;
    }

    /** A hexadecimal or binary literal is a 16-bit pattern. */
    private static int pattern16(int value) {
        return (value > 0x7FFF && value <= 0xFFFF) ? value - 0x10000 : value;
    }

    private static String unescape(String text) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c != '\\' || i + 1 == text.length()) {
                sb.append(c);
                continue;
            }
            c = text.charAt(++i);
            switch (c) {
                case 'n': sb.append('\n'); break;
                case 't': sb.append('\t'); break;
                case 'r': sb.append('\r'); break;
                case '0': sb.append('\0'); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}

// ---------------------------------------------------------------------------------------
// Structure

// The EQUs that open the program stay outside any block; code or data before the first
// PLACE form the start block, assembled at 0000H.
prog
    :   equ_statement* startBlock? block* EOF
    ;

startBlock
    :   blockBody
    ;

block
    :   place_statement blockBody
    ;

blockBody
    :   ( label | directive )+
    ;

label
    :   IDENTIFIER ':'
    ;

directive
    :   instruction
    |   equ_statement
    |   word_directive
    |   string_directive
    |   table_directive
    |   stack_directive
    |   lock_directive
    |   control_directive
    |   cline_directive
    ;

// ---------------------------------------------------------------------------------------
// Directives

place_statement
    :   PLACE literal
    ;

equ_statement
    :   IDENTIFIER EQU literal
    ;

word_directive
    :   WORD literal ( ',' literal )*
    ;

// Strings take their length in bytes, any other item one byte.
string_directive returns [int mem_size = 0]
    :   STRING
        ( s=string {$mem_size += $s.size;} | literal {$mem_size += 1;} )
        ( ',' ( s=string {$mem_size += $s.size;} | literal {$mem_size += 1;} ) )*
    ;

string returns [String str, int size]
    :   STRING_LITERAL
        {
            String text = $STRING_LITERAL.text;
            $str = unescape(text.substring(1, text.length() - 1));
            $size = $str.length();
        }
    ;

table_directive
    :   TABLE literal ( ',' literal )*
    ;

stack_directive
    :   STACK literal ( ',' literal )*
    ;

lock_directive
    :   LOCK literal
    ;

control_directive returns [compiler.ProgramBlock.ProgramCommandTypes command]
    :   WAIT            {$command = compiler.ProgramBlock.ProgramCommandTypes.WAIT_COMMAND;}
    |   YIELD           {$command = compiler.ProgramBlock.ProgramCommandTypes.YIELD_COMMAND;}
    |   PROCESS literal {$command = compiler.ProgramBlock.ProgramCommandTypes.PROCESS_COMMAND;}
    ;

// Source line range of C code: "CLINE start end", one token.
cline_directive
    :   CLINE_DIRECTIVE
    ;

// ---------------------------------------------------------------------------------------
// Instructions

instruction
    :   operation
    |   {compilerMode}? compiler_instruction
    ;

// Access to a C variable from an asm block: $var is its value, &var its address.
compiler_instruction returns [boolean read = false]
    :   MOV register ',' op=( '$' | '&' ) IDENTIFIER    {$read = true;}
    |   MOV op=( '$' | '&' ) IDENTIFIER ',' register    {$read = false;}
    ;

// Each form yields its fields: opcode1 (bits 15-12), opcode2 (bits 11-8), rd (bits 7-4)
// and rs (bits 3-0).
operation locals [int opcode1 = 0, int opcode2 = 0, int rd = 0, int rs = 0]
    // LDO / LDR, STO / STR
    :   MOV register ',' reg_mem_access
        {$opcode1 = $reg_mem_access.regOffset ? 0x8 : 0x7;}                             #movMem
    |   MOV reg_mem_access ',' register
        {$opcode1 = $reg_mem_access.regOffset ? 0xA : 0x9;}                             #movMem
    // MOVL TEMP + MOVLD / MOVST
    |   MOV register ',' lit_mem_access                 {$opcode1 = 0xE;}               #movMemLit
    |   MOV lit_mem_access ',' register                 {$opcode1 = 0xF;}               #movMemLit
    |   MOV d=register ',' s=register
        {$opcode1 = 0xB; $opcode2 = 0x3; $rd = $d.regnum; $rs = $s.regnum;}             #twoRegs
    |   MOV a=AUX_REGISTER ',' s=register
        {$opcode1 = 0xB; $opcode2 = 0x4; $rd = indexOf(AUX_REGISTERS, $a.text); $rs = $s.regnum;} #twoRegs
    |   MOV d=register ',' a=AUX_REGISTER
        {$opcode1 = 0xB; $opcode2 = 0x5; $rd = $d.regnum; $rs = indexOf(AUX_REGISTERS, $a.text);} #twoRegs
    |   MOV d=register ',' USP
        {$opcode1 = 0xB; $opcode2 = 0x6; $rd = $d.regnum;}                              #oneReg
    |   MOV USP ',' s=register
        {$opcode1 = 0xB; $opcode2 = 0x7; $rs = $s.regnum;}                              #oneReg
    // MOVL, or MOVL + MOVH
    |   MOV register ',' literal                                                        #movRegLit
    |   MOVB d=register ',' '[' s=register ']'
        {$opcode1 = 0xB; $opcode2 = 0x0; $rd = $d.regnum; $rs = $s.regnum;}             #twoRegs
    |   MOVB '[' d=register ']' ',' s=register
        {$opcode1 = 0xB; $opcode2 = 0x1; $rd = $d.regnum; $rs = $s.regnum;}             #twoRegs
    |   MOVBS d=register ',' '[' s=register ']'
        {$opcode1 = 0xB; $opcode2 = 0x2; $rd = $d.regnum; $rs = $s.regnum;}             #twoRegs
    |   SWAP d=register ',' s=register
        {$opcode1 = 0xB; $opcode2 = 0x8; $rd = $d.regnum; $rs = $s.regnum;}             #twoRegs
    |   SWAP d=register ',' '[' s=register ']'
        {$opcode1 = 0xB; $opcode2 = 0x9; $rd = $d.regnum; $rs = $s.regnum;}             #twoRegs
    |   m=( ADD | ADDC | SUB | SUBB | CMP | MUL | DIV | MOD ) d=register ',' s=register
        {
            $opcode1 = 0x5;
            switch ($m.type) {
                case ADD: $opcode2 = 0x0; break;
                case ADDC: $opcode2 = 0x2; break;
                case SUB: $opcode2 = 0x3; break;
                case SUBB: $opcode2 = 0x5; break;
                case CMP: $opcode2 = 0x6; break;
                case MUL: $opcode2 = 0x8; break;
                case DIV: $opcode2 = 0x9; break;
                default: $opcode2 = 0xA; break;
            }
            $rd = $d.regnum; $rs = $s.regnum;
        }                                                                               #twoRegs
    |   m=( AND | OR | XOR | TEST ) d=register ',' s=register
        {
            $opcode1 = 0x6;
            switch ($m.type) {
                case AND: $opcode2 = 0x0; break;
                case OR: $opcode2 = 0x1; break;
                case XOR: $opcode2 = 0x3; break;
                default: $opcode2 = 0x4; break;
            }
            $rd = $d.regnum; $rs = $s.regnum;
        }                                                                               #twoRegs
    |   m=( NEG | NOT | PUSH | POP ) d=register
        {
            switch ($m.type) {
                case NEG: $opcode1 = 0x5; $opcode2 = 0xB; break;
                case NOT: $opcode1 = 0x6; $opcode2 = 0x2; break;
                case PUSH: $opcode1 = 0xB; $opcode2 = 0xA; break;
                default: $opcode1 = 0xB; $opcode2 = 0xB; break;
            }
            $rd = $d.regnum;
        }                                                                               #oneReg
    |   m=( INC | DEC ) s=register
        {$opcode1 = 0x0; $opcode2 = 0xF; $rd = $m.type == INC ? 0 : 1; $rs = $s.regnum;} #oneReg
    |   m=( JMP | CALL | CALLF ) s=register
        {
            $opcode1 = 0x0;
            switch ($m.type) {
                case JMP: $opcode2 = 0x7; break;
                case CALL: $opcode2 = 0x2; break;
                default: $opcode2 = 0x3; break;
            }
            $rs = $s.regnum;
        }                                                                               #oneReg
    |   m=( ADD | SUB | CMP ) register ',' literal
        {
            $opcode1 = 0x5;
            switch ($m.type) {
                case ADD: $opcode2 = 0x1; break;
                case SUB: $opcode2 = 0x4; break;
                default: $opcode2 = 0x7; break;
            }
        }                                                                               #arit_regLit
    |   m=( SHRA | SHLA ) register ',' literal
        {$opcode1 = 0x5; $opcode2 = $m.type == SHRA ? 0xC : 0xD;}                       #arit_shift
    |   m=( BIT | SET | CLR | CPL | SHR | SHL | ROR | ROL | RORC | ROLC ) register ',' literal
        {
            $opcode1 = 0x6;
            switch ($m.type) {
                case BIT: $opcode2 = 0x5; break;
                case SET: $opcode2 = 0x6; break;
                case CLR: $opcode2 = 0x7; break;
                case CPL: $opcode2 = 0x8; break;
                case SHR: $opcode2 = 0x9; break;
                case SHL: $opcode2 = 0xA; break;
                case ROR: $opcode2 = 0xC; break;
                case ROL: $opcode2 = 0xD; break;
                case RORC: $opcode2 = 0xE; break;
                default: $opcode2 = 0xF; break;
            }
        }                                                                               #bit_regLit
    |   m=( JZ | JNZ | JN | JNN | JP | JNP | JC | JNC | JV | JNV | JA | JNA | JLT | JLE | JGT | JGE ) literal
        {$opcode1 = 0x1; $opcode2 = indexOf(CONDITIONAL_JUMPS, $m.text);}                                      #condJump
    |   SWE literal                                     {$opcode1 = 0x0; $opcode2 = 0x1;} #sweInstr
    |   m=( NOP | RET | RETF | RFE | PUSHC | POPC )
        {
            switch ($m.type) {
                case NOP: $opcode1 = 0x0; $opcode2 = 0x0; break;
                case RET: $opcode1 = 0x0; $opcode2 = 0x4; break;
                case RETF: $opcode1 = 0x0; $opcode2 = 0x5; break;
                case RFE: $opcode1 = 0x0; $opcode2 = 0x6; break;
                case PUSHC: $opcode1 = 0xB; $opcode2 = 0xC; break;
                default: $opcode1 = 0xB; $opcode2 = 0xD; break;
            }
        }                                                                               #noOper
    |   m=( EI | EI0 | EI1 | EI2 | EI3 | SETC | EDMA | DI | DI0 | DI1 | DI2 | DI3 | CLRC | DDMA | CPLC )
        {$opcode1 = 0x6; $opcode2 = 0xB; $rd = indexOf(FLAG_OPERATIONS, $m.text);}                           #noOperRE
    |   m=( JMP | CALL | CALLF ) literal
        {$opcode1 = $m.type == JMP ? 0x2 : $m.type == CALL ? 0x3 : 0x4;}                #absoluteJump
    ;

// [Rb], [Rb + k], [Rb - k] or [Rb + Ri]
reg_mem_access returns [int regnum = 0, boolean regOffset = false, boolean offset = false]
    :   '[' b=register {$regnum = $b.regnum;}
        (   op=( '+' | '-' ) literal                    {$offset = true;}
        |   '+' register                                {$regOffset = true;}
        )?
        ']'
    ;

lit_mem_access
    :   '[' literal ']'
    ;

register returns [int regnum = 0]
    :   REGISTER {$regnum = registerNumber($REGISTER.text);}
    ;

// ---------------------------------------------------------------------------------------
// Expressions

// expr: any operator or parenthesis (the text is registered as an expression symbol);
// isInt and base: a bare integer and the base it is written in.
literal returns [boolean expr = false, boolean isInt = false, int base = 10]
    :   '(' literal ')'                                 {$expr = true;}                 #exprParen
    |   op=( '-' | '+' | '~' ) right=literal            {$expr = true;}                 #exprUnary
    |   left=literal op=( '*' | '/' | '%' ) right=literal {$expr = true;}               #exprHigh
    |   left=literal op=( '+' | '-' ) right=literal     {$expr = true;}                 #exprLow
    |   left=literal op=( '&' | '^' | '|' ) right=literal {$expr = true;}               #exprBitWise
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
    |   CHARACTER   {$value = unescape($CHARACTER.text.substring(1, $CHARACTER.text.length() - 1)).charAt(0);}
    ;

// ---------------------------------------------------------------------------------------
// Lexer

PLACE   : 'PLACE' ;
EQU     : 'EQU' ;
WORD    : 'WORD' ;
STRING  : 'STRING' ;
TABLE   : 'TABLE' ;
STACK   : 'STACK' ;
LOCK    : 'LOCK' ;
WAIT    : 'WAIT' ;
YIELD   : 'YIELD' ;
PROCESS : 'PROCESS' ;

CLINE_DIRECTIVE : 'CLINE' ' ' [0-9]+ ' ' [0-9]+ ;

MOV     : 'MOV' ;
MOVB    : 'MOVB' ;
MOVBS   : 'MOVBS' ;
SWAP    : 'SWAP' ;
ADD     : 'ADD' ;
ADDC    : 'ADDC' ;
SUB     : 'SUB' ;
SUBB    : 'SUBB' ;
CMP     : 'CMP' ;
MUL     : 'MUL' ;
DIV     : 'DIV' ;
MOD     : 'MOD' ;
NEG     : 'NEG' ;
SHRA    : 'SHRA' ;
SHLA    : 'SHLA' ;
AND     : 'AND' ;
OR      : 'OR' ;
NOT     : 'NOT' ;
XOR     : 'XOR' ;
TEST    : 'TEST' ;
BIT     : 'BIT' ;
SET     : 'SET' ;
CLR     : 'CLR' ;
CPL     : 'CPL' ;
SHR     : 'SHR' ;
SHL     : 'SHL' ;
ROR     : 'ROR' ;
ROL     : 'ROL' ;
RORC    : 'RORC' ;
ROLC    : 'ROLC' ;
PUSH    : 'PUSH' ;
POP     : 'POP' ;
PUSHC   : 'PUSHC' ;
POPC    : 'POPC' ;
INC     : 'INC' ;
DEC     : 'DEC' ;
JMP     : 'JMP' ;
CALL    : 'CALL' ;
CALLF   : 'CALLF' ;
RET     : 'RET' ;
RETF    : 'RETF' ;
RFE     : 'RFE' ;
NOP     : 'NOP' ;
SWE     : 'SWE' ;

JZ      : 'JZ' ;
JNZ     : 'JNZ' ;
JN      : 'JN' ;
JNN     : 'JNN' ;
JP      : 'JP' ;
JNP     : 'JNP' ;
JC      : 'JC' ;
JNC     : 'JNC' ;
JV      : 'JV' ;
JNV     : 'JNV' ;
JA      : 'JA' ;
JNA     : 'JNA' ;
JLT     : 'JLT' ;
JLE     : 'JLE' ;
JGT     : 'JGT' ;
JGE     : 'JGE' ;

EI      : 'EI' ;
EI0     : 'EI0' ;
EI1     : 'EI1' ;
EI2     : 'EI2' ;
EI3     : 'EI3' ;
SETC    : 'SETC' ;
EDMA    : 'EDMA' ;
DI      : 'DI' ;
DI0     : 'DI0' ;
DI1     : 'DI1' ;
DI2     : 'DI2' ;
DI3     : 'DI3' ;
CLRC    : 'CLRC' ;
DDMA    : 'DDMA' ;
CPLC    : 'CPLC' ;

USP     : 'USP' ;

REGISTER
    :   'R' ( [0-9] | '1' [0-5] )
    |   'RL' | 'SP' | 'RE' | 'BTE' | 'TEMP'
    ;

AUX_REGISTER
    :   'RCN' | 'RCCD' | 'RCCI' | 'RCMV' | 'RTP' | 'RPID' | 'RGCD' | 'RGCI'
    |   'RGTD' | 'RGTI' | 'RP1' | 'RP2' | 'A12' | 'A13' | 'A14' | 'A15'
    ;

HEXADECIMAL : [0-9] [0-9A-Fa-f]* [Hh] ;
BINARY      : [01]+ [Bb] ;
DECIMAL     : [0-9]+ ;
CHARACTER   : '\'' ( ~['\\\r\n] | '\\' ~[\r\n] ) '\'' ;

STRING_LITERAL : '"' ( ~["\\\r\n] | '\\' ~[\r\n] )* '"' ;

IDENTIFIER : [A-Za-z_] [A-Za-z0-9_$]* ;

COMMENT : ';' ~[\r\n]* -> skip ;
WS      : [ \t\r\n\f\uFEFF]+ -> skip ;

// any other character is left to the parser, which reports it as a syntax error
ERROR_CHAR : . ;
