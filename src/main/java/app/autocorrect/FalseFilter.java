/*
 * A three-argument function that ignores its word list, text and index and always returns
 * Boolean.FALSE.
 */
package app.autocorrect;

import java.util.List;

import kotlin.jvm.functions.Function3;

public final class FalseFilter implements Function3<List, String, Integer, Object> {
   @Override
   public final Object invoke(List words, String text, Integer index) {
      return Boolean.FALSE;
   }
}
