/*
 * Renders a ModuleTextScreen as an 80-column, 22-line character screen in a read-only text area,
 * and passes each typed key to the module as its last read character. Module output arrives as
 * updateMsg events queued on the Swing thread, and each event either moves the write cursor or
 * writes one character at it. writeOffset is that cursor: control messages set it, each successful
 * write advances it by one, and resetSimGui returns it to 0 and clears the text.
 */
package cynoTor;

import core.AbstractGui;

import events.RunningEvent;

import java.util.Arrays;

import javax.swing.SwingUtilities;

import modules.ModuleTextScreen;

public class SimGuiScreen extends SimGuiModule
{
	final int NCOL = 80, NLINE = 22;
	/**
	 * correction becomes -1 only when the JTextArea package reports specification version "1.3",
	 * and it is added to the text end offset before each write.
	 */
	private int writeOffset = 0, correction = 0;
	private javax.swing.JScrollPane jScrollPane1;
	private javax.swing.JTextArea texto;

	public SimGuiScreen(ModuleTextScreen module)
	{
		super(module);

		Package pack = javax.swing.JTextArea.class.getPackage();
		if ("1.3".equals(pack.getSpecificationVersion()))
			this.correction = -1;
	}

	@Override
	public ModuleTextScreen getBaseModule()
	{
		return (ModuleTextScreen) super.getBaseModule();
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
		boolean controlo = false;
		int data = -1;

		public void execute()
		{
			SwingUtilities.invokeLater(this);
		}

		protected void perform()
		{
			int lines;

			if (this.data == -1)
			{
				return;
			}

			if (this.controlo)
			{
				int col = this.data & 0xff;
				if (col >= SimGuiScreen.this.NCOL)
				{
					return;
				}

				int line = this.data >>> 8;
				if (line >= SimGuiScreen.this.NLINE)
				{
					return;
				}

				SimGuiScreen.this.writeOffset = line * SimGuiScreen.this.NCOL + col;
			} else
			{
				try
				{
					lines = SimGuiScreen.this.texto.getLineCount();
					int end;
					if (lines == 0)
					{
						end = 0;
					} else
					{
						end = SimGuiScreen.this.texto.getLineEndOffset(lines - 1) + SimGuiScreen.this.correction;
					}

					// A pad of 0 appends at the cursor, a positive pad fills the gap with spaces
					// before the character, and a negative pad overwrites the character under the
					// cursor.
					int pad = SimGuiScreen.this.writeOffset - end;

					if (pad == 0)
					{
						SimGuiScreen.this.texto.insert(String.valueOf((char) this.data), SimGuiScreen.this.writeOffset);
					} else if (pad > 0)
					{
						char[] filling = new char[pad + 1];
						Arrays.fill(filling, ' ');
						filling[pad] = ((char) this.data);
						SimGuiScreen.this.texto.insert(new String(filling), end);
					} else
					{
						SimGuiScreen.this.texto.replaceRange(String.valueOf((char) this.data), SimGuiScreen.this.writeOffset, SimGuiScreen.this.writeOffset + 1);
					}
				} catch (Exception e)
				{
					AbstractGui.showErrorMessage(e.toString(), "Exception");
					return;
				}
				// Only reached after a successful write, so an exception leaves the cursor where
				// it was.
				SimGuiScreen.this.writeOffset += 1;
			}
		}

		public updateMsg(boolean controlo, int data)
		{
			this.controlo = controlo;
			this.data = data;
		}
	}

	public RunningEvent getUpdateMsg(boolean controlo, int data)
	{
		return new updateMsg(controlo, data);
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
				SimGuiScreen.this.exitForm(evt);
			}
		});

		this.jScrollPane1.setPreferredSize(new java.awt.Dimension(560, 370));
		this.texto.setLineWrap(true);
		this.texto.setEditable(false);
		this.texto.addKeyListener(new java.awt.event.KeyAdapter()
		{
			public void keyTyped(java.awt.event.KeyEvent evt)
			{
				SimGuiScreen.this.textoKeyTyped(evt);
			}
		});

		this.jScrollPane1.setViewportView(this.texto);

		getContentPane().add(this.jScrollPane1, "Center");
	}

	private void textoKeyTyped(java.awt.event.KeyEvent evt)
	{
		getBaseModule().setLastReadChar(evt.getKeyChar());
	}

	private void exitForm(java.awt.event.WindowEvent evt)
	{
		setVisible(false);
	}
}
