package app.autocorrect;

import java.util.List;

/**
 * Always answers false, whatever words, text and index are given.
 */
public final class FalseFilter implements J0.q_2 {
   @Override
   public final Object c(List words, String text, Integer index) {
      return Boolean.FALSE;
   }
}
