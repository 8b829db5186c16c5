package app.autocorrect;

import java.util.ArrayList;

public final class PreviousWordMatcher implements J0.l_2 {
   public final int mode;
   public final ArrayList<String> words;

   public PreviousWordMatcher(ArrayList<String> words, int mode) {
      this.mode = mode;
      this.words = words;
   }

   // Mode 0 matches the last two words, any other mode only the last one.
   @Override
   public final Object f(Object item) {
      int mode = this.mode;
      TransitionStat stat = (TransitionStat)item;
      switch(mode) {
         case 0: {
            ArrayList<String> words = this.words;
            return K0.h_2.a(stat.previous2, words.get(words.size() - 2)) && K0.h_2.a(stat.previous, z0.i_2.H(words));
         }
         default:
            return K0.h_2.a(stat.previous, z0.i_2.H(this.words));
      }
   }
}
