/*
 * Abstract coroutine main-dispatcher base that also implements Delay; the public marker-taking
 * constructor only delegates to the private no-argument one.
 */
package app.crash;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlinx.coroutines.Delay;
import kotlinx.coroutines.MainCoroutineDispatcher;

public abstract class HandlerKeyBase extends MainCoroutineDispatcher implements Delay {

    public HandlerKeyBase(DefaultConstructorMarker marker) {
        this();
    }

    private HandlerKeyBase() {
    }
}
