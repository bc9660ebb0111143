package extensions.memories;

import JSON.JsonObjectValue;

import com.fasterxml.jackson.core.JsonGenerator;

import quasaNex.ConfGuiModule;

import core.AbstractGui;
import core.DynamicGroupLayoutPanel;
import core.Globals;
import core.ModuleExtension;

import exceptions.SJsonParserException;

import extensions.slaveBuses.ModuleExtensionAbstractSlaveBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/** 
 * This extension allows organizing the module data as an array (of subword address accessible and selectable)
 * offering a bus-like external interface.
 *
 */
public abstract class ModuleExtensionAddressableWords extends ModuleExtension {
	/* == Extension constant fields == */
	/** Recurrent field names */
	private final static String FIELD_ADDRESS_N_BITS = "addressNBits";
	private final static String FIELD_N_WORD_PARTS = "nWordParts";
	private final static String FIELD_ENDIANNESS = "endianness";
	
	/** Number of address bits */
	protected int addressNBits; 
	
	/** Number of word parts and endianness */
	protected int nWordParts;
	protected String endianness;
	
	/** 
	 * Address number of bits policy (selectable in the GUI if -1, taken as given if not positive,
	 * otherwise derived from this value and the number of word parts) 
	 */
	private int addressNBitsPolicy;
	
	/** Subword addressing extension */
	protected boolean subwordAddressingSupport;
	
	/** Flag to show the subword addressing components */
	protected boolean showSubwordComponents;
	
	/** Maximum number of address bits */ 
	protected int maximumAddressNBits; 
	
	/** Flag to show the number of address bits combobox */
	protected boolean showNAddressBitsComboBox; 
	
	/** Minimum number of bits of each module word part */ 
	protected int minimumPartNBits; 
	
	
	
	
	/* == GUI components attributes == */
	/** Number of address bits combo box */
	private JComboBox<Integer> numberOfAddressBitsComboBox; 
	
	/** Number of word parts combo box */
	private JComboBox<Integer> numberOfWordPartsComboBox;
	
	/** Part width label */
	private JLabel partWidthLabel; 
	
	/** Part word width text field */
	private JTextField partWidthTextField;
	
	/** Part word minimum width label */
	private JLabel minPartWidthLabel;
	
	/** Endianness combo box */
	private JLabel endiannessLabel;
	private JComboBox<String> endiannessComboBox;
	
	
	/* == Other interface attributes == */
	/** Bus interface */
	protected ModuleExtensionAbstractSlaveBus busInterface;
	
	
	/** 
	 * Creator of the module addressable content 
	 * @param addrNBits Number of address bits when the policy is not positive
	 * @param addrNBitsPolicy Policy for the number of address bits (selectable if -1, given if not positive, derived from the number of word parts otherwise)
	 * @param maxAddrNBits Maximum number of address bits when it is not fixed
	 * @param swaSupport Flag to support module accessing individual word parts
	 * @param nParts Default number of word parts (only when supported)
	 * @param minPartNBits Minimum number of bits of each module word part
	 * @param endian Endianness (Little-Endian or Big-Endian)
	 */
	public ModuleExtensionAddressableWords(core.Module container, ModuleExtensionAbstractSlaveBus bus, int addrNBits, int addrNBitsPolicy, int maxAddrNBits, 
			boolean swaSupport, int nParts, int minPartNBits, String endian) {
		super(container, container.getElementNBits());
		
		// Add the slave bus directly
		this.busInterface = bus;
		
		// Module word properties definition
		this.subwordAddressingSupport = swaSupport;
		this.showSubwordComponents = this.subwordAddressingSupport;
		this.nWordParts = this.subwordAddressingSupport ? nParts : 1;
		this.minimumPartNBits = minPartNBits;
		this.endianness = endian;
		
		// Number of address bits definition
		this.maximumAddressNBits = maxAddrNBits;
		this.showNAddressBitsComboBox = (addrNBitsPolicy == -1); 
		this.addressNBits = (addrNBitsPolicy <= 0) ? addrNBits :
			Globals.log2floor((int) Math.ceil((float) (addrNBitsPolicy * this.nWordParts) / container.getElementNBits()));
		this.addressNBitsPolicy = addrNBitsPolicy;
		
		// Constant data resize
		this.resizeAddressableWords(this.getNumberOfWords());
	}
	
	/** 
	 * Constructor from JSON formatted object
	 * @param addrNBitsPolicy Policy for the number of address bits (selectable if -1, given if not positive, derived from the number of word parts otherwise)
	 * @param maximumAddressNBits Maximum number of address bits when it is not fixed
	 * @param swaSupport Flag to support accessing individual word parts 
	 * @param minPartNBits Minimum number of bits of each module word parts
	 */
	public ModuleExtensionAddressableWords(core.Module container, JsonObjectValue jsonObjectValue, int addrNBitsPolicy, int maximumAddressNBits, 
			boolean swaSupport, int minPartNBits) 
			throws SJsonParserException {
		super(container, jsonObjectValue, container.getElementNBits());
		
		// Module word properties definition
		this.busInterface = null;
		this.subwordAddressingSupport = swaSupport;
		this.showSubwordComponents = this.subwordAddressingSupport;
		if(this.subwordAddressingSupport) {
			this.nWordParts = jsonObjectValue.getIntFieldValue(FIELD_N_WORD_PARTS);
			if(this.nWordParts > 1) 
				this.endianness = jsonObjectValue.getStringFieldValue(FIELD_ENDIANNESS);
			else this.endianness = "Little-Endian";
		} else {
			this.nWordParts = 1;
			this.endianness = "Little-Endian";
		}
		this.minimumPartNBits = minPartNBits;
		
		// Number of address bits definition
		this.maximumAddressNBits = maximumAddressNBits;
		this.showNAddressBitsComboBox = (addrNBitsPolicy == -1); 
		this.addressNBits = (addrNBitsPolicy <= 0) ? jsonObjectValue.getIntFieldValue(FIELD_ADDRESS_N_BITS) :
			Globals.log2floor((int) Math.ceil((float) (addrNBitsPolicy * this.nWordParts) / this.getElementNBits()));
		this.addressNBitsPolicy = addrNBitsPolicy;
		
		// Constant data resize
		this.resizeAddressableWords(this.getNumberOfWords());
	} 
	
	
	/** Write data that must be kept when a project file is saved */
	@Override
	public void savePersistentData(JsonGenerator jGen) throws IOException {
		super.savePersistentData(jGen);
		if(this.subwordAddressingSupport) {
			jGen.writeNumberField(FIELD_N_WORD_PARTS, this.nWordParts);
			if(this.nWordParts > 1) 
				jGen.writeStringField(FIELD_ENDIANNESS, this.endianness);
		}
		jGen.writeNumberField(FIELD_ADDRESS_N_BITS, this.addressNBits);
	}
	
	/** Initialize extension transient data */
	@Override
	protected void initTransientData() {
		super.initTransientData();
		this.busInterface = null;
	}
	
	/**
	 * Set the slave bus interface of this module
	 * @param bus Bus interface 
	 */
	public void setSlaveBus(ModuleExtensionAbstractSlaveBus bus) {
		this.busInterface = bus;
	}
	
	/** Change the number of bits of the container module */
	@Override
	public void changeElementNBits(int nBits) {
		super.changeElementNBits(nBits);
		if(this.busInterface != null) this.busInterface.changeElementNBits(nBits);
	}
	
	
	/**
	 * Get the current number of address bits
	 * @return Current number of address bits
	 */
	public int getAddressNBits() {
		return this.addressNBits;
	}
	
	/**
	 * Get the current greatest address
	 * @return Current greatest address
	 */
	public int getHighestAddress() {
		return (1 << this.addressNBits) - 1;
	}
	
	/**
	 * Change the current address number of bits
	 * @param nBits Number of bits of the address bus
	 */
	public void changeAddressNBits(int nBits) {
		this.addressNBits = nBits;
		if(this.busInterface != null) this.busInterface.changeAddressBusNBits(nBits); 
	}
	
	/**
	 * Change the policy of the number of address bits
	 * @param addrNBitsPolicy Policy for the number of address bits
	 */
	public void changeAddressNBitsPolicy(int addrNBitsPolicy) {
		this.addressNBitsPolicy = addrNBitsPolicy;
	}
	
	
	
	/**
	 * Get the current number of word bits
	 * @return Current number of word bits
	 */
	public int getWordNBits() {
		return this.containerModule.getElementNBits();
	}
	
	/**
	 * Get the current number of module words
	 * @return Current number of module words
	 */
	public int getNumberOfWords() {
		return 1 << Math.max(0, this.addressNBits - Globals.log2floor(this.nWordParts));
	}
	
	/**
	 * Get the current number of word parts configured in the GUI
	 * @return Current number of word parts configured in the GUI
	 */
	public int getCurrentNWordParts() {
		return (Integer) this.numberOfWordPartsComboBox.getSelectedItem();
	}
	
	/**
	 * Get the current number of bits of each part
	 * @return Current number of bits of each part
	 */
	public int getWordPartNBits() {
		return this.getWordNBits() / this.getNWordParts();
	}
	
	/**
	 * Get current number of word parts
	 * @return Current number of word parts
	 */
	public int getNWordParts() {
		return this.nWordParts;
	}
	
	/**
	 * Change the current number of word parts 
	 * @param nParts New number of word parts
	 */
	public void changeNWordParts(int nParts) {
		this.nWordParts = nParts;
		if(this.busInterface != null) this.busInterface.changeNWordParts(nParts); 
	}
	
	/**
	 * Get current endianness
	 * @return Current endianness
	 */
	public String getEndianness() {
		return this.endianness;
	}
	
	/**
	 * Change the current endianness
	 * @param newEndianness New endianness
	 */
	public void changeEndianness(String newEndianness) {
		this.endianness = newEndianness;
	}
	
	
	
	
	
	/**
	 * Get stored value of given part or word component
	 * @param address Access address
	 * @param nParts Number of word parts to be accessed. A single part means that only the value of a part or subword is read
	 * @param partsOnly Flag to indicate if only accessed component (part or subword) bits are fetched or not
	 * @return Stored value at the given address
	 */
	public int getValue(int address, int nParts, boolean partsOnly) {
		address &= this.getHighestAddress();
		if(address % nParts != 0) return 0;
		int index = address / this.nWordParts;
		if(nParts == this.nWordParts) return this.getWord(index);
		int value = this.getWord(index);
		int nBitsToAccess = nParts * this.getWordPartNBits(); 
		int mask = (1 << nBitsToAccess) - 1;
		int shift = (address & (this.nWordParts - 1)) * this.getWordPartNBits();
		if(this.endianness.equals("Little-Endian")) {
			mask <<= shift;
			value &= mask;
			if(partsOnly) value >>>= shift;
		} else {
			mask <<= this.getWordNBits() - nBitsToAccess - shift;
			value &= mask;
			if(partsOnly) value >>>= this.getWordNBits() - nBitsToAccess - shift;
		}
		return value;
	}
	
	/**
	 * Set the stored value of a given part or word component. Propagate the new value to the GUIs if necessary.
	 * @param address Access address
	 * @param nParts Number of word parts to be accessed. A single part means that only the value of a part or subword is set
	 * @param value Value to be set
	 * @param partsOnly Flag to indicate if the given value corresponds to an accessed component (part or subword) or to the whole raw word
	 */
	public synchronized void setValue(int address, int nParts, int value, boolean partsOnly) {
		address &= this.getHighestAddress();
		if(address % nParts != 0) return;
		int index = address / this.nWordParts;
		if(nParts == this.nWordParts) {
			this.setWord(index, value);
		} else {
			int oldvalue = this.getWord(index);
			int nBitsToAccess = nParts * this.getWordPartNBits(); 
			int mask = (1 << nBitsToAccess) - 1;
			int shift = (address & (this.nWordParts - 1)) * this.getWordPartNBits();
			if(this.endianness.equals("Little-Endian")) {
				mask <<= shift;
				if(partsOnly) value <<= shift;
			} else {
				mask <<= this.getWordNBits() - nBitsToAccess - shift;
				if(partsOnly) value <<= this.getWordNBits() - nBitsToAccess - shift;
			}
			oldvalue &= ~mask;
			value &= mask;
			this.setWord(index, oldvalue | value);
		}
		if(this.busInterface != null) this.busInterface.addressableWordsHasChanged(address);
	}
	
	
	/** 
	 * Get the stored data unsigned value of a word
	 * @param index Raw word index
	 * @return Stored data value (unsigned)
	 */
	public int getWord(int index) {
		if((index < 0) || (index >= this.getNumberOfWords())) return 0;
		return this.getRawWord(index) & ((1 << this.getWordNBits()) - 1);
	}
	
	/**
	 * Set the stored data value of a word
	 * @param index Raw word index
	 * @param value Raw word value (unsigned - bit-limited)
	 */
	public void setWord(int index, int value) {
		if((index < 0) || (index >= this.getNumberOfWords())) return;
		value &= ((1 << this.getWordNBits()) - 1);
		this.setRawWord(index, value);
	}
	
	/** 
	 * Get the stored raw data value of a word
	 * @param index Raw word index
	 * @return Stored data value (unsigned or signed)
	 */
	public abstract int getRawWord(int index);
	
	
	/**
	 * Set the stored raw data value of a word
	 * @param index Raw word index
	 * @param value Raw word value (unsigned or signed)
	 */
	public abstract void setRawWord(int index, int value);
	
	
	
	/** Resize the information of the possible readable, writable and runnable addresses */
	public abstract boolean resizeAddressableWords(int newNWords);
	
	
	
	/** Get word components visibility*/
	public boolean getShowSubwordComponents() {
		return this.showSubwordComponents;
	}
	
	/** Set word components visibility*/
	public void setShowSubwordComponents(boolean showComponents) {
		this.showSubwordComponents = showComponents && this.subwordAddressingSupport;
	}
	
	
	/* == Standard extension GUI Methods == */
	/** 
	 * Initialize the component of configuration dialog which are defined and used by the extension
	 * @param containerConfGui Configuration GUI of the container module
	 */
	@Override
	public void initExtensionConfComponents(ConfGuiModule containerConfGui) {
		super.initExtensionConfComponents(containerConfGui);
		DynamicGroupLayoutPanel moduleGroup = containerConfGui.getModuleGroup();
		if(this.showNAddressBitsComboBox) {
			this.numberOfAddressBitsComboBox = confGui.getNewCenteredComboBox(AbstractGui.getIntegerArray(0, this.maximumAddressNBits));
			this.numberOfAddressBitsComboBox.addActionListener((event) -> {
				if(this.showSubwordComponents) {
					int selectedNAddressBits = (Integer) this.numberOfAddressBitsComboBox.getSelectedItem();
					if(selectedNAddressBits == 0) {
						this.numberOfWordPartsComboBox.setModel(new DefaultComboBoxModel<Integer>(
								new Integer[] {1}));
					} else {
						int selectedNBits = (Integer) containerConfGui.getNumberOfBitsComboBox().getSelectedItem();
						int selectedNParts = (Integer) this.numberOfWordPartsComboBox.getSelectedItem();
						this.numberOfWordPartsComboBox.setModel(new DefaultComboBoxModel<Integer>(
								this.getNumberOfPartsIntegerArray(selectedNBits, selectedNAddressBits)));
						this.numberOfWordPartsComboBox.setSelectedItem(selectedNParts);
					}
				}
				containerConfGui.checkChanges();
			});
			moduleGroup.gotoNextLine();
			moduleGroup.addLabel("Number of address bits");
			moduleGroup.addComponent(this.numberOfAddressBitsComboBox);
		}
		if(this.showSubwordComponents) {
			this.numberOfWordPartsComboBox = confGui.getNewCenteredComboBox(
					this.getNumberOfPartsIntegerArray(this.containerModule.getElementNBits(), this.addressNBits));
			this.numberOfWordPartsComboBox.addActionListener((event) -> {
				// Load the module number of bits combo box with allowed values
				JComboBox<Integer> nBitsCombobox = containerConfGui.getNumberOfBitsComboBox();
				int selectedNBits = (Integer) nBitsCombobox.getSelectedItem();
				nBitsCombobox.setModel(new DefaultComboBoxModel<>(this.getContainerModule().getNumberOfBitsIntegerArray()));
				nBitsCombobox.setSelectedItem(selectedNBits);	
				// Update info depending on the number of parts
				this.refreshNPartsDependentInfo((Integer) nBitsCombobox.getSelectedItem(), 
						(Integer) this.numberOfWordPartsComboBox.getSelectedItem());
				containerConfGui.checkChanges();
			});
			moduleGroup.gotoNextLine();
			moduleGroup.addLabel("Number of individually addressable word parts");
			moduleGroup.addComponent(this.numberOfWordPartsComboBox);
			this.partWidthLabel = new JLabel("Number of bits of each word part");
			this.partWidthTextField = new JTextField();
			this.partWidthTextField.setEditable(false);
			this.partWidthTextField.setHorizontalAlignment(SwingConstants.RIGHT);
			this.minPartWidthLabel = new JLabel("(min: " + this.minimumPartNBits + ")");
			moduleGroup.gotoNextLine();
			moduleGroup.addComponent(this.partWidthLabel);
			moduleGroup.addComponent(this.partWidthTextField, 30);
			moduleGroup.addComponent(this.minPartWidthLabel);
			this.endiannessLabel = new JLabel("Endianness:");
			this.endiannessComboBox = confGui.getNewCenteredComboBox(new String[] {"Little-Endian", "Big-Endian"});
			this.endiannessComboBox.addActionListener((event) -> containerConfGui.checkChanges());
			moduleGroup.gotoNextLine();
			moduleGroup.addComponent(this.endiannessLabel);
			moduleGroup.addComponent(this.endiannessComboBox);
		}
	}
	
	
	/** 
	 * Update the extension components of the configuration dialog with the current data
	 */
	@Override
	public void updateExtensionConfGui() {
		if(this.showNAddressBitsComboBox) {
			int maxNAddressBits = Math.min(this.maximumAddressNBits, Math.min(30, 28 + Globals.log2floor(this.nWordParts))); 
			this.numberOfAddressBitsComboBox.setModel(new DefaultComboBoxModel<Integer>(
					AbstractGui.getIntegerArray(0, maxNAddressBits)));
			this.numberOfAddressBitsComboBox.setSelectedItem(Math.min(maxNAddressBits, this.getAddressNBits()));	
		}
		if(this.showSubwordComponents) {
			this.numberOfWordPartsComboBox.setModel(new DefaultComboBoxModel<Integer>(
					this.getNumberOfPartsIntegerArray(this.getContainerModule().getElementNBits(), this.addressNBits)));
			this.numberOfWordPartsComboBox.setSelectedItem(this.getNWordParts());
			this.endiannessComboBox.setSelectedItem(this.getEndianness());
			this.refreshNPartsDependentInfo(this.getContainerModule().getElementNBits(), this.getNWordParts());
		}
		super.updateExtensionConfGui();
	}
	
	/**
	 * Refresh information that depends of the number of parts
	 */
	public void refreshNPartsDependentInfo(int selectedNBits, int selectedNWordParts) {
		this.partWidthTextField.setText(String.valueOf(selectedNBits / selectedNWordParts));
		this.partWidthLabel.setVisible(selectedNWordParts > 1);
		this.partWidthTextField.setVisible(selectedNWordParts > 1);
		this.minPartWidthLabel.setVisible(selectedNWordParts > 1);
		this.endiannessLabel.setVisible(selectedNWordParts > 1);
		this.endiannessComboBox.setVisible(selectedNWordParts > 1);
		this.confGui.pack();
	}
	
	
	/** 
	 * Update internal data information with the content of the configuration dialog (usually when the
	 * OK button is clicked). 
	 * @return True if there has been changes in the edited information
	 */
	@Override
	public boolean updateExtensionConfData() {
		int oldNWords = this.getNumberOfWords();
		if(this.showSubwordComponents) {
			if(this.hasNumberOfWordPartsChanged()) 
					this.changeNWordParts((Integer) this.numberOfWordPartsComboBox.getSelectedItem());
			if(this.hasEndiannessChanged()) 
				this.changeEndianness((String) this.endiannessComboBox.getSelectedItem());
		}
		if(this.showNAddressBitsComboBox) {
			if(this.hasAddressNBitsChanged())
				this.changeAddressNBits((Integer) this.numberOfAddressBitsComboBox.getSelectedItem());
		} else {
			if(this.addressNBitsPolicy == 0) {
				this.changeAddressNBits(Globals.log2floor(this.getNumberOfWords() * this.nWordParts));
			} else if (this.addressNBitsPolicy > 0) {
				// Get data from configuration panel
				int selectedNBits = (Integer) getContainerModule().getConfigGui().getNumberOfBitsComboBox().getSelectedItem();
				int selectedNParts = this.subwordAddressingSupport ? this.getCurrentNWordParts() : 1;
				// Update address bits
				this.changeAddressNBits(Globals.log2floor((int) Math.ceil((float) (this.addressNBitsPolicy * selectedNParts) / selectedNBits)));
				// Update the number of parts combobox
				if(this.addressNBits <= 0) { 
					this.changeNWordParts(1);
					if(this.subwordAddressingSupport) 
						this.numberOfWordPartsComboBox.setModel(new DefaultComboBoxModel<Integer>(new Integer[] {1}));
				} else if(this.subwordAddressingSupport) {
					this.numberOfWordPartsComboBox.setModel(new DefaultComboBoxModel<Integer>(this.getNumberOfPartsIntegerArray(selectedNBits, this.addressNBits)));
					this.numberOfWordPartsComboBox.setSelectedItem(selectedNParts);
				}
			}
		}
		if(oldNWords != this.getNumberOfWords()) this.resizeAddressableWords(this.getNumberOfWords()); 
		return super.updateExtensionConfData();
	}
	
	/**
	 * Update configuration data depending on the number of bits
	 * @param newSelectedNBits New number of bits selected in the main configuration dialog
	 */
	@Override
	public void selectedNumberOfBitsHasChanged(int newSelectedNBits) {
		if(this.showSubwordComponents) {
			int selectedNParts = (Integer) this.numberOfWordPartsComboBox.getSelectedItem();
			int addrNBits = this.showNAddressBitsComboBox ? (Integer) this.numberOfAddressBitsComboBox.getSelectedItem() : this.addressNBits;
			this.numberOfWordPartsComboBox.setModel(new DefaultComboBoxModel<Integer>(
					this.getNumberOfPartsIntegerArray(newSelectedNBits, addrNBits)));
			this.numberOfWordPartsComboBox.setSelectedItem(selectedNParts);
			this.refreshNPartsDependentInfo(newSelectedNBits, (Integer) this.numberOfWordPartsComboBox.getSelectedItem());
		}
		this.changeElementNBits(newSelectedNBits);
	}
	
	/** 
	 * Check the changes of the information edited in the configuration dialog 
	 * and present them in a different color
	 */
	@Override
	public void checkExtensionConfChanges() {
		if(this.showNAddressBitsComboBox) 
			AbstractGui.checkChangedComponentColors(this.numberOfAddressBitsComboBox, this.hasAddressNBitsChanged()); 
		if(this.showSubwordComponents) {
			AbstractGui.checkChangedComponentColors(this.numberOfWordPartsComboBox, this.hasNumberOfWordPartsChanged()); 
			AbstractGui.checkChangedComponentColors(this.endiannessComboBox, this.hasEndiannessChanged()); 
		}
		super.checkExtensionConfChanges();
	}
	
	/** Check in the configuration GUI if the address number of bits has changed */
	protected boolean hasAddressNBitsChanged() {
		if(this.showNAddressBitsComboBox) 
			 return (this.getAddressNBits() != (Integer) this.numberOfAddressBitsComboBox.getSelectedItem()); 
		return false;
	}
	
	/** Check in the configuration GUI if the number of word parts has changed */
	protected boolean hasNumberOfWordPartsChanged() {
		if(this.showSubwordComponents)
			 return (this.getNWordParts() != (Integer) this.numberOfWordPartsComboBox.getSelectedItem()); 
		return false;
	}
	
	/** Check in the configuration GUI if the endianness has changed */
	protected boolean hasEndiannessChanged() {
		if(this.showSubwordComponents)
			 return !this.getEndianness().equals(this.endiannessComboBox.getSelectedItem());
		return false;
	}
	
	/** Check in the configuration GUI if there are changes in the extension parameters */
	@Override
	public boolean areThereExtensionConfChanges() {
		return this.hasAddressNBitsChanged() || this.hasNumberOfWordPartsChanged() || this.hasEndiannessChanged() 
				|| super.areThereExtensionConfChanges();
	}
	
	/** Check in the configuration GUI if the parameters of the extension are valid */
	@Override
	public boolean areExtensionConfChangesValid() {
		return true;
	}

	
	/**
	 * Get possible number of parts for the given data bits
	 * @param nDataBits Number of data bits
	 * @param nAddrBits Number of address bits
	 * @return Possible number of parts
	 */
	public Integer[] getNumberOfPartsIntegerArray(int nDataBits, int nAddrBits) {
		List<Integer> nPartsList = new ArrayList<Integer>();
		for(int nParts = 1; nParts <= nDataBits; nParts <<= 1) {
			if(((nDataBits % nParts) == 0) 
					&& ((nDataBits / nParts) >= this.minimumPartNBits)
					&& (!this.isNPartsLimitedByAddressBits() || (nParts <= (1 << nAddrBits)))) {
				nPartsList.add(nParts);
			}
		}
		return nPartsList.toArray(new Integer[nPartsList.size()]);
	}
	
	/**
	 * Flag used to limit the default number of parts for the default address number of bits
	 * (in case this is not explicit)
	 */
	public boolean isNPartsLimitedByAddressBits() {
		return true;
	}
	
}
