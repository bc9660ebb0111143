package compiler;

import JSON.SJsonParser;

import compiler.assembly.AssemblyInstruction;

import exceptions.SException;
import exceptions.SJsonParserException;

import java.io.IOException;

import modules.ModulePEPE16;

/**
 *
 * Representa un bloque de programa compilado para PEPE16. Esta clase incluye la
 * capacidad de manejar comandos de continuación, que reutilizan el comando
 * principal anterior.
 *
 */
public class ProgramBlockPEPE16 extends ProgramBlock {
    
    protected ProgramCommandTypes mainCommand;
    protected int nItemsLoaded;
    protected int nCharsRead;
    protected char[] stringLiteralCharsArray;
    
    /**
     * Crea un bloque de programa.
     * 
     * @param compiledProgram el programa compilado que contiene este bloque
     * @param startAddress dirección donde va a ser cargado el primer elemento del bloque
     */
    public ProgramBlockPEPE16(CompiledProgram compiledProgram, int startAddress) {
        super(compiledProgram, startAddress);
    }
    
    /**
     * Crea un bloque cargándolo desde un objeto deserializador de JSON.
     * 
     * @param compiledProgram el programa compilado que contiene este bloque
     * @param jParser el objeto deserializador que contiene la información del
     * bloque
     * @throws IOException 
     * @throws SJsonParserException 
     */
    public ProgramBlockPEPE16(CompiledProgram compiledProgram, SJsonParser jParser)
    throws IOException, SJsonParserException {
        super(compiledProgram, jParser);
    }
    
    @Override
    public void initLoadItemIterator() {
        super.initLoadItemIterator();
        nItemsLoaded = 0;
    }
    
    @Override
    public boolean loadNextItem(LoadItemAction action) throws SException {
        if (programCommandIndex >= nCommands) {
            // se acabaron los comandos
            return false;
        }
        
        ProgramCommandTypes command = commandTypesArray[programCommandIndex];
        
        if (command == ProgramCommandTypes.CONTINUATION_COMMAND) {
            // en este programa compilado el comando de cargado que se haya
            // anterior es un comando principal que debe ser usado nuevamente
            command = mainCommand;
        }
        else {
            // este el nuevo comando de cargado principal
            mainCommand = command;
        }
        
        int sourceLineNumber = sourceLineNumbersArray[programCommandIndex];
        int instruction, mainOpcode, targetRegister, constant;
        String stringLiteral;
        switch (command) {
            case INSTRUCTION_COMMAND -> {
                instruction = argumentsArray[programCommandIndex];
                
                // obtiene el opcode del nivel principal de la instrucción
                mainOpcode = AssemblyInstruction
                        .getOpcodeBits15_12(instruction);
                
                if (mainOpcode == 0b1101 || mainOpcode == 0b1110 ||
                        mainOpcode == 0b1111) {
                    // el comando se carga en dos instrucciones, un byte de la
                    // constante en cada una
                    
                    // obtiene la constante
                    if (argumentTypesArray[programCommandIndex] ==
                            CommandArgumentTypes.SYMBOL_REFERENCE)
                        // la constante de la instrucción es el valor de un
                        // símbolo
                        constant = compiledProgram.getSymbolValuesArray()
                        [referencesArray[programCommandIndex]];
                    else
                        // la constante está contenida en el propio comando
                        constant = referencesArray[programCommandIndex];
                    
                    if (nItemsLoaded == 0) {
                        // determina el registro destino de la primera instrucción
                        if (mainOpcode == 0b1101)
                            // el registro se encuentra en el comando
                            targetRegister = AssemblyInstruction
                                    .getOpcodeBits11_8(instruction);
                        else 
                            // el registro es 1111
                            targetRegister = 0b1111;

                        // carga primero la instrucción con el byte bajo
                        action.loadItem(addressesArray[programCommandIndex], true,
                                0xC000 | targetRegister << 8 | (constant & 0xFF), 2, 1,
                                sourceLineNumber != lastItemSourceLineNumber);

                        nItemsLoaded++;
                        return true;
                    }
                    
                    // carga la segunda instrucción con el byte alto; mainOpcode
                    // puede ser 1101, 1110, 1111
                    action.loadItem(addressesArray[programCommandIndex] + 2, true,
                            (mainOpcode << 12) |
                            (AssemblyInstruction.getOpcodeBits11_8(instruction) << 8) |
                            ((constant >>> 8) & 0xFF), 2, 1,
                            sourceLineNumber != lastItemSourceLineNumber);
                } else {
                    // el comando no es uno de los que soportan carga de
                    // cuatro bytes
                    action.loadItem(addressesArray[programCommandIndex], true,
                            argumentsArray[programCommandIndex], 2, 1,
                            sourceLineNumber != lastItemSourceLineNumber);
                }
            }
            case TABLE_COMMAND -> {
                // solo se le indica a la tabla dónde terminan los datos
                mainCommand = ProgramCommandTypes.TABLE_COMMAND;
                if (argumentTypesArray[programCommandIndex] ==
                        CommandArgumentTypes.SYMBOL_REFERENCE)
                    // el argumento representa el valor de un símbolo
                    action.loadItem(addressesArray[programCommandIndex], false,
                            0, 2 * compiledProgram.getSymbolValuesArray()
                            [referencesArray[programCommandIndex]], 2, false);
                else
                    // el argumento está contenido en el propio comando
                    action.loadItem(addressesArray[programCommandIndex], false,
                            0, 2 * argumentsArray[programCommandIndex], 2, false);
            }
            case WORD_COMMAND -> {
                mainCommand = ProgramCommandTypes.WORD_COMMAND;
                
                // el número de datos para ese comando es siempre dos
                if (argumentTypesArray[programCommandIndex] ==
                        CommandArgumentTypes.SYMBOL_REFERENCE)
                    // el argumento del comando es una referencia a un símbolo
                    // y se carga el valor de ese símbolo
                    action.loadItem(addressesArray[programCommandIndex], true,
                            compiledProgram.getSymbolValuesArray()
                            [referencesArray[programCommandIndex]], 2, 2,
                            sourceLineNumber != lastItemSourceLineNumber);
                else
                    // el argumento del comando son dos bytes contenidos en ese
                    // comando
                    action.loadItem(addressesArray[programCommandIndex], true,
                            argumentsArray[programCommandIndex], 2, 2,
                            sourceLineNumber != lastItemSourceLineNumber);
            }
            case BYTE_COMMAND -> {
                mainCommand = ProgramCommandTypes.BYTE_COMMAND;
                if (argumentTypesArray[programCommandIndex] ==
                        CommandArgumentTypes.SYMBOL_REFERENCE)
                    // el argumento del comando es una referencia a un símbolo
                    // así que solo se carga el valor de ese símbolo
                    action.loadItem(addressesArray[programCommandIndex], true,
                            compiledProgram.getSymbolValuesArray()
                            [referencesArray[programCommandIndex]], 1, 2,
                            sourceLineNumber != lastItemSourceLineNumber);
                else if (argumentTypesArray[programCommandIndex] ==
                        CommandArgumentTypes.STRING_LITERAL) {
                    // es un string con n caracteres, hay que obtener el
                    // caracter que se quiere cargar de ellos
                    stringLiteral = compiledProgram.getStringLiteralsArray()
                                    [referencesArray[programCommandIndex]];
                    action.loadItem(addressesArray[programCommandIndex] +
                            nItemsLoaded, true, stringLiteral.charAt(nItemsLoaded),
                            1, 2, sourceLineNumber != lastItemSourceLineNumber);
                    
                    nItemsLoaded++;
                    if (nItemsLoaded < stringLiteral.length()) {
                        // aún faltan caracteres por cargar
                        return true;
                    }
                }
                else
                    // el argumento del comando es un byte contenido en ese
                    // comando
                    action.loadItem(addressesArray[programCommandIndex], true,
                            argumentsArray[programCommandIndex], 1, 2,
                            sourceLineNumber != lastItemSourceLineNumber);
            }
            case WAIT_COMMAND -> {
                action.loadItem(addressesArray[programCommandIndex], false, 0, 1,
                        128, false);
                
                // pon una dirección de línea de continuación
                getTargetProcessor().addWaitAddress(
                        addressesArray[programCommandIndex]);
            }
            case STACK_COMMAND -> {
                mainCommand = ProgramCommandTypes.STACK_COMMAND;
                
                // pon el módulo procesador en modo de protección del stack
                getTargetProcessor().setStackProtection(true);
                
                if (argumentTypesArray[programCommandIndex] ==
                        CommandArgumentTypes.SYMBOL_REFERENCE)
                    action.loadItem(addressesArray[programCommandIndex], false, 0,
                            2 * compiledProgram.getSymbolValuesArray()
                            [referencesArray[programCommandIndex]], 3, false);
                else
                    action.loadItem(addressesArray[programCommandIndex], false, 0,
                            2 * argumentsArray[programCommandIndex], 3, false);
            }
            case PROCESS_COMMAND -> {
                action.loadItem(addressesArray[programCommandIndex], false, 0, 1,
                        256, false);

                // el valor inicial del registro SP se proporciona como parte
                // del comando
                if (argumentTypesArray[programCommandIndex] ==
                        CommandArgumentTypes.SYMBOL_REFERENCE)
                    getTargetProcessor().addProcessInitialSP(
                            addressesArray[programCommandIndex],
                            compiledProgram.getSymbolValuesArray()
                            [referencesArray[programCommandIndex]]);
                else
                    getTargetProcessor().addProcessInitialSP(
                            addressesArray[programCommandIndex],
                            argumentsArray[programCommandIndex]);
            }
            case YIELD_COMMAND ->
                action.loadItem(addressesArray[programCommandIndex], false, 0, 1,
                        512, false);
            case LOCK_COMMAND -> {
                mainCommand = ProgramCommandTypes.LOCK_COMMAND;
                
                // el número de datos para ese comando es siempre dos
                if (argumentTypesArray[programCommandIndex] ==
                        CommandArgumentTypes.SYMBOL_REFERENCE)
                    // el argumento del comando es una referencia a un símbolo
                    // y se carga el valor de ese símbolo
                    action.loadItem(addressesArray[programCommandIndex], true,
                            compiledProgram.getSymbolValuesArray()
                            [referencesArray[programCommandIndex]], 2, 1026,
                            sourceLineNumber != lastItemSourceLineNumber);
                else
                    // el argumento del comando son dos bytes contenidos en ese
                    // comando
                    action.loadItem(addressesArray[programCommandIndex], true,
                            argumentsArray[programCommandIndex], 2, 1026,
                            sourceLineNumber != lastItemSourceLineNumber);
            }
            default -> {
            }
        }
        
        if (command.supportsBreakpoints())
            lastItemSourceLineNumber = sourceLineNumber;

        // pasa a la siguiente instrucción del programa
        programCommandIndex++;
        nItemsLoaded = 0;
        return true;
    }
    
    @Override
    public ModulePEPE16 getTargetProcessor() {
        return (ModulePEPE16) compiledProgram.getTargetProcessor();
    }
    
    /**
     * Intenta inicializar el objeto para iterar sobre las variables de cargado
     * directo del programa (bloque de programa). Este método inicia la
     * iteración volviendo al inicio del bloque y se asegura de que haya al
     * menos un comando de tipo variable para refrescar. <i>startRefreshingNextVariable()</i>
     * debe ser llamado después para dar inicio realmente al procedimiento de
     * refrescado del comando variable.
     * 
     * @return <i>true</i> si el bloque de programa tiene al menos un elemento
     * para refrescar cuyo valor puede ser modificado (por ejemplo, una instrucción
     * de lenguaje ensamblador no tiene valor modificable). <i>false</i> si el
     * bloque de programa no tiene ningún elemento para refrescar.
     */
    public boolean initRefreshVariableIterator() {
        nCharsRead = 0;
        programCommandIndex = 0;
        
        while (programCommandIndex < nCommands) {
            ProgramCommandTypes command = commandTypesArray[programCommandIndex];
            if (command == ProgramCommandTypes.WORD_COMMAND ||
                    command == ProgramCommandTypes.BYTE_COMMAND ||
                    command == ProgramCommandTypes.LOCK_COMMAND) {
                
                // se encontró uno de estos comandos que es un comando variable
                return true;
            }
            programCommandIndex++;
        }
        
        return false;
    }
    
    /**
     * Inicia el procedimiento de refrescado del siguiente comando que tenga
     * valor variable o modificable después de una llamada exitosa a
     * <i>initRefreshVariableIterator()</i>.
     * 
     * @param action la acción que lee el valor de la variable en memoria
     * 
     * @throws SException en caso de que haya alguna inconsistencia al leer
     * valores de variables de memoria
     */
    public void startRefreshingNextVariable(RefreshVariableAction action)
    throws SException {
        if (programCommandIndex >= nCommands) {
            // el iterador no ha sido inicializado correctamente, no se realiza
            // ninguna acción
            return;
        }
        
        ProgramCommandTypes command = commandTypesArray[programCommandIndex];
        
        if (command == ProgramCommandTypes.CONTINUATION_COMMAND) {
            // en este programa compilado el comando de cargado que se haya
            // anterior es un comando principal que debe ser usado nuevamente
            command = mainCommand;
        }
        else {
            // este el nuevo comando de cargado principal
            mainCommand = command;
        }
        
        switch (command) {
            case WORD_COMMAND, LOCK_COMMAND -> {
                mainCommand = command;
                action.getVariableValue(addressesArray[programCommandIndex], 2);
            }
            case BYTE_COMMAND -> {
                mainCommand = ProgramCommandTypes.BYTE_COMMAND;
                if (argumentTypesArray[programCommandIndex] ==
                        CommandArgumentTypes.STRING_LITERAL)
                    action.getVariableValue(addressesArray[programCommandIndex] +
                            nCharsRead, 1);
                else
                    action.getVariableValue(addressesArray[programCommandIndex], 1);
            }
            default -> {
            }
        }
    }
    
    /**
     * Procesa el valor del elemento leido como parte del proceso de refrescado
     * de la variable.
     * 
     * @param value el valor del elemento que se ha leido
     * @return <i>true</i> si hay una siguiente variable que pueda ser refrescada
     * en este bloque de programa, <i>false</i> en caso contrario. Invocar este
     * método terminara de refrescar la variable actual y pasará a la siguiente
     * en un procedimiento cíclico.
     */
    public boolean finishRefreshingNextVariable(int value) {
        if (programCommandIndex >= nCommands) {
            // el índice de comandos ha sobrepasado las instrucciones del
            // programa, se termina el proceso de refrescado
            return false;
        }
        
        ProgramCommandTypes command = commandTypesArray[programCommandIndex];
        
        if (command == ProgramCommandTypes.CONTINUATION_COMMAND) {
            // en este programa compilado el comando de cargado que se haya
            // anterior es un comando principal que debe ser usado nuevamente
            command = mainCommand;
        }
        else {
            // este el nuevo comando de cargado principal
            mainCommand = command;
        }
        
        int oldValue;
        switch (command) {
            case WORD_COMMAND, LOCK_COMMAND -> {
                // <value> es el valor de la palabra leída
                mainCommand = command;
                
                // si el argumento del comando es una referencia a un símbolo,
                // solo se actualiza cuando el valor cambió
                if (argumentTypesArray[programCommandIndex] ==
                        CommandArgumentTypes.SYMBOL_REFERENCE) {
                    oldValue = compiledProgram.getSymbolValuesArray()
                                [referencesArray[programCommandIndex]];
                    if (value != oldValue) {
                        // cambia el valor del argumento del comando a uno
                        // hexadecimal ahora que está "inicializado"
                        argumentTypesArray[programCommandIndex] = CommandArgumentTypes.HEXADECIMAL_LITERAL;
                        argumentsArray[programCommandIndex] = value;
                    }
                }
                else
                    argumentsArray[programCommandIndex] = value;
            } case BYTE_COMMAND -> {
                // <value> es el valor del byte o el caracter que ha sido leido
                mainCommand = ProgramCommandTypes.BYTE_COMMAND;
                
                if (argumentTypesArray[programCommandIndex] ==
                        CommandArgumentTypes.SYMBOL_REFERENCE) {
                    oldValue = compiledProgram.getSymbolValuesArray()
                                [referencesArray[programCommandIndex]];
                    if (value != oldValue) {
                        // cambia el valor del comando a uno hexadecimal
                        argumentTypesArray[programCommandIndex] = CommandArgumentTypes.HEXADECIMAL_LITERAL;
                        argumentsArray[programCommandIndex] = value;
                    }
                }
                else if (argumentTypesArray[programCommandIndex] ==
                        CommandArgumentTypes.STRING_LITERAL) {
                    // inicializa el arreglo de caraceteres del string si este
                    // aún no ha sido inicializado
                    if (nCharsRead == 0)
                        stringLiteralCharsArray = compiledProgram.getStringLiteralsArray()
                                [referencesArray[programCommandIndex]].toCharArray();
                    
                    // reemplaza el carcacter leido en la posición correspondiente
                    // del arreglo de caracteres
                    stringLiteralCharsArray[nCharsRead] = (char) value;
                    nCharsRead++;
                    
                    if (nCharsRead < stringLiteralCharsArray.length) {
                        // aun faltan caracteres por leer para completar el string
                        return true;
                    }
                    
                    // termino de mandar todos los datos, coloca el nuevo string
                    // en la lista de cadenas de literales del programa compilado
                    compiledProgram.getStringLiteralsArray()[referencesArray[programCommandIndex]] =
                            new String(stringLiteralCharsArray);
                }
                else
                    argumentsArray[programCommandIndex] = value;
            }
            default -> {
            }
        }
        
        // incrementa el índice de comandos
        programCommandIndex++;
        nCharsRead = 0;
        
        return programCommandIndex < nCommands;
    }
    
}
