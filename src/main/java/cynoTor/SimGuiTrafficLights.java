/*
 * Shows the low three bits of a ModuleTrafficLight's value on three disabled radio buttons: red
 * for bit 0, orange for bit 1 and green for bit 2. updateGui reads the module value and puts the
 * matching icon on each button whose bit is set, clearing the icon otherwise.
 */
package cynoTor;

import javax.swing.ImageIcon;
import javax.swing.JRadioButton;

import modules.ModuleTrafficLight;

public class SimGuiTrafficLights extends SimGuiModule
{
	private JRadioButton[] bits;
	private ImageIcon green = new ImageIcon(getClass().getResource("/images/15dot4a.gif")),
										red = new ImageIcon(getClass().getResource("/images/1dot1a.gif")),
										orange = new ImageIcon(getClass().getResource("/images/15dot2a.gif"));
	/**
	 * The index matches the bit position: 0 red, 1 orange, 2 green.
	 */
	private ImageIcon[] icons =
	{ this.red, this.orange, this.green };
	private javax.swing.JPanel jPanel1;

	public SimGuiTrafficLights(ModuleTrafficLight module)
	{
		super(module);

		this.bits = new JRadioButton[3];
		this.jPanel1.setPreferredSize(new java.awt.Dimension(150, 30));
		this.jPanel1.setMinimumSize(new java.awt.Dimension(96, 30));

		for (int i = 2; i >= 0; i--)
		{
			this.bits[i] = new JRadioButton();
			this.jPanel1.add(this.bits[i]);
			this.bits[i].setIcon(null);
			this.bits[i].setDisabledIcon(null);
			// Disabled so clicks can't toggle them; a disabled button displays its disabled icon,
			// which is why updateGui sets that icon alongside the normal one.
			this.bits[i].setEnabled(false);
			this.bits[i].setSelected(false);
		}
	}

	@Override
	public ModuleTrafficLight getBaseModule()
	{
		return (ModuleTrafficLight) super.getBaseModule();
	}

	@Override
	public void resetSimGui()
	{
		super.resetSimGui();
	}

	@Override
	public void updateGui()
	{
		int values = getBaseModule().getValues();
		int i = 0;
		int mask = 1;
		// mask takes the values 1, 2 and 4 for i 0, 1 and 2: a value of 5 lights bits[0] red and
		// bits[2] green and clears bits[1].
		for (; i < 3; mask <<= 1)
		{
			if ((values & mask) == 0)
			{
				this.bits[i].setDisabledIcon(null);
				this.bits[i].setIcon(null);
			}
			else
			{
				this.bits[i].setDisabledIcon(this.icons[i]);
				this.bits[i].setIcon(this.icons[i]);
			}
			i++;
		}

		super.updateGui();
	}

	protected void initComponents()
	{
		super.initComponents();
		this.jPanel1 = new javax.swing.JPanel();

		setTitle("Leds");
		setResizable(false);

		addWindowListener(new java.awt.event.WindowAdapter()
		{
			public void windowClosing(java.awt.event.WindowEvent evt)
			{
				SimGuiTrafficLights.this.exitForm(evt);
			}
		});

		this.jPanel1.setMinimumSize(new java.awt.Dimension(220, 30));
		this.jPanel1.setPreferredSize(new java.awt.Dimension(240, 30));

		getContentPane().add(this.jPanel1, "South");
	}

	private void exitForm(java.awt.event.WindowEvent evt)
	{
		setVisible(false);
	}
}
