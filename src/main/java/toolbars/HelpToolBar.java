/*
 * Help toolbar with Contents, Index and Search buttons spaced ten units apart, followed after a
 * wider gap by a label with the simulator version and jar build time. All of its components are
 * built and placed in the constructor, in display order. Status changes are passed on to the
 * owning application GUI, which does the real change checking.
 */
package toolbars;

import appGui.ApplicationGui;

import core.AbstractGui;
import core.ApplicationController;

public class HelpToolBar extends AbstractToolBar {

  private ApplicationGui applicationGui;

  protected ToolBarButton tocButton;
  protected ToolBarButton indexButton;
  protected ToolBarButton searchButton;

  public HelpToolBar(ApplicationGui appGui) {
    super("Help toolbar");
    // This must be assigned before the version label is built below, because that label reads the
    // build time through applicationGui.
    applicationGui = appGui;

    tocButton = new ToolBarButton("Contents", "toc.png", 
            "tocDisabled.png", "Show table of contents", true);
    indexButton = new ToolBarButton("Index", "index.png", 
            "indexDisabled.png", "Show index", true);
    searchButton = new ToolBarButton("Search", "search.png", 
            "searchDisabled.png", "Word search", true);

    addComponent(tocButton);
    addHorizontalGap(10);
    addComponent(indexButton);
    addHorizontalGap(10);
    addComponent(searchButton);

    tocButton.addActionListener
            (event -> AbstractGui.showInformationMessage
            ("Not implemented yet", "Unimplemented feature"));
    indexButton.addActionListener
            (event -> AbstractGui.showInformationMessage
            ("Not implemented yet", "Unimplemented feature"));
    searchButton.addActionListener
            (event -> AbstractGui.showInformationMessage
            ("Not implemented yet", "Unimplemented feature"));

    addHorizontalGap(30);
    addLabel("Simulator version: "+ApplicationController.getCurrentSimulatorVersion()
            + ", built on "+applicationGui.getJarBuildDateTime());
  }

  public void initToolbar() {

  }

  @Override
  public void checkToolBarChanges() {
    // Passes the call on to the whole application GUI, so this toolbar holds no change state of
    // its own.
    applicationGui.checkChanges();
  }

}	// end of class
