/*
 * Models a C array as an element type plus an optional length; a null length marks the array
 * incomplete, and its size is then -1. Size, compatibility and equality all defer to the element
 * type, and propagateType fills an element slot that is still null.
 */
package compiler.c.types;

/**
 * RAPPRESENTAZIONE DI UN TIPO ARRAY
 */
public class ArrayType extends Type {
    /**
     * Null when no length was given; isIncomplete and getSize both test for that.
     */
    private Integer length;
    private Type element;

    public ArrayType(Integer length, Type element) {
        this.length = length;
        this.element = element;
    }

    public ArrayType(Type element) {
        this(null, element);
    }

    public Type getElement() {
        return element;
    }

    public Integer getLength() {
        return length;
    }

    @Override
    public String getName() {
        return element.getName() + "[" + length + "]";
    }

    @Override
    public String toString() {
        return "array of " + element.toString();
    }

    @Override
    public boolean isIncomplete() {
        return length == null;
    }

    @Override
    public int getSize() {
        if (this.isIncomplete())
            return -1;
        // For example, 10 elements of the two-byte int give 20.
        return length * element.getSize();
    }

    @Override
    public boolean isCompatible(Type t) {
        if (t instanceof PointerType)
            return ((PointerType) t).getReferenced().isCompatible(element);

        if (t instanceof ArrayType)
            return ((ArrayType) t).getElement().isCompatible(element);

        return false;
    }

    @Override
    public void propagateType(Type t) {
        if (element == null)
            element = t;
        else
            element.propagateType(t);
    }

    @Override
    public boolean equals(Type t) {
        // Length is not compared, so an array of 3 ints equals an array of 5 ints.
        return t instanceof ArrayType && ((ArrayType) t).getElement().equals(element);
    }
}
