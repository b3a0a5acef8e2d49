package com.valvilio.tech.mobile.inappmessaging.runtime.data.repositories;

import com.valvilio.tech.mobile.inappmessaging.runtime.data.models.messages.Message;

import java.util.List;

/**
 * Contract for stored campaign messages. replaceAllMessages swaps out the whole set rather than
 * merging, and getAllMessagesCopy is meant to return a list the caller can change freely.
 */
public interface MessageRepository {
    /**
     * Decides whether or not an app launch campaign should be displayed.
     * Returns true if should be displayed, false otherwise.
     */
    boolean shouldDisplayAppLaunchCampaign(String appLaunchEventName);

    /** Increments the 'timesClosed' for a list of messages. */
    void incrementTimesClosed(List<? extends Message> messages);

    /**
     * Replaces any existing Messages with new ones.
     *
     * @param messages A list of new messages to store.
     */
    void replaceAllMessages(List<? extends Message> messages);

    /** Removes all messages. */
    void clearMessages();

    /**
     * Gets a copy of the list of all messages stored.
     */
    List<Message> getAllMessagesCopy();
}
