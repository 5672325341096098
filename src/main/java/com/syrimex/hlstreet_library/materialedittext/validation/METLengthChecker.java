package com.syrimex.hlstreet_library.materialedittext.validation;

/**
 * Subclasses decide how text is counted, so the length need not equal the character count.
 */
public abstract class METLengthChecker {

    /**
     * Returns the length of the given charsequence. Length might differ from the actual number of
     * characters if for example emojis are used.
     *
     * @param charSequence the text for which to get the length.
     * @return the length of the given text.
     */
    public abstract int getLength(CharSequence charSequence);
}
