/*
 * Variant of MicroPepeSchematic whose setSensors places sensors on the schematic. Each sensor is
 * built from x and y coordinates, a label and a signal taken from the ModuleMicroPEPE sub-units
 * (mpCC, mpBusca, mpRB, mpAlu, mpWR, mpDC, mpCtl) or from registers held directly on pepe.
 */
package guis.MicroPepe;

import modules.ModuleMicroPEPE;

public class MicroPepeNormalSchematic extends MicroPepeSchematic
{


	public MicroPepeNormalSchematic(ModuleMicroPEPE pepe, String iconName)
	{
		super(pepe, iconName);
	}

	
	@Override
	public void setSensors()
	{
		// Instruction-side signals come from mpCC and mpBusca and sit at the left, with x between
		// 36 and 133.
		place(new MicroPepeSchematic.SensorPoint(92, 66, "I_Saida", pepe.mpCC.getI_SAIDA()));
		place(new MicroPepeSchematic.SensorPoint(36, 244, "I_Barr_End", pepe.mpBusca.getPC()));
		place(new MicroPepeSchematic.SensorPoint(89, 138, "I_OK", pepe.mpCC.getI_OK()));
		place(new MicroPepeSchematic.SensorPoint(108, 262, "I_OK_M", pepe.mpBusca.getI_OK_M()));
		place(new MicroPepeSchematic.SensorPoint(133, 67, "RI", pepe.mpBusca.getRI()));

		// Data-side signals from the register bank, ALU, write and data units, with x running from
		// 350 to 672.
		place(new MicroPepeSchematic.SensorPoint(350, 37, "BARR_A", pepe.mpRB.getBARR_A()));
		place(new MicroPepeSchematic.SensorPoint(350, 72, "BARR_B", pepe.mpRB.getBARR_B()));
		place(new MicroPepeSchematic.SensorPoint(583, 66, "OP_ALU", pepe.mpAlu.getSAIDA_ALU()));
		place(new MicroPepeSchematic.SensorPoint(350, 180, "BARR_C", pepe.mpWR.getBARR_C()));
		place(new MicroPepeSchematic.SensorPoint(672, 204, "D_SAIDA", pepe.mpDC.getD_SAIDA()));
		place(new MicroPepeSchematic.SensorPoint(672, 149, "D_BARR_END", pepe.mpWR.getREM()));

		// mpCtl feeds three placements: its MPC value as a labelled point, and the whole unit to a
		// SensorVector and a SensorCtlPoint.
		place(new MicroPepeSchematic.SensorPoint(411, 373, "MPC", pepe.mpCtl.getMPCVal()));
		place(new MicroPepeSchematic.SensorVector(562, 363, pepe.mpCtl));
		place(new MicroPepeSchematic.SensorCtlPoint(108, 435, 27, pepe.mpCtl));

		// The label "BARR_A" is used twice, once above for mpRB's value and here for
		// pepe.rop_barr_a at another position; "BARR_B" likewise.
		place(new MicroPepeSchematic.SensorPoint(464, 43, "BARR_A", pepe.rop_barr_a));
		place(new MicroPepeSchematic.SensorPoint(500, 77, "BARR_B", pepe.rop_barr_b));
		place(new MicroPepeSchematic.SensorPoint(349, 203, "IND_C", pepe.rsa_ind_c));
		place(new MicroPepeSchematic.SensorPoint(383, 246, "CONST", pepe.mpRB.getCONST()));
		place(new MicroPepeSchematic.SensorPoint(718, 276, "D_OK", pepe.mpDC.getD_OK()));
	}

}	//MicroPepeNormalSchematic
