package modules;

/**
 * Interface for accessing data with a complex structure
 * composed of addressable data words
 * <ul>
 *   <li>WORD: elemental piece of data that every address is composed of</li>
 *   <li>PART: a communication unit. It's the part of a WORD that is read or written each time
 *   an access is made (an in/out instruction, a packet, etc.). Note that a WORD can be read
 *   at once (1 PART) or read in several parts (typically when communicating
 *   through a bus of lower bits). So, {@code wordNBits} must be positive and multiple of {@code partNBits}.</li>
 *   <li>ADDRESS: @, numerical identification of a WORD</li>
 * </ul>
 * Addressable data features:
 * <ol>
 *   <li>Addresses starts at 0</li>
 *   <li>"Continuous" addressable data goes from 0 to {@code lastAddress}</li>
 *   <li>Number of bits of an address must be enough to identify any address of the addressable data,
 *   except in the case that the space contained in address bits is occupied by non-addressable
 *   bits, as internal structural subdivisions of the addressable data.</li>
 *   <li>Addressable data shares "parts size", "endianness", "multiple word access",
 *   "multiple part access"</li>
 * </ol>
 */
public interface AddressableData {
	//METHODS-------------------------------------------------------

	/** Returns maximum number of address bits */
	public abstract int getAddressNBits();

	/** Returns last address (adressable data "goes from" from 0 to last address) */
	public abstract int getLastAddress();

	/** Returns the way in which this (resizable) element wants you to obtain
	{@code addressNBits} value.
	This method may not make any sense for non-resizable elements.
	<ul>
	    <li>0: you can specify {@code addressNBits} locally only</li>
	    <li>1: you must specify {@code addressNBits} as the sum of this plus upper extenders' {@code addressNBits}</li>
	    <li>2: you must specify {@code addressNBits} as the max of this and upper extenders' {@code addressNBits}</li>
	</ul>*/
	public abstract int howToObtainAddressNBits();

	/** Changes number of address bits */
	public abstract void resizeAddressableData(int addressNBits);

	/** Returns {@code dataNBits} (number of bits for each WORD,
	elemental piece of data that every address is composed of) */
	public abstract int getWordNBits();

	/** Returns number of bits of each PART (communication unit, it's the part of a WORD
	that is read or written each time an access is made)
	@see #getNWordParts */
	public abstract int getWordPartNBits();

	/** Returns {@code nParts} (number of parts, {@code wordNBits} = {@code nParts * wordPartNBits})
	@see #getWordPartNBits */
	public abstract int getNWordParts();

	/** Returns {@code endianness} as a String */
	public abstract String getEndianness();

	/** Returns value of the specified part of the WORD identified by {@code address} param */
	public abstract int getValue(int address, int part);

	/** Sets a value to the specified part of the WORD identified by {@code address} param */
	public abstract void setValue(int address, int part, int value);
}
