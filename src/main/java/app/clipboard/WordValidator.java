package app.clipboard;

import kotlin.jvm.functions.Function1;

/** Answers whether a word may be learned (a Boolean). */
public interface WordValidator extends Function1<Object, Object> {
}
