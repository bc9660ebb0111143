/*
 * Declares one method, updateSimGui, the same refresh call the panels in this package define.
 */
package guis.MicroPepe;

public interface IWake
{
    public void updateSimGui();
}
