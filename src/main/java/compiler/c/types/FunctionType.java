/*
 * Describes a C function as a return type and an ordered list of parameter types, and turns array
 * and function parameters into pointers when built. getName renders the type in pointer-declarator
 * form, such as "int (*)(char*)", while compatibility and equality look only at the return type.
 * propagateType fills or descends into the return type, so it can be set after construction.
 */
package compiler.c.types;

import java.util.ArrayList;
import java.util.List;

/**
 * RAPPRESENTAZIONE DI UN TIPO FUNZIONE
 */
public class FunctionType extends Type {
    private Type returnType;
    private List<Type> argumentsType;

    public FunctionType(Type returnType, List<Type> argumentsType) {
        this.returnType = returnType;
        // Builds a fresh list with adjusted parameters, e.g. char[10] and a function become char*
        // and a pointer to that function, and the length 10 is dropped.
        this.argumentsType = new ArrayList<>();
        // converti array e funzioni in puntatori
        for (Type t : argumentsType) {
            if (t instanceof FunctionType)
                this.argumentsType.add(new PointerType(t));
            else if (t instanceof ArrayType)
                this.argumentsType.add(new PointerType(((ArrayType) t).getElement()));
            else
                this.argumentsType.add(t);
        }
    }

    public Type getReturnType() {
        return returnType;
    }

    public void setReturnType(Type returnType) {
        this.returnType = returnType;
    }

    public int getNArgs() {
        return argumentsType.size();
    }

    public Type getArgumentType(int i) {
        return argumentsType.get(i);
    }

    public List<Type> getArgumentsType() {
        // Returns the internal list itself, so changes made by the caller alter this type.
        return argumentsType;
    }

    public void setArgumentsType(List<Type> argumentsType) {
        // Copies the list but skips the array and function to pointer adjustment the constructor
        // performs.
        this.argumentsType = new ArrayList<>(argumentsType);
    }

    @Override
    public String toString() {
        return "function returning " + returnType.toString();
    }

    @Override
    public int getSize() {
        // Matches the size PointerType reports.
        return 2;
    }

    @Override
    public boolean isIncomplete() {
        return false;
    }

    @Override
    public String getName() {
        String name = returnType.getName() + " (*)(";
        // No parameters give "int (*)()" and one gives "int (*)(char)"; with three, the loop
        // appends the first two, each followed by ", ", before the last.
        if (argumentsType.size() == 0)
            return name + ")";
        else if (argumentsType.size() == 1)
            return name + argumentsType.get(0).getName() + ")";
        else {
            for (Type t : argumentsType.subList(0, argumentsType.size() - 1))
                name += t.getName() + ", ";
            return name + argumentsType.get(argumentsType.size() - 1).getName() + ")";
        }
    }

    @Override
    public boolean isCompatible(Type t) {
        if (!(t instanceof FunctionType))
            return false;
        FunctionType tFunc = (FunctionType) t;
        // Parameter lists are not consulted, so two functions with the same return type but
        // different parameters are compatible.
        return tFunc.getReturnType().isCompatible(returnType);
    }

    @Override
    public void propagateType(Type t) {
        if (returnType == null)
            returnType = t;
        else
            returnType.propagateType(t);

    }

    @Override
    public boolean equals(Type t) {
        return t instanceof FunctionType && ((FunctionType) t).getReturnType().equals(returnType);
    }
}
