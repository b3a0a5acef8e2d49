package jp.belvevio.edyapp.android.model.initsetting;

import java.util.ArrayList;

import transition.BaseTransitionParameter;

/** Launch parameters of the initial setting's member-ID selection, as the terms screen builds them. */
public class RakutenIdSelectModel {

    public static class TransitionParameter extends BaseTransitionParameter {
        private static final long serialVersionUID = 1L;

        /** The device's shared account: mail address, key and member IDs. */
        public String addr;
        public String key;
        public ArrayList<String> ridList;
        /** Opened to check the account again (false from the terms). */
        public boolean chkFlg;
    }
}
