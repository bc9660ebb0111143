/*
 * Tabbed panel with one CacheVia per way of the cache, labelled "Via 0", "Via 1" and so on.
 * initComponents must run before reset, since reset adds tabs to jViaPane. updateSimGui forwards
 * the refresh to every way panel.
 */
package guis.MicroPepe;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import modules.MicroPepe.ICache;

/**
 * Muestra todas las vias de la cache en pestañas.
 *
 */
public class GuiMicroPepeCache extends JPanel
{

    protected ICache cache;
    protected int vias;
    protected CacheVia[] guivias;
    private JTabbedPane jViaPane;

    public GuiMicroPepeCache(ICache _cache)
    {
        cache = _cache;
        initComponents();
        reset();
    }

    public void reset()
    {
    	// The way count is read once here and updateSimGui loops over this stored count; a 2-way
    	// cache gives tabs Via 0 and Via 1.
    	vias=cache.getVias();
    	guivias= new CacheVia[vias];
    	for(int i=0; i<vias; i++){
    		guivias[i]=new CacheVia(cache,i);
    		jViaPane.addTab("Via "+i,guivias[i]);
    	}
    }

    public void updateSimGui()
    {
    	for(int i=0; i<vias; i++)
    		guivias[i].updateSimGui();
    }

    protected void initComponents()
    {
        jViaPane = new JTabbedPane();

        setLayout(new BorderLayout());

        add(jViaPane, BorderLayout.CENTER);

    }
}
