// Stand-in for androidx.lifecycle.LifecycleRegistry (lifecycle-runtime): moves its owner's state and tells observers.
package androidx.lifecycle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class LifecycleRegistry extends Lifecycle {
    private final LifecycleOwner owner;
    private final Map<LifecycleObserver, LifecycleEventObserver> observers = new LinkedHashMap<>();
    private State state = State.INITIALIZED;

    public LifecycleRegistry(LifecycleOwner owner) {
        this.owner = owner;
    }

    @Override
    public void addObserver(LifecycleObserver observer) {
        if (observers.containsKey(observer)) {
            return;
        }
        LifecycleEventObserver target = Lifecycling.lifecycleEventObserver(observer);
        observers.put(observer, target);
        // a new observer is brought up to the current state, event by event
        State reached = State.INITIALIZED;
        while (state != State.DESTROYED && reached.compareTo(state) < 0 && observers.get(observer) == target) {
            Event event = Event.upFrom(reached);
            reached = event.getTargetState();
            target.onStateChanged(owner, event);
        }
    }

    @Override
    public void removeObserver(LifecycleObserver observer) {
        observers.remove(observer);
    }

    @Override
    public State getCurrentState() {
        return state;
    }

    public void handleLifecycleEvent(Event event) {
        setCurrentState(event.getTargetState());
    }

    public void setCurrentState(State next) {
        while (state.compareTo(next) < 0) {
            dispatch(Event.upFrom(state));
        }
        while (state.compareTo(next) > 0 && state != State.DESTROYED) {
            Event event = Event.downFrom(state);
            if (event == null) {
                // from CREATED or INITIALIZED the way down ends in DESTROYED
                event = Event.ON_DESTROY;
            }
            dispatch(event);
        }
    }

    private void dispatch(Event event) {
        state = event == Event.ON_DESTROY ? State.DESTROYED : event.getTargetState();
        for (Map.Entry<LifecycleObserver, LifecycleEventObserver> e : new ArrayList<>(observers.entrySet())) {
            if (observers.get(e.getKey()) == e.getValue()) {
                e.getValue().onStateChanged(owner, event);
            }
        }
    }
}
