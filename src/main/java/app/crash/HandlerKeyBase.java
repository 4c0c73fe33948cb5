package app.crash;

import handlers.DelaySupport;
import handlers.DispatcherBase;
import markers.ConstructorMarker;

public abstract class HandlerKeyBase extends DispatcherBase implements DelaySupport {

    /**
     * The marker only selects this constructor and is never read.
     */
    public HandlerKeyBase(ConstructorMarker marker) {
        this();
    }

    private HandlerKeyBase() {
    }
}
