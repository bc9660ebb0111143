package modules.MicroPepe;

/**
 * @todo get_cf_reg is working as getter, needs to be a setter
 */
public interface IConfiguration {
    public int getCfReg(int[] values);
    
    /**
     * @return pipeline mode
     * TODO arrume pra retornar PIPE_TYPE
     */
	public boolean pipeline();
	public int pipeType();
	public void setPipeline();
	public void resetPipeline();
	public void saveConfig();
	
	void reloadConfig();
}
