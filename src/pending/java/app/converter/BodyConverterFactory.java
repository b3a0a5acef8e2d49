package app.converter;

import app.reflect.TypeToken;

/**
 * Creates a {@link BodyConverter} for a type.
 */
public interface BodyConverterFactory {

    /**
     * Returns the converter for values of the type the token describes.
     */
    BodyConverter createConverter(TypeToken typeToken);
}
