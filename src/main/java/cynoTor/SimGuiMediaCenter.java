/*
 * Simulation GUI for a media center module, built around a MediaPanel sized to the module's window
 * dimensions. The constructor hands this object to the media-center memory extension, so that
 * extension holds a reference to it. initComponents creates the panel and its pixel screens, and
 * updateGui resizes and refreshes them from the module. resetSimGui clears the pixel screen,
 * background and foreground images, and simulationHasStopped stops all playback.
 */
package cynoTor;

import core.AbstractGui;
import core.Globals;

import extensions.memories.ModuleExtensionMemoryMediaCenter;

import java.awt.GridBagConstraints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import media.MediaPanel;

import modules.ModuleMediaCenter;

/**
 * This class represents the simulated Graphical User Interface of a media center module.
 */
public class SimGuiMediaCenter extends SimGuiModule
{
	private MediaPanel mediaPanel;
	
	public SimGuiMediaCenter(ModuleMediaCenter _baseModule, ModuleExtensionMemoryMediaCenter memPixelScreen)
	{
		super(_baseModule);
		memPixelScreen.setSimGuiMediaCenter(this);
	}
	
	//// Gui functions	////
	
	@Override
	public ModuleMediaCenter getBaseModule()
	{
		return (ModuleMediaCenter) super.getBaseModule();
	}
	
	@Override
	protected void initComponents()
	{
		super.initComponents();
		ModuleMediaCenter module = getBaseModule();
		setPreferredSize(new AbstractGui.RealDimension(module.getWindowScreenWidth(), module.getWindowScreenHeight()));
		getMainPanel().setBorderPadding(false);
		// The final argument is a callback that opens the simulation GUI, the same action as the
		// double click handled below.
		mediaPanel = new MediaPanel(null, module.getWindowScreenWidth(), module.getWindowScreenHeight(), module.getNColumns(), module.getNLines(), getMainPanel(), true, () -> getBaseModule().showGui(Globals.ApplicationMode.SIMULATION, true, 2));
		getMainPanel().addComponent(mediaPanel);
		// The number of pixel screens comes from the module's addressable data, and each screen is
		// nColumns by nLines.
		mediaPanel.setupPixelScreenAndSoundVideoPanels(module.getAddressableData().getNumberOfPixelScreens(), module.getNColumns(), module.getNLines(), module.getsoundVideoSettingsArray());
		addMouseListener(new MouseAdapter()
		{
			/**
			 * Shows the simulation GUI when the user double clicks.
			 */
			@Override
			public void mouseReleased(MouseEvent e)
			{
				// Only the second click of a double click opens the GUI; single clicks do nothing
				// here.
				if (e.getClickCount() == 2)
					getBaseModule().showGui(Globals.ApplicationMode.SIMULATION, true, 2);
			}
		});
	}
	
	@Override
	protected GridBagConstraints getGridBagConstraints()
	{
		GridBagConstraints constraints = new GridBagConstraints();
		// Filling both ways with weight 1 lets the media panel stretch with its container instead
		// of staying at preferred size.
		constraints.fill = GridBagConstraints.BOTH;
		constraints.weightx = 1;
		constraints.weighty = 1;
		return constraints;
	}
	
	@Override
	public void resetSimGui()
	{
		super.resetSimGui();
		mediaPanel.clearAllPixelScreenImages();
		mediaPanel.clearBackgroundImage();
		mediaPanel.clearForegroundImage();
	}
	
	public MediaPanel getMediaPanel()
	{
		return mediaPanel;
	}
	
	@Override
	public void updateGui()
	{
		ModuleMediaCenter module = getBaseModule();
		
		// The size is set again on each update so that changed window dimensions in the module
		// take effect.
		setPreferredSize(new AbstractGui.RealDimension(module.getWindowScreenWidth(), module.getWindowScreenHeight()));
		
		mediaPanel.refreshAllPixelScreens(module);
		mediaPanel.showBackgroundImageFile(module.getBackgroundImagePath());

		super.updateGui();
	}

	public void writePixelInScreen(int pixelScreenIndex, int pixelLine, int pixelColumn, int pixelColor)
	{
		// The raw pixel value is converted by the module to a 32-bit sRGB color before it is
		// written at the given line and column.
		mediaPanel.setPixelInScreen(pixelScreenIndex, pixelLine, pixelColumn, getBaseModule().get32sRGBColor(pixelColor));
	}

	public void simulationHasStopped()
	{
		mediaPanel.stopPlayingAll();
	}


}
