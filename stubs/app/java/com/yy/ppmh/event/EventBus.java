// Stands in for the EventBus copy the app imports under its own package (com.yy.ppmh.event).
// It hands on to the served de.greenrobot:eventbus 2.4.0, whose subscribers name their methods
// onEventMainThread(Event) and so on.
package com.yy.ppmh.event;

public class EventBus {
    private static final EventBus DEFAULT = new EventBus(de.greenrobot.event.EventBus.getDefault());

    private final de.greenrobot.event.EventBus bus;

    /**
     * Private here, while greenrobot's EventBus has a public constructor.
     */
    private EventBus(de.greenrobot.event.EventBus bus) {
        this.bus = bus;
    }

    public static EventBus getDefault() {
        return DEFAULT;
    }

    public void register(Object subscriber) {
        bus.register(subscriber);
    }

    public void unregister(Object subscriber) {
        bus.unregister(subscriber);
    }

    public void post(Object event) {
        bus.post(event);
    }
}
