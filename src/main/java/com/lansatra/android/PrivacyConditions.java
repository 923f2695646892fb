/*
 * Supplies the privacy-policy title and text to the shared text page in TermsConditions.
 */
package com.lansatra.android;

/**
 * Informativa sulla privacy.
 */
public class PrivacyConditions extends TermsConditions {

    @Override
    protected int titolo() {
        return R.string.informativa_privacy;
    }

    @Override
    protected int testo() {
        return R.string.testo_privacy;
    }
}
