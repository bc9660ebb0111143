package compiler.c;

import core.AbstractGui;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.function.BiPredicate;
import java.util.function.IntBinaryOperator;
import java.util.function.IntPredicate;
import java.util.function.IntUnaryOperator;

/**
 * Emits the PEPE-16 assembly of a C program, one line at a time, straight to the output stream.
 * 
 * Expressions are evaluated on a compile-time operand stack: an item is a constant, a label, the
 * address of a local variable or a value held in one of the registers R0..R9. R10 carries the
 * return value of a function. A char or short is one signed byte; as an argument it takes a word,
 * whose second byte holds it.
 * 
 * Stack frame of a function (RL is the frame pointer):
 * RL+4, RL+6, ...  arguments, the first one nearest (RL+2, ... for processes)
 * RL+2             return address
 * RL+0             caller's RL
 * RL-2             caller's R10, replaced by the return value
 * RL-4, ...        local variables (name$$frame bytes)
 * below            caller's R0..R9
 */
public class PepeAsmManager {

	public final Register R0 = new Register(0), RL = new Register(11), SP = new Register(12),
			BTE = new Register(14);
	private final Register R10 = new Register(10);
	private final Register[] registers = new Register[10];

	/** The address of a local variable or argument, RL + offset */
	private static class LocalAddress extends Data {
		private int offset;

		LocalAddress(int offset) {
			super(offset);
			this.offset = offset;
		}
	}

	private final Stack<Data> opResult = new Stack<>();
	private final OutputStream out;
	private int labelCount = 0;
	private String lastLabel, function;
	private int frame, recoup, line;

	public PepeAsmManager(OutputStream out) {
		this.out = out;
		registers[0] = R0;
		for (int i = 1; i < registers.length; i++)
			registers[i] = new Register(i);
	}

	public Stack<Data> getOpResult() {
		return opResult;
	}

	/** A new label, unique in the program, that no C name can take */
	public String genLabel() {
		return "L$" + (++labelCount);
	}

	// output

	private void emit(String line) {
		try {
			out.write((line + "\n").getBytes(StandardCharsets.US_ASCII));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private void op(String mnemonic, Object... operands) {
		List<String> ops = new ArrayList<>();
		for (Object o : operands)
			ops.add(String.valueOf(o));
		emit("\t" + mnemonic + (ops.isEmpty() ? "" : "\t" + String.join(", ", ops)));
	}

	private static String lit(int value) {
		return AbstractGui.toHexLiteralStringMaxBits(value, 16);
	}

	private static String mem(Register base, Object offset) {
		if (offset instanceof Integer && (Integer) offset < 0)
			return "[" + base + " - " + -(Integer) offset + "]";
		return "[" + base + " + " + offset + "]";
	}

	// operand stack

	private Register free() {
		for (Register r : registers)
			if (!r.inUse())
				return r;
		throw new CompilationError(line + ": Expression too complex", null);
	}

	private boolean isConst(Data d) {
		return !d.isLoaded() && !(d instanceof LocalAddress) && d.getValue() != null;
	}

	/** The register holding the value of an item, loading it first if needed */
	private Register reg(Data d) {
		if (!d.isLoaded()) {
			Register r = free();
			if (d instanceof LocalAddress) {
				int offset = ((LocalAddress) d).offset;
				if (offset >= -8 && offset <= 7) {
					op("MOV", r, RL);
					op("ADD", r, lit(offset));
				} else {
					op("MOV", r, lit(offset));
					op("ADD", r, RL);
				}
			} else
				op("MOV", r, d.rawRepr());
			d.load(r);
		}
		return d.getRegister();
	}

	/** A word memory operand at the address held by an item */
	private String mem(Data address) {
		if (!address.isLoaded()) {
			if (!(address instanceof LocalAddress))
				return "[" + address.rawRepr() + "]";
			int offset = ((LocalAddress) address).offset;
			if (offset >= -16 && offset <= 14)
				return mem(RL, offset);
		}
		return "[" + reg(address) + "]";
	}

	/** The register holding a byte address; an argument is a word, so a byte argument is its second byte */
	private Register byteReg(Data address) {
		if (!address.isLoaded() && address instanceof LocalAddress && ((LocalAddress) address).offset > 0)
			((LocalAddress) address).offset++;
		return reg(address);
	}

	/** The operand of an immediate form (-8..7) or else a register */
	private Object operand(Data d) {
		return isConst(d) && d.getValue() >= -8 && d.getValue() <= 7 ? lit(d.getValue()) : reg(d);
	}

	private void release(Data d) {
		if (d.isLoaded())
			d.unload();
	}

	private void push(Data d) {
		opResult.push(d);
	}

	public void INT(int value) {
		push(new Data(value));
	}

	public void INT(String label) {
		push(new Data(label));
	}

	public void LOCAL(int offset) {
		push(new LocalAddress(offset));
	}

	/** Reserves size bytes of locals in the current frame and returns their RL offset */
	public int REGLOCAL(int size) {
		frame += size;
		return -2 - frame;
	}

	public void DISCARD() {
		release(opResult.pop());
	}

	// memory

	public void LOAD() {
		Data a = opResult.pop();
		String m = mem(a);
		release(a);
		Register r = free();
		op("MOV", r, m);
		push(new Data(r));
	}

	public void LOADB() {
		Data a = opResult.pop();
		Register ra = byteReg(a);
		release(a);
		Register r = free();
		op("MOVBS", r, "[" + ra + "]");
		push(new Data(r));
	}

	/** Loads the word at the address on top, keeping the address below it */
	public void LOADP() {
		String m = mem(opResult.peek());
		Register r = free();
		op("MOV", r, m);
		push(new Data(r));
	}

	public void LOADBP() {
		Register ra = byteReg(opResult.peek());
		Register r = free();
		op("MOVBS", r, "[" + ra + "]");
		push(new Data(r));
	}

	/** Stores the value on top at the address below it, keeping the address */
	public void STORE() {
		Data v = opResult.pop();
		op("MOV", mem(opResult.peek()), reg(v));
		release(v);
	}

	public void STOREB() {
		Data v = opResult.pop();
		op("MOVB", "[" + byteReg(opResult.peek()) + "]", reg(v));
		release(v);
	}

	/** Stores the value on top at the address below it, keeping the value */
	public void STOREP() {
		Data v = opResult.pop(), a = opResult.pop();
		op("MOV", mem(a), reg(v));
		release(a);
		push(v);
	}

	public void STOREBP() {
		Data v = opResult.pop(), a = opResult.pop();
		op("MOVB", "[" + byteReg(a) + "]", reg(v));
		release(a);
		push(v);
	}

	// arithmetic and logic

	private void binary(String mnemonic, IntBinaryOperator fold) {
		Data r = opResult.pop(), l = opResult.pop();
		if (isConst(l) && isConst(r) && fold != null) {
			push(new Data((short) fold.applyAsInt(l.getValue(), r.getValue())));
			return;
		}
		Register rl = reg(l);
		op(mnemonic, rl, mnemonic.equals("ADD") || mnemonic.equals("SUB") ? operand(r) : reg(r));
		release(r);
		push(l);
	}

	public void ADD() {
		Data r = opResult.peek(), l = opResult.get(opResult.size() - 2);
		if (isConst(r) && !l.isLoaded() && !isConst(l)) {
			// an offset from a label or a local address stays an address
			opResult.pop();
			int k = r.getValue();
			if (l instanceof LocalAddress)
				opResult.set(opResult.size() - 1, new LocalAddress(((LocalAddress) l).offset + k));
			else if (k != 0)
				l.setLabel(l.getLabel() + (k < 0 ? "-" : "+") + Math.abs(k));
		} else
			binary("ADD", (a, b) -> a + b);
	}

	public void SUB() {
		binary("SUB", (a, b) -> a - b);
	}

	public void MUL() {
		binary("MUL", (a, b) -> a * b);
	}

	public void DIV() {
		binary("DIV", isConst(opResult.peek()) && opResult.peek().getValue() != 0 ? (a, b) -> a / b : null);
	}

	public void MOD() {
		binary("MOD", isConst(opResult.peek()) && opResult.peek().getValue() != 0 ? (a, b) -> a % b : null);
	}

	public void AND() {
		binary("AND", (a, b) -> a & b);
	}

	public void OR() {
		binary("OR", (a, b) -> a | b);
	}

	public void XOR() {
		binary("XOR", (a, b) -> a ^ b);
	}

	private void shift(String mnemonic, IntBinaryOperator fold) {
		Data r = opResult.peek();
		if (isConst(r) && isConst(opResult.get(opResult.size() - 2))) {
			binary(mnemonic, fold);
			return;
		}
		opResult.pop();
		Register rl = reg(opResult.peek());
		if (isConst(r) && r.getValue() >= 0 && r.getValue() <= 15)
			op(mnemonic, rl, r.getValue());
		else {
			// one bit at a time, while the count lasts
			Register rr = reg(r);
			String loop = genLabel(), end = genLabel();
			LABEL(loop);
			op("SUB", rr, 1);
			op("JN", end);
			op(mnemonic, rl, 1);
			op("JMP", loop);
			LABEL(end);
			release(r);
		}
	}

	public void SHL() {
		shift("SHL", (a, b) -> a << b);
	}

	public void SHR() {
		shift("SHRA", (a, b) -> a >> b);
	}

	public void NEG() {
		unary("NEG", a -> -a);
	}

	public void NOT() {
		unary("NOT", a -> ~a);
	}

	private void unary(String mnemonic, IntUnaryOperator fold) {
		Data d = opResult.peek();
		if (isConst(d))
			d.setValue((short) fold.applyAsInt(d.getValue()));
		else
			op(mnemonic, reg(d));
	}

	// comparisons, leaving 1 or 0

	/** Sets r to 1 if the jump on the flags is taken, else to 0 */
	private void flag(Register r, String jump) {
		String end = genLabel();
		op("MOV", r, 1);
		op(jump, end);
		op("MOV", r, 0);
		LABEL(end);
	}

	private void test(String jump, IntPredicate fold) {
		Data d = opResult.peek();
		if (isConst(d))
			d.setValue(fold.test(d.getValue()) ? 1 : 0);
		else {
			Register r = reg(d);
			op("CMP", r, 0);
			flag(r, jump);
		}
	}

	public void Z() {
		test("JZ", a -> a == 0);
	}

	public void NZ() {
		test("JNZ", a -> a != 0);
	}

	private void compare(String jump, BiPredicate<Integer, Integer> fold) {
		Data r = opResult.pop(), l = opResult.pop();
		if (isConst(l) && isConst(r)) {
			push(new Data(fold.test(l.getValue(), r.getValue()) ? 1 : 0));
			return;
		}
		Register rl = reg(l);
		op("CMP", rl, operand(r));
		release(r);
		flag(rl, jump);
		push(l);
	}

	public void EQ() {
		compare("JZ", (a, b) -> a.intValue() == b.intValue());
	}

	public void NE() {
		compare("JNZ", (a, b) -> a.intValue() != b.intValue());
	}

	public void LT() {
		compare("JLT", (a, b) -> a < b);
	}

	public void LE() {
		compare("JLE", (a, b) -> a <= b);
	}

	public void GT() {
		compare("JGT", (a, b) -> a > b);
	}

	public void GE() {
		compare("JGE", (a, b) -> a >= b);
	}

	// control

	/** The jump or call target on top: a label, or else a register */
	private Object target() {
		Data t = opResult.pop();
		Object target = t.isLoaded() || t instanceof LocalAddress ? reg(t) : t.rawRepr();
		release(t);
		return target;
	}

	public void JMP() {
		op("JMP", target());
	}

	/** Jumps if the value on top is zero, keeping it */
	public void JZ(String label) {
		op("CMP", reg(opResult.peek()), 0);
		op("JZ", label);
	}

	public void JNZ(String label) {
		op("CMP", reg(opResult.peek()), 0);
		op("JNZ", label);
	}

	/** Jumps if the value below the top equals the top, which is taken off */
	public void JEQ(String label) {
		Data k = opResult.pop();
		op("CMP", reg(opResult.peek()), operand(k));
		release(k);
		op("JZ", label);
	}

	public void CALL() {
		op("CALL", target());
	}

	/** Pushes the value on top as an argument */
	public void PUSH() {
		Data v = opResult.pop();
		op("PUSH", reg(v));
		release(v);
	}

	/** Takes the arguments of a call off the stack */
	public void TRASH(int bytes) {
		if (bytes == 0)
			return;
		if (bytes <= 7)
			op("ADD", SP, bytes);
		else {
			Register r = free();
			op("MOV", r, lit(bytes));
			op("ADD", SP, r);
		}
	}

	public void LDRVAL() {
		Register r = free();
		op("MOV", r, R10);
		push(new Data(r));
	}

	public void STRVAL() {
		Data v = opResult.pop();
		op("MOV", mem(RL, -2), reg(v));
		release(v);
	}

	private void step(boolean word, boolean postfix, String mnemonic, String undo) {
		Data a = opResult.pop();
		String m = word ? mem(a) : "[" + byteReg(a) + "]";
		Register r = free();
		op(word ? "MOV" : "MOVBS", r, m);
		op(mnemonic, r, 1);
		op(word ? "MOV" : "MOVB", m, r);
		if (postfix)
			op(undo, r, 1);
		release(a);
		push(new Data(r));
	}

	public void INCRW(boolean postfix) {
		step(true, postfix, "ADD", "SUB");
	}

	public void INCRB(boolean postfix) {
		step(false, postfix, "ADD", "SUB");
	}

	public void DECRW(boolean postfix) {
		step(true, postfix, "SUB", "ADD");
	}

	public void DECRB(boolean postfix) {
		step(false, postfix, "SUB", "ADD");
	}

	// function frames

	public void ENTER() {
		function = lastLabel;
		frame = 0;
		op("PUSH", RL);
		op("MOV", RL, SP);
		op("PUSH", R10);
		op("MOV", R10, function + "$$frame");
		op("SUB", SP, R10);
		for (Register r : registers)
			op("PUSH", r);
	}

	public void LEAVE() {
		emit(function + "$$frame EQU " + frame);
		for (int i = registers.length - 1; i >= 0; i--)
			op("POP", registers[i]);
		op("MOV", R10, mem(RL, -2));
		op("MOV", SP, RL);
		op("POP", RL);
	}

	/** A process ends with its stack as it started: its arguments and the caller's SP are taken off */
	public void RECOUP(int bytes) {
		recoup = bytes + 2;
	}

	public void RET() {
		if (recoup > 0) {
			op("MOV", R10, lit(recoup));
			op("ADD", SP, R10);
			recoup = 0;
		}
		op("RET");
	}

	public void RFE() {
		op("RFE");
	}

	// directives

	public void PLACE(int address) {
		op("PLACE", lit(address));
	}

	public void STACK(int words) {
		op("STACK", lit(words));
	}

	public void TABLE(int words) {
		if (words > 0)
			op("TABLE", lit(words));
	}

	public void WORD(int value) {
		op("WORD", lit(value));
	}

	public void WORD(String label) {
		op("WORD", label);
	}

	public void BYTE(int value) {
		op("STRING", lit(value & 0xFF));
	}

	public void BYTE(String label) {
		op("STRING", label);
	}

	public void LOCK(int value) {
		op("LOCK", lit(value));
	}

	public void LOCK(String label) {
		op("LOCK", label);
	}

	/** A NUL-terminated string from the text of a C string literal (escapes included) */
	public void STRING(String text) {
		if (text.startsWith("_STRING "))
			text = text.substring("_STRING ".length());
		List<String> items = new ArrayList<>();
		StringBuilder run = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			int c = text.charAt(i);
			if (c == '\\' && i + 1 < text.length()) {
				c = text.charAt(++i);
				int base = c == 'x' ? 16 : c >= '0' && c <= '7' ? 8 : 0;
				if (base != 0) {
					int start = base == 16 ? ++i : i, end = start;
					while (end < text.length() && end - start < (base == 16 ? 2 : 3)
							&& Character.digit(text.charAt(end), base) >= 0)
						end++;
					c = Integer.parseInt(text.substring(start, end), base);
					i = end - 1;
				} else if ("ntrabfv".indexOf(c) >= 0)
					c = "\n\t\r\007\b\f\013".charAt("ntrabfv".indexOf(c));
			}
			if (c >= ' ' && c < 127 && c != '"' && c != '\\')
				run.append((char) c);
			else {
				if (run.length() > 0)
					items.add("\"" + run + "\"");
				run.setLength(0);
				items.add(String.valueOf(c & 0xFF));
			}
		}
		if (run.length() > 0)
			items.add("\"" + run + "\"");
		items.add("0");
		op("STRING", String.join(", ", items));
	}

	public void LABEL(String label) {
		lastLabel = label;
		emit(label + ":");
	}

	public void ASM(String line) {
		emit("\t" + line);
	}

	/** The C source lines start..end that the next instructions come from */
	public void CLINE(int start, int end) {
		line = start;
		emit("\tCLINE " + start + " " + end);
	}

	public void PROCESS(String initialSP) {
		op("PROCESS", initialSP);
	}

	public void YIELD() {
		op("YIELD");
	}

	// registers named directly, for asm blocks

	public void _MOV(Register r, String label) {
		op("MOV", r, label);
	}

	public void _MOV(Register r, int value) {
		op("MOV", r, lit(value));
	}

	public void _ADD(Register r, Register s) {
		op("ADD", r, s);
	}

	public void _LOAD(Register r, Register base, Register index) {
		op("MOV", r, mem(base, index));
	}

	public void _LOAD(Register r, Register base, int offset) {
		op("MOV", r, mem(base, offset));
	}

	public void _LOAD(Register r, String label) {
		op("MOV", r, "[" + label + "]");
	}

	public void _STORE(Register base, Register index, Register r) {
		op("MOV", mem(base, index), r);
	}

	public void _STORE(Register base, int offset, Register r) {
		op("MOV", mem(base, offset), r);
	}

	public void _STORE(String label, Register r) {
		op("MOV", "[" + label + "]", r);
	}

	public void _PUSH(Register r) {
		op("PUSH", r);
	}

	public void _POP(Register r) {
		op("POP", r);
	}
}
