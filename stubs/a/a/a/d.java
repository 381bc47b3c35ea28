package a.a.a;

/**
 * Stand-in for the scrolling listener of an unpublished wheel widget library (its obfuscated name
 * is kept): a(wheel) when a scroll starts, b(wheel) when it has stopped on a row.
 */
public interface d {
    void a(g wheel);

    void b(g wheel);
}
