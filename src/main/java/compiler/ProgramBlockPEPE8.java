package compiler;

import JSON.SJsonParser;

import exceptions.SException;
import exceptions.SJsonParserException;

import java.io.IOException;

import modules.ModulePEPE8;

/**
 *
 * Representa un bloque de programa compilado para PEPE8.
 *
 */
public class ProgramBlockPEPE8 extends ProgramBlock {
    
    /**
     * Crea un bloque de programa.
     * 
     * @param compiledProgram el programa compilado que contiene este bloque
     * @param startAddress dirección donde va a ser cargado el primer elemento del bloque
     */
    public ProgramBlockPEPE8(CompiledProgram compiledProgram, int startAddress) {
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
    public ProgramBlockPEPE8(CompiledProgram compiledProgram, SJsonParser jParser)
    throws IOException, SJsonParserException {
        super(compiledProgram, jParser);
    }
    
    @Override
    public boolean loadNextItem(LoadItemAction action) throws SException {
        if (programCommandIndex >= nCommands) {
            // se acabaron los comandos
            return false;
        }
        
        ProgramCommandTypes command = commandTypesArray[programCommandIndex];
        int sourceLineNumber;
        
        switch (command) {
            case INSTRUCTION_COMMAND -> {
                sourceLineNumber = sourceLineNumbersArray[programCommandIndex];
                action.loadItem(addressesArray[programCommandIndex], true,
                        argumentsArray[programCommandIndex], 1, 1,
                        sourceLineNumber != lastItemSourceLineNumber);
                lastItemSourceLineNumber = sourceLineNumber;
            }
            case WAIT_COMMAND -> {
                action.loadItem(addressesArray[programCommandIndex], false, 0, 1,
                        128, false);
                
                // pon una dirección de línea de continuación
                getTargetProcessor().addWaitAddress(
                        addressesArray[programCommandIndex]);
            }
            default -> {
            }
        }

        // pasa a la siguiente instrucción del programa
        programCommandIndex++;
        return true;
    }
    
    @Override
    public ModulePEPE8 getTargetProcessor() {
        return (ModulePEPE8) compiledProgram.getTargetProcessor();
    }
    
}
