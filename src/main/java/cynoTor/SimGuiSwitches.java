/*
 * Lets the user set each bit of a ModuleSwitch by clicking one radio button per bit. The action
 * listener writes 1 or 0 for that bit into the module, depending on whether the button is now
 * selected. Each button carries its bit index in its mnemonic. resetSimGui deselects every button
 * and zeroes every bit.
 */
package cynoTor;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import modules.ModuleSwitch;

public class SimGuiSwitches extends SimGuiModule
{
	/**
	 * Field initializers run after the super constructor returns, so NBITS is read from the module
	 * at that point and then sizes the bits array.
	 */
	private int NBITS = getBaseModule().getElementNBits();
	private JRadioButton[] bits = new JRadioButton[NBITS];
	private JPanel jPanel1 = new JPanel();

	public SimGuiSwitches(ModuleSwitch module)
	{
		super(module);

		// 32 pixels of width per bit, for example 256 for 8 bits.
		this.jPanel1.setPreferredSize(new Dimension(32 * this.NBITS, 30));
		this.jPanel1.setMinimumSize(new Dimension(32 * this.NBITS, 30));

		// Built from the highest bit down, so the panel receives bit NBITS-1 first.
		for (int i = this.NBITS - 1; i >= 0; i--)
		{
			this.bits[i] = new JRadioButton();
			// The mnemonic holds the bit index that jRadioButtonActionPerformed reads back.
			this.bits[i].setMnemonic(i);
			this.jPanel1.add(this.bits[i]);
			this.bits[i].setIcon(new ImageIcon(getClass().getResource("/images/15dot4a.gif")));
			this.bits[i].setPressedIcon(new ImageIcon(getClass().getResource("/images/1dot1a.gif")));
			this.bits[i].setSelectedIcon(new ImageIcon(getClass().getResource("/images/1dot1a.gif")));
			this.bits[i].addActionListener(
																			event -> {
																								jRadioButtonActionPerformed(event);
																							}
																			);
		}
		getContentPane().add(this.jPanel1, "South");
	}

	@Override
	public ModuleSwitch getBaseModule()
	{
		return (ModuleSwitch) super.getBaseModule();
	}

	@Override
	public void updateGui()
	{
		// Zeroes every bit in the module without changing the buttons' selection.
		for (int i = 0; i < this.NBITS; i++)
		{
			getBaseModule().setValue(i, 0);
		}
		super.updateGui();
	}

	@Override
	public void resetSimGui()
	{
		super.resetSimGui();

		// bits is null until the field initializers run, so a call made during superclass
		// construction skips the loop.
		if (this.bits != null)
		{
			for (int i = this.NBITS - 1; i >= 0; i--)
			{
				this.bits[i].setSelected(false);
				getBaseModule().setValue(i, 0);
			}
		}
	}

	protected void initComponents()
	{
		super.initComponents();

		setTitle("Switches");
		setResizable(false);

		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent evt)
			{
				SimGuiSwitches.this.exitForm(evt);
			}
		});
	}

	private void jRadioButtonActionPerformed(ActionEvent evt)
	{
		JRadioButton bt = (JRadioButton) evt.getSource();
		int index = bt.getMnemonic();
		getBaseModule().setValue(index, bt.isSelected() ? 1 : 0);
	}

	private void exitForm(WindowEvent evt)
	{
		setVisible(false);
	}
}
