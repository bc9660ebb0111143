/*
 * Base of every C type here, carrying qualifier and storage flags plus a process number and
 * interrupt and lock markers that subclasses inherit unchanged. Subclasses supply size,
 * completeness, naming, compatibility and structural equality. buildType turns a list of specifier
 * words into a primitive or void type, then calls applySpecs on it. applySpecs sets the qualifiers
 * and counts storage classes, and buildType rejects more than one.
 */
package compiler.c.types;

import java.util.Arrays;
import java.util.List;

/**
 * RAPPRESENTAZIONE DI UN TIPO
 */
public abstract class Type {
    private boolean isLock;
    private boolean isConst;
    private boolean isVolatile;
    private boolean isRestrict;
    private boolean isStatic;
    private boolean isRegister;
    private boolean isInterrupt;
    /**
     * -1 means no process, which is the value isProcess tests for.
     */
    private int nProcess = -1; // nessun processo a cui è associata la variabile

    public void setConst(boolean val) {
        isConst = val;
    }

    public void setVolatile(boolean val) {
        isVolatile = val;
    }

    public void setRestrict(boolean val) {
        isRestrict = val;
    }

    public void setStatic(boolean isStatic) {
        this.isStatic = isStatic;
    }

    public void setRegister(boolean isRegister) {
        this.isRegister = isRegister;
    }

    public void setProcess(int n) {
        nProcess = n;
    }

    public void setInterrupt(boolean val) {
        isInterrupt = val;
    }

    public boolean isConst() {
        return isConst;
    }

    public boolean isVolatile() {
        return isVolatile;
    }

    public boolean isRestrict() {
        return isRestrict;
    }

    public boolean isStatic() {
        return isStatic;
    }

    public boolean isRegister() {
        return isRegister;
    }

    public boolean isProcess() {
        return nProcess != -1;
    }

    public int getProcess() {
        return nProcess;
    }

    public boolean isInterrupt() {
        return isInterrupt;
    }

    public abstract boolean isCompatible(Type t);

    public abstract int getSize();

    public abstract boolean isIncomplete();

    public abstract String getName();

    /**
     * Takes a Type, so it overloads Object.equals rather than overriding it, and is chosen only
     * when the argument's static type is Type.
     */
    public abstract boolean equals(Type t);

    /**
     * Arrays, functions and void are neither scalar nor arithmetic.
     */
    public final boolean isScalar() {
        return this instanceof PrimitiveType || this instanceof PointerType;
    }

    public final boolean isArithmetic() {
        return this instanceof PrimitiveType;
    }

    /**
     * Propagato se possibile, se il tipo passato è incompleto (void) propaga le
     * informazioni attraverso i tipi contenitore (puntatori ed array)
     */
    public abstract void propagateType(Type t);

    // imposta le specifiche per un tipo esistente
    public int applySpecs(List<String> specifiers) {
        // Counts storage-class words, e.g. "static register" gives 2; "restrict" and base-type
        // words match no case and are ignored.
        int nStorage = 0;
        for (String spec : specifiers) {
            switch (spec) {
                case "const":
                    setConst(true);
                    break;
                case "volatile":
                    setVolatile(true);
                    break;

                case "register":
                    nStorage++;
                    setRegister(true);
                    break;
                case "static":
                    nStorage++;
                    setStatic(true);
                    break;
                // Counted so that it conflicts with another storage class, but it sets no flag.
                case "auto":
                    nStorage++;
                    break;
            }
        }
        return nStorage;
    }

    // imposta le specifiche per un tipo esistente
    public int applySpecs(String specifiers) {
        // Splitting on single spaces leaves empty pieces where spaces repeat; those match no case.
        return applySpecs(Arrays.asList(specifiers.split(" ")));
    }

    // crea un tipo base dalla lista di specificatori
    public static Type buildType(List<String> specifiers) {
        if (specifiers == null)
            return null;

        // controllo stretta correttezza tipi
        boolean isInt = false;
        boolean isChar = false;
        boolean isShort = false;
        boolean isVoid = false;

        for (String spec : specifiers) {
            switch (spec) {
                case "int":
                    isInt = true;
                    break;
                case "char":
                    isChar = true;
                    break;
                case "short":
                    isShort = true;
                    break;
                case "void":
                    isVoid = true;
                    break;
            }
        }

        // Void cannot combine with any other base word, so "void int" yields null.
        if ((isVoid && (isChar || isShort || isInt)))
            return null;

        // Rejects "int char", "char short", and lists with no base word at all, such as "const"
        // alone.
        if ((isInt && isChar) || (!isInt && isChar && isShort) || (!isInt && !isChar && !isShort && !isVoid))
            return null;

        // costruzione tipo primitivo
        Type tmp = null;

        // "short" with or without "int" becomes a one-byte "short int".
        if ((isInt && !isChar && isShort) || (!isInt && !isChar && isShort))
            tmp = new PrimitiveType(1, "short int");

        if (isInt && !isChar && !isShort)
            tmp = new PrimitiveType(2, "int");

        if (!isInt && isChar && !isShort)
            tmp = new PrimitiveType(1, "char");

        if (isVoid)
            tmp = new VoidType();

        if (tmp == null)
            return null;

        // More than one storage class, as in "static auto int", makes the build fail; the
        // qualifiers have already been applied to the new type as a side effect.
        if (tmp.applySpecs(specifiers) > 1)
            return null;

        return tmp;
    }

    // crea un tipo base dalla lista di specificatori
    public static Type buildType(String specifiers) {
        return buildType(Arrays.asList(specifiers.split(" ")));
    }

    public void toggleLock() {
        // Only ever sets the flag; nothing here clears it.
        isLock = true;
    }

    public boolean isLock() {
        return isLock;
    }
}
