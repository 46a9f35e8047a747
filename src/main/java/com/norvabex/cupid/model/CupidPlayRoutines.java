/*
 * Wraps a single play-form code, with constants 0 for video and 1 for audio, and prints it through
 * toString.
 */
package com.norvabex.cupid.model;

public class CupidPlayRoutines {
    public static final int PLAY_FORM_VIDEO = 0;
    public static final int PLAY_FORM_AUDIO = 1;
    private int playForm;

    /**
     * Any int is accepted; nothing limits it to the two constants.
     */
    public CupidPlayRoutines(int playForm) {
        this.playForm = playForm;
    }

    public int getPlayForm() {
        return playForm;
    }

    public void setPlayForm(int playForm) {
        this.playForm = playForm;
    }

    @Override
    public String toString() {
        return "CupidPlayRoutines{" +
                "playForm = " + playForm +
                '}';
    }
}
