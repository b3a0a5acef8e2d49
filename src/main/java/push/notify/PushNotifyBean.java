/*
 * Serializable holder for one push notification's texts, URL, notify type, purpose and transition
 * type. Fields are filled and read through plain setters and getters with no checks, so any of
 * them may be null.
 */
package push.notify;

import java.io.Serializable;

import proguard.annotation.KeepClassMembers;

/**
 * Keeps the members under ProGuard shrinking and renaming, since Java serialization relies on the
 * field names.
 */
@KeepClassMembers
public final class PushNotifyBean implements Serializable {
    /**
     * Public and not final, so any code can reassign this shared key.
     */
    public static String KEY = "PUSH_NOTIFY_BEAN";
    private String buttonText;
    private String message;
    /**
     * Serializing a bean requires each non-null field's type, including this one and the purpose
     * and transition types, to be serializable.
     */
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

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setNotifyType(NotifyType notifyType) {
        this.notifyType = notifyType;
    }

    public void setPurpose(PushNotifyPurpose pushNotifyPurpose) {
        this.purpose = pushNotifyPurpose;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTransitionType(TransitionType transitionType) {
        this.transitionType = transitionType;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
