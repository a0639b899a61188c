/*
 * Holds the current y0.k_2.a_2 in a LiveData and mirrors states into an event stream: c_2 states
 * are passed to events.i, and a_3 states pass their a field to events.j. The constructor publishes
 * the initial value b.
 */
package app.state;

import androidx.lifecycle.LiveData;

public final class StateHolder implements y0.k_2 {
    public final androidx.lifecycle.m_2<y0.k_2.a_2> state;
    public final j1.c_2<y0.k_2.a_2.c_2> events;

    public StateHolder() {
        super();
        state = new androidx.lifecycle.m_2<>();
        events = new j1.c_2<>();
        setState(b);
    }

    public final void setState(y0.k_2.a_2 state) {
        LiveData liveData = this.state;
        boolean postTask;
        // hand the new state to the main thread unless a post is already pending
        synchronized (liveData.a) {
            // Any value set before the posted task runs overwrites d, so only the newest state
            // reaches observers.
            postTask = liveData.d == LiveData.i;
            liveData.d = state;
        }
        if (postTask) {
            j.a_2.w().x(liveData.h);
        }
        if (state instanceof y0.k_2.a_2.c_2) {
            events.i((y0.k_2.a_2.c_2) state);
        } else if (state instanceof y0.k_2.a_2.a_3) {
            y0.k_2.a_2.a_3 state_ = (y0.k_2.a_2.a_3) state;
            events.j(state_.a);
        }
    }
}
