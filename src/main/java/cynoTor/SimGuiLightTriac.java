/*
 * Builds a ten-entry colour table in the constructor and hands out RunningEvent objects. When
 * executed, each event queues a change of the button's background to the table entry for its
 * index. Indices outside 0 to 9 are ignored. Closing the window only hides it.
 */
package cynoTor;

import events.RunningEvent;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.SwingUtilities;

import modules.ModuleVariableLight;

/**
 * Simulation GUI showing a variable light intensity as the background
 * colour of a button, chosen from a table of ten colours.
 */

public class SimGuiLightTriac extends SimGuiModule
{
	Color[] intensidade;
	Color cbase = Color.RED;
	private Button button1;
	
	public SimGuiLightTriac(ModuleVariableLight _baseModule)
	{
		super(_baseModule);
		intensidade = new Color[10];
		int i = 4;
		Color ccurr = cbase;
		while (i >=0 )
		{
			intensidade[i] = ccurr;
			i--;
			ccurr = ccurr.darker();
		}
		intensidade[0] = Color.black;
		intensidade[1] = Color.magenta.darker().darker();
		intensidade[3] = Color.red.darker().darker();
		intensidade[3] = Color.magenta.darker();
		intensidade[4] = Color.red.darker();
		// cbase is reassigned to magenta here, so the button starts with the colour of entry 5.
		intensidade[5] = cbase = Color.magenta;
		intensidade[6] = Color.red;
		intensidade[7] = Color.orange;
		intensidade[8] = Color.YELLOW;
		intensidade[9] = Color.WHITE;
				
		button1.setBackground(cbase);
	}
	
	//// Gui functions	////
	
	@Override
	public ModuleVariableLight getBaseModule()
	{
		return (ModuleVariableLight) super.getBaseModule();
	}

	@Override
	public void updateGui()
	{
		super.updateGui();
	}
	
	class updateMsg extends RunningEvent
	{
		int data;
		
		@Override
		public void execute()
		{
			// Queues this event on the Swing event thread instead of touching the button from the
			// caller's thread.
			SwingUtilities.invokeLater(this);
		}
		@Override
		protected void perform() 
		{
			// Guards the table lookup: data -1 or 10 leaves the colour unchanged instead of
			// throwing an index exception.
			if (data < 0 || data > 9)
				return;
			button1.setBackground(intensidade[data]);
		}
		public updateMsg(int data)
		{
			this.data = data;
		}
	}
	/**
	 * Callers pass an index into intensidade, 0 for black up to 9 for white.
	 */
	public RunningEvent getUpdateMsg(int data)
	{
		return(new updateMsg(data));
	}
	// Initialize  formComponents
	@Override
	protected void initComponents()
	{
		super.initComponents();
		button1 = new Button();
		setTitle("Leds");
		addWindowListener(new WindowAdapter()
		{ 
			@Override
			public void windowClosing(WindowEvent evt) 
			{ 
				exitForm(evt); 
			} 
		} 
	       	); 
	    getAccessibleContext().setAccessibleName("Controlled Light"); 
	    // Disabled so the button only displays a colour and cannot be clicked.
	    button1.setEnabled(false);
	    getContentPane().add(button1, BorderLayout.CENTER); 
	} 

	private void exitForm(WindowEvent evt)
	{ 
		setVisible(false); 
	}
}
