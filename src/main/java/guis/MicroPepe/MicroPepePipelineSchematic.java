/*
 * Variant of MicroPepeSchematic with a larger sensor set. Besides the unit signals shared with the
 * other layout, setSensors places points for the rmi, rop and rsa register groups held directly on
 * ModuleMicroPEPE, control vectors for rop and rsa, and flag vectors. It also places LabelPoints
 * that pair mpCtl.mcode with three MPC values. Coordinates differ from the other layout even for
 * the same signals.
 */
package guis.MicroPepe;

import modules.ModuleMicroPEPE;

public class MicroPepePipelineSchematic extends MicroPepeSchematic
{
	public MicroPepePipelineSchematic(ModuleMicroPEPE pepe, String iconName)
	{
		super(pepe, iconName);
	}

	
	@Override
	public void setSensors()
	{
		place(new MicroPepeSchematic.SensorPoint(89, 60, "I_Saida", pepe.mpCC.getI_SAIDA()));
		place(new MicroPepeSchematic.SensorPoint(43, 214, "I_Barr_End", pepe.mpBusca.getPC()));
		place(new MicroPepeSchematic.SensorPoint(101, 118, "I_OK", pepe.mpCC.getI_OK()));
		place(new MicroPepeSchematic.SensorPoint(166, 192, "I_OK_M", pepe.mpBusca.getI_OK_M()));
		// Two signals are taken from mpBusca here: RI under "RI_IR" and getPC_RI under "RI_ADD".
		place(new MicroPepeSchematic.SensorPoint(150, 75, "RI_IR", pepe.mpBusca.getRI()));
		place(new MicroPepeSchematic.SensorPoint(160, 237, "RI_ADD", pepe.mpBusca.getPC_RI()));

		// The rmi group contributes an instruction value and an address value.
		place(new MicroPepeSchematic.SensorPoint(276, 67, "RMI_IR", pepe.rmi_ri));
		place(new MicroPepeSchematic.SensorPoint(281, 237, "RMI_ADD", pepe.rmi_add));

		place(new MicroPepeSchematic.SensorPoint(436, 60, "BARR_A", pepe.mpRB.getBARR_A()));
		place(new MicroPepeSchematic.SensorPoint(492, 123, "BARR_B", pepe.mpRB.getBARR_B()));

		// The rop group contributes both bus values, its C index and address, and a control
		// vector.
		place(new MicroPepeSchematic.SensorPoint(516, 70, "ROP_A", pepe.rop_barr_a));
		place(new MicroPepeSchematic.SensorPoint(519, 123, "ROP_B", pepe.rop_barr_b));
		place(new MicroPepeSchematic.SensorPoint(533, 198, "ROP_IND_C", pepe.rop_ind_c));
		place(new MicroPepeSchematic.SensorPoint(529, 237, "ROP_ADD", pepe.rop_add));
		place(new MicroPepeSchematic.SensorVector(576, 321, pepe.rop_control));

		// The rsa group, further right, has its own index, address and control vector; its ALU
		// output and flags are placed below.
		place(new MicroPepeSchematic.SensorPoint(627, 196, "RSA_IND_C", pepe.rsa_ind_c));
		place(new MicroPepeSchematic.SensorPoint(629, 238, "RSA_ADD", pepe.rsa_add));
		place(new MicroPepeSchematic.SensorVector(695, 319, pepe.rsa_control));

		place(new MicroPepeSchematic.SensorPoint(577, 98, "Saida_ALU", pepe.mpAlu.getSAIDA_ALU()));
		place(new MicroPepeSchematic.SensorPoint(642, 98, "RSA_Saida_ALU", pepe.rsa_saida_alu));

		place(new MicroPepeSchematic.SensorPoint(350, 261, "BARR_C", pepe.mpWR.getBARR_C()));
		place(new MicroPepeSchematic.SensorPoint(697, 194, "D_SAIDA", pepe.mpDC.getD_SAIDA()));
		place(new MicroPepeSchematic.SensorPoint(700, 135, "D_BARR_END", pepe.mpWR.getREM()));

		place(new MicroPepeSchematic.SensorVector(421, 316, pepe.mpCtl));
		// Two SensorVectorFlags, rsa_flags and the ALU's ENTR_RE, are placed side by side at about
		// the same y, x 635 and 582.
		place(new MicroPepeSchematic.SensorVectorFlags(635, 134, pepe.rsa_flags));
		place(new MicroPepeSchematic.SensorVectorFlags(582, 135, pepe.mpAlu.getENTR_RE()));
		place(new MicroPepeSchematic.SensorCtlPoint(169, 403, 27, pepe.mpCtl));
		place(new MicroPepeSchematic.SensorPoint(371, 198, "IND_C", pepe.mpRB.getIND_C_BO()));
		place(new MicroPepeSchematic.SensorPoint(456, 135, "CONST", pepe.mpRB.getCONST()));

		// Three LabelPoints on the same row at y 36, each reading mpCtl.mcode at a different MPC:
		// mpCtl's own, rop_mpc and rsa_mpc, from left to right.
		place(new MicroPepeSchematic.LabelPoint(400, 36, pepe.mpCtl.mcode, pepe.mpCtl.getMPCVal()));
		place(new MicroPepeSchematic.LabelPoint(550, 36, pepe.mpCtl.mcode, pepe.rop_mpc));
		place(new MicroPepeSchematic.LabelPoint(660, 36, pepe.mpCtl.mcode, pepe.rsa_mpc));

		// Four VALID_INST sensors in a row at y 378, one each for mpCtl, rmi, rop and rsa.
		place(new MicroPepeSchematic.SensorPoint(255, 378, "VALID_INST", pepe.mpCtl.getValidInstr()));
		place(new MicroPepeSchematic.SensorPoint(269, 378, "VALID_INST", pepe.rmi_valid));
		place(new MicroPepeSchematic.SensorPoint(506, 378, "VALID_INST", pepe.rop_valid));
		place(new MicroPepeSchematic.SensorPoint(614, 378, "VALID_INST", pepe.rsa_valid));

		// D_ESPERA from mpDC is placed only in this layout.
		place(new MicroPepeSchematic.SensorPoint(709, 214, "D_ESPERA", pepe.mpDC.getD_ESPERA()));
	}

}	//MicroPepePipelineSchematic
