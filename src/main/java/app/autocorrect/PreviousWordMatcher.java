/*
 * Predicate over TransitionStat items that checks whether a stat's preceding words equal the tail
 * of the given word list. The mode chooses between two words of context and one. The result is
 * returned as a boxed Boolean.
 */
package app.autocorrect;

import kotlin.jvm.internal.Intrinsics;
import java.util.ArrayList;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

public final class PreviousWordMatcher implements Function1 {
   public final int mode;
   public final ArrayList<String> words;

   public PreviousWordMatcher(ArrayList<String> words, int mode) {
      this.mode = mode;
      this.words = words;
   }

   // Mode 0 matches the last two words, any other mode only the last one.
   @Override
   public final Object invoke(Object item) {
      TransitionStat stat = (TransitionStat)item;
      switch(this.mode) {
         case 0: {
            // Mode 0 needs at least two words in the list, or get(size - 2) throws. For example,
            // with ["a", "b", "c"] it matches previous2 "b" and previous "c".
            return Intrinsics.areEqual(stat.previous2, words.get(words.size() - 2)) && Intrinsics.areEqual(stat.previous, CollectionsKt.last(words));
         }
         default:
            // The list must not be empty, because last throws on an empty list.
            return Intrinsics.areEqual(stat.previous, CollectionsKt.last(this.words));
      }
   }
}
