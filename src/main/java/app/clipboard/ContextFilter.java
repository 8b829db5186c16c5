package app.clipboard;

import java.util.List;
import kotlin.jvm.functions.Function3;

/** Given the previous words, the chosen word and a weight, answers true to keep the pair from being learned. */
public interface ContextFilter extends Function3<List<String>, String, Integer, Boolean> {
}
