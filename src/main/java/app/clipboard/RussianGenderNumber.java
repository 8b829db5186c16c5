/*
 * Three Russian genders plus plural, as held by RussianGrammarContext.genderNumber.
 */
package app.clipboard;

public enum RussianGenderNumber {
    FEMININE,
    MASCULINE,
    NEUTER,
    PLURAL
}
