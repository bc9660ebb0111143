/*
 * Runs one C program through the PEPE-16 C compiler on a simulated PEPE-16 wired to a RAM. It
 * checks the values the program leaves in its global array out, the stack start symbol, and the C
 * lines the program table maps to addresses. It then feeds faulty sources to the compiler and
 * checks the text of the error dialog. Both tests use the shared TestSimulator steps: build a
 * circuit, start it, poll with waitFor, then close dialogs and go back to design.
 */
package compiler.c;

import static appGui.TestSimulator.*;
import static org.junit.jupiter.api.Assertions.*;

import compiler.CompiledProgram;

import modules.ModulePEPE16;
import modules.ModuleRAM;

import java.io.File;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import pins.Pin.FixedStatus;

/**
 * C programs compiled to PEPE-16 assembly by the C compiler, assembled, loaded and run on a PEPE-16 wired to a RAM.
 */
class CCompilerTest {

    /**
     * Each statement of main stores one result in a slot of out, and out[10] is written last as
     * the end marker the test polls for. For example, in out[0] the loop adds 0..7 but skips 3,
     * giving 28 - 3 = 25. In out[2] the do loop leaves i at 12, the logical test adds 1 and the
     * conditional adds 100, giving 113.
     */
    private static final String PROGRAM = String.join("\n",
        "#pragma SP_SIZE 100",
        "#pragma SP_INIT 0x3000",
        "int out[14];",
        "int k = 7, ticks = 0, counter = 0;",
        "char name[4] = \"abc\";",
        "short sh = -2;",
        "char *greet = \"hi\\n\";",
        "int tab[3] = {10, 20};",
        "#pragma LOCK",
        "int lk = 0;",
        "int fact(int n);",
        "int sq(int x) { return x * x; }",
        "int fact(int n) { if (n <= 1) return 1; return n * fact(n - 1); }",
        "int add3(int a, int b, int c) {",
        "    int t = a + b;",
        "    return t + c;",
        "}",
        "void fill(char *p, int n, char c) {",
        "    while (n-- > 0)",
        "        *p++ = c;",
        "}",
        "int count() {",
        "    static int calls = 0;",
        "    return ++calls;",
        "}",
        "#pragma INTERRUPT 0",
        "void tick() { ticks++; }",
        "#pragma PROCESS",
        "void worker(int n, int step) {",
        "    int i;",
        "    for (i = 0; i < n; i++)",
        "        counter += step;",
        "    lk = counter;",
        "}",
        "int sum(int n) { return n ? n + sum(n - 1) : 0; }",
        "int arr3(int a, int b) { int v[3] = {a, b, a + b}; return v[0] + 10 * v[1] + 100 * v[2]; }",
        "int esc() { char e[3] = \"\\x41\\101\"; return e[0] + e[1]; }",
        "#pragma PLACE 0x1000",
        "int main() {",
        "    int i, s = 0;",
        "    char buf[5] = \"xy\";",
        "    int *pk = &k;",
        "    for (i = 0; i < 10; i++) {",
        "        if (i == 3) continue;",
        "        if (i == 8) break;",
        "        s += i;",
        "    }",
        "    out[0] = s;",
        "    out[1] = sq(5) + sq(k) + add3(1, 2, 3) * 2;",
        "    i = 0;",
        "    do { i += 3; } while (i < 10);",
        "    out[2] = i + ((k > 5 && k < 10) || k == 0) + (k > 5 ? 100 : 200);",
        "    *pk = 9;",
        "    fill(buf, 3, 'z');",
        "    out[3] = k + name[1] + greet[2] + buf[0] + buf[2] + buf[3];",
        "    out[4] = tab[0] + tab[1] + tab[2] + (1 << k) + (256 >> 2) - 20 / 3 + (-20 % 3);",
        "    count(); count();",
        "    out[5] = count() + (~5 ^ 3 | 8 & 12);",
        "    switch (k) {",
        "    case 1: out[6] = 1; break;",
        "    case 9: out[6] = 9;",
        "    case 10: out[6] += 1; break;",
        "    default: out[6] = -1;",
        "    }",
        "    asm {",
        "        JMP L1",
        "    L1: MOV R2, 40",
        "        MOV $s, R2}",
        "    out[7] = s + !s + sh;",
        "    worker(5, 2);",
        "    out[8] = lk;",
        "    asm {",
        "        EI0",
        "        EI",
        "    }",
        "    for (;;) {",
        "        if (ticks) break;",
        "        out[9]++;",
        "    }",
        "    out[11] = fact(5);",
        "    goto g;",
        "    out[12] = 1;",
        "    g: out[12] = arr3(1, 2);",
        "    out[13] = sum(4) + esc() + *(name + 2 - 1) + *(k == 0 ? 0 : greet);",
        "    out[10] = 1;",
        "    return 0;",
        "}");

    /** Compiles, assembles, loads and runs the program on a PEPE-16 with a RAM, from the program's start. */
    @Test
    void compilesAndRunsOnPepe16() {
        load(file("empty.cir", "{ \"modules\" : [ ] }"));
        ModulePEPE16 pepe = (ModulePEPE16) drop("ModulePEPE16", 100, 100);
        ModuleRAM ram = (ModuleRAM) drop("ModuleRAM", 500, 100);
        for (String pin : new String[] {"ADDRESS", "DATA", "RD", "WR", "SWA"}) {
            wire(pepe.getPinByName(pin), ram.getPinByName(pin));
        }
        fix(pepe, "RESET", FixedStatus.FIXED_1);
        File c = file("program.c", PROGRAM);
        onEdt(() -> pepe.setProgramFilePathName(c.getPath()));
        simulate();
        // Filled again on each poll, so a timeout message shows the last values read.
        int[] out = new int[14];
        boolean ended = waitFor(() -> {
            CompiledProgram program = pepe.getProgramTableModel().getCompiledProgram();
            if (program == null) {
                return false;
            }
            for (int i = 0; i < out.length; i++) {
                // Symbol values are byte addresses while getWord indexes 16-bit words, hence the
                // halving; the short cast sign-extends so negative results such as -4 compare
                // correctly.
                out[i] = (short) ram.getAddressableData().getWord(symbol(program, "out") / 2 + i);
            }
            // out[9] grows only inside main's for (;;) wait loop after EI, so interrupt 0 is
            // raised only once main is waiting and tick has not run yet; it is raised again on
            // each poll until ticks becomes non-zero.
            if (out[9] > 0 && ram.getAddressableData().getWord(symbol(program, "ticks") / 2) == 0) {
                // main waits for the interrupt
                onEdt(() -> pepe.setInterrupt(0));
            }
            // Done only when the end marker is written and the program counter has reached the
            // _$end symbol.
            return out[10] == 1 && pepe.getProgramCounter() == symbol(program, "_$end");
        }, 20000);
        // Dialog text is collected before returning to design, so any compiler or runtime message
        // is added to the failure text.
        String dialogs = closeDialogs();
        design();
        assertTrue(ended, Arrays.toString(out) + dialogs);
        // Expected at SP_INIT plus 200, twice the SP_SIZE of 100.
        assertEquals(0x3000 + 200, symbol(pepe.getProgramTableModel().getCompiledProgram(), "_$SP_START"));
        // k is 7 for out[1] (25 + 49 + 2 * 6 = 86) but 9 from *pk onward. out[5] is the third
        // count() call, 3, plus -7, because & binds first (8 & 12 = 8), then ~5 ^ 3 = -7 and -7 |
        // 8 = -7. The switch on 9 falls through to case 10, giving 10.
        assertEquals("[25, 86, 113, 361, 598, -4, 10, 38, 10]", Arrays.toString(Arrays.copyOf(out, 9)));
        assertEquals(120, out[11]);
        // forward goto, local array of expressions, recursion without prototype, escapes, pointer arithmetic
        assertEquals(321, out[12]);
        // sum(4) is 10 and esc() gives 130 from its two escapes; name[1] adds 'b', and greet[0]
        // adds 'h' because k is not 0.
        assertEquals(10 + 130 + 'b' + 'h', out[13]);
        // the program table shows the C lines: main starts at its line 39 and leaves at 87
        ModulePEPE16.ProgramTableModel table = pepe.getProgramTableModel();
        assertEquals(39, table.getSourceLineFromAddress(symbol(table.getCompiledProgram(), "main")));
        assertEquals(87, table.getSourceLineFromAddress(symbol(table.getCompiledProgram(), "main$ret")));
    }

    /** A compile error is reported with its C line (and column when the compiler knows it). */
    @Test
    void reportsCompileErrors() {
        load(file("empty.cir", "{ \"modules\" : [ ] }"));
        ModulePEPE16 pepe = (ModulePEPE16) drop("ModulePEPE16", 100, 100);
        // After the loop the expression nests 11 parentheses around 12 uses of k.
        String nested = "k";
        for (int i = 0; i < 11; i++) {
            nested = "k + (" + nested + ")";
        }
        assertEquals("4: missing ';' at '}'", error(pepe, "int main() {\n  int a;\n  a = 1\n}").trim());
        assertEquals(":3:6: b\n\tUnknown identifier b",
            error(pepe, "int main() {\n  int a;\n  a = b;\n  return a;\n}").trim());
        assertEquals(":5:4: MOV SP, R1\n\tAttempting to access SP in asm block",
            error(pepe, "int main() {\n  int a;\n  asm {\n    MOV R1, 1\n    MOV SP, R1\n  }\n  return 0;\n}").trim());
        // a definition that differs from its prototype
        assertEquals(":2:0: int f(int a, int b)\n\tConfliting re-definition of 'f': Invalid number of arguments",
            error(pepe, "int f(int a);\nint f(int a, int b) { return a; }\nint main() { return f(1); }").trim());
        // an expression that needs more than the registers R0..R9
        assertEquals("3: Expression too complex", error(pepe, "int k;\nint main() {\n  return\n " + nested + ";\n}").trim());
        design();
    }

    private static String error(ModulePEPE16 pepe, String source) {
        File c = file("error.c", source);
        // compileProgramFile returns null when compilation fails, and the message arrives as a
        // dialog.
        assertNull(onEdt(() -> pepe.compileProgramFile(c)));
        String[] text = {""};
        // The one-slot array lets the lambda keep the dialog text it read; the wait gives up after
        // 5000.
        assertTrue(waitFor(() -> !(text[0] = closeDialogs()).isEmpty(), 5000));
        return text[0];
    }

    private static int symbol(CompiledProgram program, String name) {
        // Looks the name up in the parallel name and value arrays; a missing name gives index -1
        // and an ArrayIndexOutOfBoundsException.
        return program.getSymbolValuesArray()[Arrays.asList(program.getSymbolNamesArray()).indexOf(name)];
    }
}
