/*
 * Window for a module with two UARTs. Four text fields show registers 0 to 3 in hexadecimal, and
 * two labels show the state text of UART 0 and UART 1. Pressing Enter in a field parses its text
 * as hexadecimal and passes it to writeData for that field's register. The RDU buttons call
 * readData on registers 2 and 3. Every action then calls updateGui, which reloads all fields and
 * labels from the module before the inherited update runs.
 */
package cynoTor;

import core.AbstractGui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;

import modules.ModuleMUART;

import toolbars.SimulationToolBarModule;
import toolbars.SimulationToolBarModuleWithExternalClock;

/**
 * Graphical User Interface for connection of Multiple UART modules
 */
public class SimGuiMUART extends SimGuiModuleWithExternalClock
{
	/**
	 * Tool-tip texts handed to the simulation toolbar built in getNewSimulationToolBar.
	 */
	protected static final String START_MUART_BUTTON_TOOL_TIP = "Start MUART";
	protected static final String RESTART_MUART_BUTTON_TOOL_TIP = "Restart MUART";
	protected static final String RESUME_MUART_BUTTON_TOOL_TIP = "Resume MUART";
	protected static final String STEP_MUART_BUTTON_TOOL_TIP = "Step MUART";
	protected static final String PAUSE_MUART_BUTTON_TOOL_TIP = "Pause MUART";
	protected static final String STOP_MUART_BUTTON_TOOL_TIP = "Stop MUART";
	protected static final String RESET_MUART_BUTTON_TOOL_TIP = "Reset MUART";
	private JButton brdu1;
	private JButton brdu2;
	private JLabel jLabel1;
	private JLabel jLabel2;
	private JPanel jPanel1,jPanel2,jPanel3,jPanel4;
	private JLabel lrcu;
	private JLabel lrep;
	/**
	 * Register fields: rcu holds register 0, rep 1, rdu1 2 and rdu2 3, both when shown and when
	 * written.
	 */
	private JTextField rcu;
	private JTextField rdu1;
	private JTextField rdu2;
	private JTextField rep;
	/**
	 * Labels holding the text returned by getState for UART 0 and UART 1.
	 */
	private JLabel uart1_state;
	private JLabel uart2_state;

	public SimGuiMUART(ModuleMUART _baseModule)
	{
		super(_baseModule);
	}

	//// Gui functions	////

	@Override
	public ModuleMUART getBaseModule()
	{
		return (ModuleMUART) super.getBaseModule();
	}

	@Override
	public void updateGui()
	{
		wakeUserInterface();
		super.updateGui();
	}
	
	public void wakeUserInterface()
	{
		// Each field is overwritten from the module, so text the user typed but did not confirm
		// with Enter is lost on every update.
		rep.setText(AbstractGui.toHexString(getBaseModule().readReg(1), 8));
		rcu.setText(AbstractGui.toHexString(getBaseModule().readReg(0), 8));
		rdu1.setText(AbstractGui.toHexString(getBaseModule().readReg(2), 8));
		rdu2.setText(AbstractGui.toHexString(getBaseModule().readReg(3), 8));

		uart1_state.setText(getBaseModule().getState(0));
		uart2_state.setText(getBaseModule().getState(1));
	}
    // Initialize  formComponents
    @Override
	protected void initComponents()
	{
    	super.initComponents();
        jPanel3 = new JPanel();
        lrcu = new JLabel();
        rcu = new JTextField();
        lrep = new JLabel();
        rep = new JTextField();
        brdu1 = new JButton();
        rdu1 = new JTextField();
        brdu2 = new JButton();
        rdu2 = new JTextField();
        jPanel1 = new JPanel();
        jPanel2 = new JPanel();
        jLabel1 = new JLabel();
        uart1_state = new JLabel();
        jPanel4 = new JPanel();
        jLabel2 = new JLabel();
        uart2_state = new JLabel();

        addWindowListener(new WindowAdapter()
        {
            @Override
			public void windowClosing(WindowEvent evt)
            {
                exitForm(evt);
            }
        });
        // With the row count fixed at 2, GridLayout derives the columns from the child count. The
        // eight children give 4 columns: RCU, its field, REP and its field in the first row, and
        // RDU1, its field, RDU2 and its field in the second.
        jPanel3.setLayout(new GridLayout(2, 1));

        lrcu.setHorizontalAlignment(SwingConstants.CENTER);
        lrcu.setText("RCU");
        lrcu.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
        lrcu.setPreferredSize(new Dimension(30, 17));
        jPanel3.add(lrcu);

        rcu.setText("00");
        // The field starts at "00" until the first wakeUserInterface replaces it with the register
        // value.
        rcu.addActionListener((ActionEvent event) -> rcuActionPerformed(event));
        jPanel3.add(rcu);

        lrep.setHorizontalAlignment(SwingConstants.CENTER);
        lrep.setText("REP");
        lrep.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
        lrep.setPreferredSize(new Dimension(30, 17));
        jPanel3.add(lrep);

        rep.setText("00");
        rep.addActionListener((ActionEvent event) -> repActionPerformed(event));
        jPanel3.add(rep);

        brdu1.setText("RDU1");
        brdu1.setToolTipText("Press to read");
        brdu1.addActionListener((ActionEvent event) -> brdu1ActionPerformed(event));
        jPanel3.add(brdu1);

        rdu1.setText("00");
        rdu1.setToolTipText("Press <enter> to write");
        rdu1.addActionListener((ActionEvent event) -> rdu1ActionPerformed(event));
        jPanel3.add(rdu1);

        brdu2.setText("RDU2");
        brdu2.setToolTipText("Press to read");
        brdu2.addActionListener((ActionEvent event) -> brdu2ActionPerformed(event));
        jPanel3.add(brdu2);

        rdu2.setText("00");
        rdu2.addActionListener((ActionEvent event) -> rdu2ActionPerformed(event));
        jPanel3.add(rdu2);

        getContentPane().add(jPanel3, BorderLayout.LINE_END);

        // Two rows and zero columns stack the two children in one column, UART1 above UART2.
        jPanel1.setLayout(new GridLayout(2, 0));

        jPanel2.setLayout(new BorderLayout());

        jLabel1.setHorizontalAlignment(SwingConstants.LEFT);
        jLabel1.setText("UART1: ");
        jPanel2.add(jLabel1, BorderLayout.CENTER);

        // The state text sits above the UART name, which fills the centre of the panel.
        jPanel2.add(uart1_state, BorderLayout.PAGE_START);

        jPanel1.add(jPanel2);

        jPanel4.setLayout(new BorderLayout());

        jLabel2.setHorizontalAlignment(SwingConstants.LEFT);
        jLabel2.setText("UART2: ");
        jLabel2.setMinimumSize(new Dimension(30, 16));
        jLabel2.setPreferredSize(new Dimension(30, 16));
        jPanel4.add(jLabel2, BorderLayout.CENTER);

        jPanel4.add(uart2_state, BorderLayout.PAGE_START);

        jPanel1.add(jPanel4);

        getContentPane().add(jPanel1, BorderLayout.CENTER);

    }
    

    private void rdu2ActionPerformed(ActionEvent evt)
    {
    	// parseInt with radix 16 turns "FF" into 255. Empty or non-hex text such as "1G" throws
    	// NumberFormatException, so nothing is written and updateGui is not reached.
    	getBaseModule().writeData(3,Integer.parseInt(rdu2.getText(),16));
    	updateGui();
    }

    private void rdu1ActionPerformed(ActionEvent evt)
    {
    	getBaseModule().writeData(2,Integer.parseInt(rdu1.getText(),16));
    	updateGui();
    }

    private void rcuActionPerformed(ActionEvent evt)
    {
    	// Writes use the same register indices that wakeUserInterface reads, so the value written
    	// shows up again in the same field.
    	getBaseModule().writeData(0,Integer.parseInt(rcu.getText(),16));
    	updateGui();
    }

    private void repActionPerformed(ActionEvent evt)
    {
    	getBaseModule().writeData(1,Integer.parseInt(rep.getText(),16));
    	updateGui();
    }

    private void bResetActionPerformed(ActionEvent evt)
    {
    }
    
	private void exitForm(WindowEvent evt)
	{
		// Hides the window rather than disposing it, so it can be shown again later.
		setVisible(false);
	}

    private void brdu2ActionPerformed(ActionEvent evt)
    {
    	// Reads register 3 through the module, then updateGui shows the resulting register values
    	// and UART states.
    	getBaseModule().readData(3);
    	updateGui();
    }

    private void brdu1ActionPerformed(ActionEvent evt)
    {
    	getBaseModule().readData(2);
    	updateGui();
    }

	@Override
	public SimulationToolBarModule getNewSimulationToolBar()
	{
		// Builds a toolbar with external clock controls labelled with the MUART tool tips. The
		// arguments follow the constructor's order: start, restart, stop, reset, step, pause,
		// resume.
		return new SimulationToolBarModuleWithExternalClock(this, START_MUART_BUTTON_TOOL_TIP, 
				RESTART_MUART_BUTTON_TOOL_TIP, STOP_MUART_BUTTON_TOOL_TIP,
				RESET_MUART_BUTTON_TOOL_TIP, STEP_MUART_BUTTON_TOOL_TIP, 
				PAUSE_MUART_BUTTON_TOOL_TIP, RESUME_MUART_BUTTON_TOOL_TIP);
	}

	@Override
	public void startAction()
	{
	}

	@Override
	public void stepSimulation()
	{
	}

	@Override
	public void pauseSimulation()
	{
	}

	@Override
	public void stopAction(ActionEvent evt)
	{
	}


}
