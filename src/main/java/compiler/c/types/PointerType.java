/*
 * Represents a C pointer by the type it references, which may start null and be filled later by
 * propagateType or setReferenced. Pointers have size 2 and are never incomplete. Compatibility
 * accepts a void pointer on either side, otherwise recurses into the referenced types, and treats
 * an array argument as a pointer to its element.
 */
package compiler.c.types;

/**
 * RAPPRESENTAZIONE DI UN TIPO PUNTATORE
 */
public class PointerType extends Type {
    private Type referenced;

    public PointerType(Type referenced) {
        this.referenced = referenced;
    }

    public PointerType() {
        referenced = null;
    }

    public Type getReferenced() {
        return referenced;
    }

    public void setReferenced(Type referenced) {
        this.referenced = referenced;
    }

    @Override
    public String toString() {
        return "pointer to " + referenced.toString();
    }

    @Override
    public int getSize() {
        return 2;
    }

    @Override
    public boolean isIncomplete() {
        return false;
    }

    @Override
    public String getName() {
        // A function's own name already contains "(*)", so appending "*" would double the pointer;
        // a pointer to a function returning int with no parameters prints "int (*)()".
        if (referenced instanceof FunctionType)
            return referenced.getName();
        return referenced.getName() + "*";
    }

    @Override
    public boolean isCompatible(Type t) {
        if (t instanceof PointerType) {
            // un puntatore a void è compatibile con ogni puntatore
            if (((PointerType) t).getReferenced() instanceof VoidType || referenced instanceof VoidType)
                return true;
            // Checked from the argument's side; int* against char* ends in
            // PrimitiveType.isCompatible, which accepts any primitive, so the result is true.
            return ((PointerType) t).getReferenced().isCompatible(referenced);
        }
        if (t instanceof ArrayType)
            return ((ArrayType) t).getElement().isCompatible(referenced);
        return false;
    }

    /**
     * @return il puntatore dell'array dato
     */
    public static PointerType arrayToPointer(ArrayType arr) {
        // The length is dropped: an int[10] becomes int*.
        return new PointerType(arr.getElement());
    }

    @Override
    public void propagateType(Type t) {
        if (referenced == null)
            referenced = t;
        else
            referenced.propagateType(t);
    }

    @Override
    public boolean equals(Type t) {
        return t instanceof PointerType && ((PointerType) t).getReferenced().equals(referenced);
    }
}
