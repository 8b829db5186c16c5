/*
 * Immutable grammatical constraint that pairs an optional gender/number with a set of cases.
 * SuggestionComparator passes it to the service's grammarScore when it ranks suggestions.
 */
package app.clipboard;

import kotlin.jvm.internal.Intrinsics;

import java.util.Set;

public final class RussianGrammarContext {
    public final RussianGenderNumber genderNumber;
    public final Set cases;

    /**
     * Leaves genderNumber null, which hashCode maps to 0.
     */
    public RussianGrammarContext(Set cases) {
        this.genderNumber = null;
        this.cases = cases;
    }

    public RussianGrammarContext(RussianGenderNumber russianGenderNumber, Set set) {
        this.genderNumber = russianGenderNumber;
        this.cases = set;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof RussianGrammarContext)) return false;
        RussianGrammarContext other = (RussianGrammarContext) o;
        // Identity comparison is enough because genderNumber is either an enum constant or null.
        if (this.genderNumber != other.genderNumber) return false;
        // Set equality ignores element order, so two contexts holding the same cases compare
        // equal.
        if (!Intrinsics.areEqual(this.cases, other.cases)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        RussianGenderNumber genderNumber = this.genderNumber;
        int genderNumber2 = (genderNumber == null ? 0 : genderNumber.hashCode()) * 31;
        return this.cases.hashCode() + genderNumber2;
    }

    @Override
    public final String toString() {
        return "RussianGrammarContext(genderNumber=" + this.genderNumber + ", cases=" + this.cases + ")";
    }
}
