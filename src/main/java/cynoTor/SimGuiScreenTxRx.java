/*
 * Echoes a ModuleMUARTScreen's characters into a read-only text area and sends each typed key to
 * the module with sendChar. Every updateMsg carries one character and is queued on the Swing
 * thread. There is no cursor positioning, so writeOffset just advances by one per successful write
 * until resetSimGui sets it back to 0 and clears the text.
 */
package cynoTor;

import core.AbstractGui;

import events.RunningEvent;

import java.util.Arrays;

import javax.swing.SwingUtilities;

import modules.ModuleMUARTScreen;

public class SimGuiScreenTxRx extends SimGuiModule
{
	final int NCOL = 80, NLINE = 22;
	/**
	 * correction is -1 only when the JTextArea package reports specification version "1.3"; it
	 * shifts the end offset that pad is measured from.
	 */
	private int writeOffset = 0, correction = 0;
	private javax.swing.JScrollPane jScrollPane1;
	private javax.swing.JTextArea texto;

	public SimGuiScreenTxRx(ModuleMUARTScreen module)
	{
		super(module);

		Package pack = javax.swing.JTextArea.class.getPackage();
		if ("1.3".equals(pack.getSpecificationVersion()))
			this.correction = -1;
	}

	@Override
	public ModuleMUARTScreen getBaseModule()
	{
		return (ModuleMUARTScreen) super.getBaseModule();
	}

	@Override
	public void updateGui()
	{
		super.updateGui();
	}

	@Override
	public void resetSimGui()
	{
		super.resetSimGui();
		this.writeOffset = 0;
		this.texto.setText("");
	}

	class updateMsg extends RunningEvent
	{
		int data = -1;

		public void execute()
		{
			// Posts the event with invokeLater rather than running it on the caller's thread, so
			// the text area is changed on the Swing event thread.
			SwingUtilities.invokeLater(this);
		}

		protected void perform()
		{
			if (this.data == -1)
				return;

			try
			{
				int end, lines = SimGuiScreenTxRx.this.texto.getLineCount();
				if (lines == 0)
					end = 0;
				else
					end = SimGuiScreenTxRx.this.texto.getLineEndOffset(lines - 1) + SimGuiScreenTxRx.this.correction;

				// With the text ending at offset 10 and the cursor at 13, pad is 3, so three
				// spaces plus the character go in at offset 10, leaving the character at 13; a pad
				// of 0 appends, and a negative pad overwrites one character.
				int pad = SimGuiScreenTxRx.this.writeOffset - end;

				if (pad == 0)
					SimGuiScreenTxRx.this.texto.insert(String.valueOf((char) this.data), SimGuiScreenTxRx.this.writeOffset);
				else if (pad > 0)
				{
					char[] filling = new char[pad + 1];
					Arrays.fill(filling, ' ');
					filling[pad] = ((char) this.data);
					SimGuiScreenTxRx.this.texto.insert(new String(filling), end);
				} else
					SimGuiScreenTxRx.this.texto.replaceRange(String.valueOf((char) this.data), SimGuiScreenTxRx.this.writeOffset, SimGuiScreenTxRx.this.writeOffset + 1);
			} catch (Exception e)
			{
				AbstractGui.showErrorMessage(e.toString(), "Exception");
				return;
			}

			SimGuiScreenTxRx.this.writeOffset += 1;
		}

		public updateMsg(int data)
		{
			this.data = data;
		}
	}

	public RunningEvent getUpdateMsg(int data)
	{
		return new updateMsg(data);
	}

	protected void initComponents()
	{
		super.initComponents();
		this.jScrollPane1 = new javax.swing.JScrollPane();
		this.texto = new javax.swing.JTextArea();

		addWindowListener(new java.awt.event.WindowAdapter()
													{
														public void windowClosing(java.awt.event.WindowEvent evt)
														{
															SimGuiScreenTxRx.this.exitForm(evt);
														}
													});

		this.jScrollPane1.setPreferredSize(new java.awt.Dimension(560, 370));
		this.texto.setLineWrap(true);
		// Not editable, so typed keys don't change the text; keyTyped only forwards them to the
		// module.
		this.texto.setEditable(false);
		this.texto.addKeyListener(new java.awt.event.KeyAdapter()
															{
																public void keyTyped(java.awt.event.KeyEvent evt)
																{
																	SimGuiScreenTxRx.this.textoKeyTyped(evt);
																}
															});

		this.jScrollPane1.setViewportView(this.texto);

		getContentPane().add(this.jScrollPane1, "Center");
	}

	private void textoKeyTyped(java.awt.event.KeyEvent evt)
	{
		getBaseModule().sendChar(evt.getKeyChar());
	}

	private void exitForm(java.awt.event.WindowEvent evt)
	{
		setVisible(false);
	}
}
