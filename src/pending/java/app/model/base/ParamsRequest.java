/*
 * Config request with no behavior of its own; it only forwards the ConfigHolder to ConfigRequest.
 */
package app.model.base;

import config.ConfigHolder;
import model.ConfigRequest;

public final class ParamsRequest extends ConfigRequest
{
    // コンストラクタ
    public ParamsRequest(ConfigHolder configHolder)
    {
        super(configHolder);
    }
}
