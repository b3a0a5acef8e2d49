package push.notify;

import java.io.Serializable;

import proguard.annotation.KeepClassMembers;

/**
 * Members keep their names under shrinking, and the bean is Serializable, so renaming or removing
 * a field changes what is written and read.
 */
@KeepClassMembers
public final class PushNotifyBean implements Serializable {
    /**
     * Not final, so any code can reassign it.
     */
    public static String KEY = "PUSH_NOTIFY_BEAN";
    /**
     * Every field is null until its setter is called; getters do no defaulting.
     */
    private String buttonText;
    private String message;
    private NotifyType notifyType;
    private PushNotifyPurpose purpose;
    private String title;
    private TransitionType transitionType;
    private String url;

    public String getButtonText() {
        return this.buttonText;
    }

    public String getMessage() {
        return this.message;
    }

    public NotifyType getNotifyType() {
        return this.notifyType;
    }

    public PushNotifyPurpose getPurpose() {
        return this.purpose;
    }

    public String getTitle() {
        return this.title;
    }

    public TransitionType getTransitionType() {
        return this.transitionType;
    }

    public String getUrl() {
        return this.url;
    }

    public void setButtonText(String str) {
        this.buttonText = str;
    }

    public void setMessage(String str) {
        this.message = str;
    }

    public void setNotifyType(NotifyType notifyType2) {
        this.notifyType = notifyType2;
    }

    public void setPurpose(PushNotifyPurpose pushNotifyPurpose) {
        this.purpose = pushNotifyPurpose;
    }

    public void setTitle(String str) {
        this.title = str;
    }

    public void setTransitionType(TransitionType transitionType2) {
        this.transitionType = transitionType2;
    }

    public void setUrl(String str) {
        this.url = str;
    }
}
