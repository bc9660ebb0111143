/*
 * Holds a two-family microprogram store, one copy for each pipeline mode chosen by
 * config.pipeType(), together with a name and RTL text for each row. Each cell is an index into
 * that field's list of allowed values, or, for a field with no list, the number of the row whose
 * name it holds; -1 marks an empty cell. value2string, setStringValue and the text loader and
 * saver convert between these numbers and the text shown or stored. setValues must supply the
 * configuration before any method that reads config.pipeType() is called.
 */
package modules.MicroPepe;

import java.awt.FontMetrics;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class PepeMicroCode
{
	/**
	 * Row count of every store; names, RTL text and the tab-separated file all use this bound.
	 */
	static int MEM_SIZE = 256;

	static final String[] familyNames = { "First Tab", "Second Tab" };
	
	public static final int fOpers = 0;
	public static final int fPath = 16;
	public static final int fMemory = 16;
	public static final int fAddress = 16;
	public static final int fControl = 16;

	/**
	 * A packed field index is family << 4 | field, so 20 (D_SWA) gives family 1 and sign 4, which
	 * is "D_SWA" in fieldNames[1]. This leaves room for at most 16 fields in each family.
	 */
	public static int family(int track)	
	{
		return track >> 4;
	}

	public static int sign(int track) { return track & 15; }

	/**
	 * Column headers for each family, in the order used by load and save.
	 */
	public static final String fieldNames[][] =	 {
		{"SEL_A", "REG_A", "PA_A", "SEL_OP_A", "SEL_OP_B", "SEL_CONST", "SEL_C", "REG_C", "PA_C", "ESCR_C", "SEL_BARR_C"}, 
		{"OP_ALU", "SEL_RE", "LE_USP", "ESCR_USP", "D_SWA", "D_LE", "D_ESCR", "ESCR_REM", "SEL_SALTO", "EXC_FIM", "ESCR_RI", "MAP", "SEL_MICRO_SALTO", "MICRO_SALTO"}
		};

	static final boolean showFieldNames[][] = {
		{true,  true,  false, true,  true,  true,  true,  true,  false, true,  true},
		{true, true,true, true, true, true,true, true,true, true, true, true,true, true, true}};
 
	
	public static final int SEL_A = 0;
	public static final int REG_A = 1;
	public static final int PA_A = 2;
	
	public static final int SEL_OP_A = 3; 
	public static final int SEL_OP_B = 4;  
    
	public static final int SEL_CONST = 5;
	public static final int SEL_C = 6;
	public static final int REG_C = 7;
	public static final int PA_C = 8;
	public static final int ESCR_C= 9;
    public static final int SEL_BARR_C = 10;
	
	/**
	 * Family 1 constants carry the family in bit 4, so they can be passed straight to
	 * getFieldName(int) and value2string(int, int).
	 */
	public static final int OP_ALU = 16;
	
	public static final int SEL_RE = 17;
				   
	public static final int SEL_LE_USP = 18;
	public static final int SEL_ESCR_USP= 19;
	
	public static final int D_SWA= 20;
	public static final int D_LE = 21;
	public static final int D_ESCR = 22;
	public static final int ESCR_REM = 23;
	public static final int SEL_SALTO = 24;
	public static final int EXC_FEITA = 25;
	public static final int ESCR_RI = 26;
	public static final int MAP = 27;
	public static final int SEL_MICRO_SALTO = 28;
	public static final int END_MICRO_SALTO = 29;

	/**
	 * These match the positions of the last allowed-value list of family 1, so SAZ is stored as 4.
	 */
	public static final int SEGUE = 0;
	public static final int SALTA = 1;
	public static final int SA0 = 2;
	public static final int nSA0 = 3;
	public static final int SAZ = 4;
	public static final int nSAZ = 5;
	public static final int SAN = 6;
	public static final int PC = 7;
   
	/**
	 * The position of a string in its list is the number held in memory. Family 1 has 14 field
	 * names but only 13 lists, so field 13 (MICRO_SALTO) has no list and holds a row number
	 * instead.
	 */
	static final String fieldValues[][][] =	{
		{{"RI3_0", "RI7_4", "RI11_8", "REG_A", " "},

		{"R0", "R1", "R2", "R3", "R4", "R5", "R6", "R7", "R8", "R9", "R10", "RL", "SP", "RE", "BTE", "TEMP", " "},
		{"P", "A", " "},
			  
		{"REG", "PC", " "},
		{"REG", "CONST", "EXC", " "},
		{"E4_16", "E4_16S", "E8_16", "E8_16S", "E12_16S", "UM", "DOIS", "QUATRO", " "},

		{"RI3_0", "RI7_4", "RI11_8", "REG_C", " "},
		{"R0", "R1", "R2", "R3", "R4", "R5", "R6", "R7", "R8", "R9", "R10", "RL", "SP", "RE", "BTE", "TEMP", " "},
		{"P", "A", " "},
		{"N\u00c3\u0192\u00c6\u2019O", "SIM", " "},
		{"ALU", "MEM", " "}},
			  
		{{"ADD", "ADDC", "SUB", "SUBB", "NEG", "MUL", "DIV", "MOD", "OP_A", "NOT_A", "OP_B", "NOT_B", 
		  "LBTOHA", "LBTOLA", "HBTOHA", "HBTOLA",  "AND", "OR", "ADD_Bx2", "XOR", "BIT", "SETBIT", "CLRBIT", "CPLBIT",
		  "SHR", "SHL", "SHRA", "", "ROR", "ROL", "RORC", "ROLC", " "},
              
		{"NADA", "ZNCV", "ZN", "Z", "ZNC", "C", "NPIEDE", "RE_0", " "},
                   
		{"SP", "USP", " "},
		{"SP", "USP", " "},
		{"PAL", "BYTE", " "},
               
		{"N\u00c3\u0192\u00c6\u2019O", "SIM", " "},
		{"N\u00c3\u0192\u00c6\u2019O", "SIM", " "},
		{"N\u00c3\u0192\u00c6\u2019O", "SIM", " "},
                   
		{"SEGUE", "SALTA", "Z", "NZ", "N", "NN", "C", "NC", "P", "NP",
		 "A", "NA", "LT", "LE", "GT", "GE", " "},
		{"N\u00c3\u0192\u00c6\u2019O", "SIM", " "},
		{"N\u00c3\u0192\u00c6\u2019O", "SIM", " "},
		{"N\u00c3\u0192\u00c6\u2019O", "SIM", " "},
		  
		{"SEGUE", "SALTA", "SA0", "nSA0", "SAZ", "nSAZ", "SAN", "PC", " "}	}  
		};
     
	IConfiguration config;
	/**
	 * Indexed as [pipe type][address][family][field]; 32 slots per family cover every packed field
	 * number.
	 */
	int memory[][][][]  = new int[2][MEM_SIZE][familyNames.length][32];
	/**
	 * rtl, maxFieldSize and rowname are static, so every instance shares them. reset clears only
	 * the per-instance memory.
	 */
	static String[][] rtl = new String[2][MEM_SIZE];
	static int[][] maxFieldSize = new int[familyNames.length][32];
	static String[][] rowname = new String[2][MEM_SIZE];
	int lastindex=0;   

	public PepeMicroCode() {
		reset();
	}

	public void reset() 
	{
		lastindex=0;
		for(int i=0;i<MEM_SIZE;i++)
		{
			for (int j=0; j< familyNames.length;j++)
				for(int n=0;n<32;n++) {
					(memory[0][i][j])[n]=-1;
					(memory[1][i][j])[n]=-1;
				}
		}
	}

	/**
	 * Each shown field gets a pixel width that fits its header and all of its allowed values.
	 * Hidden fields get 0.
	 */
	public void setFieldSizes(FontMetrics fm) {
		for (int fa=0; fa<familyNames.length; fa++) {
			for (int fi=0; fi<fieldNames[fa].length; fi++) {		
				if (!showFieldNames[fa][fi])
					maxFieldSize[fa][fi] = 0;
				else {	
					maxFieldSize[fa][fi] = fm.stringWidth(fieldNames[fa][fi]);
					if (fi<fieldValues[fa].length) {
						for (int i=0; i<fieldValues[fa][fi].length; i++)
							maxFieldSize[fa][fi] = Math.max(maxFieldSize[fa][fi], 
								   fm.stringWidth(fieldValues[fa][fi][i]));
					}
				}
			}
		}
	}	

	public static boolean hasAllowedFields(int field, int family) 
	{
		return (field < fieldValues[family].length);
	}	

	public static int getMaxFieldName(int field, int family)
	{
		return maxFieldSize[family][field];
	}

	public static String[] getFieldAllowedValues(int field, int family)
	{
		  return fieldValues[family][field];
	}

	public static String getFamilyName(int family)
	{
		return familyNames[family];
	}	
		  
	public static int getSize()
	{
		return MEM_SIZE;
	}
		  
	public static int getNFields(int family) 
	{
		return fieldNames[family].length;
	}	  
	
	public static int getNFamilies() 
	{
		return familyNames.length;
	}
		  
	public static String getFieldName(int i, int family) 
	{ 
		return fieldNames[family][i];
	}	  

	public static String getFieldName(int index) 
	{ 
		return fieldNames[family(index)][sign(index)];
	}
		  
	/**
	 * Negative means empty. A field without a list resolves the number as a row of pipe type 0 and
	 * returns its name.
	 */
	public static String value2string(int value, int field, int family)
	{
		if (value < 0)
			return " ";
		if  (!hasAllowedFields(field, family)) 
			return rowname[0][value]; 
		return fieldValues[family][field][value]; 
	}	  

	public static String value2string(int value, int index)
	{
		if (value < 0)
			return " ";
		if  (!hasAllowedFields(sign(index), family(index))) 
			return rowname[0][value]; 
		return fieldValues[family(index)][sign(index)][value]; 
	}
		  
	/**
	 * A field without a list is resolved through the current pipe type's names, so value2string is
	 * reached only for empty cells or listed values.
	 */
	public String getStringValue(int address, int field, int family) 
	{
		int value = memory[config.pipeType()][address][family][field];
		if (value >= 0 && !hasAllowedFields(field, family))
			return rowname[config.pipeType()][value];
		return value2string(value, field, family);
	}	  
		        
	public int getIntValue(int address, int family, int field)
	{
		return memory[config.pipeType()][address][family][field];
	}
	
	/**
	 * An empty string is always accepted. A field without a list needs a row name equal to the
	 * trimmed value, ignoring case. A field with a list needs an exact, untrimmed match.
	 */
	public boolean isStringValidFor(String value, int field, int family) 
	{
		if (value.equals("")) 
			return true;
		if  (!hasAllowedFields(field, family)) {			
			for(int i=0;i<MEM_SIZE;i++) {
				// The probe position starts from lastindex, which carries over between calls.
				lastindex=(lastindex+i)%MEM_SIZE;
				if(rowname[config.pipeType()][lastindex]!=null
				&& rowname[config.pipeType()][lastindex].equalsIgnoreCase(value.trim())) 
					return true;
			}
			return false;
		}			
		
		for (int i=0; i < fieldValues[family][field].length; i++) 				
			if (value.equals(fieldValues[family][field][i])) 
				return true;
		return false;
  	}

	/**
	 * Blank text clears the cell to -1. For a listed field the stored number is the first exact
	 * match after trimming, so "SALTA" in SEL_SALTO stores 1. Text that matches no entry leaves
	 * the cell unchanged.
	 */
	public void setStringValue(String value, int field, 
							   int address, int family) 
	{
		int i, j=config.pipeType();

		if (value.trim().equals("")) {
			memory[j][address][family][field] = -1;
			return;
		}		
	
		if  (!hasAllowedFields(field, family)) 
		{
			memory[j][address][family][field]=getAdd4Field(value);
		}
		else
		{
			for (i=0; i < fieldValues[family][field].length; i++) 
			{			
				if (value.trim().equals(fieldValues[family][field][i])) 
				{
					memory[j][address][family][field] = i;
					return;
				}
			}
		}
	}
  
	/**
	 * Scans all rows in a circle from lastindex and compares names without case. A match leaves
	 * lastindex on that row, so repeated lookups of the same name are quick. When nothing matches
	 * the result is 0, the same as a name on row 0.
	 */
	public int getAdd4Field(String name)
	{
		int i=0;
		while (i<MEM_SIZE) 
		{
			if ((rowname[config.pipeType()][lastindex]!=null) 
			&& (rowname[config.pipeType()][lastindex].equalsIgnoreCase(name.trim())))  
			{
				break;
			}
			else
			{
				lastindex=++lastindex%MEM_SIZE;
				i++;
			}
		}
		if (i != MEM_SIZE)
			return lastindex;
		return 0;
	}  

	/**
	 * Empty or unset text becomes " ", so saved rows keep their tab positions.
	 */
	public String getRTLfor(int add)
	{
		if (rtl[config.pipeType()][add] ==null ||
			rtl[config.pipeType()][add].equals(""))
			return " ";
		return rtl[config.pipeType()][add];  
	}
   
	public String getNamefor(int add)
	{
		if (rowname[config.pipeType()][add] ==null ||
			rowname[config.pipeType()][add].equals(""))
			return " ";
		return rowname[config.pipeType()][add];  
	}  
   
	public void setRTLfor(int add,String rt)
	{
		rtl[config.pipeType()][add]=rt.trim();
	}
   
	public void setNamefor(int add,String nm)
	{ 
		rowname[config.pipeType()][add]=nm.trim();
	}
	  
	/**
	 * The tokenizer also returns the tabs. A tab read first means the column was empty and gives "
	 * ". Otherwise the tab that follows the value is consumed. For "A\t\tB" the calls return "A",
	 * " ", "B".
	 */
	protected String getToken(StringTokenizer stoken)
	throws Exception
	{	  
		String t = stoken.nextToken();
		if (t.equals("\t"))
			return " "; 
		if (stoken.hasMoreTokens()) {
			String tab;
			if (!(tab=stoken.nextToken()).equals("\t"))
				throw new Exception("Unexpected token: " + tab);
		}
		return t;
	}
 	
	/**
	 * Reads a header line, then one row per line until end of input, a blank line or a line
	 * starting with ";". Missing trailing columns become "", which clears those cells.
	 */
	public void load(BufferedReader br) throws Exception
	{	  
        int address;
        String line;

        // Slot 0 of the second index holds the name and RTL text. Slots 1 and up hold the fields
        // of each family.
        String[][][] tmpValues=new String[MEM_SIZE][familyNames.length+1][128];
        br.readLine();

		for (address=0; address<MEM_SIZE; address++) 
		{            
			line = br.readLine();
            if (line == null || line.equals("") || line.trim().startsWith(";")) 
				break;
            
			StringTokenizer stoken = new StringTokenizer(line, "\t", true);
			tmpValues[address][0][0] = getToken(stoken);
			tmpValues[address][0][1]=getToken(stoken);
	           			
			for (int fa =0; fa < familyNames.length; fa++) 
			{
				for (int fi=0; fi<fieldNames[fa].length; fi++) {
					try {
						tmpValues[address][fa+1][fi] = getToken(stoken);
					} catch (NoSuchElementException e) {
						tmpValues[address][fa+1][fi] = "";
					}
				}
            }           
        }            

        // All names are stored before any field is parsed, because row-number fields look up names
        // with getAdd4Field. A row can therefore refer to a name defined further down.
        for (int add=0; add<address; add++) {
            setNamefor(add,tmpValues[add][0][0]);
            setRTLfor(add,tmpValues[add][0][1]);
        }
			
		for (int add=0; add<address; add++) {
			for (int fa=0; fa< familyNames.length; fa++) {
				for (int fi=0; fi<fieldNames[fa].length; fi++) {
					setStringValue(tmpValues[add][fa+1][fi], fi, add, fa);
				}
			}
		}		   
   }
 	  
   /**
    * Writes the same column order that load reads, for all MEM_SIZE rows, including rows that are
    * empty.
    */
   public void save(File f) throws Exception
   {	  
       PrintWriter out=new PrintWriter(new FileOutputStream(f));

       out.print("Name" + "\t");
       out.print("RTL");

	   for(int fa=0; fa<familyNames.length; fa++) 
		   for (int fi=0; fi<fieldNames[fa].length; fi++)
			  out.print("\t" + fieldNames[fa][fi]);

	   out.println();
		  
	   for (int add=0; add<MEM_SIZE; add++) 
	   {  	 
			out.print(getNamefor(add)+ "\t");
			out.print(getRTLfor(add));
			   
			for(int fa=0; fa<familyNames.length; fa++) 
               for (int fi=0; fi<fieldNames[fa].length; fi++)
			      out.print("\t" + getStringValue(add,fi,fa));  		   
			out.println();
	   } 
      out.close();
   }
	  
	public void setValues(IConfiguration config) {
	    this.config = config;
	}
}
