package core;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

@SuppressWarnings("serial")
public class DynamicGroupLayoutPanel extends JPanel
{
	private static final int DEFAULT_HORIZONTAL_GAP = 20;
	private static final int DEFAULT_VERTICAL_GAP = 10;

	private GroupLayout dynamicPanelLayout;
	
	private GroupLayout.ParallelGroup horizontalParGroup;
	private GroupLayout.SequentialGroup horizontalSeqGroup;
	private GroupLayout.SequentialGroup verticalSeqGroup;
	private GroupLayout.ParallelGroup verticalParGroup;
	
	private boolean firstComponent;
	private boolean verticallyCentered;
	private boolean borderPadding;
	
	/////////////
    // Methods //
    /////////////
	
	//constructor
	public DynamicGroupLayoutPanel(boolean horizontallyCentered, boolean verticallyCentered, boolean useBorderPadding, boolean automaticSpacing)
	{
        // initialize the parent
        super();
        // create the layout object
        dynamicPanelLayout = new GroupLayout(this);
        // set the layout the container
        setLayout(dynamicPanelLayout);
        // no added component yet
        firstComponent = true;
        // prepare layout
    	this.verticallyCentered = verticallyCentered;
        borderPadding = useBorderPadding;
    	dynamicPanelLayout.setAutoCreateGaps(automaticSpacing);
    	//if the border has to be used or not
        dynamicPanelLayout.setAutoCreateContainerGaps(borderPadding);
        // create parallel horizontal group
        horizontalParGroup = dynamicPanelLayout.createParallelGroup(horizontallyCentered ? GroupLayout.Alignment.CENTER : GroupLayout.Alignment.LEADING);
        // create sequential vertical group
        verticalSeqGroup = dynamicPanelLayout.createSequentialGroup();
        // link the groups
        dynamicPanelLayout.setHorizontalGroup(horizontalParGroup);
        dynamicPanelLayout.setVerticalGroup(verticalSeqGroup);
	}
	
	//alternative constructors
	public DynamicGroupLayoutPanel(boolean horizontallyCentered, boolean verticallyCentered, boolean useBorderPadding)
    {
    	// initialize the parent
        this(horizontallyCentered, verticallyCentered, useBorderPadding, true);
    }
	public DynamicGroupLayoutPanel(boolean horizontallyCentered, boolean verticallyCentered)
    {
    	// initialize the parent
        this(horizontallyCentered, verticallyCentered, true);
    }
    public DynamicGroupLayoutPanel(boolean horizontallyCentered, boolean verticallyCentered, String borderTitle)
    {
        // initialize the parent
        this(horizontallyCentered, verticallyCentered);
        // define a border
        setBorder(BorderFactory.createTitledBorder(borderTitle));
    }
    
    //used to enable or disable the automatic gaps between the components and the container border
    public void setBorderPadding(boolean borderPadding)
    {
    	this.borderPadding = borderPadding;
    	dynamicPanelLayout.setAutoCreateContainerGaps(borderPadding);
    }

    private void createNewLine(int verticalGapHeight)
    {
        // add vertical gap
        verticalSeqGroup.addGap(AbstractGui.realSize(verticalGapHeight));
        // create a new horizontal sequential group
        horizontalSeqGroup = dynamicPanelLayout.createSequentialGroup();
        // add it to the main horizontal parallel group
        horizontalParGroup.addGroup(horizontalSeqGroup);
        // create a new vertical parallel group
        verticalParGroup = dynamicPanelLayout.createParallelGroup(verticallyCentered ? GroupLayout.Alignment.CENTER : GroupLayout.Alignment.LEADING);
        // add it to the main vertical sequential group
        verticalSeqGroup.addGroup(verticalParGroup);
    }
    
    private void createNewLine()
    {
    	this.createNewLine(DEFAULT_VERTICAL_GAP);
    }

    //method used to add an horizontal fixed space
    public void addHorizontalGap(int horizontalGapWidth)
    {
        if(firstComponent)	//creates a new line, if none present
        {
        	firstComponent = false;
        	//if the border padding is used, the first line starts after a default vertical gap
        	this.createNewLine(borderPadding ? DEFAULT_VERTICAL_GAP : 0);
        }
   		horizontalSeqGroup.addGap(AbstractGui.realSize(horizontalGapWidth));
    }
    public void addHorizontalSeparator()
    {
    	this.addHorizontalGap(DEFAULT_HORIZONTAL_GAP);
    }

    public void addComponent(Component component)
    {
    	internalAddComponent(component, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE);
    }
    public void addComponent(Component component, int preferredWidth)
    {
    	internalAddComponent(component, AbstractGui.realSize(preferredWidth), GroupLayout.PREFERRED_SIZE);
    }
    
    public void addLabel(String labelText)
    {
    	this.addComponent(new JLabel(labelText));
    }
    
    private void internalAddComponent(Component component, int preferredWidth, int preferredHeight)
    {
        // if no component has been added yet...
        if(firstComponent)	//creates a new line, if none present
        {
        	firstComponent = false;
        	//if the border padding is used, the first line starts after a default vertical gap
        	this.createNewLine(borderPadding ? DEFAULT_VERTICAL_GAP : 0);
        }
        // add the component to the current line
        horizontalSeqGroup.addComponent(component, GroupLayout.PREFERRED_SIZE, preferredWidth, GroupLayout.PREFERRED_SIZE);
        verticalParGroup.addComponent(component, GroupLayout.PREFERRED_SIZE, preferredHeight, GroupLayout.PREFERRED_SIZE);
    }

    //Start the next line. It skips creating a new line if no component has been added yet (thus
    //this is not needed for the first line)
    public void gotoNextLine(int verticalGapHeight)
    {
        // if some component has already been added...
        if(!firstComponent)
        {
            // create a new line
            createNewLine(verticalGapHeight);
        }
    }
    public void gotoNextLine()
    {
    	this.gotoNextLine(DEFAULT_VERTICAL_GAP);
    }
}
