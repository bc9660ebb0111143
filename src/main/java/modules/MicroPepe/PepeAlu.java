/*
 * Computes a 16-bit ALU result and its status-flag word from two operand buses, the OP_ALU
 * microcode field and the carry bit of the incoming state word entr_c_re. setValues must wire the
 * inputs before any read. saida_alu() produces the result and ENTR_RE.eval the flags, each exposed
 * as a cached value that update() clears at the start of a cycle. Overflow with fTV set, or
 * division by zero, raises the excesso or div0 latch: at once when pipeType() is 0, otherwise on
 * the next update().
 */
package modules.MicroPepe;

/**
 * The CPU ALU has lazy evaluation of results, so we need to read dependencies 
 * only after write takes place
 */
public class PepeAlu
implements IRegister
{
    /**
     * Operation codes compared against control.get(OP_ALU). A code not matched in a switch reaches
     * its default: flags of a alone in ENTR_RE, output a in saida_alu.
     */
    public final int ADD=0,ADDC=1,SUB=2,SUBB=3,NEG=4,MUL=5,DIV=6,MOD=7,
        OP_A=8,NOT_A=9,OP_B=10,
        NOT_B=11,LBTOHA=12,LBTOLA=13,HBTOHA=14,HBTOLA=15,
        AND=16,OR=17,ADD_Bx2=18,XOR=19,BIT=20,SETBIT=21,CLRBIT=22,CPLBIT=23,
        SHR=24,SHL=25,SHRA=26,ROR=28,ROL=29,RORC=30,ROLC=31;
    /**
     * Bit masks of the state word. fC is bit 2, which is why the carry is always read as
     * (entr_c_re.get()>>2)&0x1.
     */
    public static final int fZ=0x1,fN=0x2,fC=0x4,fV=0x8,fA=0x10,fB=0x20,fTV=0x40,fTD=0x80,
    fIE=0x100,fIE0=0x200,fIE1=0x400,fIE2=0x800,fIE3=0x1000,fDE=0x2000,fNP=0x4000,fR=0x8000,fOdd=0x10;    
    
    public PepeAlu(){
        reset();
    }
    /**
     * Flag word for the next state. It combines carry and overflow from aritmeticFlags or subFlags
     * with Z, N and fOdd from logicalFlags, following each case of saida_alu on the same operands.
     */
    protected class ENTR_RE extends CachedValue{
        protected int eval(){
            int a=barr_a.get();
            int b=barr_b.get();
            switch(control.get(PepeMicroCode.OP_ALU)){
                case ADD:
                    return aritmeticFlags(a,b,a+b)|logicalFlags(a+b);
                case ADDC: {
                    // Carry-in is the fC bit of the current state word. With a=0xFFFF, b=0 and
                    // carry 1 the sum is 0x10000, which gives fC and fZ.
                    int c=(entr_c_re.get()>>2)&0x1;
                    return aritmeticFlags(a,b,a+b+c)|logicalFlags(a+b+c); }
                case SUB:
                    return subFlags(a,b,a-b)|logicalFlags(a-b);
                case SUBB: {
                    int c=(entr_c_re.get()>>2)&0x1;
                    return subFlags(a,b,a-b-c)|logicalFlags(a-b-c); }
                case NEG:
                    // Negation is treated as 0-a for borrow and overflow.
                    return subFlags(0,a,-a)|logicalFlags(-a);
                case MUL:
                    return aritmeticFlags(a,b,a*b)|logicalFlags(a*b);
                case DIV:
                    // Division by zero yields an empty flag word; the div0 latch is raised by
                    // saida_alu, not here.
                    if(b!=0)
                        return aritmeticFlags(a,b,a/b)|logicalFlags(a/b);
                    else
                        return 0;
                case MOD:
                    if(b!=0)
                        return aritmeticFlags(a,b,a%b)|logicalFlags(a%b);
                    else
                        return 0;
                    
                case NOT_A:
                    return logicalFlags(~a&0xFFFF);
                case NOT_B:
                    return logicalFlags(~b&0xFFFF);
                case AND:
                    return logicalFlags(a&b);
                case OR:
                    return logicalFlags(a|b);
                case ADD_Bx2:
                    return aritmeticFlags(a,b,a+2*b)|logicalFlags(a+2*b);
                case XOR:
                    return logicalFlags(a^b);
                case BIT:
                    return logicalFlags(a&(1<<b));
                case SETBIT:
                    return logicalFlags(a|(1<<b));
                case CLRBIT:
                    return logicalFlags(a&~(1<<b));
                case CPLBIT:
                    return logicalFlags(a^(1<<b));
                case SHR:
                    // Carry is the last bit shifted out, bit b-1 of a: a=3, b=1 gives result 1
                    // with fC. With b==0 nothing is shifted, so newCarry keeps the old carry
                    // instead.
                    return logicalFlags(a>>b,newCarry(b==0,((a>>(b-1))&0x1)!=0));
                case SHL: {
                    int c=a<<b;
                    return logicalFlags(c,newCarry(b==0, (c&0x10000)!=0)); }
                case SHRA:
                    // Sign-extends the 16-bit operand into the int so that >> copies bit 15 into
                    // the vacated bits.
                    if((a&0x8000)!=0)
                        a |=0xFFFF0000;
                    return logicalFlags(a>>b,newCarry(b==0, ((a>>(b-1))&0x1)!=0));
                case ROR:{
                    // Duplicating a into the upper half makes bits leaving the bottom reappear at
                    // the top. a=1, b=1 gives 0x8000, and bit 15 of that result sets fC.
                    a=(a<<16)|a;
                    int c=a>>b;
                    return logicalFlags(c,newCarry(b==0, (c&0x8000)!=0)); }
                case ROL:{
                    a=(a<<16)|a;
                    int c=a>>(16-b);
                    return logicalFlags(c,newCarry(b==0, (c&1)!=0)); }                
                case RORC:{
                    // This is a 17-bit rotate through carry: a copy of a sits at bit 17 and the
                    // old carry at bit 16. With a=1, carry 1 and b=1 the result is 0x8000, and the
                    // new carry (bit 16, the old bit 0 of a) is set.
                    a=(a<<17)|a;
                    if(((entr_c_re.get()>>2)&0x1)!=0)
                        a|=0x10000;
                    int c=a>>b;
                    return logicalFlags(c,newCarry(b==0, (c&0x10000)!=0)); }
                case ROLC: {
                    //TODO check;
                    a=(a<<16)|(a>>1);
                    if(((entr_c_re.get()>>2)&0x1)!=0)
                        a|=0x8000;
                    int c=a>>(16-b);
                    return logicalFlags(c,newCarry(b==0, (c&0x10000)!=0)); }     
            }
            // OP_A, OP_B, the byte moves and any other code report only Z, N and fOdd of a.
            return logicalFlags(a);
        }        
    }
    protected class SAIDA_ALU extends CachedValue{
        protected int eval(){
            return saida_alu();
        }
    }
    /**
     * Clears both cached outputs and any deferred exception.
     */
    public void reset(){
        entr_re.reset();
        saida_alu_v.reset();
        _excesso=false;
        _div0=false;
    }
    /**
     * Carry is bit 16 of the unmasked result. Overflow means both operands share a sign that the
     * result lacks: 0x7FFF+1=0x8000 sets fV.
     */
    protected int aritmeticFlags(int a,int b,int result){
        int flags=0;
        if((result&0x10000)>0)
            flags|=fC;
        else
            flags&=~fC;
        if(((a&b&~result|~a&~b&result)&0x8000)>0){
            flags|=fV;
            // Overflow raises excesso only when the state word has fTV set and SEL_RE is 1.
            // pipeType 0 sets the latch now; other types defer it to update().
            if((entr_c_re.get()&fTV)!=0 && control.get(PepeMicroCode.SEL_RE)==1)
                if(config.pipeType()==0)
                    excesso.set();
                else
                    _excesso=true;
        }
        else
            flags&=~fV;
        return flags;
    }
    protected int subFlags(int a,int b,int result){
        int flags=0;
        // Here fC is a borrow. 0-1 gives result -1, so bit 15 is set through (~a|b)&result and fC
        // is set.
        if(((~a&b|(~a|b)&result)&0x8000)>0)
            flags|=fC;
        else
            flags&=~fC;
        // Overflow occurs when the operand signs differ and the result's sign differs from a's,
        // e.g. 0x8000-1=0x7FFF.
        if(((a&~b&~result|~a&b&result)&0x8000)>0)
            flags|=fV;
        else
            flags&=~fV;
        return flags;
    }
    protected int logicalFlags(int result){
        return logicalFlags(result,0);
    }
    protected int logicalFlags(int result,int flags){
        // Z tests only the low 16 bits, so 0x10000 from 0xFFFF+1 still counts as zero.
        if((result&0xFFFF)==0)
            flags|=fZ;
        if((result&0x8000)>0)
            flags|=fN;
        if((result&0x1)>0)
            flags|=fOdd;
        //TODO: cheat: set flags R
        return flags;
    }
    /**
     * Chooses the carry for shifts and rotates. A true first argument keeps fC from the current
     * state word; this is used when the count is 0.
     */
    protected int newCarry(boolean toOldOne, boolean newOnevalue ){
        if(toOldOne){
            return ((entr_c_re.get()>>2)&0x1)!=0 ? fC : 0;
        }else{
            return newOnevalue ? fC : 0;
        }
    }
    /**
     * Most cases mask the result to 0xFFFF. BIT, SETBIT, CLRBIT, CPLBIT, OP_A and OP_B return
     * their values unmasked.
     */
    protected int saida_alu(){
        int b=barr_b.get();
        int a=barr_a.get();
        switch(control.get(PepeMicroCode.OP_ALU)){
                case ADD:
                    return (a+b)&0xFFFF;
                case ADDC:
                    return (a+b+((entr_c_re.get()>>2)&0x1))&0xFFFF;
                case SUB:
                    return (a-b)&0xFFFF;
                case SUBB:
                    return (a-b-((entr_c_re.get()>>2)&0x1))&0xFFFF;
                case NEG:
                    return (-a)&0xFFFF;
                case MUL:
                    return (a*b)&0xFFFF;
                    //TODO: check config, select exception
                case DIV:
                    // Division by zero returns 0 and raises div0: immediately for pipeType 0,
                    // otherwise on the next update().
                    if(b==0){
                        if(config.pipeType()==0)
                            div0.set();
                        else
                            _div0=true;
                        return 0;
                    }
                    return (a/b)&0xFFFF;
                case MOD:
                    if(b!=0)
                        return (a%b)&0xFFFF;
                    else
                        return 0;        
                case NOT_A:
                    return ~a&0xFFFF;
                case OP_A:
                    return a;
                case OP_B:
                    return b; 
                case NOT_B:
                    return ~b&0xFFFF;
                case LBTOHA:
                    // Byte moves: a=0x1234 and b=0x56AB give 0xAB34 for LBTOHA and 0x1256 for
                    // HBTOLA.
                    return ((b&0xFF)<<8)|(a&0xFF);
                case LBTOLA:
                    return (b&0xFF)|(a&0xFF00);
                case HBTOHA:
                    return (b&0xFF00)|(a&0xFF);
                case HBTOLA:
                    return (b>>8)|(a&0xFF00);
                case AND:
                    return (a&b)&0xFFFF;
                case OR:
                    return (a|b)&0xFFFF;
                case ADD_Bx2:
                    return (a+2*b)&0xFFFF;
                case XOR:
                    return (a^b)&0xFFFF;
                case BIT:
                    // b is a bit index. BIT keeps only that bit of a, so a result of 0 means the
                    // bit is clear.
                    return a&(1<<b);
                case SETBIT:
                    return a|(1<<b);
                case CLRBIT:
                    return a&~(1<<b);
                case CPLBIT:
                    return a^(1<<b);
                case SHR:
                    return (a>>b)&0xFFFF;
                case SHL: {
                    return (a<<b)&0xFFFF;
                    } 
                case SHRA:
                    if((a&0x8000)!=0)
                        a |=0xFFFF0000;
                    return (a>>b)&0xFFFF;
                case ROR: {
                    a=(a<<16)|a;
                    return (a>>b)&0xFFFF;
                     }
                case ROL: {
                    a=(a<<16)|a;
                    // Shifting the doubled value right by 16-b leaves a rotated left by b in the
                    // low 16 bits.
                    return (a>>(16-b))&0xFFFF;
                    } 
                case RORC:{
                    a=(a<<17)|a;
                    if(((entr_c_re.get()>>2)&0x1)!=0)
                        a|=0x10000;
                    return (a>>b)&0xFFFF;
                    }        
                case ROLC:
                    //TODO check;
                    a=(a<<16)|(a>>1);
                    if(((entr_c_re.get()>>2)&0x1)!=0)
                        a|=0x8000;
                    return (a>>(16-b))&0xFFFF;
                default:
                    return a;
            }
        
    }
    /**
     * These inputs are supplied by setValues and must be set before either output is read.
     */
    protected IValues control;
    protected IValue barr_a;
    protected IValue barr_b;
    protected IValue entr_c_re;
    protected CachedValue entr_re=new ENTR_RE();
    protected CachedValue saida_alu_v=new SAIDA_ALU();
    protected IConfiguration config;
    protected ILatch excesso;
    protected ILatch div0;
    protected boolean _excesso,_div0;
    /**
     * Flag word to load into the state register, evaluated lazily from the current operands.
     */
    public IValue getENTR_RE(){
        return entr_re;
    }
    public IValue getSAIDA_ALU(){
        return saida_alu_v;
    }
    public void setValues(IValue barr_a,IValue barr_b,
            IValue entr_c_re,ILatch excesso,ILatch div0,IValues control,IConfiguration config){
        this.barr_a=barr_a;
        this.barr_b=barr_b;
        this.entr_c_re=entr_c_re;
        this.excesso=excesso;
        this.div0=div0;
        this.control=control;
        this.config=config;
    }
    /**
     * obsolete
     */
    public void write(){
        
    }
    /**
     * Starts a cycle. It drops the cached results so the next reads use the new operands, then
     * raises any exception deferred during the previous evaluation.
     */
    public void update(){
        entr_re.reset();
        saida_alu_v.reset();
        if(_excesso){
            excesso.set();
            _excesso=false;
        }
        if(_div0){
            div0.set();
            _div0=false;
        }
            
    }

}
