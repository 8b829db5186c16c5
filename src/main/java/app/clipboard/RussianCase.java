/*
 * The six Russian grammatical cases, from nominative through prepositional.
 */
package app.clipboard;

public enum RussianCase {
    NOMINATIVE,
    GENITIVE,
    DATIVE,
    ACCUSATIVE,
    INSTRUMENTAL,
    PREPOSITIONAL
}
