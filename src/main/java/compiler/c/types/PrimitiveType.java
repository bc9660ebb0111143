/*
 * Holds a built-in arithmetic type as a byte size, a display name and a signedness flag. Any two
 * primitives are compatible, while equality needs both size and name to match. propagateType does
 * nothing, as there is no nested slot to fill.
 */
package compiler.c.types;

/**
 * RAPPRESENTAZIONE DI UN TIPO PRIMITIVO
 */
public class PrimitiveType extends Type {
    private int size;
    private String name;
    private boolean isSigned;

    public PrimitiveType(int size, boolean isSigned, String name) {
        this.size = size;
        this.name = name;
        this.isSigned = isSigned;
    }

    public PrimitiveType(int size, String name) {
        // Signed by default; buildType always builds through this constructor.
        this(size, true, name);
    }

    public boolean isSigned() {
        return isSigned;
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public int getSize() {
        return size;
    }

    @Override
    public boolean isIncomplete() {
        return false;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isCompatible(Type t) {
        return t instanceof PrimitiveType;
    }

    @Override
    public void propagateType(Type t) {
    }

    @Override
    public boolean equals(Type t) {
        if (!(t instanceof PrimitiveType))
            return false;
        PrimitiveType pT = (PrimitiveType) t;
        // Signedness is not compared.
        return pT.getSize() == size && name.equals(pT.getName());
    }
}
