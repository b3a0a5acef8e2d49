package com.valvilio.tech.mobile.inappmessaging.runtime.data.repositories;

import com.valvilio.tech.mobile.inappmessaging.runtime.data.models.appevents.Event;

import java.util.List;

/**
 * Contract for storing app events and reading back everything stored.
 */
public interface EventRepository {

    /** Gets all events stored. */
    List<Event> getEvents();

    /** Stores an event. Returns a boolean representing success or failure. */
    boolean addEvent(Event event);
}
