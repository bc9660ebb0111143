package quasaNex;

import core.AbstractGui;
import core.Element;

/**
 * <p>
 * Title: core
 * </p>
 *
 * <p>
 * Description: classe che rappresenta la struttura di un'interfaccia grafica di configurazione
 * </p>
 *
 */

public abstract class ConfGui extends AbstractGui {
    public ConfGui(Element element, boolean modal) {
        super(element, modal, false, false);
        this.setResizable(false);
    }

    @Override
    protected boolean hasApplyCancelPanel() {
        return true;
    };

    /**
     * Roll back delle modifiche alla GUI
     */
    @Override
    public void cancelGuiChanges() {
        updateGui();
    }
}
