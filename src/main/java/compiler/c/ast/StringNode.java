/*
 * String literal node whose type is a char array sized from the raw literal text. getString
 * decodes the C escape sequences in that text into real characters, adding them one by one to the
 * result.
 */
package compiler.c.ast;

import compiler.c.types.ArrayType;
import compiler.c.types.PrimitiveType;

import org.antlr.v4.runtime.ParserRuleContext;

public class StringNode extends LiteralExpressionNode<String> {
	
	public StringNode(ParserRuleContext ctx, String value) {
		// The length counts raw source characters, so an escape such as backslash-n adds two to
		// the array size, not one.
		super(ctx, value, new ArrayType(value.length(), new PrimitiveType(1, "char")));
	}

	@Override
	public void visit(ASTVisitor visitor) {
		visitor.visitStringNode(this);
	}
	
	public String getString() {
	    String s = "";
		String value = getValue();
		for(int x = 0; x < value.length(); x++) {
		    if (value.charAt(x) != '\\') {
		        s += value.charAt(x);
		    } else {
		        // Skips the backslash so the switch reads the escape letter; a character must
		        // follow every backslash.
		        x++;
		        switch(value.charAt(x)) {
	                case 'n':
	                    s += "\n";
	                    break;
	                case 't':
	                    s += "\t";
	                    break;
	                case 'r':
	                    s += "\r";
	                    break;
	                case 'a':
	                    s += (char) 07;
	                    break;
	                case 'b':
	                    s += "\b";
	                    break;
	                case 'f':
	                    s += "\f";
	                    break;
	                case 'v':
	                    s += (char) 013;
	                    break;
	                case '\\':
	                    s += "\\";
	                    break;
	                case '\'':
	                    s += "'";
	                    break;
	                case '"':
	                    s += "\"";
	                    break;
	                case '?':
	                    s += "?";
	                    break;
	                case 'x':
	                    // Hex escapes take one or two digits: for "\x41", x+2 is '1', so "41"
	                    // parses to 65 ('A') and x moves past both digits.
	                    if (x + 2 < value.length() && Character.digit(value.charAt(x + 2), 16) >= 0) {
	                        s += (char) Integer.parseInt(value.substring(x+1, x+3), 16);
	                        x += 2;
	                    } else {
	                        s += (char) Integer.parseInt(value.substring(x+1, x+2), 16);
	                        x++;
	                    }
	                    break;
	                default:
	                    // Octal escape with x on its first digit, consuming every following 0-7
	                    // digit: "\101" gives 1*64+0*8+1 = 65.
	                    int o = 0;
	                    for (;x < value.length() && value.charAt(x) <= '7' && value.charAt(x) >= '0'; x++){
	                        o *= 8;
	                        o += value.charAt(x) - 48;
	                    }
	                    // Steps back so the outer loop's x++ lands just after the last octal
	                    // digit.
	                    x--;
                        s += (char) o;
	            }
		    }
		}
		return s;
	}
}
