/*
 * Supplies the about-page title and text to the shared text page in TermsConditions.
 */
package com.lansatra.android;

/**
 * Informazioni sull'app.
 */
public class About extends TermsConditions {

    @Override
    protected int titolo() {
        return R.string.informazioni;
    }

    @Override
    protected int testo() {
        return R.string.testo_informazioni;
    }
}
