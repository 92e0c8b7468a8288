/*
 * Mutable holder for six event fields typed Object, so a field holds a Long or a richer value
 * depending on which setter overload ran last; the static access$ methods read a field back by
 * casting it to one expected type.
 */
package vision.inference;

public final class EventBuilder {
    Object duration;
    Object elapsedTime;
    Object endTime;
    Object requestTime;
    Object startTime;
    Object timestamp;

    // Long setters clear the sign bit before storing the value.
    public final void setStartTime(Long value) {
        // For example, -1 is stored as Long.MAX_VALUE and 5 stays 5; a null argument throws
        // NullPointerException when unboxed.
        this.startTime = value & 0x7fffffffffffffffL;
    }

    public final void setDuration(Long value) {
        this.duration = value & 0x7fffffffffffffffL;
    }

    public final void setRequestTime(Long value) {
        this.requestTime = value & 0x7fffffffffffffffL;
    }

    public final void setTimestamp(TimestampInfo timestampInfo) {
        this.timestamp = timestampInfo;
    }

    public final void setElapsedTime(Long value) {
        this.elapsedTime = value & 0x7fffffffffffffffL;
    }

    public final void setEndTime(EndInfo endInfo) {
        this.endTime = endInfo;
    }

    /**
     * startTime can also hold a Boolean, so access$16600 and access$25900 each work only after
     * their matching overload or while the field is unset; otherwise the cast throws
     * ClassCastException.
     */
    public final void setStartTime(Boolean bool) {
        this.startTime = bool;
    }

    public final void setEndTime(Long value) {
        this.endTime = value & 0x7fffffffffffffffL;
    }

    public final void setTimestamp(Long value) {
        this.timestamp = value & 0x7fffffffffffffffL;
    }

    /**
     * duration holds either a masked Long or a Result; access$20400 and access$19600 read the two
     * forms.
     */
    public final void setDuration(Result result) {
        this.duration = result;
    }

    public final void setElapsedTime(ElapsedInfo elapsedInfo) {
        this.elapsedTime = elapsedInfo;
    }

    public final void setRequestTime(RequestInfo requestInfo) {
        this.requestTime = requestInfo;
    }

    /**
     * Casts are checked only at run time, so reading a field as the other type throws
     * ClassCastException, and an unset field comes back as null.
     */
    static TimestampInfo access$7200(EventBuilder eventBuilder) {
        return (TimestampInfo) eventBuilder.timestamp;
    }

    static EndInfo access$7800(EventBuilder eventBuilder) {
        return (EndInfo) eventBuilder.endTime;
    }

    static Long access$13300(EventBuilder eventBuilder) {
        return (Long) eventBuilder.requestTime;
    }

    static Long access$14700(EventBuilder eventBuilder) {
        return (Long) eventBuilder.endTime;
    }

    static Long access$16600(EventBuilder eventBuilder) {
        return (Long) eventBuilder.startTime;
    }

    static Result access$19600(EventBuilder eventBuilder) {
        return (Result) eventBuilder.duration;
    }

    static Long access$20400(EventBuilder eventBuilder) {
        return (Long) eventBuilder.duration;
    }

    static ElapsedInfo access$21000(EventBuilder eventBuilder) {
        return (ElapsedInfo) eventBuilder.elapsedTime;
    }

    static Long access$23500(EventBuilder eventBuilder) {
        return (Long) eventBuilder.elapsedTime;
    }

    static RequestInfo access$24500(EventBuilder eventBuilder) {
        return (RequestInfo) eventBuilder.requestTime;
    }

    static Boolean access$25900(EventBuilder eventBuilder) {
        return (Boolean) eventBuilder.startTime;
    }

    static Long access$27700(EventBuilder eventBuilder) {
        return (Long) eventBuilder.timestamp;
    }
}
