package jp.belvevio.edyapp.android.model.initsetting;

import model.LoginInputModel;

/** Launch parameters of the initial setting's member-ID input, as the terms screen builds them. */
public class RakutenIdInputModel {

    public static class TransitionParameter extends LoginInputModel.TransitionParameter {
        private static final long serialVersionUID = 1L;
    }
}
