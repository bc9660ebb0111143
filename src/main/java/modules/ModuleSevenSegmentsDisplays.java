/*
 * Seven-segment variant of the hexadecimal display module, where each digit takes 7 input bits and
 * has no dot. Each update copies the input pin value, picks the background from the impedance
 * state, and asks the simulation GUI to redraw on the Swing event thread.
 */
package modules;

import JSON.JsonObjectValue;

import core.SimulationStatusInformation;

import exceptions.SJsonParserException;

import java.awt.Color;

import javax.swing.SwingUtilities;

import cynoTor.SimGuiSevenSegments;

public class ModuleSevenSegmentsDisplays
 extends ModuleHexaDisplays
{
  private static final int N_BITS_SEVEN_SEGMENTS_DISPLAY=7;  // seven segments (no dot)
  
  private static final String MODULE_SEVEN_SEGMENTS_DISPLAYS_NAME="7-segments displays";
//---------------------------------------------------------------------------
  
  public ModuleSevenSegmentsDisplays() {this(MODULE_SEVEN_SEGMENTS_DISPLAYS_NAME,1,"Black_White","Red");}
//---------------------------------------------------------------------------
  
  public ModuleSevenSegmentsDisplays(String name,int nHexaDigits,String zColor,String onColor)
   {super(name,nHexaDigits,N_BITS_SEVEN_SEGMENTS_DISPLAY,zColor,onColor);}
//---------------------------------------------------------------------------
  
  public ModuleSevenSegmentsDisplays(JsonObjectValue jsonObjectValue) throws SJsonParserException
   {super(jsonObjectValue);}
//---------------------------------------------------------------------------
   
  @Override
  protected SimGuiSevenSegments getNewSimGui() {return new SimGuiSevenSegments(this);}
  /**
   * The cast relies on the simulation GUI being the SimGuiSevenSegments built by getNewSimGui.
   */
  @Override
  public SimGuiSevenSegments getSimGui() {return (SimGuiSevenSegments)super.getSimGui();}
//---------------------------------------------------------------------------

  @Override
  public int getNBitsPerDigit() {return N_BITS_SEVEN_SEGMENTS_DISPLAY;}
 //---------------------------------------------------------------------------

  @Override
  public String getNHexaDigitsName() {return "7-segment displays";}
//---------------------------------------------------------------------------
  
  @Override
  synchronized public void update()
   {
     // value is stored before the redraw is queued, so the redraw shows this update's input.
     value=inPin.getPinValue();
     // The background is gray while the input is high impedance and white otherwise.
     setBackgroundColor(isHighImpedance()?SimulationStatusInformation.STATUS_GRAY:Color.WHITE);
     // Runs only when a GUI exists; invokeLater moves the Swing work off the simulation thread.
     if (getTrueSimGui()!=null) SwingUtilities.invokeLater(()-> getSimGui().refreshGuiComponents(false));
   }  // upDate
//---------------------------------------------------------------------------

}  // class ModuleSevenSegmentsDisplays
