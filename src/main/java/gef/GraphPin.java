package gef;

import core.Element;

import java.awt.Color;

import org.tigris.gef.graph.GraphModel;
import org.tigris.gef.graph.presentation.NetPort;

import pins.Pin;

/**
 * Representa uno de los puntos de conexion a los que se unen los cables. Se usa
 * GEF para la representacion grafica y para la algoritmica. En la interfaz
 * grafica, se muestran cargados con la informacion que contiene SPin.
 *
 */
public class GraphPin extends NetPort
{
	/**
	 * Informacion de este pin.
	 */
	protected Pin sPin;
	/**
	 * Representacion de este pin en la interfaz grafica.
	 */
	protected FigPin figPin;
	/**
	 * Modulo que contiene este pin.
	 */
	protected GraphModule graphModuleContainer;


	/**
	 * Constructor del pin en la interfaz grafica.
	 * @param graphModuleContainer Modulo que contiene este pin.
	 * @param sPin Informacion sobre el pin.
	 */
	public GraphPin(GraphModule graphModuleContainer, Pin sPin)
	{
		super(graphModuleContainer);
		this.sPin = sPin;
		this.graphModuleContainer = graphModuleContainer;
		figPin = new FigPin(this);
		graphModuleContainer.getFigModule().addFigPin(this.figPin);
		graphModuleContainer.getFigModule().bindPort(this, figPin);
		changePinColor(sPin.getPinColor());
	}


	/**
	 * Obtiene la informacion del pin.
	 * @return Informacion del pin.
	 */
	public Pin getSPin()
	{
		return this.sPin;
	}


	/**
	 * Establece la informacion del pin.
	 * @param sPin Informacion del pin.
	 */
	public void setSPin(Pin sPin)
	{
		this.sPin = sPin;
	}


	/**
	 * Obtiene el pin en la interfaz grafica.
	 * @return Pin en la interfaz grafica.
	 */
	public FigPin getFigPin()
	{
		return this.figPin;
	}


	/**
	 * Establece el pin en la interfaz grafica.
	 * @param figPin Pin en la interfaz grafica.
	 */
	public void setFigPin(FigPin figPin)
	{
		this.figPin = figPin;
	}


	public String getName()
	{
		return this.sPin.getName();
	}


	public Pin.Side getSide()
	{
		return this.sPin.getSide();
	}


	public Pin.Shape getShape()
	{
		return this.sPin.getShape();
	}


	@Override
	protected Class<GraphConnectionSegment> defaultEdgeClass(NetPort otherPin)
	{
		return GraphConnectionSegment.class;
	}


	/**
	 * Indica si este pin se puede conectar con otro.
	 * @param gm Modelo grafico.
	 * @param anotherPin Otro pin.
	 * @return Si se podrian conectar.
	 */
	@Override
	public boolean canConnectTo(GraphModel gm, java.lang.Object anotherPin)
	{
		return Element.getApplicationController().isApplicationModeDesign() && !getSPin().isPinValueFixed() && anotherPin != this;
	}


	@Override
	public void deleteFromModel()
	{
		super.deleteFromModel();
		graphModuleContainer.getFigModule().removeFigPin(figPin);
	}


	/**
	 * Cambia el color del pin.
	 * @param pinColor Nuevo color.
	 */
	public void changePinColor(Color pinColor)
	{
		this.figPin.setColor(pinColor);
	}
}
