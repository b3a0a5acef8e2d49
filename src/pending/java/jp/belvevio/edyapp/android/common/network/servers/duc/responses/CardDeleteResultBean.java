package jp.belvevio.edyapp.android.common.network.servers.duc.responses;

import serverbeans.BaseResultBean;

public class CardDeleteResultBean extends BaseResultBean {
    /**
     * Adds no fields. The public no-arg constructor lets the decoder create it.
     */
    public CardDeleteResultBean() {
        //NOP
    }
}
