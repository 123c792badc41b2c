package li.etc.unicorn.event

/**
 * Posted on the EventBus to end the running exposure of every UniExView with this event name.
 */
class ExposureEvent(val eventName: String)
