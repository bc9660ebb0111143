package compiler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * Maneja una tabla de símbolos que busca asociar cadenas (nombre del símbolo)
 * con objetos de un determinado tipo indicado mediante un parametro de tipo
 * (generics). Un nombre de símbolo se asocia únicamente a un objeto, pero la
 * tabla es capaz de manejar espacios de nombres (ambitos) anidados de forma
 * ilimitada. Cada ambito es un ámbito independiente donde es posible definir
 * un símbolo cada uno, de modo que un símbolo X en un ambito A no haría conflicto
 * con un símbolo X en un ambito B.
 * 
 * Dentro de un mismo ambito un símbolo no se puede definir dos veces, el valor
 * original se mantendrá si se intenta definir más de una vez.
 * 
 * @param <S> el tipo de objeto asociado a un símbolo
 */
public class SymbolTable<S> {
    private Stack<HashMap<String, S>> namespaces;
    private Map<String, S> currentNamespace; // tabla del ámbito actual
    
    public SymbolTable() {
        // la pila de espacios de nombres debe estar vacía al crear la tabla
        namespaces = new Stack<>();
        
        // el primer ámbito es el inicial
        push();
    }
    
    /**
     * Añade un símbolo a la tabla. Intentar definir un símbolo que ya existe en
     * el ámbito actual de la tabla tendrá como resultado un fallo, en cuyo caso
     * el método regresará <i>false</i> y el símbolo posiblemente habrá ya sido
     * definido anteriormente.
     * 
     * @param name el nombre del símbolo
     * @param value el objeto asociado a dicho símbolo
     * @return <i>true</i> si el símbolo pudo ser definido exitosamente, <i>false</i>
     * si el símbolo ya existía en el ambito actual
     */
    public boolean put(String name, S value) {
        if (currentNamespace.containsKey(name))
            // ya existe un símbolo definido con ese nombre, no se puede añadir
            return false;
        
        currentNamespace.put(name, value);
        return true;
    }
    
    /**
     * Busca un símbolo con el nombre especificado y devuelve el objeto asociado
     * a dicho nombre. Se hace la búsqueda solo en el ámbito actual de la tabla.
     * 
     * @param name el nombre del símbolo
     * @return el valor que tiene el símbolo, <i>null</i> si el símbolo no existe
     */
    public S find(String name) {
        return currentNamespace.get(name);
    }
    
    /**
     * Busca un símbolo con el nombre especificado y devuelve el objeto asociado a
     * dicho nombre. Comienza la búsqueda en el ámbito actual, y si no se encontró
     * continúa la búsqueda en el ámbito inmediatamente anterior.
     * Este proceso continúa hasta que se encuentre una ocurrencia o cuando ya no
     * haya más ámbitos en los cuales buscar el símbolo.
     * 
     * @param name el nombre del símbolo
     * @return el valor con el que corresponde el nombre del símbolo, <i>null</i>
     * si no se encontró un símbolo con ese nombre
     */
    public S findRec(String name) {
        int x;
        for (x = namespaces.size() - 1; x >= 0; x--) {
            if (namespaces.get(x).containsKey(name))
                return namespaces.get(x).get(name);
        }
        return null;
    }
    
    /**
     * Obtiene todos los valores de los símbolos que existen en el ambito
     * actual de la tabla.
     * 
     * @return la lista completa de valores contenidos en la tabla
     */
    public List<S> getAll() {
        return new ArrayList<>(currentNamespace.values());
    }
    
    /**
     * Empieza un nuevo ámbito. El ámbito anterior será almacenado y podrá
     * volver a ser accedido mediante una llamada a <i>pop()</i>.
     */
    public void push() {
        namespaces.push(new HashMap<>());
        currentNamespace = namespaces.peek();
    }
    
    /**
     * Termina con el ámbito actual y recupera el anterior. El ámbito desechado
     * es el último que se empujó en la pila mediante <i>push()</i>.
     * 
     * @return el mapa de espacio de nombres que se desecho
     */
    public HashMap<String, S> pop() {
        HashMap<String, S> namespace = namespaces.pop();
        
        currentNamespace = namespaces.peek();
        
        return namespace;
    }
    
}
