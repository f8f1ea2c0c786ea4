/*
 * Declares two checks of a national number against a metadata number description: a pattern match,
 * optionally by prefix, and a possible-number match.
 */
package com.selmetec.i18n.phonenumbers.internal;

import com.google.i18n.phonenumbers.Phonemetadata;

public interface MatcherApi {
    boolean matchesNationalNumber(String nationalNumber,
            Phonemetadata.PhoneNumberDesc numberDesc, boolean allowPrefixMatch);

    boolean matchesPossibleNumber(String nationalNumber,
            Phonemetadata.PhoneNumberDesc possibleNumberPattern);
}
