/*
 * Represents void as an always-incomplete type of size -1. It is compatible with nothing, equals
 * any other VoidType, and ignores propagateType.
 */
package compiler.c.types;

/**
 * RAPPRESENTAZIONE DI UN TIPO VOID
 */
public class VoidType extends Type {
    public VoidType() {}

    @Override
    public String toString() {
        return getName();
    }

    @Override
    public boolean isIncomplete() {
        return true;
    }

    @Override
    public int getSize() {
        return -1;
    }

    @Override
    public String getName() {
        return "void";
    }

    @Override
    public boolean isCompatible(Type t) {
        // Compatibility of pointers to void is decided in PointerType instead.
        return false;
    }

    @Override
    public void propagateType(Type t) {}

    @Override
    public boolean equals(Type t) {
        return t instanceof VoidType;
    }
}
