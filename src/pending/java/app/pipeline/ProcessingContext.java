/*
 * Joins NetMessage and ContextScope and adds accessors for an event dispatcher, a renderer and the
 * HttpMethod value returned by getStateRepository.
 */
package app.pipeline;

import app.attributes.Renderer;
import app.coroutines.ContextScope;
import app.net.EventDispatcher;
import app.net.HttpMethod;
import app.net.NetMessage;

import kotlin.coroutines.CoroutineContext;

public interface ProcessingContext extends NetMessage, ContextScope {
    @Override
    CoroutineContext getCoroutineContext();

    EventDispatcher getEventDispatcher();

    HttpMethod getStateRepository();

    Renderer getRenderer();

}
