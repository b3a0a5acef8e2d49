package app.state;

import java.io.Serializable;

import jp.belvevio.edyapp.R;

/**
 * Where the tutorial is: which tutorial (type and its page layouts) and which page. Each page is
 * its own activity, so the state travels in the intent and over recreation.
 */
public class TutorialState implements Serializable {

    private static final long serialVersionUID = 1L;

    public final TutorialParameter parameter;

    public final TutorialType type;

    /** Zero-based page shown, within 0 until parameter.layouts.length. */
    public int index;

    public TutorialState(TutorialParameter parameter) {
        this.parameter = parameter;
        this.type = parameter.type;
        this.index = parameter.index;
    }

    /** The tutorials the app has, each with its pages in order. */
    public enum TutorialType {
        /** Reading a card over NFC (phones without the chip). */
        NFC(new int[]{R.layout.tutorial_nfc_1, R.layout.tutorial_nfc_2}),
        /** The phone's own chip (Osaifu-Keitai). */
        OSAIFU(new int[]{R.layout.tutorial_osaifu_1, R.layout.tutorial_osaifu_2}),
        /** Adding a further card, read over NFC. */
        ADD_CARD(new int[]{R.layout.tutorial_nfc_1, R.layout.tutorial_nfc_2});

        private final int[] layouts;

        TutorialType(int[] layouts) {
            this.layouts = layouts;
        }

        public int[] getLayouts() {
            return layouts.clone();
        }
    }

    /** Which tutorial to open and at which page. */
    public static class TutorialParameter implements Serializable {

        private static final long serialVersionUID = 1L;

        public final TutorialType type;

        public final int[] layouts;

        public int index = 0;

        public TutorialParameter(TutorialType type) {
            this.type = type;
            this.layouts = type.getLayouts();
        }

        /** A copy at the same page; callers then move index. */
        public TutorialParameter(TutorialParameter other) {
            this.type = other.type;
            this.layouts = other.layouts.clone();
            this.index = other.index;
        }
    }
}
