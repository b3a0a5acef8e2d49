package app.model2;

public class BaseRecord extends NamedRecord {
    public String label;
    public long sequence;
    public byte flags;

    /**
     * Copies every field except count from NamedRecord. The label goes through setLabel, so an
     * override of it also applies here.
     */
    public static void copyFrom(BaseRecord source, BaseRecord target) {
        target.setLabel(source.getLabel());
        target.sequence = source.sequence;
        target.flags = source.flags;
        target.name = source.name;
    }

    public String getLabel() {
        return this.label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /** The card's Edy number: callers that build an issued parameter keep it in label. */
    public String getEdyNo() {
        return getLabel();
    }

    public void setEdyNo(String edyNo) {
        setLabel(edyNo);
    }

    /** The card's IDm: callers that build an issued parameter keep it in name. */
    public String getIdm() {
        return this.name;
    }

    public void setIdm(String idm) {
        this.name = idm;
    }
}
