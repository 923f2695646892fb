/*
 * Supplies the legal-notes title and text to the shared text page in TermsConditions.
 */
package com.lansatra.android;

/**
 * Note legali.
 */
public class LegalInfo extends TermsConditions {

    @Override
    protected int titolo() {
        return R.string.note_legali;
    }

    @Override
    protected int testo() {
        return R.string.testo_note_legali;
    }
}
