/*
 * Checks SymbolTable scoping: a name is defined once per scope, find searches the current scope
 * only, findRec searches outwards, and push and pop nest scopes.
 */
package compiler;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** The scoping rules that the assembler and the C type checker rest on. */
class SymbolTableTest {

    @Test
    void innerScopeShadowsOuterAndRedefinitionIsRefused() {
        SymbolTable<Integer> table = new SymbolTable<>();
        assertTrue(table.put("x", 1));
        assertFalse(table.put("x", 2), "a name is defined once in a scope");
        assertEquals(1, table.find("x"));

        table.push();
        assertNull(table.find("x"), "find looks in the current scope only");
        assertEquals(1, table.findRec("x"), "findRec looks outwards");
        assertTrue(table.put("x", 3));
        assertEquals(3, table.findRec("x"));

        // pop returns the inner scope's entries, where "x" is 3, and the outer value 1 is found
        // again.
        assertEquals(3, table.pop().get("x"));
        assertEquals(1, table.findRec("x"));
    }
}
