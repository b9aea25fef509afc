/*
 * Splits Japanese text into lowercase words by the script class of each character, since the text
 * has no spaces to split on. buildJapaneseWordList walks the string once and classifies each
 * letter or digit as romaji, katakana, hiragana or kanji using the range tests. A word grows while
 * the class stays compatible. A change of class ends the word and steps the index back, so the
 * breaking character is read again as the start of the next word. Kanji may take trailing hiragana
 * unless that hiragana is one of the listed particles, which ends the word and is dropped.
 */
package com.lanvebex.doc.index.nls;

import com.lanvebex.doc.index.trace.TraceHandler;

import java.util.LinkedList;

public class JapaneseUtils {

    /**
     * Hiragana particles: when one follows a kanji or kanji-plus-hiragana word, it ends that word
     * and is consumed without starting a new one.
     */
    protected final char JP_LETTER_De = 'で';
    protected final char JP_LETTER_Wa = 'は';
    protected final char JP_LETTER_No = 'の';
    protected final char JP_LETTER_To = 'と';
    protected final char JP_LETTER_E = 'へ';
    protected final char JP_LETTER_Ni = 'に';
    protected final char JP_LETTER_O = 'を';
    protected final char JP_LETTER_Mo = 'も';

    /**
     * Class codes kept in letterSet (the current character) and wordSet (the word being built).
     * KANJI_HIRA marks a kanji word that has already taken hiragana, so a further kanji must start
     * a new word.
     */
    protected final int JP_SET_UNKNOW = 0;
    protected final int JP_SET_ROMAJI = 1;
    protected final int JP_SET_KATAKANA = 2;
    protected final int JP_SET_HIRAGANA = 3;
    protected final int JP_SET_KANJI = 4;
    protected final int JP_SET_KANJI_HIRA = 5;

    protected TraceHandler traceHandler;

    /**
     * JapaneseUtils : class constructor
     * 
     * @param traceHandler
     */
    public JapaneseUtils (TraceHandler traceHandler) {
        // Initialize tracing handler
        this.traceHandler = traceHandler;
    }

    /**
     * Spans 0x20 through 0x44F, so any letter or digit in that range counts as romaji, not just
     * ASCII. Because romaji is tested first, this class wins for those characters.
     */
    protected boolean IS_JP_HW_ROMAJI (char c) {
        return c >= 0x0020 && c <= 0x044f; // Half-width romaji
    }

    // Full-width
    protected boolean IS_JP_FW_ROMAJI (char c) {
        // This range also holds non-letter full-width symbols, but the caller only classifies
        // characters that pass Character.isLetter or isDigit.
        return c >= (char) 0xFF10 && c <= (char) 0xFF5A; // Full-width romaji
    }

    // Half-width
    protected boolean IS_JP_HW_KATAKANA (char c) {
        return c >= (char) 0xFF61 && c <= (char) 0xFF9F; // Half-width Katakana
    }

    // Full-width
    protected boolean IS_JP_FW_KATAKANA (char c) {
        return c >= (char) 0x30A1 && c <= (char) 0x30F6; // Full-width Katakana
    }

    // IS_JP_ROMAJI
    protected boolean IS_JP_ROMAJI (char c) {
        return IS_JP_HW_ROMAJI(c) || IS_JP_FW_ROMAJI(c);
    }

    // IS_JP_KATAKANA
    protected boolean IS_JP_KATAKANA (char c) {
        return IS_JP_HW_KATAKANA(c) || IS_JP_FW_KATAKANA(c);
    }

    // IS_JP_HIRAGANA
    protected boolean IS_JP_HIRAGANA (char c) {
        return c >= (char) 0x3041 && c <= (char) 0x3093; // Hiragana
    }

    // IS_JP_KANJI
    protected boolean IS_JP_KANJI (char c) {
        // Kanji is the residual class: anything in 0x3000–0xA000 not claimed by the three other
        // tests. So it must stay last in the classification chain.
        return (c >= (char) 0x3000 && c <= (char) 0xA000) && !IS_JP_ROMAJI(c) && !IS_JP_KATAKANA(c)
                        && !IS_JP_HIRAGANA(c);
    }

    // IS_JP_KANJI special case for ー
    protected boolean IS_JP_KANJI_SPECIAL (char c) {
        // ー (0x30FC) lies outside the katakana range above, so on its own it is classed as kanji.
        // This test lets it extend a katakana word instead of breaking it.
        return c == 0x30FC;
    }

    /**
     * Returns an empty list for an empty string, and m_Text must be non-null. Example: "日本の" gives
     * ["日本"]: 日 starts a kanji word, 本 extends it, and の is a particle that closes the word and is
     * dropped.
     */
    public LinkedList<String> buildJapaneseWordList (String m_Text) {

        LinkedList<String> wordsResults = new LinkedList<String>();

        int lenght = m_Text.length(); // Avoid multiple Invocation
        int index = 0; // Loop should start at 0
        StringBuffer currentWord = new StringBuffer();
        // Integer 0/1 flags: isNotVoid means a word is in progress, isLetterToAppend means the
        // current character joins it, and isFoundNewWord means the word must be emitted now.
        int isNotVoid = 0;
        int isLetterToAppend = 0;
        int isFoundNewWord = 0;
        int letterSet = 0;
        int wordSet = 0;

        char currentChar;

        while ( index < lenght ) {

            currentChar = m_Text.charAt(index);

            traceHandler.trace(3, "JapaneseUtils, buildJpWordList : current char " + currentChar);
            // The index advances before classification, so every "go back one index" below makes
            // the next iteration reread the same character.
            index++;

            // we start inspecting character, looking for whitespace, then characters, or digit
            if ( (Character.isLetter(currentChar)) || (Character.isDigit(currentChar)) ) {

                // A letter or digit matching no class stays UNKNOW. It is skipped when no word is
                // open and ends any open word otherwise.
                letterSet = JP_SET_UNKNOW;

                if ( this.IS_JP_ROMAJI(currentChar) ) {

                    letterSet = JP_SET_ROMAJI;
                    traceHandler.trace(3, "JapaneseUtils, buildJpWordList : JP_SET_ROMAJI for " + currentChar);

                }
                else if ( this.IS_JP_KATAKANA(currentChar) ) {

                    letterSet = JP_SET_KATAKANA;
                    traceHandler.trace(3, "JapaneseUtils, buildJpWordList : JP_SET_KATAKANA for " + currentChar);

                }
                else if ( this.IS_JP_HIRAGANA(currentChar) ) {

                    letterSet = JP_SET_HIRAGANA;
                    traceHandler.trace(3, "JapaneseUtils, buildJpWordList : JP_SET_HIRAGANA for " + currentChar);

                }
                else if ( this.IS_JP_KANJI(currentChar) ) {

                    letterSet = JP_SET_KANJI;
                    traceHandler.trace(3, "JapaneseUtils, buildJpWordList : JP_SET_KANJI for " + currentChar);
                }

                // Determine if we are working on a new valuable word or not
                if ( isNotVoid == 0 ) {
                    // we were not dealing with a valid word

                    if ( letterSet == JP_SET_ROMAJI ) {

                        // When a class change forces a word break, the breaking character is
                        // reread. By then isNotVoid is 0, so the character reaches this opening
                        // branch and starts the next word.
                        if ( (Character.isLetter(currentChar)) || (Character.isDigit(currentChar)) ) {
                            isNotVoid = 1;
                            wordSet = letterSet;
                            isLetterToAppend = 1;
                        }
                    }
                    else if ( letterSet != JP_SET_UNKNOW ) {
                        isNotVoid = 1;
                        wordSet = letterSet;
                        isLetterToAppend = 1;
                    }
                }
                else {
                    // we were already dealing with a valid word

                    if ( wordSet == JP_SET_ROMAJI ) {

                        // was working on a romaji set

                        if ( letterSet == JP_SET_ROMAJI ) { // breaks Asian words
                            if ( (Character.isLetter(currentChar)) || (Character.isDigit(currentChar)) ) {
                                isLetterToAppend = 1;
                            }
                            else {
                                isFoundNewWord = 1;
                            }
                        }
                        else {
                            // go back one index
                            isFoundNewWord = 1;
                            // Stepping back cannot loop forever: the current word is emitted
                            // before the reread, so the character is then handled with no word
                            // open.
                            index--;
                        }

                    }
                    else if ( wordSet == JP_SET_KATAKANA ) {

                        // was working on katakana set, special case for ー
                        if ( (letterSet == JP_SET_KATAKANA) || this.IS_JP_KANJI_SPECIAL(currentChar) ) { // not breaks
                                                                                                        // Asian words
                            isLetterToAppend = 1;
                        }
                        else {
                            // go back one index
                            isFoundNewWord = 1;
                            index--;
                        }

                    }
                    else if ( wordSet == JP_SET_HIRAGANA ) {
                        // was working on hiragana set

                        if ( letterSet == JP_SET_HIRAGANA ) {

                            isLetterToAppend = 1;

                        }
                        else {
                            // go back one index
                            isFoundNewWord = 1;
                            index--;
                        }

                    }
                    else if ( (wordSet == JP_SET_KANJI) || (wordSet == JP_SET_KANJI_HIRA) ) {

                        // was working on kanji set

                        if ( letterSet == JP_SET_KANJI ) {

                            if ( wordSet == JP_SET_KANJI ) {

                                isLetterToAppend = 1;

                            }
                            else { // word is already JP_SET_KANJI_HIRA
                                   // go back one index

                                isFoundNewWord = 1;
                                index--;

                            }

                        }
                        else if ( letterSet == JP_SET_HIRAGANA ) {

                            // for a new word, treat list of Japanese particles
                            if ( (currentChar == JP_LETTER_De) || (currentChar == JP_LETTER_Wa)
                                            || (currentChar == JP_LETTER_No) || (currentChar == JP_LETTER_To)
                                            || (currentChar == JP_LETTER_E) || (currentChar == JP_LETTER_Ni)
                                            || (currentChar == JP_LETTER_O) || (currentChar == JP_LETTER_Mo) ) {
                                // new word
                                isFoundNewWord = 1;

                            }
                            else { // append hiragana with kanji

                                isLetterToAppend = 1;
                                // After this switch, a later kanji ends the word through the
                                // KANJI_HIRA check above. Further non-particle hiragana keeps
                                // extending it. For example, "食べる" stays one word.
                                wordSet = JP_SET_KANJI_HIRA;
                            }

                        }
                        else {
                            // go back one index
                            isFoundNewWord = 1;
                            index--;

                        }

                    }

                }

                // Append the new letter to currentWord
                if ( isLetterToAppend == 1 ) {

                    // Characters that trigger isFoundNewWord are not appended here. They are
                    // either reread after index-- or, for particles and separators, discarded.
                    currentWord.append(currentChar);
                    isLetterToAppend = 0;

                }

            }
            else {
                // whitespace, punctuation ...

                if ( isNotVoid == 1 ) {
                    // we were building a word

                    isFoundNewWord = 1;
                }
            }

            // Emitted words are lowercased, which only affects romaji. All state is reset so the
            // next character starts fresh.
            if ( isFoundNewWord == 1 && isNotVoid == 1 ) {

                // get the results
                currentWord = new StringBuffer((currentWord.toString()).toLowerCase());

                traceHandler.trace(3, "JapaneseUtils, buildJpWordList : currentWord " + currentWord.toString());
                wordsResults.add(currentWord.toString());

                currentWord = new StringBuffer();
                isNotVoid = 0;
                isFoundNewWord = 0;
                letterSet = JP_SET_UNKNOW;
                wordSet = JP_SET_UNKNOW;

            }

            // Flushes a word still open when the last character is consumed. After an index-- the
            // index is below lenght, so the flush waits for the reread. A word already emitted
            // above has reset isNotVoid, so it is not added twice.
            if ( index == lenght && isNotVoid == 1 ) {
                // last word, also add it

                currentWord = new StringBuffer((currentWord.toString()).toLowerCase());

                traceHandler.trace(3, "JapaneseUtils, buildJpWordList : currentWord " + currentWord.toString());
                wordsResults.add(currentWord.toString());

            }

        }

        // Words appear in text order. Particles, whitespace, punctuation and unclassified
        // characters never appear in the list.
        return wordsResults;

    }

}
